/*
 * Shows a paged list of games filtered by tag, with a grid of tag chips above it and header
 * buttons for search, downloads and an unread-message dot. Tags are fetched once per load with
 * getTags(gameType). Picking a chip stores its id in currentTagId, and loadPageData sends that id
 * with gameType, sortType and isDiscount to getGames for every page. The collapsed tag grid holds
 * at most ten chips; two synthetic entries, identified by the EXPAND and PUT_AWAY ids, switch
 * between the collapsed and full lists. The isCardStyle flag is written onto every loaded item and
 * flipped for all of them by the style button.
 */
package com.lorvivik.mwzs.ui.home.bt

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.ListObserver
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.adapter.BaseMultiItemAdapter
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.adapter.GameMultiAdapter
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.search.SearchActivity
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.ui.witget.state.MultiStateView
import com.lorvivik.mwzs.utils.EventDispatcher

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_game_type_tag.*

class MainGameTagFragment : BaseListFragment<GameMultiItemEntity>() {

    // Lazily read fragment arguments. newInstance sets only the game type, so the other three fall
    // back to empty strings there, as does any value stored as null by start.
    private val gameType by lazy { arguments?.getString(GAME_TYPE_KEY) ?: "" }
    private val umId by lazy { arguments?.getString(UM_ID_KEY) ?: "" }
    private val sortType by lazy { arguments?.getString(SORT_TYPE_KEY) ?: "" }
    private val isDiscount by lazy { arguments?.getString(IS_DISCOUNT_KEY) ?: "" }

    // Written only by toggleListStyle, so the list can return to the same item after switching
    // style.
    private var firstVisiblePosition = 0

    // Index of the last real chip tapped in the tag grid; the "全部" chip is index 0. It is used
    // 1-based in analytics ids, so index 0 gives "bt_tab_1".
    private var tabIndex = 0

    // Starts at the id of the synthetic "全部" chip, so the first page request is unfiltered and
    // that chip is drawn as selected.
    private var currentTagId = ALL_TAG_ID
    // Server tags only, without the synthetic chips; the expand and collapse handlers rebuild the
    // chip list from it.
    private val allTags = arrayListOf<TagEntity>()

    // Every event, including red-point ones, is also passed to EventDispatcher with the adapter
    // cast to BaseMultiItemAdapter. Red-point events must carry a Boolean, because eventData is
    // cast without a check.
    override fun onEventBus(event: Event<Any>) {
        if (event.isRedPointEvent()) {
            red_point.visibility = if (event.eventData as Boolean) View.VISIBLE else View.INVISIBLE
        }
        EventDispatcher.dispatch(mActivity, mAdapter as BaseMultiItemAdapter<GameMultiItemEntity>, event)
    }

    private fun setupStateView() {
        state_tag.setEmptyResource(R.layout.state_empty)
            .setLoadingResource(R.layout.state_loading)
            .setRetryResource(R.layout.state_retry)
            .setNoNetResource(R.layout.state_no_net)
            .setNoLoginResource(R.layout.state_no_login)
            .build()
            .setOnReLoadListener(object : MultiStateView.onReLoadListener {
                // Retry reloads both the tags and the game list, since either request may have
                // been the one that failed.
                override fun onReload() {
                    loadTags()
                    refresh()
                }
            })
    }

