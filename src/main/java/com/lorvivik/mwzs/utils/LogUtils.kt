/*
 * Pure forwarders: d goes to Logger2.debug, while i and info both go to Logger2.info.
 */
package com.lorvivik.mwzs.utils

/**
 * The short log names GameDetailActivity and the setting screens use; Logger2 does the logging.
 */
object LogUtils {

    fun d(tag: String, message: String?) = Logger2.debug(tag, message)

    fun i(tag: String, message: String?) = Logger2.info(tag, message)

    fun info(tag: String, message: String?) = Logger2.info(tag, message)
}
