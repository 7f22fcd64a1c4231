package com.lorvivik.mwzs.ui.download.notification

import com.liulishuo.filedownloader.notification.BaseNotificationItem

/**
 * One download's notification, kept by [NotificationManager2] under the task id.
 */
abstract class NotificationItem(id: Int, title: String, desc: String) : BaseNotificationItem(id, title, desc)
