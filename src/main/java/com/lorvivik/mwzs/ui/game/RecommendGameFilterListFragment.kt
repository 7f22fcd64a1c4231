/*
 * Supplies one page of recommended games for a filterable list, reusing the filter fields of
 * BaseGameFilterListFragment and adding a target id taken from the arguments that createArgs
 * builds. onSetupExtra fixes the sort field to "2", and loadPageData passes it to
 * getPositionGameList together with the platform, region, genre and price filter indices.
 */
package com.lorvivik.mwzs.ui.game

import androidx.core.os.bundleOf
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import io.reactivex.Observable

/**
 * ================================================
 * 推荐游戏的筛选列表 Fragment
 * ================================================
 */
class RecommendGameFilterListFragment : BaseGameFilterListFragment() {
    companion object {
        /** 创建 Fragment 参数
         *  @param targetId
         *  目标 ID
         * */
        fun createArgs(targetId: Int) = bundleOf(
                "targetId" to targetId
        )
    }

    override fun onSetupExtra() {
        sortType = "2"
    }

    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> {
        // The elvis fallback only matters when arguments is null, because getInt already returns 0
        // for a Bundle without a targetId entry.
        return RetrofitHelper.getInstance().getUserApi().getPositionGameList(
                page, lazyLoadKey = filterPlatformIndex, field = sortType,
                region = filterRegionIndex,
                genre = filterGenreIndex,
                price = filterPriceIndex, targetId = arguments?.getInt("targetId") ?: 0
        )
    }

    override fun getLayoutId3(): Int {
        return R.layout.activity_recommend_game_filter_list
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
