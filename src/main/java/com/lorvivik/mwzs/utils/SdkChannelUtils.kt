/*
 * Caches the SDK channel: the context is only used on a cache miss, and an empty channel counts as
 * a miss, so it is read again on every call.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import com.lorvivik.mwzs.SLApp

object SdkChannelUtils {

    /**
     * The SDK channel read from the APK by ChannelUtils2, kept in the app's preferences after the
     * first read.
     */
    fun getChannel(context: Context): String {
        val cached = SLApp.appCache.getSdkChannel()
        if (cached.isNotEmpty()) {
            return cached
        }
        val channel = ChannelUtils2.getSdkChannel(context)
        SLApp.appCache.setSdkChannel(channel)
        return channel
    }
}
