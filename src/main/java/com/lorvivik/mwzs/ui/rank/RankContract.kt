/*
 * Defines the MVP pair for the rank screen, in which the presenter loads rank tabs and the view
 * receives them.
 */
package com.lorvivik.mwzs.ui.rank

import com.lorvivik.mwzs.entity.MainRankTabEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface RankContract {

    interface RankView : MvpContract.MvpView {
        fun showRankTabs(tabs: List<MainRankTabEntity>)
    }

    interface RankPresenter : MvpContract.MvpPresenter {
        /**
         * 游戏排行榜分类列表
         */
        fun loadRankTabs()
    }
}
