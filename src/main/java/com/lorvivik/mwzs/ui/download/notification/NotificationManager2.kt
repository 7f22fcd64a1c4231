/*
 * Adds cancelAll to FileDownloader's notification helper as another name for clear, which cancels
 * and forgets every tracked notification.
 */
package com.lorvivik.mwzs.ui.download.notification

import com.liulishuo.filedownloader.notification.BaseNotificationItem
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper

/**
 * Holds the shown download notifications by task id.
 */
class NotificationManager2<T : BaseNotificationItem> : FileDownloadNotificationHelper<T>() {

    fun cancelAll() {
        clear()
    }
}
