/*
 * Shows a paged game list under a title bar, fetched from one of two endpoints chosen by the isYY
 * flag that createArgs stores. The adapter groups rows by update date: it formats each update time
 * as a label for the same day, the same year or an earlier year, and shows a date header only
 * where that label changes from the previous row. The back, search and download buttons are wired
 * in initView2. The red dot starts from the debug flag and is then toggled by red-point events.
 */
package com.lorvivik.mwzs.ui.home.today

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isSameDay
import com.lorvivik.mwzs.common.isSameYear
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.GameListFragment
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.ui.game.search.SearchActivity
import com.lorvivik.mwzs.utils.DateFormatUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.fragment_today_new_game.*

/**
 * 今日更新列表，isYY 为 true 时为新游预约列表
 */
class TodayNewGameListFragment : GameListFragment() {
    companion object {
        private const val KEY_IS_YY = "key_is_yy"

        fun createArgs(isYY: Boolean = false): Bundle {
            val args = Bundle()
            args.putBoolean(KEY_IS_YY, isYY)
            return args
        }
    }

    // Read once on first use; with no arguments or no key it stays false, which selects the plain
    // update list.
    private val isYY: Boolean by lazy { arguments?.getBoolean(KEY_IS_YY, false) ?: false }

    // The type getter builds a new adapter object on every access.
    override fun createAdapter() = type

    override fun onEventBus(event: Event<Any>) {
        super.onEventBus(event)
        if (event.isRedPointEvent) {
            // The event payload is treated as a Boolean: true shows the dot, and false hides it
            // while keeping its space.
            red_point.visibility = if (event.eventData as Boolean) View.VISIBLE else View.INVISIBLE
        }
    }

    override fun initView2() {
        super.initView2()
        iv_left.setOnClickListener {
            finishActivity()
        }

        iv_search.setOnClickListener {
            SearchActivity.start(hostActivity)
        }

        iv_download.setOnClickListener {
            DownloadManagerActivity.start(hostActivity)
        }

        // Sets the dot's starting state before any red-point event arrives.
        red_point.visibility = if (SLApp.debugFlagLazy().hasRedPoint()) View.VISIBLE else View.INVISIBLE
        tv_center_title.text = if (isYY) "新游预约" else "今日更新"
    }

    /**
     * 获取Adapter
     */
    val type: GameVerAdapter
        get() = object : GameVerAdapter(R.layout.item_today_new_game, tryLazyLoad()) {
            override fun convert(holder: BaseViewHolder, item: GameItemEntity) {
                bindItem(holder, item)
            }

            override fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
                super.bindItem(helper, item)
                with(helper) {
                    // ctl_title gets true for the first row and for any row whose label differs
                    // from the previous row's, so one header opens each date group.
                    setGone(com.lorvivik.mwgame.R.id.ctl_title, isSameDayAsPrevious(adapterPosition))
                            .setText(com.lorvivik.mwgame.R.id.tv_time, formatUpdateTime(item.updatetime.toLong()))
                }
            }

            // 当天、当年、更早分别格式化
            private fun formatUpdateTime(timeStamp: Long): String {
                // Timestamps are in seconds: the same-day check takes milliseconds, the year check
                // and the formatter take seconds.
                return when {
                    isSameDay(1000 * timeStamp) -> DateFormatUtils.formatTimestamp(timeStamp, "24小时更新")
                    isSameYear(timeStamp) -> DateFormatUtils.formatTimestamp(timeStamp, "MM月dd日")
                    else -> DateFormatUtils.formatTimestamp(timeStamp, "MM月dd日，yyyy")
                }
            }

            // Compares formatted labels, not raw timestamps, so two items updated at different
            // hours of the same earlier day share a label and the second row gets no header.
            private fun isSameDayAsPrevious(position: Int) =
                    if (position == 0) true else {
                        formatUpdateTime(data[position - 1].updatetime.toLong()) !=
                                formatUpdateTime(data[position].updatetime.toLong())
                    }
        }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> {
        // isYY picks the reservation endpoint instead of the update one; both take only the page
        // number.
        return if (isYY) RetrofitHelper.instance.service.getTodayYyNewGameList(page) else RetrofitHelper.instance.service.getTodayNewGameList(page)
    }

    override fun getLayoutId3(): Int = R.layout.fragment_today_new_game
}
