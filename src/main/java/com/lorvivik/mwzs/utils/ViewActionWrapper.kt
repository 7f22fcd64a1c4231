package com.lorvivik.mwzs.utils

import android.view.View

/**
 * Adapts a no-argument action to a view callback.
 */
internal class ViewActionWrapper(private val tag: String, private val action: () -> Unit) : (View) -> Unit {

    override fun invoke(view: View) {
        action()
    }
}
