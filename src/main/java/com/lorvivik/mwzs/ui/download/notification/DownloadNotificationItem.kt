/*
 * Builds and posts an Android notification for one download whenever the helper asks it to show,
 * taking its text from the FileDownloader status byte and its bar from the item's sofar and total.
 * Every post uses the item's id, so each call replaces the previous notification.
 */
package com.lorvivik.mwzs.ui.download.notification

import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build
import androidx.core.app.NotificationCompat
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.liulishuo.filedownloader.util.FileDownloadHelper
import com.lorvivik.mwzs.R

/**
 * A download's notification: title, status text and progress bar on [channelId].
 */
class DownloadNotificationItem(
    id: Int,
    title: String,
    desc: String,
    val iconUrl: String = "",
    val channelId: String = "file_downloader_channel"
) : NotificationItem(id, title, desc) {

    override fun show(statusChanged: Boolean, status: Int, isShowProgress: Boolean) {
        val context = FileDownloadHelper.getAppContext()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Runs on every show; Android keeps one channel per id.
            manager.createNotificationChannel(NotificationChannel(channelId, "下载", NotificationManager.IMPORTANCE_LOW))
        }
        val text = when (status.toByte()) {
            FileDownloadStatus.pending -> "等待下载"
            FileDownloadStatus.started, FileDownloadStatus.connected -> "连接中"
            // sofar is widened to Long before multiplying so large byte counts cannot overflow
            // Int; 512 of 2048 gives 25%, and a total of 0 gives 0%.
            FileDownloadStatus.progress -> "下载中 ${if (total > 0) sofar * 100L / total else 0}%"
            FileDownloadStatus.paused -> "已暂停"
            FileDownloadStatus.error -> "下载失败"
            FileDownloadStatus.completed -> "下载完成"
            else -> desc
        }
        val builder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.ic_launcher)
            .setContentTitle(title)
            .setContentText(text)
            .setOngoing(status.toByte() == FileDownloadStatus.progress)
            .setOnlyAlertOnce(true)
        // The bar is indeterminate whenever the caller passes isShowProgress as false.
        builder.setProgress(total, sofar, !isShowProgress)
        manager.notify(id, builder.build())
    }
}
