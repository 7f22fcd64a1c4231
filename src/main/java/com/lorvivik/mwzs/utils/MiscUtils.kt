/*
 * Mixed helpers: clipboard copy, percentages, HTML to text, URL checks, and whether an activity is
 * still the visible one, which CommonUtils forwards to for its dialog check.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.util.Patterns
import com.lorvivik.mwzs.ext.copyToClipboard

object MiscUtils {

    /**
     * [^>]* stops at the first '>', so each tag is removed on its own and the text between tags
     * stays.
     */
    private val HTML_TAG = Regex("<[^>]*>")

    fun copyToClipboard(context: Context, text: String) = text.copyToClipboard(context)

    /**
     * Whole percent with a sign, e.g. (3, 8) gives "37%"; a total of 0 or less gives "0%".
     */
    fun getPercent(progress: Number, total: Number): String {
        // Fractions are cut off before the sum: 2.9 of 10 counts as 2, giving "20%".
        val totalValue = total.toLong()
        if (totalValue <= 0) {
            return "0%"
        }
        return "${progress.toLong() * 100 / totalValue}%"
    }

    /**
     * Removes tags and the common entities, trimming the result; null gives "".
     */
    fun stripHtml(html: String?): String {
        if (html == null) {
            return ""
        }
        // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return html.replace(HTML_TAG, "")
            .replace("&nbsp;", " ")
            .replace("&lt;", "<")
            .replace("&gt;", ">")
            .replace("&quot;", "\"")
            .replace("&amp;", "&")
            .trim()
    }

    /**
     * An http or https address with a host, e.g. "https://example.com/a?b=1".
     */
    fun isValidUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) {
            return false
        }
        val lower = url.trim().lowercase()
        return (lower.startsWith("http://") || lower.startsWith("https://")) && Patterns.WEB_URL.matcher(url.trim()).matches()
    }

    /**
     * For an activity: true while it is not finishing and, where the system tells, is the top
     * activity of the app's task. Any other context counts as on top.
     */
    fun isActivityOnTop(context: Context): Boolean {
        if (context !is Activity) {
            return true
        }
        if (context.isFinishing || context.isDestroyed) {
            return false
        }
        // Without the activity service the question can't be asked, so the activity counts as on
        // top.
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return true
        @Suppress("DEPRECATION")
        val top = try {
            am.getRunningTasks(1)?.firstOrNull()?.topActivity
        } catch (e: SecurityException) {
            null
        }
        // Only class names are compared, so another instance of the same activity class on top
        // also matches.
        return top == null || top.className == context.javaClass.name
    }

    fun encodeUrl(url: String): String = CommonUtils.encodeUrl(url)
}
