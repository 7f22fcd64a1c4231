/*
 * Shows the rank screen: a pager whose pages are built from tab entities loaded by the presenter,
 * with a title indicator, a red point and search and download shortcuts. Loading starts in
 * initData or on reload, and showRankTabs either fills the pager or shows the error state. A
 * shared pageIndex, set by the to-rank event or from outside, picks the page selected when the
 * pager is built, or at once if the pager already has two or more pages.
 */
package com.lorvivik.mwzs.ui.rank

import androidx.core.view.isInvisible
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.MainRankTabEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.ui.base.adapter.CommonStateAdapter
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPFragment
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.search.SearchActivity
import com.lorvivik.mwzs.ui.rank.up.UpHotRankFragment
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.IndicatorHelper
import kotlinx.android.synthetic.main.fragment_main_rank.*

class MainRankFragment : BaseMVPFragment<RankContract.RankPresenter>(), RankContract.RankView {
    override fun getMultiStateView(): SimpleMultiStateView = stateView

    override fun isLazyEnabled(): Boolean = true

    companion object {
        /**
         * Held in the companion, so every instance shares it and it outlives this fragment's view;
         * 0 selects the first page.
         */
        private var pageIndex = 0

        fun newInstance() = MainRankFragment()

        fun setPageIndex(pageIndex: Int) {
            this.pageIndex = pageIndex
        }

        fun getPageIndex() = pageIndex
    }

    override fun onEventBus(event: Event<Any>) {
        when {
            event.isRedPointEvent -> {
                // eventData must be a Boolean: true shows the point, false hides it but keeps its
                // layout space.
                red_point.isInvisible = !(event.eventData as Boolean)
            }
            event.isToMainRankEvent -> {
                val subTab = event.eventData as String
                // Any numeric sub-tab from 7 to 9, or the string "1", is an UP rank (second page);
                // everything else, including a non-numeric value, is a MoWan rank (first page).
                // Kept for pages built later, while the tab list is still loading.
                pageIndex = if (subTab.toIntOrNull() in 7..9 || subTab == "1") 1 else 0
                // Both page types get the raw sub-tab string, so whichever page is shown can
                // select that type.
                MoWanRankFragment.selectedType = subTab
                UpHotRankFragment.selectedType = subTab
                // The elvis binds before the comparison, so this switches only when an adapter
                // with at least two pages exists; otherwise pageIndex waits for showRankTabs.
                if (view_pager.adapter?.count ?: 0 > 1) {
                    view_pager.currentItem = pageIndex
                }
            }
        }
    }

    override fun initView2() {

        red_point.isInvisible = !SLApp.appCache.showRedPoint()
        iv_download.setOnClickListener {
            DownloadManagerActivity.start(mActivity)
        }
        tv_search.setOnClickListener {
            kotlin.run {
                SearchActivity.start(mActivity)
            }
        }
    }

    override fun onReload3() {
        mPresenter.loadRankTabs()
    }

    override fun initData() {
        mPresenter.loadRankTabs()
    }

    override fun showRankTabs(rankTabList: List<MainRankTabEntity>) {
        if (rankTabList.isNotEmpty()) {
            val fragments = arrayListOf<Fragment>()
            // The first entry is the MoWan rank page (its game ranks and the foreign strip), each
            // further entry an UP rank page.
            val tabStrings = arrayListOf<String>()
            rankTabList.forEachIndexed { index, it ->
                tabStrings.add(it.name)
                fragments.add(if (index == 0) MoWanRankFragment.newInstance(it.list) else UpHotRankFragment.newInstance(it.list))
            }
            view_pager.adapter = CommonStateAdapter(
                childFragmentManager,
                fragments
            )

            IndicatorHelper.setupMainRankTitles(mActivity, indicator, view_pager, tabStrings)

            // Applies a pageIndex set by a to-rank event that arrived before the tabs had loaded.
            view_pager.currentItem = pageIndex

            // Keeps up to three pages on each side alive, so moving between tabs does not rebuild
            // them.
            view_pager.offscreenPageLimit = 3
            IndicatorHelper.setupClipTitles(mActivity, indicator, view_pager, tabStrings)

            // The first page is logged once here; later selections log list_ plus the one-based
            // position, so position 1 gives list_2.
            UMengHelper.onEvent(mActivity, "list_1")
            view_pager.addOnPageChangeListener(object :
                ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    UMengHelper.onEvent(mActivity, "list_${position + 1}")
                }
            })
        } else {
            // An empty list leaves the error state, from which onReload3 asks the presenter to
            // load again.
            showError()
        }
    }

    override fun getLayoutId() = R.layout.fragment_main_rank

    override fun onDestroyView() {

        super.onDestroyView()
    }

    override fun createPresenter(): RankContract.RankPresenter = RankPresenterImpl()
}
