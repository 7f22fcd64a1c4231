/*
 * Pure forwarders to DensityUtils, so dp2px rounds to the nearest pixel and a null context uses
 * the system metrics.
 */
package com.lorvivik.mwzs.utils

import android.content.Context

/**
 * Same conversions as DensityUtils, under the name GameDetailActivity uses.
 */
object ScreenUtils {

    fun dp2px(context: Context?, dp: Float): Int = DensityUtils.dp2px(context, dp)

    fun getScreenWidth(context: Context?): Int = DensityUtils.getScreenWidth(context)
}
