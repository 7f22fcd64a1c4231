/*
 * Fills the widgets of one download row for a given download state: the action button, progress
 * bar, speed text and size text, using colors and drawables from SLApp's resources. The queued,
 * state and waiting-install variants share one size rule. A totalBytes of -1 is replaced by
 * parseFileSize applied to the display size string. If the result is still not positive, the size
 * text shows that raw string instead of a formatted total. The installed and unzipping variants
 * pin the bar full with max 1 and progress 1.
 */
package com.lorvivik.mwzs.ui.download.manager

import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2

object DownloadManagerViewUtils {
    fun showPreparing(
        btnAction: Button
    ) {
        // Disabled so the button cannot be pressed while preparing; no other widget is touched.
        btnAction.isEnabled = false
        btnAction.text =
            "准备中"

    }

    fun showInstalled(
        btnAction: Button,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        totalBytes: Long
    ) {
        btnAction.text = "安装"
        btnAction.setTextColor(ContextCompat.getColor(SLApp.getInstance(), R.color.common_blue))
        // max 1 with progress 1 draws a full bar without needing byte counts.
        progressBar.max = 1
        progressBar.progress = 1
        tvSpeed.text = "下载完成"
        // Both sides use totalBytes, so the text reads as total of total.
        tvSize.text =
            "${FileUtils.formatFileSizeTwoDecimals(totalBytes)}/${FileUtils.formatFileSizeTwoDecimals(totalBytes)}"
        btnAction.background = ContextCompat.getDrawable(SLApp.getInstance(), R.drawable.bg_btn_download_nor)
    }

    fun showUnzipping(
        btnAction: Button,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        totalBytes: Long
    ) {
        btnAction.text = "解压中"
        btnAction.setTextColor(ContextCompat.getColor(SLApp.getInstance(), R.color.common_blue))
        progressBar.max = 1
        progressBar.progress = 1
        tvSpeed.text = "下载完成"
        tvSize.text =
            "${FileUtils.formatFileSizeTwoDecimals(totalBytes)}/${FileUtils.formatFileSizeTwoDecimals(totalBytes)}"
        btnAction.background = ContextCompat.getDrawable(SLApp.getInstance(), R.drawable.bg_btn_download_nor)
    }

    fun showQueued(
        status: Byte, btnAction: Button,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        soFarBytes: Long,
        totalBytes: Long,
        size: String
    ) {
        var total = totalBytes
        if (total == -1L) {
            total = parseFileSize(size)
        }
        // True when neither totalBytes nor the parsed size string gave a positive number; the size
        // text then falls back to the raw size string.
        var isTur = total <= 0
        Logger2.info("DownloadManagerViewUtils", "status:$status")
        // A percentage is shown only when both counts are positive, which also keeps a zero total
        // out of the division. Example: 52428800 of 209715200 bytes gives 25; fractions are cut
        // off by toInt.
        if (soFarBytes > 0 && total > 0) {
            progressBar.max = 100
            progressBar.progress =
                (soFarBytes.toFloat() / total * 100).toInt()

        } else {
            progressBar.max = 1
            progressBar.progress = 0
        }
        tvSpeed.text = "下载队列中"
        Logger2.info("DownloadManagerViewUtils", "total:$total;size:${size};isTur:${isTur}")

        tvSize.text =
            if (isTur) "${FileUtils.formatFileSizeTwoDecimals(soFarBytes)}/$size "
            else "${FileUtils.formatFileSizeTwoDecimals(soFarBytes)}/${FileUtils.formatFileSizeTwoDecimals(total.toLong())} "

        btnAction.text = "等待中"
        btnAction.setTextColor(
            ContextCompat.getColor(
                SLApp.getInstance(),
                R.color.dl_pending_color
            )
        )

        // error and paused get the pause background, pending its own, and any other status the
        // normal one. The button label stays the same for all of them.
        btnAction.background = when (status) {
            FileDownloadStatus.error, FileDownloadStatus.paused -> ContextCompat.getDrawable(
                SLApp.getInstance(),
                R.drawable.bg_btn_download_pause
            )

            FileDownloadStatus.pending -> ContextCompat.getDrawable(
                SLApp.getInstance(), R.drawable.bg_btn_download_peding

            )
            else -> ContextCompat.getDrawable(SLApp.getInstance(), R.drawable.bg_btn_download_nor)

        }
    }

