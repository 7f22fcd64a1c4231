package com.lorvivik.mwzs.ui.game.detail.qu.detail

import com.lorvivik.mwzs.entity.GameQuCmtEntity
import com.lorvivik.mwzs.entity.GameQuEntity
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * Contract for a question's detail screen: the question itself plus its paged, sortable comment
 * list.
 */
interface GameQuDetailContract {

    interface Presenter : MvpContract.MvpPresenter {

        fun getQuDetail()

        /**
         * Loads the question again after a failed load.
         */
        fun retry()

        /**
         * Restarts paging from the first page with the given sort. loadMoreCmtList must be called
         * with the same path and sort.
         */
        fun getCmtList(path: String, curSortType: String)

        fun loadMoreCmtList(path: String, sortType: String)

        /**
         * isFollow is the state before the tap. The presenter sends the opposite action.
         */
        fun follow(isFollow: Boolean)

        /**
         * position is the adapter row that onDeleteCmtSuccess reports back once the server confirms.
         */
        fun deleteCmt(position: Int, cmtId: String)
    }

    interface View : MvpContract.MvpView {

        fun showQuDetail(quEntity: GameQuEntity)

        fun stopRefresh()

        fun showCmtEmpty()

        fun hideCmtEmpty()

        fun onFollowSuccess()

        fun onFollowFailed()

        fun onDeleteCmtSuccess(position: Int)

        fun showCmtNum(num: Int)

        fun getCmtAdapter(): BaseSingleItemAdapter<GameQuCmtEntity>
    }
}
