/*
 * Declares the presenter and view contracts that the MVP base classes build on. Presenters manage
 * view attachment and Rx subscriptions, and views expose the display states a presenter can switch
 * between.
 */
package com.lorvivik.mwzs.ui.base.mvp

import com.lorvivik.mwzs.network.base.BaseObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

interface MvpContract {

    interface MvpPresenter {

        fun detachView()

        fun <V : MvpContract.MvpView> attachView(view: V)

        fun <T> subscribe2(observable: Observable<T>, observer: BaseObserver<in T>)

        fun addDisposable(disposable: Disposable)

        fun onStart()
    }

    interface MvpView {

        fun showMessage(msg: String)
        fun showLoading()
        fun hideLoading()
        fun showEmpty()
        fun showError()
        fun showNetworkError()
        fun showContent3()
    }
}
