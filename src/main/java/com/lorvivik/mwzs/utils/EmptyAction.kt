/*
 * A shared no-argument callback that does nothing when invoked.
 */
package com.lorvivik.mwzs.utils

internal object EmptyAction : () -> Unit {
    override fun invoke() {}
}
