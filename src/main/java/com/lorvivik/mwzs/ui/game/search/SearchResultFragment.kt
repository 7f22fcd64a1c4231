/*
 * Shows game search results for one keyword with a header of matching tags, and offers a feedback
 * dialog when the wanted game is missing. loadPageData fetches a page, pushes the tag list into
 * the header and checks for a fully empty first page, then hands the game list on to
 * GameListFragment's paging. showFirstPage inserts a marker item that the adapter draws as a "not
 * found, send feedback" row. Both that row and the empty state open FeedbackDialog, whose submit
 * goes to the server once per distinct keyword. searchAgain swaps the keywords and reloads from
 * the first page.
 */
package com.lorvivik.mwzs.ui.game.search

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.SearchResultEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.game.GameListFragment
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.ui.game.cate.TagGameFilterListFragment
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.Logger2
import io.reactivex.Observable

class SearchResultFragment : GameListFragment() {

    override fun isRefreshEnabled(): Boolean {
        return reachedEnd
    }

    override fun getLayoutId2() = emptyLayoutId
    private var reachedEnd = false
    private val emptyLayoutId = R.layout.state_empty_search
    /**
     * keyword is the query sent to the server, while originalKeyword is the text shown in the
     * not-found messages and prefilled in the feedback dialog.
     */
    private var keyword = ""
    private var originalKeyword = ""

    override fun initView2() {
        super.initView2()
        // Both values come from the bundle built by newInstance, and each falls back to an empty
        // string if it is missing.
        keyword = arguments?.getString(KEY_KEYWORD) ?: ""
        originalKeyword = arguments?.getString(KEY_ORIGINAL_KEYWORD) ?: ""
    }

    /**
     * Holds the last keyword the server accepted. It stays null until the first success, so the
     * first submission always goes through.
     */
    private var feedbackKeyword: String? = null

    private fun openFeedbackDialog() {
        FeedbackDialog(mActivity, originalKeyword, object : FeedbackDialog.OnKeywordSubmitListener {
            override fun onKeywordSubmit(keyword: String) {
                // The submitted text is compared with the last keyword sent, so only a repeat of the
                // same game is rejected.
                if (keyword == feedbackKeyword) {
                    showMessage("您已反馈过该游戏！")
                    return
                }
                submitFeedback(keyword)

            }

        }).show()
    }

    private fun submitFeedback(keyword: String) {
        Logger2.logInfo("submitKeyword", keyword)
        // The request is added to disposables so it can be disposed with the rest of the
        // fragment's subscriptions.
        disposables.add(RetrofitHelper.instance.userApi.searchFeedback(keyword).compose(RxTransformers.schedulerTransformer()).compose(RxTransformers.errorHandler()).subscribeWith(object : DataObserver<Any>() {

            override fun onPreSuccess() {
                // The keyword is recorded and success is shown once the server has taken the
                // request, whatever data it returns.
                feedbackKeyword = keyword
                showMessage("反馈成功！")
            }

            // The response body is ignored, because success handling already happened in
            // onPreSuccess.
            override fun onData(t: Any) {

            }
        }))
    }


    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> {
        val adapter = object : GameVerAdapter(R.layout.item_game_search_result, tryLazyLoad()) {

            override fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
                super.bindItem(helper, item)

                // Only the marker item built in showFirstPage has showEmptyFeedback set, so it
                // shows just the feedback row and every real game shows just its content. The
                // click registration lets onChildClick receive taps on that row.
                helper.setGone(R.id.ctl_content, !item.showEmptyFeedback)
                        .setGone(R.id.ll_feedback, item.showEmptyFeedback)
                        .addOnClickListener(R.id.ll_feedback)
                        .setText(com.lorvivik.mwgame.R.id.tv_tips, "没有找到《$originalKeyword》")


            }

            override fun onChildClick(view: View, position: Int) {
                super.onChildClick(view, position)
                when (view.id) {
                    R.id.ll_feedback -> {
                        openFeedbackDialog()
                    }
                }
            }
        }


        // The header is inflated against the list for layout params but not attached (false). The
        // parent may be null if the fragment view does not exist yet.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.header_search_result, view?.findViewById<RecyclerView>(R.id.recyclerView), false)

