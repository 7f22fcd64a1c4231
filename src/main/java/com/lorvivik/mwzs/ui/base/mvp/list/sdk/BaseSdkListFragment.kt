/*
 * Runs a paged list screen: a subclass supplies requestPage and createAdapter, and the fragment
 * passes the Observable for page 1 or the next page to an SdkListPresenter. The presenter calls
 * back into the ListView2 methods here to fill the adapter, end or fail load-more, and stop the
 * refresh spinner. The page number comes back from the presenter through setPageIndex, so
 * onLoadMore asks for the page that the last non-empty response set.
 */
package com.lorvivik.mwzs.ui.base.mvp.list.sdk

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
import com.lorvivik.mwzs.ui.base.mvp.list.SdkLoadMoreView
import com.lorvivik.mwzs.ui.base.mvp.list.ListContract
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_base_list.*

abstract class BaseSdkListFragment<E> : BaseMVPFragment<ListContract.ListPresenter<E>>(), ListContract.ListView2<E> {

    // Override to supply a presenter subclass; createPresenter only delegates here.
    open fun createPresenter3(): SdkListPresenter<E> = SdkListPresenter()

    override fun createPresenter(): ListContract.ListPresenter<E> {
        return createPresenter3()
    }

    open fun isRefreshEnabled() = true

    open fun isLoadMoreEnabled() = true

    override fun getMultiStateView(): SimpleMultiStateView? {
        return stateView
    }

    // Replaces all rows, so a refresh drops the rows that load-more appended.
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

    // The presenter reads this in its first-page error handler: with zero rows it shows the error
    // state, otherwise it only stops the spinner.
    override fun getDataCount(): Int {
        return adapter.data.size
    }

    // The presenter reads this when the first page is empty: a count above zero keeps the content
    // shown instead of the empty state.
    override fun getHeaderCount(): Int {
        return adapter.headerLayoutCount
    }

    override fun hideRefreshing() {
        refreshView.isRefreshing = false
    }

    /*
     * 设置当前第几页
     */
    override fun setPageIndex(page: Int) {
        // After a non-empty page 1 this is set to 2, so the next onLoadMore requests page 2.
        this.page = page
    }

    override fun onStateChanged(state: Int) {
    }

    override fun onErrorCode(code: Int) {
    }

    override fun onLoadingChanged(hasMore: Boolean) {
    }

    override fun onCountdownTick(time: Long) {
    }

    override fun onReload3() {
        loadFirstPage()
    }

    // Builds the request for a one-based page: it gets 1 for the first page and the stored page
    // for load-more.
    abstract fun requestPage(page: Int): Observable<DataResp<ListPagerEntity<E>>>

    // Built on first use so subclasses can use their own fields in createAdapter; it is first
    // built in initView2, after the layout exists, and again for each new view.
    private var mAdapter: BaseQuickAdapter<E, BaseViewHolder>? = null
    val adapter: BaseQuickAdapter<E, BaseViewHolder>
        get() = mAdapter ?: createAdapter().also { mAdapter = it }

    abstract fun createAdapter(): BaseQuickAdapter<E, BaseViewHolder>

    // Starts at 1 and changes only through setPageIndex; loadFirstPage requests 1 directly and
    // leaves it unchanged.
    private var page = 1
    override fun isCustomLayout(): Boolean = false

    override fun getLayoutId3(): Int {
        return R.layout.activity_base_list
    }

    override fun initView2() {

        refreshView.apply {
            isEnabled = isRefreshEnabled()
            setOnRefreshListener {
                refreshFirstPage()
            }
        }
        val mRecyclerView = recyclerView.apply {
            setHasFixedSize(true)
        }
        RecyclerViewHelper.setup(mRecyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(mActivity)
        // Only the load-more branch registers onLoadMore; both branches hand the RecyclerView to
        // the adapter.
        adapter.apply {
            if (isLoadMoreEnabled()) {
                setOnLoadMoreListener(::onLoadMore, this@BaseSdkListFragment.recyclerView)
            } else {
                bindToRecyclerView(this@BaseSdkListFragment.recyclerView)
            }
            setLoadMoreView(this@BaseSdkListFragment.loadMoreView)
        }.also {

            mRecyclerView.adapter = it
        }
        stateView.setOnInflateListener { viewState, view ->
            // 10003: the empty-state view was inflated
            if (viewState == 10003) {
                view.findViewById<TextView>(R.id.tv_empty).text = getEmptyText()
            }
        }
    }

    open fun getEmptyText(): CharSequence = "暂无内容"

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache makes the next access after the view is recreated call createAdapter
        // again, so the new RecyclerView gets a fresh adapter.
        mAdapter = null
    }

    override fun initData() {

        loadFirstPage()
    }

    // Uses the page stored by setPageIndex, so after a failed load-more the same page is requested
    // again.
    private fun onLoadMore() {
        (presenter as ListContract.ListPresenter<E>).requestMorePage(requestPage(page))
    }

    // Always requests page 1; the presenter resets its own counter and, if the result has rows,
    // sets this fragment's page to 2.
    fun loadFirstPage() {
        (presenter as ListContract.ListPresenter<E>).requestFirstPage(requestPage(1))

    }

    // The pull-to-refresh listener calls this, so an override changes what a refresh does.
    open fun refreshFirstPage() {
        loadFirstPage()
    }

    // Lazy, so each fragment instance keeps one SdkLoadMoreView even though the adapter is rebuilt
    // for each view.
    open val loadMoreView: LoadMoreView by lazy {
        SdkLoadMoreView()
    }
}
