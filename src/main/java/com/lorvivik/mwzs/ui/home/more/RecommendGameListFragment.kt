/*
 * Loads a paged list of recommended games for one target. Each request carries the base filter
 * fragment's current platform, region and sort choices, and createArgs builds the bundle whose
 * targetId loadPageData later reads back.
 */
package com.lorvivik.mwzs.ui.home.more

import androidx.core.os.bundleOf
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.BaseGameFilterListFragment
import io.reactivex.Observable

class RecommendGameListFragment : BaseGameFilterListFragment() {
    companion object {
        fun createArgs(targetId: Int) = bundleOf(
                "targetId" to targetId
        )
    }

    /**
     * Runs once per page. If there is no arguments bundle, targetId falls back to 0, and hasLinshi
     * is always sent as 1.
     */
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameMultiItemEntity>>> = RetrofitHelper.instance.service.getRecommendGameList(
            page,
            type = filterPlatformIndex,
            sort = sortType,
            region = filterRegionIndex,
            hasLinshi = 1,
            targetId = arguments?.getInt("targetId") ?: 0)

    override fun getLayoutId3(): Int = R.layout.activity_home_recommend_game_list
}
