/*
 * All conversions read one DisplayMetrics, chosen by metrics(): the context's resources when a
 * context is given, else the system resources. The rounded, unrounded and sp variants differ only
 * in how they use the density.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

/**
 * dp/px/sp conversion and screen size. A null context falls back to the system display metrics,
 * which hold the same density and screen size as the app's own.
 */
object DensityUtils {

    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /**
     * Rounds to the nearest whole pixel, e.g. 2.5 dp at density 3 gives 8.
     */
    @JvmStatic
    fun dp2px(context: Context?, dp: Float): Int = (dp * metrics(context).density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Float): Int = dp2px(null, dp)

    @JvmStatic
    fun dpToPx(context: Context?, dp: Float): Int = dp2px(context, dp)

    /**
     * Unrounded, for dimensions read as floats.
     */
    @JvmStatic
    fun dipToPx(context: Context?, dp: Float): Float = dp * metrics(context).density

    @JvmStatic
    fun dp(dp: Float): Float = dipToPx(null, dp)

    /**
     * scaledDensity includes the user's font scale: 42 px at a scaledDensity of 3.5 gives 12 sp.
     */
    @JvmStatic
    fun px2sp(context: Context?, px: Float): Float = px / metrics(context).scaledDensity

    /**
     * JvmOverloads gives Java callers a no-argument form, which reads the system metrics.
     */
    @JvmStatic
    @JvmOverloads
    fun getScreenWidth(context: Context? = null): Int = metrics(context).widthPixels

    @JvmStatic
    @JvmOverloads
    fun getScreenHeight(context: Context? = null): Int = metrics(context).heightPixels
}
