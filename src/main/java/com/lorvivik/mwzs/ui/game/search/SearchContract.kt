/*
 * Pairs a search presenter that loads hot words, searches by keyword and submits feedback with a
 * view that shows hot search data and a list of game results, both built on the base MVP
 * contracts.
 */
package com.lorvivik.mwzs.ui.game.search

import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.HotSearchEntity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface SearchContract {
    interface Presenter : MvpContract.MvpPresenter {
        fun loadHotWords()
        fun search(keyword: String)
        fun submitFeedback(keyword: String)
    }

    interface View2 : MvpContract.MvpView {
        fun showHotSearch(hotSearch: HotSearchEntity)
        fun showSearchResult(gameList: List<GameItemEntity>)
    }
}
