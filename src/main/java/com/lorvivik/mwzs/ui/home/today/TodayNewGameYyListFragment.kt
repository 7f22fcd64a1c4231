/*
 * Supplies only the data source for a paged reservation list, passing the page number to the same
 * endpoint TodayNewGameListFragment uses when isYY is true.
 */
package com.lorvivik.mwzs.ui.home.today

import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.ListPagerEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.ui.game.GameListFragment
import io.reactivex.Observable

/**
 * 新游预约
 */
class TodayNewGameYyListFragment : GameListFragment() {
    override fun loadPageData(page: Int): Observable<DataResp<ListPagerEntity<GameItemEntity>>> = RetrofitHelper.instance.service.getTodayYyNewGameList(page)
}
