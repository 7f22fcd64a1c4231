package com.lorvivik.mwzs.ui.home

import com.lorvivik.mwzs.ui.base.mvp.BasePresenter
import com.lorvivik.mwzs.ui.base.mvp.MvpContract

/**
 * The request builder under the names the home and topic presenters call: disposablesOf = request,
 * setOnNext / setOnError = onNext / onError.
 */
fun <V : MvpContract.MvpView, T> BasePresenter<V>.disposablesOf(block: BasePresenter<V>.RequestBuilder<T>.() -> Unit) = request(block)

fun <V : MvpContract.MvpView, T> BasePresenter<V>.RequestBuilder<T>.setUseBaseObserver(use: Boolean) {
    useBaseObserver = use
}

fun <V : MvpContract.MvpView, T> BasePresenter<V>.RequestBuilder<T>.setShowErrorToast(show: Boolean) {
    showErrorToast = show
}

fun <V : MvpContract.MvpView, T> BasePresenter<V>.RequestBuilder<T>.setOnNext(block: (T) -> Unit) = onNext(block)

fun <V : MvpContract.MvpView, T> BasePresenter<V>.RequestBuilder<T>.setOnError(block: (Throwable) -> Unit) = onError(block)
