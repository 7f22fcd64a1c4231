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
import io.reactivex.ab

/**
 * 今日活动列表
 */
class TodayActivityFragment : BaseListFragment<GameItemEntity>() {
    companion object Factory {
        fun create():TodayActivityFragment = TodayActivityFragment()
    }

    override fun loadPageData(page: Int): ab<DataResp<ListPagerEntity<GameItemEntity>>>
            = RetrofitHelper.instance.userApi.getDiscountGameList(page, filter_game_ids = "")

    override fun createAdapter(): BaseQuickAdapter<GameItemEntity, BaseViewHolder>
            = object : BaseSingleItemAdapter<GameItemEntity>(R.layout.item_today_activity){
        override fun convert(helper: BaseViewHolder, item: GameItemEntity) {

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
