/*
 * Pairs the question-posting screen with its presenter: the view submits through publish, and the
 * presenter reports back through onPublishSuccess.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.release

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

interface GameQuReleaseContract {

    interface Presenter : MvpContract.MvpPresenter {
        fun publish(gameId: String, title: String, richText: String)
    }

    interface View : MvpContract.MvpView {
        fun onPublishSuccess()
    }
}
