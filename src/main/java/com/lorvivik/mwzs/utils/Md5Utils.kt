/*
 * A plain forwarder; it returns exactly what MD5Util.MD5 returns.
 */
package com.lorvivik.mwzs.utils

/**
 * The sign helper the gift, activity, server and rebate requests use; same digest as MD5Util.
 */
object Md5Utils {

    fun md5(text: String): String = MD5Util.MD5(text)
}
