/*
 * Fragment counterpart of the list activity, with the same layout, adapter binding and presenter
 * round trip. Here page 1 is requested from initData, the load-more footer comes from
 * getLoadMoreView, and an emptyEnabled switch can replace the empty state with the content view.
 * requestFirstPage is public, so subclasses such as the lazy-loading fragment can trigger it
 * themselves. The presenter reports results through the ListView2 callbacks, which fill the shared
 * adapter and set the page index used by the next load-more request.
 */
package com.lorvivik.mwzs.ui.base.mvp.list

import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.loadmore.LoadMoreView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPFragment
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_base_list.*

/**
 * @detail 列表 MVP Fragment
 */
abstract class BaseListFragment<E> : BaseMVPFragment<ListContract.ListPresenter<E>>(), ListContract.ListView2<E> {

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

    /**
     * 空数据时是否显示空布局
     */
    open val emptyEnabled = true

    // Created only if getLoadMoreView is not overridden, and then only when initView2 calls it.
    private val defaultLoadMoreView: LoadMoreView by lazy { SdkLoadMoreView() }

    open fun getLoadMoreView(): LoadMoreView = defaultLoadMoreView

    // Lazy, so mActivity is read when initView2 first asks for the layout manager rather than at
    // construction.
    private val defaultLayoutManager: LinearLayoutManager by lazy { LinearLayoutManager(mActivity) }

    open fun getLayoutManager(): LinearLayoutManager? = defaultLayoutManager

    // Created once by createAdapter; initView2 and all data callbacks share this instance.
    val adapter: BaseQuickAdapter<E, BaseViewHolder> by lazy { createAdapter() }

    val mAdapter: BaseQuickAdapter<E, BaseViewHolder>
        get() = adapter

    private val emptyText: CharSequence = "暂无内容"

    // Passed unchanged to loadPageData on load-more. It starts at 1 and is updated only by the
    // presenter through setPageIndex.
    private var pageIndex = 1
    abstract fun createAdapter(): BaseQuickAdapter<E, BaseViewHolder>

    override fun isCustomLayout() = false

    // This and the next three callbacks do nothing here; override them where needed.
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
        return ListPresenter()
    }

    // Nullable here, unlike the activity version.
    override fun getMultiStateView(): SimpleMultiStateView? {
        return stateView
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

    override fun initView2() {
        refreshView.isEnabled = isRefreshEnabled()
        refreshView.setOnRefreshListener { refresh() }

        // Tells RecyclerView that adapter changes do not change its own size, so it can skip full
        // layout passes on updates.
        recyclerView.setHasFixedSize(true)
        RecyclerViewHelper.setup(recyclerView)


        recyclerView.layoutManager = getLayoutManager()
        val adapter = this.adapter
        // With load-more on, this listener overload binds the adapter to recyclerView and triggers
        // requestMorePage. Otherwise bindToRecyclerView binds it without paging.
        if (isLoadMoreEnabled()) {
            adapter.setOnLoadMoreListener({
                requestMorePage()
            }, recyclerView)
        } else {
            adapter.bindToRecyclerView(recyclerView)
        }
        adapter.setLoadMoreView(getLoadMoreView())
        recyclerView.adapter = adapter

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

    // With emptyEnabled false, an empty result shows the content view, an empty list, instead of
    // the empty layout.
    override fun showEmpty() {
        if (emptyEnabled) super.showEmpty() else showContent()
    }

    // Starts the first load; BaseLazyLoadListFragment overrides this to hold it back until the
    // fragment is visible.
    override fun initData() {
        requestFirstPage()
    }

    /**
     * 刷新
     */
    open fun refresh() {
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
    fun requestFirstPage() {
        // Always asks for page 1; resetting pageIndex is left to the presenter through
        // setPageIndex.
        presenter.requestFirstPage(loadPageData(1))
    }

    /**
     * 具体页面数据加载
     */
    abstract fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<E>>>

    override fun hideRefreshing() {
        refreshView.isRefreshing = false
    }

    override fun setPageIndex(pageIndex: Int) {
        this.pageIndex = pageIndex
    }

    // A reload from the state view starts again at page 1.
    override fun onReload3() {
        requestFirstPage()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
