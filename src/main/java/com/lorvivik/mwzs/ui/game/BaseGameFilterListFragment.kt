/*
 * Adds a sort bar, a category filter popup and a card/list layout toggle to the multi-type game
 * list. The chosen sort type and filter indices live in public fields. Each change stores the new
 * value, shows the waiting status, calls refresh() and scrolls to the top. Subclasses can set
 * options in onSetupExtra, which runs before the initial layout style is applied, and in
 * onPrepareFilter, which runs before the popup is built. Every page of items is marked with the
 * current style before it reaches the adapter, so loaded pages and toggles stay consistent.
 */
package com.lorvivik.mwzs.ui.game

import android.text.SpannableStringBuilder
import android.view.View
import androidx.annotation.IntDef
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.ui.game.adapter.GameMultiAdapter
import com.lorvivik.mwzs.ui.home.mod.GameCateFilterPopup
import com.lorvivik.mwzs.utils.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_game_filter_list.*
import kotlin.annotation.AnnotationRetention

/**
 * 游戏多类型列表Fragment -- 带筛选功能
 */
abstract class BaseGameFilterListFragment : GameMultiListFragment() {

    /**
     * 第一个可见的位置
     */
    private var firstVisiblePosition: Int = 0

    /**
     * 排序方式 【1：最近更新，2：最热】
     */
    var sortType: String = SORT_LATEST

    /**
     * 筛选浮窗中各项的选中位置
     */
    var filterGenreIndex = 0

    var filterRegionIndex = 0

    var filterPlatformIndex = 0

    var filterPriceIndex = 0

    /**
     * 列表模式
     */
    @ListType
    var listStyle: Int = STYLE_CARD

    var showEmptyHint = false

    /**
     * 空数据文案
     */
    open val emptyText2: SpannableStringBuilder =
            SpannableStringUtils
                    .get("没有筛选结果")
                    .setForegroundColor(ContextCompat.getColor(SLApp.getInstance(), R.color.text_color_main))
                    .append("\n建议调整筛选条件试试")
                    .create()

    /**
     * These three switches are passed straight to GameCateFilterPopup when it opens, so subclasses
     * can change them at any time before the user taps the filter button.
     */
    var hasTagFilter = true
    var hasPriceFilter = true
    var hasSortFilter = true

    /**
     * The filter-specific styled text replaces the parent's empty text: a main-colour first line
     * followed by a suggestion line.
     */
    override fun getEmptyText(): CharSequence {
        return emptyText2
    }

    override fun getLayoutId(): Int = R.layout.activity_game_filter_list

