/*
 * Drives a DownloadButton through the download, install, reservation and launch stages, one stage
 * per function. Each function sets a numeric state code on the button, and sometimes progress, the
 * enabled flag and a text label. The object keeps no state of its own, so whatever the button
 * shows comes from the last call. Codes used: 0 download or trial, 1 downloading, 2 paused or
 * pending, 3 completed, 4 openable, 5 reservable, 6 unzipping, 7 open game, 8 reserved, 9 view
 * detail, 10 update.
 */
package com.lorvivik.mwzs.ui.download.game

import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.MiscUtils

object DownloadViewUtils {

    /**
     * Log tag for updateDownloading and updateCompleted only; the paused and pending functions log
     * under their own names.
     */
    const val TAG = "DownloadViewUtils"

    /**
     * 下载中
     */
    @JvmStatic
    fun updateDownloading(btnDownload: DownloadButton, sofar: Long, total: Long, tag: String? = null, fileTotalSize: Long) {
        // 本地总大小未知时使用服务端返回的总大小
        val realTotal = if (total == -1L) {
            // For example, total -1 with fileTotalSize 5000 gives realTotal 5000, which feeds the
            // progress bar, the log line and every percent label below.
            fileTotalSize
        } else {
            total
        }
        Logger2.info(TAG, "updateDownloading:" + "sofar"  +sofar + " ,total:" + total + " ,fileTotalSize:" + fileTotalSize + " ,percent:"+  MiscUtils.getPercent(sofar, realTotal)  )
        // An exception from the button calls or the label building is only logged by message, so
        // any later steps are skipped and the button may be left partly updated.
        try {
            btnDownload.isEnabled = true
            btnDownload.setState(1)
            btnDownload.setProgress(sofar, realTotal)
            // When sofar exceeds realTotal (e.g. fileTotalSize is smaller than the bytes actually
            // received), the percent text is replaced by an install-stage label instead of a
            // percentage.
            btnDownload.setCurrentText(if (sofar > realTotal) {
                // For example, sofar 6000 against realTotal 5000 picks this branch, and a
                // non-empty tag picks the preparing label over the plain one.
                if (tag != null && !tag.isEmpty()) "安装准备中，请稍候..." else "待安装"
            } else {
                // A non-empty tag is appended to the percent in parentheses, while a null or empty
                // tag leaves the percent alone.
                if (tag != null && !tag.isEmpty()) "${MiscUtils.getPercent(sofar, realTotal)}($tag)" else "${ MiscUtils.getPercent(sofar, realTotal)}"
            }
            )
        }catch (e:Exception){
            Logger2.info(TAG,e.message.toString())
        }

    }

    /**
     * 准备中/等待中
     */
    fun updatePreparing(btnDownload: DownloadButton, text: String = "准备中") {
        // The button is disabled here and re-enabled by the methods that set isEnabled to true
        // (download, pause and pending among them); the reserve, open-game and update methods
        // leave it unchanged.
        btnDownload.isEnabled = false
        btnDownload.setCurrentText(text)
    }

    /**
     * 校验签名中
     */
    fun updateCheckingSignature(btnDownload: DownloadButton) = updatePreparing(btnDownload, "校验中")

    /**
     * 试玩
     */
    fun updateTrial(btnDownload: DownloadButton, text: String = "试玩") = updateDownloadable(btnDownload, text)

    /**
     * 已完成，待安装
     */
    fun updateCompleted(btnDownload: DownloadButton) {
        Logger2.info(TAG, "updateCompleted")
        btnDownload.isEnabled = true
        btnDownload.setState(3)
        btnDownload.setCurrentText("安装")
    }

    /**
     * 未下载
     */
    fun updateDownloadable(btnDownload: DownloadButton, text: String = "下载") {
        btnDownload.isEnabled = true
        btnDownload.setState(0)
        btnDownload.setCurrentText(text)
    }

    /**
     * 未预约
     */
    fun updateReservable(btnDownload: DownloadButton, reservationText: String = "预约") {
        btnDownload.setState(5)
        btnDownload.setCurrentText(reservationText)
    }

    /**
     * 已预约
     */
    fun updateReserved(btnDownload: DownloadButton, reservationText: String = "已预约") {
        btnDownload.setState(8)
        btnDownload.setCurrentText(reservationText)
    }

    /**
     * 暂停状态
     */
    fun updatePaused(btnDownload: DownloadButton, soFarBytes: Long = 0, totalBytes: Long = 1, pausedText: String = "继续") {
        Logger2.info("updatePaused", totalBytes.toString())
        btnDownload.isEnabled = true

        // An unknown total of -1 shows an empty bar of 0 of 1 and ignores soFarBytes.
        if (totalBytes == -1L) {
            btnDownload.setProgress(0, 1)
            btnDownload.setState(2)
            btnDownload.setCurrentText(pausedText)
        } else {
            // A total of 0 is replaced by 1, so setProgress never gets a zero total; for example,
            // soFar 0 and total 0 gives 0 of 1.
            btnDownload.setProgress(soFarBytes, if (totalBytes == 0L) 1 else totalBytes)
            btnDownload.setState(2)
            btnDownload.setCurrentText(pausedText)
        }
    }

    /**
     * 排队状态
     */
    fun updatePending(btnDownload: DownloadButton, soFarBytes: Long = 0, totalBytes: Long = 1, text: String = "等待中") {
        Logger2.info("updatePending", "sofar:" + soFarBytes + ";total:" + totalBytes)
        btnDownload.isEnabled = true
        // Pending shares state 2 and the same progress rules with paused, so only the default
        // label tells the two apart on the button.
        if (totalBytes == -1L) {
            Logger2.info("updatePending", "sofar:" + soFarBytes + ";total:" + totalBytes)
            btnDownload.setState(2)
            btnDownload.setProgress(0, 1)
            btnDownload.setCurrentText(text)
        } else {
            Logger2.info("updatePending", "sofar:" + soFarBytes + ";total:" + totalBytes)
            btnDownload.setState(2)
            btnDownload.setProgress(soFarBytes, if (totalBytes == 0L) 1 else totalBytes)
            btnDownload.setCurrentText(text)
        }
    }

    /**
     * 已安装
     */
    fun updateOpenable(btnDownload: DownloadButton, text: String = "打开") {
        btnDownload.isEnabled = true
        btnDownload.setState(4)
        btnDownload.setCurrentText(text)
    }

    /**
     * 打开游戏状态
     */
    fun updateOpenGame(btnDownload: DownloadButton) {
        btnDownload.setState(7)
        btnDownload.setCurrentText("打开游戏")
    }

    /**
     * 更新
     */
    fun updateNeedUpdate(btnDownload: DownloadButton) {
        btnDownload.setState(10)
        btnDownload.setCurrentText("更新")
    }

    /**
     * 解压中
     */
    fun updateUnzipping(btnDownload: DownloadButton, text: String = "解压中...") {
        // A full bar of 1 of 1 is shown while unzipping, whatever progress came before.
        btnDownload.setProgress(1, 1)
        btnDownload.setState(6)
        btnDownload.isEnabled = true
        btnDownload.setCurrentText(text)
    }

    /**
     * 查看详情
     * @param isBgBlue 按钮背景是否是蓝色 (无版权游戏时即为蓝色)
     */
    fun updateViewDetail(btnDownload: DownloadButton, text: String = "查看", isBgBlue: Boolean = true) {
        btnDownload.isEnabled = true
        btnDownload.setState(9)
        // The colour flag goes to the button before the label is set.
        btnDownload.setDetailNoCopyrightBgIsBlue(isBgBlue)
        btnDownload.setCurrentText(text)
    }

}
