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

        fun loadGameQu()

        /**
         * Restarts paging from the first page with the given sort. loadMoreComments must be called
         * with the same path and sort.
         */
        fun loadComments(path: String, curSortType: String)

        fun loadMoreComments(path: String, sortType: String)

        /**
         * isLiked is the state before the tap. The presenter sends the opposite action.
         */
        fun likeGameQu(isLiked: Boolean)

        /**
         * position is the adapter row that onCommentDeleted reports back once the server confirms.
         */
        fun deleteComment(position: Int, cmtId: String)
    }

    interface View : MvpContract.MvpView {

        fun showGameQu(bean: GameQuEntity)

        fun hideRefreshing()

        fun showNoComments()

        fun showComments()

        fun onLikeSuccess()

        fun onLikeFailed()

        fun onCommentDeleted(position: Int)

        fun showErrorCode(code: Int)

        fun getCommentAdapter(): BaseSingleItemAdapter<GameQuCmtEntity>
    }
}
