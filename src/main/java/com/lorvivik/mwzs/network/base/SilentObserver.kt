/*
 * Swallows every value, completion and error, so no toast or logout ever happens.
 */
package com.lorvivik.mwzs.network.base

open class SilentObserver<T> : BaseObserver<T>() {

    override fun onError(e: Throwable) {}

    override fun onNext(t: T) {}

    override fun onComplete() {}
}