    override fun initView2() {
        super.initView2()

        // Runs before the background, icon and divider are set from listStyle, so a subclass that
        // changes listStyle here is shown in that style from the start.
        onSetupExtra()

        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, if (listStyle == STYLE_CARD) R.color.white else R.color.common_bg))
        iv_list_style.setImageResource(if (listStyle == STYLE_CARD) R.drawable.ic_list_card else R.drawable.ic_list_list)
        divider.isVisible = listStyle == STYLE_CARD

        // A sort change reloads from the first page. Without the scroll to 0, the old scroll
        // offset would carry over into the new result set.
        rg_sort_type.setOnCheckedChangeListener { _, checkId ->
            when (checkId) {
                R.id.rb_hot -> sortType = SORT_HOT
                R.id.rb_latest -> sortType = SORT_LATEST
            }
            showWaitingStatus()
            refresh()
            //滑到顶部
            recyclerView.scrollToPosition(0)
        }
        tv_filter.setOnClickListener {
            UMengHelper.onEvent(mActivity, "Label_screening")
            showFilterPopup()
        }
        iv_list_style.setOnClickListener {
            switchListStyle()
        }

        // Registration is paired with the unregister in onDestroyView, and both use mActivity, so
        // the listener does not outlive the view.
        if (mAdapter is GameMultiAdapter) {
            (mAdapter as GameMultiAdapter).registerListener(mActivity)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        if (mAdapter is GameMultiAdapter) {
            (mAdapter as GameMultiAdapter).unregisterListener(mActivity)
        }
    }

    /**
     * 在卡片和列表两种模式之间切换
     */
    private fun switchListStyle() {
        UMengHelper.onEvent(mActivity, if (listStyle == STYLE_CARD) "other_card_button" else "other_list_button")
        // This cast assumes the RecyclerView uses a LinearLayoutManager (or a subclass of it). Any
        // other manager throws ClassCastException here.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // The position is read before notifyDataSetChanged, because rebinding in the other layout
        // would lose the current place. For example, if item 12 is at the top, the list returns to
        // item 12 after the switch.
        firstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
        listStyle = if (listStyle == STYLE_LIST) STYLE_CARD else STYLE_LIST
        // Items already loaded are flagged again for the new style. Later pages get the same flag
        // in showFirstPage and showMoreData.
        mAdapter.data.forEach {
            it.isList = listStyle == STYLE_CARD
        }
        divider.isVisible = listStyle == STYLE_CARD
        iv_list_style.setImageResource(if (listStyle == STYLE_CARD) R.drawable.ic_list_card else R.drawable.ic_list_list)
        mAdapter.notifyDataSetChanged()
        recyclerView.scrollToPosition(firstVisiblePosition)
        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, if (listStyle == STYLE_CARD) R.color.white else R.color.common_bg))
    }

    open fun onSetupExtra() = Unit

    /**
     * 弹出筛选列表浮窗
     */
    private fun showFilterPopup() {
        onPrepareFilter()
        tv_filter.setTextColor(ContextCompat.getColor(mActivity, R.color.common_blue))
        tv_filter.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.ic_cate_filter_blue), null)
        // The constructor takes the indices in the order genre, price, platform, region. The
        // callback below reports them in the order genre, region, price, platform.
        val mGameCateFilterPopup = GameCateFilterPopup(mActivity, filterGenreIndex, filterPriceIndex, filterPlatformIndex, filterRegionIndex, hasTagFilter, hasPriceFilter, hasSortFilter)
        mGameCateFilterPopup.setFilterListener(object : Function4<Int, Int, Int, Int, Unit> {
            override fun invoke(p1: Int, p2: Int, p3: Int, p4: Int) {
                // p1 to p4 map to genre, region, price and platform, matching the callback order
                // rather than the constructor order.
                filterGenreIndex = p1
                filterRegionIndex = p2
                filterPriceIndex = p3
                filterPlatformIndex = p4

                showWaitingStatus()
                refresh()
                //滑到顶部
                recyclerView.scrollToPosition(0)
            }
        })
        // Dismissing the popup resets the filter label to gray, undoing the blue highlight set
        // when it opened.
        mGameCateFilterPopup.setOnDismissListener {
            tv_filter.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_option_light))
            tv_filter.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, ContextCompat.getDrawable(mActivity, R.drawable.ic_cate_filter_gray), null)
        }
        // The popup is anchored below ll_filter, which only becomes visible after the first page
        // loads.
        mGameCateFilterPopup.showAsDropDown(ll_filter)
    }

    /**
     * 分类筛选准备工作
     */
    open fun onPrepareFilter() = Unit

    override fun showFirstPage(firstPageData: List<GameMultiItemEntity>) {
        // The style flag is set before passing the items to the parent, so the adapter binds them
        // in the current layout right away.
        firstPageData.forEach {
            it.isList = listStyle == STYLE_CARD
        }
        super.showFirstPage(firstPageData)
        // The filter bar stays hidden until the first page of data has arrived.
        ll_filter.visibility = View.VISIBLE
    }

    override fun showMoreData(moreListData: List<GameMultiItemEntity>) {
        moreListData.forEach {
            it.isList = listStyle == STYLE_CARD
        }
        super.showMoreData(moreListData)
    }

    /**
     * Restricts listStyle to STYLE_LIST or STYLE_CARD for lint checks only. With SOURCE retention,
     * the annotation does not exist at runtime.
     */
    @IntDef(STYLE_LIST, STYLE_CARD)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ListType

    companion object {
        private const val TAG = "TagGameFilterListFragment"
        private const val KEY_TAG_ID = "key_tag_id"
        private const val KEY_GAME_TYPE = "key_game_type"

        /**
         * 排序方式 【1：最近更新，2：最热】
         */
        const val SORT_LATEST = "1"
        const val SORT_HOT = "2"

        const val FILTER_LATEST = "1"
        const val FILTER_HOT = "2"
        const val FILTER_DEFAULT = "3"
        const val FILTER_OTHER = "4"

        const val STYLE_LIST = 1
        const val STYLE_CARD = 2
    }
}
