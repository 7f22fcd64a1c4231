/*
 * Unwraps a DataResp from the stream and routes it: onPreSuccess runs first, then onData with the
 * payload, or onEmpty when the payload is null. Errors go to BaseObserver's toast-and-logout
 * handling unless the constructor flag turns that off, in which case they are dropped silently.
 */
package com.lorvivik.mwzs.network.base

import com.lorvivik.mwzs.entity.DataResp

/**
 * @description 返回DataResp<T>的统一处理
 */
open class DataObserver<T>
/**
 * @param handleSuperError 是否交给父类的onError处理错误
 */
@JvmOverloads constructor(val handleSuperError: Boolean = true) : BaseObserver<Any>() {

    val isHandleSuperError: Boolean
        get() = handleSuperError

    override fun onNext(t: Any) {
        handleResponse(t as DataResp<T>)
    }

    open fun handleResponse(tDataResp: DataResp<T>) {
        onPreSuccess()
        if (tDataResp.data != null) {
            onData(tDataResp.data)
        } else {
            onEmpty()
        }
    }

    /**
     * 空
     */
    open fun onEmpty() {}

    /**
     * 获取数据
     */
    open fun onData(data: T) {}

    /**
     * Runs on a successful response, before onData or onEmpty.
     */
    open fun onPreSuccess() {

    }

    override fun onError(e: Throwable) {
        if (handleSuperError) {
            super.onError(e)
        }
    }

    override fun onComplete() {}
}
