/*
 * Puts one speed-test row into one of four display states (downloading, queued, finished or
 * paused) by setting its progress bar, speed text, size text and the visibility of its action and
 * testing labels. Each show method takes the same five row views and sets only the properties it
 * needs, so a caller changes state by calling the matching method again. When totalBytes is -1,
 * the total is estimated from the size text through parseSizeToBytes.
 */
package com.lorvivik.mwzs.ui.user.test5g

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils

object SpeedTextRenderer {

    fun showSpeedProgress(
        tvAction: TextView,
        tvTesting: TextView,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        downloaded: Long,
        totalBytes: Long,
        speed: Int,
        size: String
    ) {
        // -1 marks an unknown total; the fallback can itself be -1 when the size text holds
        // neither M nor G or fails to parse.
        val effectiveTotal = if (totalBytes == -1L) parseSizeToBytes(size) else totalBytes

        progressBar.max = 100
        // The percentage is truncated, e.g. 5,242,880 of 20,971,520 bytes gives 25.
        val currentProgress = ((downloaded.toFloat() / effectiveTotal) * 100).toInt()
        progressBar.progress = currentProgress

        tvSpeed.visibility = View.VISIBLE
        tvSpeed.text = FileUtils.formatSpeed(speed)
        tvSize.text =
            FileUtils.formatFileSizeOneDecimal(downloaded) + " / " + FileUtils.formatFileSizeOneDecimal(effectiveTotal)

        // While bytes are moving, the action label is hidden and the testing label is shown in its
        // place.
        tvAction.visibility = View.INVISIBLE
        tvTesting.visibility = View.VISIBLE
    }

    fun showQueued(
        tvAction: TextView,
        tvTesting: TextView,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        downloaded: Long,
        totalBytes: Long,
        size: String
    ) {
        val effectiveTotal = if (totalBytes == -1L) parseSizeToBytes(size) else totalBytes

        // With nothing downloaded or no usable total, max 1 and progress 0 draw an empty bar
        // without dividing by an unknown total.
        if (downloaded <= 0 || effectiveTotal <= 0) {
            progressBar.max = 1
            progressBar.progress = 0
        } else {
            progressBar.max = 100
            val currentProgress = ((downloaded.toFloat() / effectiveTotal) * 100).toInt()
            progressBar.progress = currentProgress
        }

        // Without a usable total, the raw size string is shown after the downloaded amount instead
        // of a formatted byte count.
        if (effectiveTotal <= 0) {
            tvSize.text =
                FileUtils.formatFileSizeOneDecimal(downloaded) + "/" + size + " "
        } else {
            tvSize.text =
                FileUtils.formatFileSizeOneDecimal(downloaded) + "/" + FileUtils.formatFileSizeOneDecimal(
                    effectiveTotal
                ) + " "
        }

        tvSpeed.visibility = View.VISIBLE
        tvSpeed.text = "测速队列中"

        // Both labels are hidden while queued, whereas the paused state shows the action label
        // with its resume text.
        tvAction.visibility = View.INVISIBLE
        tvTesting.visibility = View.INVISIBLE
    }

    fun showFinished(
        tvAction: TextView,
        tvTesting: TextView,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        downloaded: Long
    ) {
        // Max 1 with progress 1 fills the bar whatever the sizes are; both sides of the size text
        // use downloaded, since that is taken as the final total.
        progressBar.max = 1
        progressBar.progress = 1

        tvSpeed.text = "下载完成"
        tvSize.text =
            FileUtils.formatFileSizeOneDecimal(downloaded) + "/" + FileUtils.formatFileSizeOneDecimal(
                downloaded
            )

        tvAction.text = "安装"
        tvAction.visibility = View.VISIBLE
        tvTesting.visibility = View.INVISIBLE
    }

    fun showPaused(
        tvAction: TextView,
        tvTesting: TextView,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        downloaded: Long,
        totalBytes: Long,
        size: String
    ) {
        // Uses the same total fallback and the same bar and size rules as showQueued.
        val effectiveTotal = if (totalBytes == -1L) parseSizeToBytes(size) else totalBytes

        tvSpeed.visibility = View.VISIBLE
        tvSpeed.text = "测速暂停"

        if (downloaded <= 0 || effectiveTotal <= 0) {
            progressBar.max = 1
            progressBar.progress = 0
        } else {
            progressBar.max = 100
            val currentProgress = ((downloaded.toFloat() / effectiveTotal) * 100).toInt()
            progressBar.progress = currentProgress
        }

        if (effectiveTotal <= 0) {
            tvSize.text =
                FileUtils.formatFileSizeOneDecimal(downloaded) + "/" + size + " "
        } else {
            tvSize.text =
                FileUtils.formatFileSizeOneDecimal(downloaded) + "/" + FileUtils.formatFileSizeOneDecimal(
                    effectiveTotal
                ) + " "
        }

        tvAction.visibility = View.VISIBLE
        tvAction.text = "继续"
        tvTesting.visibility = View.INVISIBLE
    }

    /**
     * Checks M before G, so a string containing both letters is scaled by 1024². If removeChar
     * leaves "1.5" from "1.5G", the result is 1.5 × 1024³ = 1,610,612,736. Lowercase letters match
     * neither branch, and any exception is swallowed, so both cases return -1.
     */
    private fun parseSizeToBytes(fileSize: String): Long {
        var result: Long = -1
        try {
            if (fileSize.contains("M")) {
                val value = CommonUtils.removeChar(fileSize).toFloat() // 去除字母
                result = (value * 1024 * 1024).toLong() // 在这里将Float转换为Long
            } else if (fileSize.contains("G")) {
                val value = CommonUtils.removeChar(fileSize).toFloat() // 去除字母
                result = (value * 1024 * 1024 * 1024).toLong() // 在这里将Float转换为Long
            }
        } catch (e: java.lang.Exception) {

        }
        return result
    }
}
