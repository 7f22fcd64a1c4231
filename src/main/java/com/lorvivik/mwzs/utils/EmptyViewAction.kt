/*
 * A shared view callback that ignores its view and does nothing.
 */
package com.lorvivik.mwzs.utils

import android.view.View

internal object EmptyViewAction : (View) -> Unit {
    override fun invoke(v: View) {}
}
