/*
 * Small string and environment helpers: URL escaping, archive detection by file suffix, number and
 * HTML cleanup, timestamps, and the channel name. The channel is read through ChannelUtils on a
 * miss and is then served from SLApp.appCache. The network, HTML and top-activity checks forward
 * to MiscUtils or an extension.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isNetworkAvailable
import java.net.URLEncoder

object CommonUtils {

    private val ZIP_SUFFIXES = listOf(".zip")
    private val ARCHIVE_SUFFIXES = listOf(".zip", ".rar", ".7z", ".obb", ".xapk", ".apks")

    /**
     * Percent-encodes only the characters a URL may not hold as they are (Chinese names, spaces),
     * leaving "/", "?", "&", "=", ":" and existing "%xx" escapes alone, so encoding twice changes
     * nothing. "http://a.b/游戏 1.apk" gives "http://a.b/%E6%B8%B8%E6%88%8F%201.apk".
     */
    fun encodeUrl(url: String): String {
        val sb = StringBuilder()
        for (ch in url) {
            // Printable ASCII other than the listed characters passes through; '%' is in that
            // range, which is why an already escaped "%20" stays as it is.
            if (ch.code in 0x21..0x7e && ch != '"' && ch != '<' && ch != '>' && ch != '\\' && ch != '^' &&
                ch != '`' && ch != '{' && ch != '|' && ch != '}') {
                sb.append(ch)
            } else if (ch == ' ') {
                sb.append("%20")
            } else {
                // Everything else, such as tabs or non-ASCII characters, becomes the
                // percent-escaped UTF-8 bytes of that character.
                sb.append(URLEncoder.encode(ch.toString(), "UTF-8"))
            }
        }
        return sb.toString()
    }

    private fun pathOf(url: String): String = url.substringBefore('?').substringBefore('#').lowercase()

    /** The download is a zip (data pack) rather than an apk. */
    fun isZipFile(url: String?): Boolean = url != null && ZIP_SUFFIXES.any { pathOf(url).endsWith(it) }

    /** Any packed download that must be unpacked before install, not a plain apk. */
    fun isArchiveFile(url: String?): Boolean = url != null && ARCHIVE_SUFFIXES.any { pathOf(url).endsWith(it) }

    /**
     * Keeps digits and the decimal point, so "1.5M" gives "1.5" and "850 MB" gives "850".
     */
    fun removeChar(text: String): String = text.filter { it.isDigit() || it == '.' }

    /**
     * Drops Chinese characters and surrounding blanks: "安卓5.0以上" gives "5.0".
     */
    fun removeChineseChars(text: String?): String = text?.replace(Regex("[\\u4e00-\\u9fa5]"), "")?.trim() ?: ""

    /**
     * Tags and entities removed, blanks trimmed; null gives "".
     */
    fun removeHTMLTag(html: String?): String = MiscUtils.stripHtml(html)

    fun isNetworkConnected(context: Context): Boolean = context.isNetworkAvailable()

    /**
     * The wifi-only download dialog is shown only on the screen the user is looking at.
     */
    fun needShowDownloadDialog(context: Context): Boolean = MiscUtils.isActivityOnTop(context)

    fun isActivityOnTop(context: Context): Boolean = MiscUtils.isActivityOnTop(context)

    /** Unix time in seconds, e.g. "1700000000". */
    fun getTimeStamp(): String = (System.currentTimeMillis() / 1000).toString()

    /**
     * The APK's channel, read once from the package and then kept in the app's preferences.
     */
    fun getChannelName(): String {
        val cached = SLApp.appCache.getChannel()
        // An empty cache entry means no channel yet, so an empty result from ChannelUtils is
        // looked up again on every call.
        if (cached.isNotEmpty()) {
            return cached
        }
        val channel = ChannelUtils.getChannelName(SLApp.context)
        SLApp.appCache.setChannel(channel)
        return channel
    }
}
