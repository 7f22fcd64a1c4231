/*
 * Maps each state name the detail page uses onto one DownloadViewUtils update, passing the button
 * and any label, byte counts or tag straight through. Nothing is stored here, so the button shows
 * whichever setter was called last, and callers pick the state by picking the setter.
 */
package com.lorvivik.mwzs.ui.download.game

import com.lorvivik.mwzs.ui.witget.DownloadButton

/**
 * The detail page's names for the download button states; each one is drawn by [DownloadViewUtils].
 */
object DownloadButtonHelper {

    fun setDownloadState(btn: DownloadButton, text: String = "下载") = DownloadViewUtils.updateDownloadable(btn, text)

    /**
     * When no counts are given, the pending button is drawn with 0 of 1 bytes.
     */
    fun setPendingState(btn: DownloadButton, soFarBytes: Long = 0, totalBytes: Long = 1) = DownloadViewUtils.updatePending(btn, soFarBytes, totalBytes)

    /**
     * Only the progress state takes fileTotalSize besides totalBytes, and it has no default, so
     * every caller must supply it.
     */
    fun setProgressState(btn: DownloadButton, soFarBytes: Long, totalBytes: Long, tag: String? = null, fileTotalSize: Long) =
            DownloadViewUtils.updateDownloading(btn, soFarBytes, totalBytes, tag, fileTotalSize)

    fun setPauseState(btn: DownloadButton, soFarBytes: Long = 0, totalBytes: Long = 1, text: String = "继续") =
            DownloadViewUtils.updatePaused(btn, soFarBytes, totalBytes, text)

    fun setPreparingState(btn: DownloadButton, text: String = "准备中") = DownloadViewUtils.updatePreparing(btn, text)

    fun setInstallState(btn: DownloadButton) = DownloadViewUtils.updateCompleted(btn)

    fun setUnzipState(btn: DownloadButton, text: String = "解压中...") = DownloadViewUtils.updateUnzipping(btn, text)

    fun setOpenState(btn: DownloadButton, text: String = "打开") = DownloadViewUtils.updateOpenable(btn, text)

    fun setReservationState(btn: DownloadButton, text: String = "预约") = DownloadViewUtils.updateReservable(btn, text)

    fun setCancelReservationState(btn: DownloadButton, text: String = "已预约") = DownloadViewUtils.updateReserved(btn, text)

    /**
     * isBgBlue defaults to true and is passed on with the label unchanged.
     */
    fun setNoCopyrightState(btn: DownloadButton, text: String = "查看", isBgBlue: Boolean = true) =
            DownloadViewUtils.updateViewDetail(btn, text, isBgBlue)

    /** A mod installed over another signature: state 7. */
    fun setModInstalledState(btn: DownloadButton) = DownloadViewUtils.updateOpenGame(btn)

    /** An update of such a mod: state 10. */
    fun setModUpdateState(btn: DownloadButton) = DownloadViewUtils.updateNeedUpdate(btn)
}
