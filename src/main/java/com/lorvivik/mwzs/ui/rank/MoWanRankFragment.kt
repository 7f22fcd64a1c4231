/*
 * Shows one rank tab: a collapsing header with a horizontal list of foreign charts, above a
 * ViewPager that has one GameRankListFragment per mw_top entry of the RankTabEntity passed to
 * newInstance. initData builds the pages and picks the starting page from the shared selectedType.
 * initView2 wires the header gradient, the foreign-list clicks and the update-time label.
 * Event-bus messages either switch pages by type or deliver an update timestamp, which is cached
 * in updateDates by page position. Page changes and the tips popup read that cache and tipText,
 * which follows the selected page's type.
 */
package com.lorvivik.mwzs.ui.rank

import android.util.SparseArray
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ext.hide
import com.lorvivik.mwzs.ext.show
import com.lorvivik.mwzs.common.loadUrlNotAnim
import com.lorvivik.mwzs.entity.ForeignRankEntity
import com.lorvivik.mwzs.entity.RankTabEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.RankUpdateDateEntity
import com.lorvivik.mwzs.ui.base.BaseFragment
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.adapter.CommonStateAdapter
import com.lorvivik.mwzs.ui.witget.popu.CommonPopup
import com.lorvivik.mwzs.ui.witget.recyclerview.decoration.SpacesItemDecoration
import com.lorvivik.mwzs.utils.DateUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.IndicatorHelper
import com.lorvivik.mwzs.utils.Logger2
import kotlinx.android.synthetic.main.fragment_mowan_rank.*

class MoWanRankFragment : BaseFragment() {

    companion object {
        private const val KEY_ENTITY = "key_entity"

        /**
         * Pages of this type get the tip that says the ranking updates at irregular times, and
         * TYPE_6 pages get an empty tip.
         */
        const val TYPE_3 = "3"

        const val TYPE_6 = "6"

        /**
         * 当前选中游戏榜单
         */
        var selectedType = "0"

        /**
         * tabEntity lazily casts this argument to a non-null type, so a fragment created without
         * it throws on first access.
         */
        fun newInstance(tabEntity: RankTabEntity): MoWanRankFragment {
            val fragment = MoWanRankFragment()
            fragment.arguments = bundleOf(KEY_ENTITY to tabEntity)
            return fragment
        }
    }

    private val tabEntity: RankTabEntity by lazy {
        arguments?.getSerializable(KEY_ENTITY) as RankTabEntity
    }

    override val eventBusEnabled: Boolean = true

    /**
     * 更新时间
     */
    private val updateDates: SparseArray<String> = SparseArray()
    // Holds the date from the latest update event of any page and is shown in the popup;
    // updateDates keeps one date per page.
    private var updateDate: String = ""

    private var tipText: String = "根据游戏下载热度进行排榜，不定时更新。"

    /**
     * 海外榜单 Adapter
     */
    private val foreignAdapter by lazy {
        object : BaseSingleItemAdapter<ForeignRankEntity>(R.layout.item_main_rank_foreign) {
            override fun convert(helper: BaseViewHolder, item: ForeignRankEntity) {
                helper.setText(R.id.tv_title, item.name)
                helper.getView<ImageView>(R.id.iv_logo).loadUrlNotAnim(item.thumb)
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mowan_rank
    }

    override fun onEventBus(event: Event<Any>) {
        when {
            // Selects every page whose type equals the String payload, so with duplicate types the
            // last match wins and an unknown type changes nothing.
            event.isToMainRankEvent() -> {
                val type = event.eventData as String
                tabEntity.mw_top.forEachIndexed { index, moWanTabEntity ->
                    if (moWanTabEntity.type == type) {
                        view_pager.currentItem = index
                    }
                }
            }

            event.isRankUpdateDateEvent() -> {
                val updateDateEntity = event.eventData as RankUpdateDateEntity
                val updateDate = DateUtils.formatTimestamp(updateDateEntity.updateDate, "'最近更新 'MM月dd日")
                // Cached under the position carried by the event so that onPageSelected can
                // restore it; the label shows it at once, whichever page sent it.
                updateDates.put(updateDateEntity.position, updateDate)
                this.updateDate = updateDate
                tv_update_time.text = "$updateDate"
            }
        }
    }

    override fun initView2() {
        // The gradient is hidden at offset 0 (fully expanded) or beyond the scroll range, and
        // shown otherwise; with totalScrollRange 300, offset -120 gives 120, which is within
        // range, so it shows.
        appBarLayout.addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener {
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                if (verticalOffset == 0) {
                    view_gradient.hide()
                } else {
                    //滑动中-中间状态（完全隐藏，完全展开 之间的状态）
                    val maxScroll: Int = Math.abs(verticalOffset)
                    if (maxScroll > appBarLayout.totalScrollRange) {
                        // 完全隐藏
                        view_gradient.hide()
                    } else {
                        view_gradient.show()
                    }
                }
            }
        })

        rv_foreign.layoutManager = LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false)
        rv_foreign.adapter = foreignAdapter
        rv_foreign.addItemDecoration(SpacesItemDecoration(10, 8))
        // Opens the clicked chart, then logs an event named by region; entries that are not US,
        // Japan or Korea log an empty name.
        foreignAdapter.setOnItemClickListener { _, _, position ->
            val entity = foreignAdapter.data[position]
            ForeignGameRankActivity.start(mActivity, entity.type, entity.name, entity.sort_type)
            UMengHelper.onEvent(mActivity, when {
                entity.isUS() -> "list_US"
                entity.isJapan() -> "list_Japan"
                entity.isKorea() -> "list_Korea"
                else -> ""
            })
        }

