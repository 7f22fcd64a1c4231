/*
 * Exposes the app channel name, read once on first access and then reused.
 */
package com.lorvivik.mwzs.common.constant

import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.utils.ChannelUtils

object AppConstants {
    /**
     * 应用渠道号，读取自安装包的渠道标记
     */
    val channel: String by lazy { ChannelUtils.getChannelName(SLApp.context) }
}
