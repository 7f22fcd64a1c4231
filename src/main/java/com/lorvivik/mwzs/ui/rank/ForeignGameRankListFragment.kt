/*
 * Shows one foreign market's ranking as a vertical game list on top of GameListFragment, which
 * calls createAdapter and loadPageData. newInstance packs the market type, sort type, free flag
 * and event id into arguments. The lazy properties unpack these with fallbacks, and loadPageData
 * turns them into the request. The adapter adds a numbered rank badge to each row and a closing
 * footer line.
 */
package com.lorvivik.mwzs.ui.rank

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.GameListFragment
import com.lorvivik.mwzs.ui.game.adapter.GameVerAdapter
import com.lorvivik.mwzs.utils.DensityUtils
import io.reactivex.Observable

class ForeignGameRankListFragment : GameListFragment() {

    companion object {
        const val KEY_TYPE2 = "key_type"
        const val KEY_SORT_TYPE2 = "key_sort_type"
        const val KEY_UM_EVENT_ID2 = "key_um_event_id"
        const val KEY_IS_FREE = "key_is_free"

        /**
         * isFree has no default, so every caller decides which tab the fragment serves; a null
         * umEventId falls back to "" when read.
         */
        fun newInstance(type: String = "0", sortType: String = "2", isFree: Boolean, umEventId: String? = "") =
            ForeignGameRankListFragment()
                .apply {
                    val args = Bundle()
                    args.putString(KEY_TYPE2, type)
                    args.putString(KEY_SORT_TYPE2, sortType)
                    args.putString(KEY_UM_EVENT_ID2, umEventId)
                    args.putBoolean(KEY_IS_FREE, isFree)
                    arguments = args
                }
    }

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder> = createVerAdapter()

    /**
     * The fallbacks "0" and "2" equal the newInstance defaults, so a fragment without arguments
     * requests the same list as one built with defaults.
     */
    private val typeLazy: String by lazy {
        arguments?.getString(KEY_TYPE2) ?: "0"
    }

    private val sortTypeLazy: String by lazy {
        arguments?.getString(KEY_SORT_TYPE2) ?: "2"
    }

    private val isFreeLazy: Boolean by lazy {
        arguments?.getBoolean(KEY_IS_FREE) ?: false
    }


    private val umEventIdLazy: String by lazy {
        arguments?.getString(KEY_UM_EVENT_ID2) ?: ""
    }

    /**
     * Load more follows isFreeList, not the free flag read from arguments, and isFreeList starts
     * false.
     */
    override fun isLoadMoreEnabled(): Boolean {
       return isFreeList
    }
    private var isFreeList = false

    /**
     * This adapter is built inside the fragment so it can reach umEventIdLazy and mActivity. Both
     * need the fragment attached, with arguments set, when createAdapter runs.
     */
    fun createVerAdapter(): GameVerAdapter = object : GameVerAdapter(R.layout.item_game_rank_vertical, umEventIdLazy) {
        override fun convert(holder: BaseViewHolder, item: GameItemEntity) {
            bindItem(holder, item)
        }

        private val rankLimit: Int = 10

        fun getTaskListener(): Int {
            return rankLimit
        }

        override fun bindItem(helper: BaseViewHolder, item: GameItemEntity) {
            super.bindItem(helper, item)
            val rankSort = helper.getView<TextView>(R.id.tv_rank_sort)
            rankSort.visibility = if (item.showSort) View.VISIBLE else View.GONE

            // The rank is the adapter position plus one. The top three rows get white text and
            // backgrounds bg_rank_1 to bg_rank_3. Every other row gets the title color and a null
            // background, which also clears styling left on a recycled view. Position 0 shows "1"
            // on bg_rank_1, and position 5 shows "6" with no background.
            val rankTv = helper.getView<TextView>(R.id.tv_rank)
            rankTv.text = (helper.adapterPosition + 1).toString()
            rankTv.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    if (helper.adapterPosition <= 2) R.color.white else R.color.text_color_title
                )
            )
            rankTv.background = when(helper.adapterPosition) {
                0 -> ContextCompat.getDrawable(mContext, R.drawable.bg_rank_1)
                1 -> ContextCompat.getDrawable(mContext, R.drawable.bg_rank_2)
                2 -> ContextCompat.getDrawable(mContext, R.drawable.bg_rank_3)
                else -> null
            }
        }

    }.apply {
        // The footer sits after the last row: 13sp centered text with 14dp of padding, converted
        // to pixels, on every side.
        addFooterView(TextView(mActivity).apply {
            text = "没有更多游戏~"
            textSize = 13F
            gravity = Gravity.CENTER
            setTextColor(ContextCompat.getColor(mActivity, R.color.text_color_light))
            val padding = DensityUtils.dp2px(mActivity, 14F)
            setPadding(padding, padding, padding, padding)
        })
    }

    /**
     * The market and sort type pass through unchanged, and the free flag is sent as "1" when true
     * and "0" when false.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> =
        RetrofitHelper.getInstance().apiService
            .getForeignRankList(typeLazy, if (isFreeLazy) "1" else "0", sortTypeLazy)
}
