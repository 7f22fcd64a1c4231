/*
 * Base activity for a pull-to-refresh, paged RecyclerView backed by a BaseQuickAdapter and a list
 * presenter; subclasses supply createAdapter and createRequest(page). initViews, every refresh and
 * every reload call requestFirstPage with page 1, while the adapter's load-more listener calls
 * requestPage with pageIndex. The presenter answers through the ListView2 callbacks here: it fills
 * or appends adapter data, drives the load-more footer and stores the next page number through
 * setPageIndex. The defaults for the switches, layout manager, footer and empty text come from the
 * companion object and the lazy fields below.
 */
package com.lorvivik.mwzs.ui.base.mvp.list.sdk

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import com.lorvivik.mwzs.ui.base.mvp.list.SdkLoadMoreView
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_base_list.*

/**
 * @Description:    加载分页列表数据
 */
abstract class BaseSdkListActivity<E> : BaseMVPActivity<ListContract.ListPresenter<E>>(), ListContract.ListView2<E> {

  //================================================适配器============================================//
  /**
   * 必须重写创建适配器方法，此适配器必须使用BaseQuickAdapter[com.chad.library.adapter.base.BaseQuickAdapter]
   */
  abstract fun createAdapter(): BaseQuickAdapter<E, BaseViewHolder>

  override fun createPresenter(): ListContract.ListPresenter<E> {
    return createPresenter4()
  }

  // Open so that subclasses can supply a different SdkListPresenter; createPresenter returns
  // whatever this builds.
  open fun createPresenter4(): SdkListPresenter<E> {
    return SdkListPresenter<E>()
  }

  //================================================基础参数============================================//
  /**
   * 刷新是否允许加载数据
   * true : 允许
   * false : 不允许
   * 默认允许
   */
  open fun isRefreshEnabled(): Boolean {
    return refreshEnabled
  }

  /**
   * 下拉加载
   * true : 允许
   * false : 不允许
   * 默认允许
   */
  open fun isLoadMoreEnabled(): Boolean {
    return loadMoreEnabled
  }

  /**
   * 布局管理器
   */
  open fun createLayoutManager(): LinearLayoutManager {
    return layoutManagerProvider
  }

  /**
   * 加载更多布局
   */
  open fun createLoadMoreView(): SdkLoadMoreView {
    return loadMoreViewProvider
  }

  /**
   * 是否允许状态，默认 true: 允许
   * false: 不允许
   */
  override fun isBaseLayoutEnabled(): Boolean {
    return stateViewEnabled
  }

  /**
   * 状态视图
   */
  override fun getMultiStateView(): SimpleMultiStateView {
    return findViewById(R.id.stateView)
  }

  /**
   * 获取列表数据数量
   */
  override fun getDataCount(): Int {
    // Counts only adapter data, not headers. The presenter uses it on error to keep existing rows
    // instead of showing the error state.
    return getAdapter().data.size
  }

  /**
   * 获取头布局数量
   */
  override fun getHeaderCount(): Int {
    // While isCustomLayout is false, an empty first page shows the empty state only when this is
    // 0.
    return getAdapter().headerLayoutCount
  }

  override fun showFirstPage(firstPageData: List<E>) {
    getAdapter().setNewData(firstPageData)
  }

  override fun showMoreData(moreListData: List<E>) {
    getAdapter().addData(moreListData)
  }

  override fun onLoadMoreComplete() {
    getAdapter().loadMoreComplete()
  }

  override fun onLoadMoreEnd() {
    getAdapter().loadMoreEnd()
  }

  override fun onLoadMoreFail() {
    getAdapter().loadMoreFail()
  }

  //================================================初始化view============================================//
  override fun initView2() {
    refreshView.isEnabled = isRefreshEnabled()
    refreshView.setOnRefreshListener { onRefreshRequested() }
    recyclerView.also {
      RecyclerViewHelper.setup(it)
      it.layoutManager = createLayoutManager()
      it.adapter = getAdapter().also { adapter ->
        if (isLoadMoreEnabled()) {
          // Load-more requests reuse pageIndex as last set by the presenter, for example 2 after a
          // non-empty first page.
          adapter.setOnLoadMoreListener({
            requestPage()
          }, recyclerView)
        } else {
          adapter.bindToRecyclerView(recyclerView)
        }
        // The footer view is set in both branches, even when no load-more listener is registered.
        adapter.setLoadMoreView(createLoadMoreView())
      }
    }
    stateView.setOnInflateListener { state, view ->
      // 10003: 空数据状态
      if (state == 10003) {
        view.findViewById<TextView>(R.id.tv_empty).also {
          it.text = getEmptyText()
        }
      }
    }
  }

  //================================================初始化数据============================================//
  open fun getEmptyText(): CharSequence {
    return emptyText
  }

  override fun initViews() {
    requestFirstPage()
  }

  fun onRefreshRequested() {
    requestFirstPage()
  }


  // pageIndex must already hold the next page, so this depends on setPageIndex having run after a
  // successful page.
  private fun requestPage() {
    (presenter as ListContract.ListPresenter<E>).requestMorePage(createRequest(pageIndex))
  }

  // Page 1 is fixed here, and the presenter resets its own counter to 1 to match.
  private fun requestFirstPage() {
    (presenter as ListContract.ListPresenter<E>).requestFirstPage(createRequest(1))
  }

  abstract fun createRequest(page: Int): Observable<DataResp<ListPagerEntity<E>>>

  //================================================刷新界面============================================//
  override fun hideRefreshing() {
    refreshView.isRefreshing = false
  }

  override fun setPageIndex(pageIndex: Int) {
    this.pageIndex = pageIndex
  }

  //================================================全局异常============================================//
  override fun isCustomLayout(): Boolean {
    // TODO 复杂的界面，根据具体情况是不是使用自定义的异常样式
    return false
  }

  // These hooks receive values that the presenter's first-page observer forwards. They are empty
  // here, and subclasses can override them.
  override fun onCountdownTick(time: Long) {
  }

  override fun onLoadingChanged(loading: Boolean) {
  }

  override fun onErrorCode(code: Int) {
  }

  override fun onStateChanged(state: Int) {
  }

//================================================辅助============================================//

  override fun onReload2() {
    requestFirstPage()
  }

  fun getAdapter(): BaseQuickAdapter<E, BaseViewHolder> {
    // Because the adapter is lazy, createAdapter runs once, and every getAdapter call, including
    // the count and load-more ones, targets the adapter attached in initView2.
    return adapterProvider
  }

  override fun getLayoutId3(): Int {
    return R.layout.activity_base_list
  }

  companion object {
    private const val refreshEnabled: Boolean = true
    private const val loadMoreEnabled: Boolean = true
    private const val stateViewEnabled: Boolean = true
    private val emptyText: CharSequence = "暂无内容"
  }

  // The lazy providers give each default getter a single instance per activity, so repeated calls
  // return the same object.
  private val layoutManagerProvider by lazy { LinearLayoutManager(this) }

  private val loadMoreViewProvider: SdkLoadMoreView by lazy { SdkLoadMoreView() }

  private val adapterProvider: BaseQuickAdapter<E, BaseViewHolder> by lazy { createAdapter() }

  // Starts at 1 and changes only when the presenter calls setPageIndex.
  private var pageIndex: Int = 1

}
