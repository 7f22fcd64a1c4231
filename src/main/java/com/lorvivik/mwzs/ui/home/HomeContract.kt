package com.lorvivik.mwzs.ui.home

import com.lorvivik.mwzs.entity.MainHomeEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface HomeContract {

    interface HomeView : MvpContract.MvpView {
        /**
         * Ends the loading state: the home content once shown, else the retry state.
         */
        fun showLoading5()

        fun showHome(bean: MainHomeEntity)

        /**
         * Receives the set of collected ids, so duplicates collapse into one entry.
         */
        fun showCollectedIds(ids: HashSet<String>)
    }

    interface HomePresenter : MvpContract.MvpPresenter {
        fun loadData()

        fun refresh()
    }
}
