/*
 * Converts dp to pixels via DensityUtils.dp2px, as an extension or a function.
 */
package com.lorvivik.mwzs.ext

import com.lorvivik.mwzs.utils.DensityUtils

fun Float.dpToPx(): Int = DensityUtils.dp2px(this)

@JvmName("dpToPxOf")
fun dpToPx(dp: Float): Int = dp.dpToPx()
