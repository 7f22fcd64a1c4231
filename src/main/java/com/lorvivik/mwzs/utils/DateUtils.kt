/*
 * Each helper forwards to DateFormatUtils, so formatTimestamp and formatDate give identical text.
 */
package com.lorvivik.mwzs.utils

/**
 * Date helpers of the detail, rank and rebate screens; the formatting is DateFormatUtils'.
 * Timestamps are server seconds (milliseconds are accepted too).
 */
object DateUtils {

    fun formatTimestamp(timestamp: Long, pattern: String): String = DateFormatUtils.formatTimestamp(timestamp, pattern)

    fun formatDate(timestamp: Long, pattern: String): String = DateFormatUtils.formatTimestamp(timestamp, pattern)

    fun getRelativeTime(timestamp: Long): String = DateFormatUtils.convertTimeToFormat(timestamp)

    /**
     * The common isSameDay receives milliseconds, so the value is normalised first: 1700000000
     * becomes 1700000000000.
     */
    fun isSameDay(timestamp: Long): Boolean = com.lorvivik.mwzs.common.isSameDay(DateFormatUtils.toMillis(timestamp))
}
