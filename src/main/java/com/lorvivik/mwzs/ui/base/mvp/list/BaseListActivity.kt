/*
 * Base activity for paged lists. It lays out activity_base_list, binds the subclass's adapter and
 * hands the list presenter the Observable that loadPageData builds for a page. Page 1 is requested
 * from initViews, pull-to-refresh and reload, and the load-more listener requests pageIndex. The
 * presenter answers through the ListView2 callbacks: it fills the adapter with showFirstPage or
 * showMoreData, updates the load-more footer, stops the refresh spinner and stores a page number
 * through setPageIndex.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_base_list.*

/**
 * @description
 * 列表基类
 */
abstract class BaseListActivity<E> : BaseMVPActivity<ListContract.ListPresenter<E>>(), ListContract.ListView2<E> {

    /**
     * 是否支持下拉刷新
     */
    open val refreshEnabled = true

    /**
     * 是否开启加载更多
     */
    open val loadMoreEnabled = true

    open fun isRefreshEnabled() = refreshEnabled

    open fun isLoadMoreEnabled() = loadMoreEnabled

    // Lazy, so a subclass may override getLayoutManager with another LinearLayoutManager before
    // initView2 reads it.
    private val defaultLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(this) }

    open fun getLayoutManager(): LinearLayoutManager? = defaultLayoutManager

    open val loadMoreView by lazy { SdkLoadMoreView() }

    // createAdapter runs once, on first access. initView2 and every data callback use this same
    // instance.
    val adapter: BaseQuickAdapter<E, BaseViewHolder> by lazy { createAdapter() }

    val mAdapter: BaseQuickAdapter<E, BaseViewHolder>
        get() = adapter

    // Returned by isBaseLayoutEnabled. It is private and fixed at true, so a subclass can change
    // it only by overriding that method.
    private val showEmptyState = true

    private val emptyText: CharSequence = "暂无内容"

    // Passed unchanged to loadPageData by requestMorePage. It starts at 1 and changes only through
    // setPageIndex, so it holds whatever the presenter last reported.
    private var pageIndex = 1

    abstract fun createAdapter(): BaseQuickAdapter<E, BaseViewHolder>

    override fun isCustomLayout() = false

    // This and the next three ListView2 callbacks do nothing here; subclasses may override them.
    override fun onCountdownTick(count: Long) {

    }

    override fun onLoadingChanged(loading: Boolean) {

    }

    override fun onErrorCode(code: Int) {

    }

    override fun onStateChanged(state: Int) {

    }

    override fun createPresenter(): ListContract.ListPresenter<E> {
        return createListPresenter()
    }

    /**
     * 初始化
     */
    open fun createListPresenter(): ListPresenter<E> {
        // The default is the ListPresenter class of this package; override this to plug in a
        // different presenter.
        return ListPresenter()
    }

    override fun isBaseLayoutEnabled() = showEmptyState


    override fun getMultiStateView(): SimpleMultiStateView {
        return stateView
    }


    /**
     * 返回数据数量
     */
    override fun getDataCount(): Int {
        return adapter.data.size
    }

    /**
     * 返回头部数量
     */
    override fun getHeaderCount(): Int {
        return adapter.headerLayoutCount
    }

    override fun showFirstPage(firstPageData: List<E>) {
        adapter.setNewData(firstPageData)
    }

    override fun showMoreData(moreListData: List<E>) {
        adapter.addData(moreListData)
    }

    override fun onLoadMoreComplete() {
        adapter.loadMoreComplete()
    }

    override fun onLoadMoreEnd() {
        adapter.loadMoreEnd()
    }

    override fun onLoadMoreFail() {
        adapter.loadMoreFail()
    }

    override fun getLayoutId3() = R.layout.activity_base_list

    // The layout manager is set before the adapter. With load-more on, setOnLoadMoreListener(…,
    // recyclerView) binds the adapter and calls requestMorePage when more items are needed.
    // Otherwise bindToRecyclerView binds it with no paging.
    override fun initView2() {
        refreshView.isEnabled = isRefreshEnabled()
        refreshView.setOnRefreshListener { refresh() }
        RecyclerViewHelper.setup(recyclerView)
        recyclerView.layoutManager = getLayoutManager()
        val adapter = this.adapter
        if (isLoadMoreEnabled()) {
            adapter.setOnLoadMoreListener({
                requestMorePage()
            }, recyclerView)
        } else {
            adapter.bindToRecyclerView(recyclerView)
        }
        adapter.setLoadMoreView(loadMoreView)
        recyclerView.adapter = adapter
        // getEmptyText is read when the stub with id 10003 inflates, so a subclass override sets
        // the empty view's text.
        stateView
                .setOnInflateListener({ viewStubId, view ->
                    // 空视图
                    if (viewStubId == 10003) {
                        val tvEmpty: TextView = view.findViewById(R.id.tv_empty)
                        tvEmpty.text = getEmptyText()
                    }
                })
    }

    open fun getEmptyText(): CharSequence {
        return emptyText
    }

    // Loads page 1 as soon as the views are set up.
    override fun initViews() {
        requestFirstPage()
    }

    /**
     * 刷新
     */
    fun refresh() {
        // 刷新 第一页数据
        requestFirstPage()
    }

    /**
     * 请求下一页数据
     */
    private fun requestMorePage() {
        presenter.requestMorePage(loadPageData(pageIndex))
    }

    /**
     * 请求第一页数据
     */
    private fun requestFirstPage() {
        // Always asks for page 1 and leaves pageIndex as it is; resetting it is left to the
        // presenter through setPageIndex.
        presenter.requestFirstPage(loadPageData(1))
    }

    /**
     * 具体页面数据加载
     */
    abstract fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<E>>>

    // Stops the spinner started by a pull-to-refresh gesture.
    override fun hideRefreshing() {
        refreshView.isRefreshing = false
    }

    override fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    override fun onReload2() {
        requestFirstPage()
    }

}
