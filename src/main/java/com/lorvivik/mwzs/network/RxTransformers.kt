/*
 * Supplies two reusable RxJava transformers for compose(). One moves subscription to the io
 * scheduler and delivery to the Android main thread; the other turns every error into the result
 * of ExceptionHandler.toApiException.
 */
package com.lorvivik.mwzs.network

import com.lorvivik.mwzs.network.exception.ExceptionHandler
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

/**
 * Rx转换器
 */
object RxTransformers {

    /**
     * One shared instance serves every T through an unchecked cast. This works because the
     * transformer never touches item values, only errors, and generics are erased at runtime.
     */
    fun <T> errorHandler(): ObservableTransformer<T, T> {
        return ErrorHandlingTransformer as ObservableTransformer<T, T>
    }

    fun <T> schedulerTransformer(): ObservableTransformer<T, T> {
        return SchedulerTransformer as ObservableTransformer<T, T>
    }

    /** 错误处理 */
    private object ErrorHandlingTransformer : ObservableTransformer<Any, Any> {
        override fun apply(observable: Observable<Any>): ObservableSource<Any> {
            return applyErrorHandling(observable)
        }

        fun applyErrorHandling(observable: Observable<Any>): Observable<Any> {
            // Items pass through untouched; any error ends the stream with the mapped exception
            // instead.
            return observable.onErrorResumeNext(ExceptionMapper())
        }
    }

    /** 应用调度 */
    private object SchedulerTransformer : ObservableTransformer<Any, Any> {
        override fun apply(upstream: Observable<Any>): ObservableSource<Any> {
            return applySchedulers(upstream)
        }

        /**
         * Upstream work such as the HTTP call runs on io, and observeOn hands results and errors
         * to the main thread.
         */
        fun applySchedulers(upstream: Observable<Any>): Observable<Any> {
            return upstream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    private class ExceptionMapper<T> : Function<Throwable, Observable<T>> {
        override fun apply(t: Throwable): Observable<T> {
            return Observable.error(ExceptionHandler.toApiException(t))
        }
    }
}
