/*
 * Holds two compile-time key strings, inlined wherever they are referenced.
 */
package com.lorvivik.mwzs.common.constant

object KeyConstants {

    const val PRIMARY_KEY = "YOUR_PRIMARY_KEY"

    const val SECONDARY_KEY = "YOUR_SECONDARY_KEY"
}
