/*
 * Contracts for the profile page view and presenter, extending the base MVP types.
 */
package com.lorvivik.mwzs.ui.mine.info

import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * 个人资料
 */
interface InfoContract {

    interface View : MvpContract.MvpView

    interface Presenter : MvpContract.MvpPresenter
}
