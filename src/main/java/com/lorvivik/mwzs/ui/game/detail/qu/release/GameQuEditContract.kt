package com.lorvivik.mwzs.ui.game.detail.qu.release

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * Contract for draft editing.
 */
interface GameQuEditContract {
    interface Presenter : MvpContract.MvpPresenter {
        /**
         * Publishes an answer to the question: rich text with its images and links, and whether
         * the device model is shown.
         */
        fun saveDraft(quId: String, richText: String, showDev: Boolean)
        /**
         * Returns the number of images in the given rich text.
         */
        fun parseCount(content: String): Int
    }

    interface View2 : MvpContract.MvpView {
        fun onPublishSuccess()
    }
}
