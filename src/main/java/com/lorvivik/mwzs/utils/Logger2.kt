/*
 * Logging front for Android Log that writes only when BuildConfig.Log_Switch is true, so builds
 * with the switch off print nothing. logInfo, i and d are other names for info and debug.
 */
package com.lorvivik.mwzs.utils

import android.util.Log

import com.lorvivik.mwzs.BuildConfig

object Logger2 {
    @JvmStatic
    fun info(tag: String, message: String?) {
        if (BuildConfig.Log_Switch) {
            Log.i(tag, message)
        }
    }

    @JvmStatic
    fun debug(tag: String, message: String?) {
        if (BuildConfig.Log_Switch) {
            Log.d(tag, message)
        }
    }

    @JvmStatic
    fun error(tag: String, message: String?) {
        if (BuildConfig.Log_Switch) {
            Log.e(tag, message)
        }
    }

    @JvmStatic
    fun logInfo(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun i(tag: String, message: String?) = info(tag, message)

    @JvmStatic
    fun d(tag: String, message: String?) = debug(tag, message)
}
