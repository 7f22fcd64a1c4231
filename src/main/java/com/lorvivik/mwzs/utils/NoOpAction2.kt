/*
 * Another shared no-argument callback whose invoke has an empty body.
 */
package com.lorvivik.mwzs.utils

internal object NoOpAction2 : () -> Unit {
    override fun invoke() {}
}
