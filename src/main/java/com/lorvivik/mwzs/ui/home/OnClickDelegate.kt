/*
 * Adapts a lambda to View.OnClickListener, passing each clicked view.
 */
package com.lorvivik.mwzs.ui.home

import android.view.View

internal class OnClickDelegate(private val callback: (View) -> Unit) : View.OnClickListener {

    override fun onClick(v: View) {
        callback.invoke(v)
    }
}
