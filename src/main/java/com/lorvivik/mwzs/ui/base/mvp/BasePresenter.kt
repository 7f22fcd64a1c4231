/*
 * Base presenter that holds its view weakly and keeps each subscription started through subscribe2
 * or request in one CompositeDisposable. Both paths apply the scheduler and error transformers
 * before subscribing. detachView disposes them all and drops the view, so callbacks stop once the
 * screen is gone. checkNetwork is a precheck that reports an offline state to the view.
 */
package com.lorvivik.mwzs.ui.base.mvp

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.entity.DataResp
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.BaseObserver
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.lang.ref.WeakReference

/**
 * Description:基类
 */
abstract class BasePresenter<V : MvpContract.MvpView> : MvpContract.MvpPresenter {

    /**
     * Held weakly, so a presenter that outlives its screen does not keep the activity or fragment
     * in memory; getView returns null after collection or after detachView.
     */
    private var viewRef: WeakReference<V>? = null
    fun getView(): V? {
        return viewRef?.get()
    }

    /**
     * The JVM name avoids a clash with getView(), which compiles to the same getter signature.
     */
    val view: V?
        @JvmName("viewOrNull") get() = getView()

    override fun <ContractView : MvpContract.MvpView> attachView(view: ContractView) {
        // The cast to V is unchecked under erasure, so a view of the wrong type fails only later,
        // where it is used as V.
        viewRef = WeakReference(view as V)
    }

    override fun detachView() {
        // clear disposes pending requests but keeps the container usable, so a later attachView
        // can start new ones.
        disposables.clear()
        viewRef?.clear()
    }

    /**
     * Returns false when offline and, if a view is still attached, shows a message and the network
     * error state.
     */
    fun checkNetwork(): Boolean {
        if (isNetworkAvailable(SLApp.instance)) {
            return true
        }
        getView()?.apply {
            showMessage("网络连接不可用，请稍候再试")
            showNetworkError()
        }
        return false
    }

    override fun onStart() {}

    /**
     * 创建一个公用的可取消订阅的集合，以便统一处理
     */
    private val disposables by lazy { CompositeDisposable() }

    override fun addDisposable(disposable: Disposable) {
        disposables.add(disposable)
    }

    /**
     * 为了统一处理BaseObserver逻辑，添加错误统一处理
     * @param observable Observable<T>
     * @param observer BaseObserver<T>
     */
    override fun <T> subscribe2(observable: Observable<T>, observer: BaseObserver<in T>) {
        val disposable = observable.compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribeWith(observer)
        disposables.add(disposable)
    }

    inner class RequestBuilder<T> {
        private var onStart: (() -> Unit)? = null
        private var onComplete: (() -> Unit)? = null
        private var onSuccess: ((data: DataResp<T>) -> Unit)? = null
        private var onNext: ((data: T) -> Unit)? = null
        private var onError: ((e : Throwable) -> Unit)? = null
        var useBaseObserver = true // 是否使用LoadingObserver而非DataObserver
        var showErrorToast = true

        /**
         * useBaseObserver is read once, here, so it must be set before execute, while the
         * callbacks are read only when events arrive. When it is true, a LoadingObserver is used
         * and showErrorToast decides whether its default error handling runs. Otherwise a
         * DataObserver is used and its own isHandleSuperError decides that.
         */
        fun execute(block: () -> Observable<DataResp<T>>) {
            val disposable = block
                .invoke()
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribeWith(if (useBaseObserver) {
                    object : LoadingObserver<T>() {
                        override fun onPreSuccess() {
                            onStart?.invoke()
                        }

                        override fun onDataReady(data: T) {
                            onNext?.invoke(data)
                        }

                        override fun onDataLoaded(data: DataResp<T>) {
                            onSuccess?.invoke(data)
                        }

                        override fun onError(e: Throwable) {
                            if (showErrorToast) super.onError(e)
                            onError?.invoke(e)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            onComplete?.invoke()
                        }
                    }
                } else {
                    object : DataObserver<T>() {
                        override fun onPreSuccess() {
                            onStart?.invoke()
                        }

                        override fun onData(data: T) {
                            onNext?.invoke(data)
                        }

                        override fun handleResponse(tDataResp: DataResp<T>) {
                            // The default handling runs first; after that, onSuccess receives the
                            // whole response.
                            super.handleResponse(tDataResp)
                            onSuccess?.invoke(tDataResp)
                        }

                        override fun onComplete() {
                            super.onComplete()
                            onComplete?.invoke()
                        }

                        override fun onError(e: Throwable) {
                            if (isHandleSuperError) super.onError(e)
                            onError?.invoke(e)
                        }
                    }
                })
            disposables.add(disposable)
        }

        fun onStart(block: () -> Unit) {
            onStart = block
        }

        fun onNext(block: (T) -> Unit) {
            onNext = block
        }

        fun onError(block: (Throwable) -> Unit) {
            onError = block
        }

        fun onSuccess(block: (DataResp<T>) -> Unit) {
            onSuccess = block
        }
    }

    /**
     * Creates a RequestBuilder and runs the configuration block on it; the block must call execute
     * itself, or nothing is subscribed.
     */
    fun <T> request(block: RequestBuilder<T>.() -> Unit) {
        RequestBuilder<T>().block()
    }
}
