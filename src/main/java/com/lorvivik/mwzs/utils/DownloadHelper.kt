/*
 * Sets up the FileDownloader library once at app start, then forwards pause and status queries for
 * a task id to its shared instance.
 */
package com.lorvivik.mwzs.utils

import android.app.Application

import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadLog
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Configuration as DownloadConnectionConfig
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection.Creator as DownloadConnectionCreator

object DownloadHelper {

    /**
     * This must run before pause or getStatus, because both go through FileDownloader.getImpl,
     * which this setup configures.
     */
    fun init(application: Application) {
        FileDownloader.setupOnApplicationOnCreate(application)
                .connectionCreator(DownloadConnectionCreator(DownloadConnectionConfig().connectTimeout(15000).readTimeout(15000)))
                .commit()
        // Turns off the library's own logging.
        FileDownloadLog.NEED_LOG = false
    }

    fun pause(id: Int): Int {
        return FileDownloader.getImpl().pause(id)
    }

    fun getStatus(id: Int): Int {
        // The library returns the status as a byte, which is widened to Int here.
        return FileDownloader.getImpl().getStatusIgnoreCompleted(id).toInt()
    }
}
