/*
 * Defines both sides of the good-games screen, where loadData fetches data and the view receives
 * it through showGoodGames or showErrorView.
 */
package com.lorvivik.mwzs.ui.home.good

import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface GoodGameContract {

    interface View2 : MvpContract.MvpView {

        fun showGoodGames(entity: GoodGameEntity)
        fun showErrorView()
    }

    interface Presenter : MvpContract.MvpPresenter {

        fun loadData()
    }


}