        tv_update_time.setOnClickListener {
            // 显示提示信息
            showUpdateTips()
        }
    }

    // Filled at inflate time, so the popup shows the last received updateDate and the tip of the
    // currently selected page.
    private fun showUpdateTips() {
        CommonPopup.builder(mActivity)
                .setView(R.layout.popu_rank_tips)
                .setWidthAndHeight(DensityUtils.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setViewInflateListener { _, view ->
                    (view.findViewById<TextView>(R.id.tv_update_time)).text = "$updateDate"
                    (view.findViewById<RTextView>(R.id.tv_tips)).text = tipText
                }
                .create()
                .showAsDropDown(tv_update_time)
    }

    override fun initData() {

        // Both lists follow mw_top order, so page index, tab index and mw_top index match.
        val titles = arrayListOf<String>()
        val fragments = arrayListOf<Fragment>()
        var tab = 0
        tabEntity.mw_top.forEachIndexed { index, moWanTabEntity ->
            titles.add(moWanTabEntity.name)
            val type = moWanTabEntity.type
            fragments.add(GameRankListFragment.newInstance(type, index, when (moWanTabEntity.type) {
                "2" -> ""
                "4" -> ""
                "5" -> ""
                TYPE_3 -> ""
                TYPE_6 -> ""
                else -> ""
            }))
            // If several entries match, the last one wins; if none matches, page 0 stays selected.
            if (selectedType == moWanTabEntity.type) {
                tab = index
            }
        }
        view_pager.adapter = CommonStateAdapter(childFragmentManager, fragments, titles)
        tab_layout.setupWithViewPager(view_pager)
        view_pager.currentItem = tab
        // Keeps up to five pages on each side alive, so swiping does not recreate them.
        view_pager.offscreenPageLimit = 5

        IndicatorHelper.bindTabTitles(mActivity, tab_layout, titles)

        foreignAdapter.setNewData(tabEntity.foreign_top)

        // Set here because currentItem is assigned before the listener below is added, so that
        // listener never runs for the starting page; an empty mw_top makes this lookup throw.
        tipText = when (tabEntity.mw_top[tab].type) {
            TYPE_3 -> "根据游戏下载热度进行排榜，不定时更新。"
            TYPE_6 -> ""
            else -> "根据游戏下载热度进行排榜，每日更新。"
        }

        view_pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                // SparseArray returns null for positions with no event yet, and the label then
                // keeps its previous text.
                val date = updateDates.get(position)
                Logger2.info("updateDate", "${updateDates.get(position)}")
                if (!date.isNullOrEmpty()) {
                    tv_update_time.text = "$date"
                }

                tipText = when (tabEntity.mw_top[position].type) {
                    TYPE_3 -> "根据游戏下载热度进行排榜，不定时更新。"
                    TYPE_6 -> ""
                    else -> "根据游戏下载热度进行排榜，每日更新。"
                }
            }
        })
    }

}
