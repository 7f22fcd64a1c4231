/*
 * A single shared instance that takes a view and performs no action.
 */
package com.lorvivik.mwzs.utils

import android.view.View

internal object EmptyViewConsumer : (View) -> Unit {
    override fun invoke(p1: View) {}
}
