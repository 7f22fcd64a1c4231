/*
 * Holds fixed SDK constants plus a channel value re-read on each access.
 */
package com.lorvivik.mwzs.common.constant

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.utils.SdkChannelUtils

object SdkConstants {
    const val SDK_TYPE = "1"
    const val SDK_VERSION = "900"
    const val SDK_SECRET = "YOUR_SDK_SECRET"
    const val SDK_ROLE = "1"

    val channel: String
        /**
         * JvmName avoids clashing with getChannel(), the getter's default JVM name.
         */
        @JvmName("channelValue") get() = getChannel()

    // 获取SDK渠道
    fun getChannel(): String {
        val channel = SdkChannelUtils.getChannel(SLApp.context)
        return channel
    }
}
