/*
 * A paged list of discounted games that builds on BaseListFragment. loadPageData asks the user API
 * for one page of the discount game list. createAdapter builds each row from a GameItemEntity.
 * Tapping a row opens that game's detail screen.
 */
package com.lorvivik.mwzs.ui.today

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.list.BaseListFragment
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import io.reactivex.Observable

/**
 * 今日活动列表
 */
class TodayActivityFragment : BaseListFragment<GameItemEntity>() {
    companion object Factory {
        fun create():TodayActivityFragment = TodayActivityFragment()
    }

    /**
     * The page number is passed to the request unchanged, and no game ids are given as a filter.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>>
            = RetrofitHelper.instance.userApi.getDiscountGameList(page, filter_game_ids = "")

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder>
            = object : BaseSingleItemAdapter<GameItemEntity>(R.layout.item_today_activity){
        // The discount text appends the Chinese discount suffix to apk_discount. With
        // BaseQuickAdapter's setGone, that label is shown only while isDiscount() returns true and
        // is GONE otherwise.
        override fun convert(helper: BaseViewHolder, item: GameItemEntity) {
            helper.setText(R.id.tv_name, item.title)
                    .setText(R.id.tv_desc, item.onedesc)
                    .setText(R.id.tv_discount, "${item.apk_discount}折")
                    .setGone(R.id.tv_discount, item.isDiscount())
                    .loadGameLogo(R.id.iv_logo, item.thumb)
        }
    }.apply {
        // data is the adapter's current item list, so position picks the tapped game's id and
        // catid for the detail screen.
        setOnItemClickListener { _, _, position -> GameDetailActivity.start(mActivity, data[position].id, data[position].catid) }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
