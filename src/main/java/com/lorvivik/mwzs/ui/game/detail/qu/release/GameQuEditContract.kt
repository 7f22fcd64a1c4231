package com.lorvivik.mwzs.ui.game.detail.qu.release

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * Contract for draft editing.
 */
interface GameQuEditContract {
    interface Presenter : MvpContract.MvpPresenter {
        /**
         * Saves the content with an order index and an order type.
         */
        fun saveDraft(content: String, orderIndex: String, orderType: Boolean)
        /**
         * Returns a count computed from the given content.
         */
        fun parseCount(content: String): Int
    }

    interface View : MvpContract.MvpView {
        fun onSuccess()
    }
}
