/*
 * A TextWatcher whose three callbacks are optional lambdas. Each overridden TextWatcher method
 * invokes its lambda when one is set and otherwise does nothing. A later set replaces the earlier
 * lambda, so only one callback per event is kept.
 */
package com.lorvivik.mwzs.ext

import android.text.Editable
import android.text.TextWatcher

class TextWatcherBuilder : TextWatcher {
    var afterCallback: ((s: Editable?) -> Unit)? = null
    var beforeCallback: ((CharSequence?, start: Int, count: Int, after: Int) -> Unit)? = null
    var onChangedCallback: ((CharSequence?, start: Int, before: Int, count: Int) -> Unit)? = null

    /**
     * This overload takes a lambda and only stores it; the TextView calls the Editable overload
     * below.
     */
    fun afterTextChanged(method: (s: Editable?) -> Unit) = setAfterListener(method)

    fun setAfterListener(method: (s: Editable?) -> Unit) {
        afterCallback = method
    }

    fun setBeforeListener(method: (CharSequence?, start: Int, count: Int, after: Int) -> Unit) {
        beforeCallback = method
    }

    fun setOnChangedListener(method: (CharSequence?, start: Int, before: Int, count: Int) -> Unit) {
        onChangedCallback = method
    }

    override fun afterTextChanged(s: Editable?) {
        afterCallback?.invoke(s)
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        beforeCallback?.invoke(s, start, count, after)
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        onChangedCallback?.invoke(s, start, before, count)
    }
}