        headerRecyclerView = headerView.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(mActivity)
            // With nested scrolling off, the tag list moves with the outer results list instead of
            // scrolling on its own.
            isNestedScrollingEnabled = false
        }

        // Tapping a tag opens the tag filter list in a container activity, titled with the tag
        // name and filtered by its id.
        tagAdapter.setOnItemClickListener { _, _, position ->
            FrgContainerTitleActivity.LAUNCHER.startWithBundle(mActivity, TagGameFilterListFragment::class.java.name, tagAdapter.data[position].tag_name, TagGameFilterListFragment.createArgs(tagAdapter.data[position].tag_id))
        }

        headerRecyclerView?.adapter = tagAdapter

        adapter.addHeaderView(headerView)

        return adapter

    }

    override fun showFirstPage(data: List<GameItemEntity>) {
        // The list is copied so the caller's list is not changed when the marker is inserted.
        val firstPageData = data.toMutableList()
        // The "not found, send feedback" entry goes at the end of a short page, otherwise after the first ten results
        if (firstPageData.size < 10) {
            firstPageData.add(GameItemEntity(showEmptyFeedback = true))
        } else {
            firstPageData.add(10, GameItemEntity(showEmptyFeedback = true))
        }

        adapter.setNewData(firstPageData)
        // The list jumps back to the top so a new search is not shown mid-scroll.
        requireView().findViewById<RecyclerView>(R.id.recyclerView).scrollToPosition(0)
    }

    internal var emptyTipsView: TextView? = null

    override fun loadPageData(i: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> {
        // The tag list and empty check are side effects of the mapping. Both helpers post their
        // view work with runOnUiThread because map may run off the main thread.
        return RetrofitHelper.instance.userApi.searchGame(i, keyword, type = "1")
                .map {
                    showTagList(it.data.tag_list)
                    handleResult(it.data)
                    // The search response is repacked into the generic page type that
                    // GameListFragment pages with, keeping msg, status, list and has_more and
                    // dropping tag_list, which was already shown.
                    DataResp<ListPagerEntity<GameItemEntity>>(it.msg, it.status, ListPagerEntity<GameItemEntity>(list = it.data.list, has_more = it.data.has_more))
                }
    }

    private fun handleResult(data: SearchResultEntity) {
        // The empty state is shown only when presenter.getPageSize() is 1 and there are neither
        // tags nor games. With tags but no games, the header still shows.
        if (presenter.getPageSize() == 1 && data.tag_list.isNullOrEmpty() && data.list.isEmpty()) {
            mActivity.runOnUiThread {
                showError()
            }
        }
    }

    private fun showTagList(data: List<TagEntity>?) {
        mActivity.runOnUiThread {
            // The tag list and its divider are hidden together whenever the tag list is null or
            // empty.
            headerView.findViewById<RecyclerView>(R.id.recyclerView).visibility = if (!data.isNullOrEmpty()) View.VISIBLE else View.GONE
            headerView.findViewById<View>(R.id.divider).visibility = if (!data.isNullOrEmpty()) View.VISIBLE else View.GONE
            tagAdapter.setNewData(data)
        }

    }

    override fun showError() {
        // The inflate listener is registered before super.showError so it is in place when the
        // state view inflates the empty layout.
        requireView().findViewById<SimpleMultiStateView>(R.id.stateView).setOnInflateListener { state, view ->
            Logger2.logInfo("showEmptyView", originalKeyword)
            when (state) {
                // empty state
                10003 -> {
                    emptyTipsView = view.findViewById<TextView>(R.id.tv_tips)
                    emptyTipsView?.text = "没有找到《$originalKeyword》"

                    // The whole content area of the empty layout opens the feedback dialog.
                    view.findViewById<LinearLayout>(R.id.ll_content).apply {
                        setOnClickListener {
                            openFeedbackDialog()
                        }
                    }

                }

            }
        }

        // Once an earlier call has stored emptyTipsView, this refreshes its text with the current
        // originalKeyword, for example after searchAgain changed it.
        emptyTipsView?.text = "没有找到《$originalKeyword》"
        super.showError()
    }

    private lateinit var headerView: View
    private var headerRecyclerView: RecyclerView? = null

    /**
     * Created lazily on first use, which is in createAdapter.
     */
    private val tagAdapter: SearchResultFragment.TagAdapter by lazy {
        TagAdapter()
    }

    private inner class TagAdapter : BaseSingleItemAdapter<TagEntity>(R.layout.item_search_result_tag) {
        override fun convert(helper: BaseViewHolder, item: TagEntity) {
            helper.setText(com.lorvivik.mwgame.R.id.tv_name, item.tag_name)
                    .setVisible(com.lorvivik.mwgame.R.id.div, helper.adapterPosition != data.size - 1)
        }
    }

    /**
     * feedbackKeyword is not reset here, so a keyword already reported stays rejected after a new
     * search. showContent3 leaves the empty state before refresh reloads from the first page.
     */
    fun searchAgain(originalKeyword: String, keyword: String) {
        this.keyword = keyword
        this.originalKeyword = originalKeyword
        showContent3()
        refresh()
    }

    companion object {

        private const val KEY_KEYWORD = "key_keyword"
        private const val KEY_ORIGINAL_KEYWORD = "key_original_keyword"
        /**
         * The fragment reads both keywords back from these arguments in initView2.
         */
        fun newInstance(originalKeyword: String, keyword: String): SearchResultFragment {
            val bundle = Bundle()
            val fragment = SearchResultFragment()
            bundle.putString(KEY_KEYWORD, keyword)
            bundle.putString(KEY_ORIGINAL_KEYWORD, originalKeyword)
            fragment.arguments = bundle
            return fragment
        }
    }
}