    override fun initView() {
        super.initView()
        // Sets the dot's starting state from the cache; later changes arrive through onEventBus.
        red_point.visibility = if (SLApp.appCache.hasUnreadMessage()) View.VISIBLE else View.INVISIBLE

        iv_download.setOnClickListener {
            DownloadManagerActivity.start(mActivity)
        }

        tv_search.setOnClickListener {
            SearchActivity.start(mActivity)
        }

        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            when {
                // The gradient is hidden only when the app bar is fully expanded; every other
                // offset shows it.
                verticalOffset == 0 -> {
                    view_gradient.hide()
                }
                Math.abs(verticalOffset) <= appBarLayout.totalScrollRange -> {
                    view_gradient.show()
                }
                else -> {
                    view_gradient.show()
                }
            }
        })

        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        setupStateView()
        rv_tag.addItemDecoration(SpacesItemDecoration(14, 14))
        // Five columns, so the collapsed list of ten chips fills exactly two rows.
        rv_tag.layoutManager = GridLayoutManager(mActivity, 5)
        rv_tag.adapter = tagAdapter
        mAdapter.setOnItemClickListener { _, _, position ->
            val game = mAdapter.data[position]
            // Positions are made 1-based: the third game under tag index 1 logs "bt_tab_2_game_3",
            // and the detail screen gets the same id with a "_d" suffix.
            UMengHelper.onEvent(mActivity, "bt_tab_${tabIndex + 1}_game_${position + 1}")
            GameDetailActivity.start(mActivity, game.id, game.catid, "bt_tab_${tabIndex + 1}_game_${position + 1}_d")
        }
        (mAdapter as? GameMultiAdapter)?.registerListener(mActivity)
        iv_change_list_style.show()

        iv_change_list_style.setOnClickListener {
            toggleListStyle()
        }
    }

    /*-------------------------------------列表样式切换---------------------------------------------*/
    private var isCardStyle = true

    // Logs the style being left, not the one being entered, because the event is sent before the
    // flag flips.
    private fun toggleListStyle() {
        UMengHelper.onEvent(mActivity, if (isCardStyle) "btgame_card_button" else "btgame_list_button")
        // Requires the list's layout manager to be a LinearLayoutManager, or this cast throws.
        firstVisiblePosition = (recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
        isCardStyle = !isCardStyle
        mAdapter.data.forEach {
            // Already-loaded items are updated here. Later pages are updated in showFirstPage and
            // showMoreData, so every row follows the current flag.
            it.isList = isCardStyle
        }
        iv_change_list_style.setImageResource(if (isCardStyle) R.drawable.ic_main_style_card else R.drawable.ic_main_style_list)
        mAdapter.notifyDataSetChanged()
        // notifyDataSetChanged can change row heights, so the saved position is restored
        // afterwards.
        recyclerView.scrollToPosition(firstVisiblePosition)
        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity, if (isCardStyle) R.color.white else R.color.common_bg))
    }

    companion object {
        private const val CARD_STYLE = 1
        private const val LIST_STYLE = 2
        private const val GAME_TYPE_KEY = "key_game_type"
        private const val TITLE_KEY = "key_title"
        private const val UM_ID_KEY = "key_um_id"
        const val SORT_TYPE_KEY = "key_sort_type"
        const val IS_DISCOUNT_KEY = "key_is_discount"
        private const val ALL_TAG_ID = "0"
        private const val EXPAND_TAG_ID = "tag_id_expand"
        private const val PUT_AWAY_TAG_ID = "tag_id_put_away"

        /**
         * sortType defaults to "2" and isDiscount to "0". The fragment is hosted by
         * FrgContainerTitleActivity, which receives the class name, title and bundle.
         */
        fun start(context: Context, title: String, game_type: String, sortType: String? = "2", isDiscount: String? = "0", umId: String) {
            val args = bundleOf(GAME_TYPE_KEY to game_type, TITLE_KEY to title, IS_DISCOUNT_KEY to isDiscount, SORT_TYPE_KEY to sortType, UM_ID_KEY to umId)
            FrgContainerTitleActivity.start(context, MainGameTagFragment::class.java.name, title, args)
        }

        fun newInstance(gameType: String): MainGameTagFragment {
            return MainGameTagFragment().apply {
                arguments = bundleOf(GAME_TYPE_KEY to gameType)
            }
        }
    }

    override fun onDestroy() {
        // Balances the registerListener call in initView.
        super.onDestroy()
        (mAdapter as? GameMultiAdapter)?.unregisterListener(mActivity)
    }

    /*-------------------------------------数据加载---------------------------------------------*/

    override fun initData() {
        super.initData()
        loadTags()
    }

    // The empty and error views shown here belong to state_tag, whose retry action reloads tags
    // and games together.
    private fun loadTags() {
        disposables.add(RetrofitHelper.getInstance().userApi.getTags(gameType).compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(object : ListObserver<TagEntity>() {
                override fun onList(t: List<TagEntity>) {
                    when {
                        t.isEmpty() -> {
                            state_tag.showEmptyView()
                        }
                        else -> {
                            state_tag.showContent()
                            setupTags(t.toMutableList())
                        }
                    }
                }

                override fun onError(e: Throwable) {
                    state_tag.showErrorView()
                }
            }))
    }

    // Sets the style flag before the base class adds the page, so rows bind in the current style
    // from the start.
    override fun showFirstPage(firstPageData: List<GameMultiItemEntity>) {
        firstPageData.forEach {
            it.isList = isCardStyle
        }
        super.showFirstPage(firstPageData)
    }

    override fun showMoreData(moreListData: List<GameMultiItemEntity>) {
        moreListData.forEach {
            it.isList = isCardStyle
        }
        super.showMoreData(moreListData)
    }

    /*-------------------------------------标签---------------------------------------------*/
    private fun setupTags(t: MutableList<TagEntity>) {
        // Keeps the raw list before t gains the synthetic chips.
        allTags.clear()
        allTags.addAll(t)
        // "全部" is placed first, using the same id that currentTagId starts with.
        t.add(0, TagEntity(tag_id = ALL_TAG_ID, tag_name = "全部"))
        // 处理收起展开的展示
        if (t.size > 10) {
            // With 12 server tags, t holds 13 entries once "全部" is added. The expand chip goes in
            // at index 9, making 14, and the first ten are shown: "全部", eight server tags and
            // "展开". With 9 server tags there are exactly 10 entries, so all show and no expand
            // chip is added.
            t.add(9, TagEntity(tag_id = "tag_id_expand", tag_name = "展开"))
        }
        tagAdapter.setNewData(if (t.size > 10) t.subList(0, 10) else t)
    }

    // Lazy, so it is built on first use in initView, after the views exist.
    private val tagAdapter by lazy {
        TagAdapter().apply {
            setOnItemClickListener { adapter, view, position ->
                val tagItem = data[position]
                when (tagItem.tag_id) {
                    EXPAND_TAG_ID -> {
                        // The full list is "全部", every server tag, then "收起" last; 12 server tags
                        // give 14 chips.
                        val tagList = arrayListOf<TagEntity>().also {
                            it.addAll(allTags)
                            it.add(0, TagEntity(tag_id = ALL_TAG_ID, tag_name = "全部"))
                            it.add(it.size, TagEntity(tag_id = PUT_AWAY_TAG_ID, tag_name = "收起"))
                        }
                        this.setNewData(tagList)
                        UMengHelper.onEvent(mActivity, "bt_tab_unfold")
                    }
                    PUT_AWAY_TAG_ID -> {
                        // Rebuilds the collapsed list with the same rule as setupTags.
                        val dataList = arrayListOf<TagEntity>().also {
                            it.addAll(allTags)
                            it.add(0, TagEntity(tag_id = ALL_TAG_ID, tag_name = "全部"))
                            if (it.size > 10) {
                                it.add(9, TagEntity(tag_id = EXPAND_TAG_ID, tag_name = "展开"))
                            }
                        }
                        this.setNewData(if (dataList.size > 10) dataList.subList(0, 10) else dataList)
                        UMengHelper.onEvent(mActivity, "bt_tab_fold")
                    }
                    else -> {
                        UMengHelper.onEvent(mActivity, "bt_tab_${position + 1}")
                        // tabIndex changes even when the same tag is tapped again; the list
                        // reloads only when the id changes.
                        tabIndex = position
                        if (currentTagId != tagItem.tag_id) {
                            currentTagId = tagItem.tag_id
                            // Redraws the chips so the highlight moves. refresh then reloads the
                            // games with the new currentTagId, and the list returns to the top.
                            notifyDataSetChanged()
                            refresh()
                            showContent()
                            recyclerView.scrollToPosition(0)
                        }
                    }
                }
            }
        }
    }

    // Declared inner so it can read currentTagId and mActivity. Synthetic chips hide the text and
    // show only the arrow icon; the selected chip gets blue text and a blue stroke.
    private inner class TagAdapter(layoutResId: Int = R.layout.item_assit_tool_tag) : BaseSingleItemAdapter<TagEntity>(layoutResId) {
        override fun convert(helper: BaseViewHolder, item: TagEntity) {
            helper.setText(R.id.text, item.tag_name)
                .setTextColor(R.id.text, ContextCompat.getColor(mActivity, if (currentTagId == item.tag_id) R.color.common_blue else R.color.text_color_option_light))
                .setVisible(R.id.text, item.tag_id != EXPAND_TAG_ID && item.tag_id != PUT_AWAY_TAG_ID)
                .setVisible(R.id.iv_more, item.tag_id == EXPAND_TAG_ID || item.tag_id == PUT_AWAY_TAG_ID)
                .getView<FrameLayout>(R.id.fl_content)
                .setBackgroundResource(if (currentTagId == item.tag_id) R.drawable.shape_stroke_blue_r4 else R.drawable.shape_stroke_e8e8e8__r25)
            // Collapse shows an up arrow and expand shows a down arrow. Other chips keep whatever
            // image the view holder had, but the icon is hidden for them.
            if (item.tag_id == PUT_AWAY_TAG_ID) {
                helper.setImageResource(R.id.iv_more, R.drawable.ic_tag_arrow_up)
            }
            if (item.tag_id == EXPAND_TAG_ID) {
                helper.setImageResource(R.id.iv_more, R.drawable.ic_tag_arrow_down)
            }
        }
    }

    /*-------------------------------------列表---------------------------------------------*/
    override fun createAdapter(): BaseQuickAdapter<GameMultiItemEntity, BaseViewHolder> {
        // The prefix is built once, when the adapter is created, from tabIndex at that moment.
        return GameMultiAdapter("bt_tab_${tabIndex + 1}_game")
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> {
        // Reads currentTagId on every page request, so a refresh after a tag change fetches the
        // new tag.
        return RetrofitHelper.getInstance().userApi.getGames(page, currentTagId, gameType, sortType, isDiscount)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_game_type_tag
    }

    override fun isLazyEnabled(): Boolean {
        return true
    }
}