    fun showDownloadState(
        status: Byte,
        btnAction: Button,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        soFarBytes: Long,
        totalBytes: Long,
        size: String = ""
    ) {
        var total = totalBytes
        if (total == -1L) {
            total = parseFileSize(size)
        }

        var isTur = total <= 0
        Logger2.info("DownloadManagerViewUtils", "status:$status")
        if (soFarBytes > 0 && total > 0) {
            progressBar.max = 100
            progressBar.progress =
                (soFarBytes.toFloat() / total * 100).toInt()
        } else {
            progressBar.max = 1
            progressBar.progress = 0
        }
        // INVALID_STATUS shares the paused label; any status not listed leaves the speed text
        // empty.
        tvSpeed.text = when (status) {
            FileDownloadStatus.error -> "下载失败"
            FileDownloadStatus.paused -> "已暂停"
            FileDownloadStatus.pending -> "等待下载"
            FileDownloadStatus.INVALID_STATUS -> "已暂停"
            else -> ""
        }

        tvSize.text =
            if (isTur) "${FileUtils.formatFileSizeTwoDecimals(soFarBytes)}/$size "
            else "${FileUtils.formatFileSizeTwoDecimals(soFarBytes)}/${FileUtils.formatFileSizeTwoDecimals(total.toLong())} "

        // False for error, INVALID_STATUS and paused: those show a resume label with yellow text
        // and the pause background. Every other status shows the waiting label in blue on the
        // normal background.
        val isWaitingDown = when (status) {
            FileDownloadStatus.error, FileDownloadStatus.INVALID_STATUS, FileDownloadStatus.paused -> false
            else -> true
        }
        btnAction.text = if (isWaitingDown) "等待中" else "继续"
        btnAction.setTextColor(
            if (isWaitingDown) ContextCompat.getColor(SLApp.getInstance(), R.color.common_blue) else ContextCompat.getColor(
                SLApp.getInstance(),
                R.color.yellow
            )
        )

        btnAction.background =
            if (isWaitingDown) ContextCompat.getDrawable(SLApp.getInstance(), R.drawable.bg_btn_download_nor)
            else ContextCompat.getDrawable(
                SLApp.getInstance(),

                R.drawable.bg_btn_download_pause
            )
    }


    fun showWaitingInstall(
        status: Byte, btnAction: Button,
        progressBar: ProgressBar,
        tvSpeed: TextView,
        tvSize: TextView,
        soFarBytes: Long,
        totalBytes: Long, speed: Int,
        size: String
    ) {
        Logger2.info("DownloadManagerViewUtils", "total:${totalBytes}")

        var total = totalBytes
        if (total == -1L) {
            total = parseFileSize(size)
        }
        progressBar.max = 100
        // The percentage is soFarBytes over total times 100, truncated. So 99.6 percent shows 99,
        // and only a ratio of at least one reaches 100.
        progressBar.progress = (soFarBytes.toFloat() / total * 100).toInt()


        tvSpeed.text = when (status) {
            // Speed is shown only while status is progress, formatted by FileUtils.formatSpeed.
            FileDownloadStatus.progress -> FileUtils.formatSpeed(speed)
            else -> ""
        }
        tvSize.text =
            "${FileUtils.formatFileSizeTwoDecimals(soFarBytes)} / ${FileUtils.formatFileSizeTwoDecimals(total)}"
        btnAction.setTextColor(ContextCompat.getColor(SLApp.getInstance(), R.color.common_blue))
        btnAction.text = when (status) {
            FileDownloadStatus.pending -> "等待中"
            else -> "暂停"
        }
        btnAction.background = ContextCompat.getDrawable(SLApp.getInstance(), R.drawable.bg_btn_download_nor)
        // Runs last, so once the bar reads 100 it overrides the button label and speed text set
        // above.
        if (progressBar.progress == 100) {
            btnAction.text = "待安装"
            tvSpeed.text = "安装准备中,请稍候..."
        }
    }

    /**
     * Converts a display size into bytes. The first unit found, checked in the order M, m, G,
     * picks the multiplier, and CommonUtils.removeChar's result is parsed as a float. Example: if
     * that yields 1.5 for a G string, the result is 1.5 * 1024 * 1024 * 1024 = 1610612736. With no
     * listed unit, or on any exception, it returns -1, which callers treat as not positive.
     */
    private fun parseFileSize(fileSize: String): Long {
        var fileTotalSize: Long = -1
        try {
            if (fileSize.contains("M")) {
                val tempSize =
                    CommonUtils.removeChar(
                        fileSize
                    )
                fileTotalSize = (tempSize.toFloat() * 1024 * 1024).toLong()
            } else if (fileSize.contains("m")) {
                val tempSize =
                    CommonUtils.removeChar(
                        fileSize
                    )
                fileTotalSize = (tempSize.toFloat() * 1024 * 1024).toLong()
            } else if (fileSize.contains("G")) {
                val tempSize =
                    CommonUtils.removeChar(
                        fileSize
                    )
                fileTotalSize = (tempSize.toFloat() * 1024 * 1024 * 1024).toLong()
            }
        } catch (e: Exception) {
        }
        Logger2.info("DownloadManagerViewUtils", "getFileTotalSize:$fileTotalSize")
        return fileTotalSize
    }
}
