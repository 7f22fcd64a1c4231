/*
 * Shows a paged, lazily loaded ranking of anchors' game collections, with a header row above the
 * rows that tells when the ranking was last updated. The header TextView is styled in
 * setupUpdateTip while the adapter is built, then added as the adapter's header. It first shows a
 * placeholder, and its text is replaced when a rank-update-date event arrives. That event also
 * stores the formatted date for the explanation popup that opens when the header is tapped. Rows
 * are fetched page by page through loadPageData and are styled by their position in the list.
 */
package com.lorvivik.mwzs.ui.rank.up

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.dpToPx
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.loadAvatar
import com.lorvivik.mwzs.ext.setCompoundDrawables
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.entity.UpMasterRankEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.RankUpdateDateEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseLazyLoadListFragment
import com.lorvivik.mwzs.ui.game.topic.UpTopicDetailActivity
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import kotlinx.android.synthetic.main.fragment_rank_list.*

class UpMasterRankListFragment : BaseLazyLoadListFragment<UpMasterRankEntity>() {

    // Created from mActivity on first use, so it must first be touched after the fragment has its
    // activity. The same instance serves as the list header and is updated by onEventBus.
    private val updateTipView by lazy { TextView(mActivity) }
    // Holds the month-day text from the latest update event. It stays empty until an event
    // arrives, so the popup shows no date before then.
    private var updateDate: String = ""

    override fun isCustomLayout() = true

    override fun getLayoutId3() = R.layout.fragment_rank_list

    override fun initView() {
        super.initView()
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER

        // 列表滚动离开顶部时显示渐变遮罩
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Positions count the header row, so position 0 is the update tip. The safe cast
                // yields null for any other layout manager, and the toggle is then skipped.
                val firstVisibleItem = (recyclerView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition()
                firstVisibleItem?.let {
                    if (firstVisibleItem == 0) {
                        // Visibility is checked first, so hide and show run only when the state
                        // actually changes and not on every scroll callback.
                        if (view_gradient.visibility != View.INVISIBLE) view_gradient.hide()
                    } else {
                        if (view_gradient.visibility != View.VISIBLE) view_gradient.show()
                    }
                }
            }
        })
    }
    override fun isLazyEnabled() = true

    override fun onEventBus(event: Event<Any>) {
        if (event.isRankUpdateDateEvent) {
            // The cast assumes this event always carries a RankUpdateDateEntity. Its timestamp is
            // turned into text such as "MM月dd日" for both the header and the popup.
            val updateInfo = event.eventData as RankUpdateDateEntity
            val date = DateUtils.formatTimestamp(updateInfo.updateDate, "MM月dd日")
            updateDate = date
            updateTipView.text = "最近更新 $updateDate"
        }
    }


    override fun createAdapter(): BaseQuickAdapter<UpMasterRankEntity, BaseViewHolder> = object : BaseSingleItemAdapter<UpMasterRankEntity>(R.layout.item_up_master_rank) {
        override fun convert(helper: BaseViewHolder, item: UpMasterRankEntity) {
            // The header offset turns the adapter position into a data index. With one header,
            // adapter position 1 becomes index 0, rank "1" and image bg_up_rank1. Adapter position
            // 4 becomes index 3, rank "4" in the main text color, with the image not visible.
            val showRankIcon = (helper.adapterPosition - headerLayoutCount) <= 2
            helper.setVisible(R.id.iv_rank, showRankIcon)
                    .setImageResource(
                            R.id.iv_rank,
                            when (helper.adapterPosition - headerLayoutCount) {
                                0 -> R.drawable.bg_up_rank1
                                1 -> R.drawable.bg_up_rank2
                                2 -> R.drawable.bg_up_rank3
                                else -> R.drawable.bg_up_rank1
                            }
                    )
                    .setText(R.id.tv_rank, (helper.adapterPosition - headerLayoutCount + 1).toString())
                    .setTextColor(R.id.tv_rank, ContextCompat.getColor(mActivity, if (showRankIcon) R.color.white else R.color.text_color_main))
                    .setText(R.id.tv_name, item.anchor_title)
                    .setText(R.id.tv_update_tips, item.update_str)
                    .setText(R.id.tv_info, item.anchor_attribute)
                    .setText(R.id.tv_num, "${item.game_total}款")
            helper.loadAvatar(R.id.iv_avatar, item.anchor_icon)
        }
    }.apply {
        // Runs inside apply, before addHeaderView, so the header already has its layout params,
        // padding and placeholder text when it joins the list.
        setupUpdateTip()
        addHeaderView(updateTipView)

        setOnItemClickListener { _, _, position ->
            data[position].let {
                // Opens the topic detail page with the tapped item's special_id and
                // background_color.
                UpTopicDetailActivity.start(mActivity, it.special_id, it.background_color)
            }
        }
    }

    /**
     * 显示更新信息
     */
    private fun setupUpdateTip() {
        updateTipView.text = "最近更新 *月*日"
        updateTipView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        updateTipView.textSize = 12f
        updateTipView.gravity = Gravity.CENTER
        // Sets the gap between the text and the clock icon set on the right below.
        updateTipView.compoundDrawablePadding = resources.getDimension(R.dimen.dp_6).toInt()
        updateTipView.setCompoundDrawables(rightDrawable = R.drawable.ic_rank_time_tips)
        updateTipView.setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_option_light))
        updateTipView.setPadding(
            resources.getDimension(R.dimen.dp_14).toInt(),
            14f.dpToPx(),
            0,
            resources.getDimension(R.dimen.dp_6).toInt()
        )
        // updateDate is read when the popup is inflated, so it shows the latest date received up
        // to the tap.
        updateTipView.setOnClickListener {
            // The popup is as wide as the screen, fits its content in height, and drops down below
            // the header.
            CommonPopup.builder(mActivity)
                    .setView(R.layout.popu_rank_tips)
                    .setWidthAndHeight(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setViewInflateListener(object : CommonPopup.ViewInterface {
                        override fun getChildView(popup: CommonPopup, contentView: View) {
                            contentView.findViewById<TextView>(R.id.tv_update_time).text = "最近更新 $updateDate"
                            contentView.findViewById<RTextView>(R.id.tv_tips).text =
                                    "为便利玩家，收集整合热门游戏主播推荐的好游戏合集，每日更新。" +
                                    "根据合集热度排榜，热度由主播专辑每日的收藏数、阅读数、分享数和推荐的游戏下载数综合计算得出。"
                        }
                    }).create().showAsDropDown(updateTipView)
        }

    }

    // The page number goes straight to the API; the base list fragment decides which page to
    // request.
    override fun loadPageData(pageNum: Int) = RetrofitHelper.getInstance().getApiService().getUpMasterRankList(pageNum)
}
