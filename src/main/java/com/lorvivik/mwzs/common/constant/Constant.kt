/*
 * Holds one compile-time string constant for channel statistics signing.
 */
package com.lorvivik.mwzs.common.constant

object Constant {
    /**
     * 渠道统计签名密钥; like the other keys here, a placeholder to swap for the real value
     */
    const val CHANEL_KEY = "YOUR_CHANEL_KEY"
}
