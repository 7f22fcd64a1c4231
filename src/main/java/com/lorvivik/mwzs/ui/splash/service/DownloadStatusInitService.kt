/*
 * A started service that fills DownloadManager's status map with each saved download task's
 * current state as reported by FileDownloader. launcher picks startForegroundService on Android O
 * and later and plain startService before that. On those newer versions, onCreate makes a
 * notification channel and calls startForeground before any work runs. onHandleIntent then runs on
 * the IntentService worker thread and loops over the tasks once.
 */
package com.lorvivik.mwzs.ui.splash.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.content.ContextCompat
import com.liulishuo.filedownloader.FileDownloader
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.utils.Logger2

/**
 * Desc  : 下载状态初始化Service
 */
class DownloadStatusInitService : IntentService("DownloadStatusInitService") {

    companion object Launcher {
        private const val channelId = "DownloadStatusInitService_01"

        fun launcher(context: Context) {
            val intent = Intent(context, DownloadStatusInitService::class.java)
            // On O and later a background start must be a foreground start, so onCreate has to
            // call startForeground soon afterwards.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ContextCompat.startForegroundService(context, intent)
            } else {
                context.startService(intent)
            }
        }
    }
    override fun onHandleIntent(intent: Intent?) {
        Logger2.info("DownloadStatusInitService","onHandleIntent")
        DownloadManager.instance.getAllTasks().forEach {
            // The status is looked up by both the task's download id and its file path.
            val status = FileDownloader.getImpl().getStatus(it.downloadId, it.path)
            // The entry is keyed by download id, so a later task with the same id overwrites the
            // earlier one.
            DownloadManager.instance.statusMap.put(it.downloadId, status)
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Only versions started through startForegroundService need the channel and
        // startForeground, so older versions skip the block.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = SLApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val notificationChannel = NotificationChannel(channelId, "", NotificationManager.IMPORTANCE_LOW)
            notificationManager.createNotificationChannel(notificationChannel)

            val builder = Notification.Builder(this.applicationContext, channelId).setSmallIcon(R.drawable.ic_launcher)
            val notificationId = 1
            // startForeground needs a non-zero id.
            startForeground(notificationId, builder.build())
        }

    }
}
