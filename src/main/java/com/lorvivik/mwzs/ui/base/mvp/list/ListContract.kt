/*
 * Defines the contract between paged list screens and their presenter. The view hands over one
 * Observable per page, and the presenter reports back through the view's callbacks.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import io.reactivex.Observable

/**
 * @description 通用列表数据接口
 */
interface ListContract {
    /**
     * Receives ready-built Observables; the view decides which page number each one fetches.
     */
    interface ListPresenter<E> : MvpContract.MvpPresenter {
        /**
         * 请求第一页数据
         */
        fun requestFirstPage(observable: Observable<DataResp<ListPagerEntity<E>>>)

        /**
         * 请求下一页数据
         */
        fun requestMorePage(observable: Observable<DataResp<ListPagerEntity<E>>>)

        /**
         * 页的大小
         */
        fun getPageSize(): Int

    }

    /**
     * Both BaseListActivity and BaseListFragment implement this. They fill their adapter from
     * showFirstPage and showMoreData and drive the load-more footer from the three onLoadMore
     * callbacks.
     */
    interface ListView2<E> : MvpContract.MvpView {
        /**
         * 自定义布局
         */
        fun isCustomLayout(): Boolean

        /**
         * 加载更多完成
         */
        fun onLoadMoreComplete()

        /**
         * 数据已加载完
         */
        fun onLoadMoreEnd()

        /**
         * 加载更多异常
         */
        fun onLoadMoreFail()

        /**
         * 显示相关Model数据
         */
        fun showFirstPage(firstPageData: List<E>)

        /**
         * 显示更多数据
         */
        fun showMoreData(moreListData: List<E>)

        /**
         * 当前页码
         */
        fun setPageIndex(pageIndex: Int)

        /**
         * 隐藏刷新框
         */
        fun hideRefreshing()

        /**
         * 返回数据数量
         */
        fun getDataCount(): Int

        /**
         * 返回头部数量
         */
        fun getHeaderCount(): Int

        /**
         * Both list base classes implement this and the next three as empty methods.
         */
        fun onCountdownTick(count: Long)

        fun onLoadingChanged(loading: Boolean)

        fun onErrorCode(code: Int)

        fun onStateChanged(state: Int)

        /**
         * 未登录
         */
        fun showNoLogin()

    }
}
