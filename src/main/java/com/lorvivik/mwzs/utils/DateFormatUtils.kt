/*
 * Turns server timestamps into display text: toMillis normalises seconds or milliseconds,
 * formatTimestamp applies a pattern, and convertTimeToFormat picks a relative phrase or falls back
 * to formatTimestamp for older dates.
 */
package com.lorvivik.mwzs.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateFormatUtils {

    private const val DEFAULT_PATTERN = "MM月dd日"

    /**
     * Server times are in seconds; values too large for seconds (after year 5138) are taken as
     * milliseconds, so either unit gives the same date.
     */
    fun toMillis(timestamp: Long): Long = if (timestamp < 100_000_000_000L) timestamp * 1000 else timestamp

    /**
     * Formats in the default time zone. A blank pattern uses "MM月dd日"; non-letter text in the
     * pattern is kept as it is, so "24小时更新" comes back unchanged.
     */
    fun formatTimestamp(timestamp: Long, pattern: String): String {
        // A new formatter is made on each call, since a SimpleDateFormat is not safe to share
        // between threads.
        val format = SimpleDateFormat(if (pattern.isBlank()) DEFAULT_PATTERN else pattern, Locale.getDefault())
        return format.format(Date(toMillis(timestamp)))
    }

    /**
     * Relative time for lists: under a minute "刚刚", then "5分钟前", "3小时前", "2天前" up to 30
     * days; older times give "MM-dd" in the current year and "yyyy-MM-dd" before it.
     */
    fun convertTimeToFormat(timestamp: Long): String {
        val millis = toMillis(timestamp)
        // A time in the future gives negative seconds and so shows "刚刚".
        val seconds = (System.currentTimeMillis() - millis) / 1000
        return when {
            seconds < 60 -> "刚刚"
            // Units are whole and floored: 119 seconds gives "1分钟前", and 86399 seconds still gives
            // "23小时前".
            seconds < 60 * 60 -> "${seconds / 60}分钟前"
            seconds < 24 * 60 * 60 -> "${seconds / (60 * 60)}小时前"
            seconds < 30L * 24 * 60 * 60 -> "${seconds / (24 * 60 * 60)}天前"
            else -> {
                val then = Calendar.getInstance().apply { timeInMillis = millis }
                val now = Calendar.getInstance()
                // The raw timestamp is passed on; formatTimestamp converts it to milliseconds
                // again.
                formatTimestamp(timestamp, if (then.get(Calendar.YEAR) == now.get(Calendar.YEAR)) "MM-dd" else "yyyy-MM-dd")
            }
        }
    }
}

fun Long.formatTimestamp(pattern: String): String = DateFormatUtils.formatTimestamp(this, pattern)
