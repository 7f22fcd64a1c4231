/*
 * Mirrors a task's listener callbacks into a notification helper keyed by task id: pending creates
 * and adds the item, started and progress update it, and completed, paused and error redraw it
 * with the final status before removing and cancelling it. Connected and warn leave the
 * notification as it is.
 */
package com.lorvivik.mwzs.ui.download.notification

import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadLargeFileListener
import com.liulishuo.filedownloader.notification.BaseNotificationItem
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper

/**
 * A download listener that shows each task's progress in a notification made by [create].
 */
abstract class BaseDownloadListener(
    private val helper: FileDownloadNotificationHelper<out BaseNotificationItem>
) : FileDownloadLargeFileListener() {

    protected abstract fun create(task: BaseDownloadTask?): NotificationItem

    /**
     * The helper is typed with an out projection, so add cannot be called without this cast;
     * create must return an item whose id is the task's id, or the later lookups by task.id will
     * not find it.
     */
    @Suppress("UNCHECKED_CAST")
    private fun addNotificationItem(task: BaseDownloadTask) {
        (helper as FileDownloadNotificationHelper<BaseNotificationItem>).add(create(task))
    }

    private fun showIndeterminate(task: BaseDownloadTask) {
        helper.showIndeterminate(task.id, task.status.toInt())
    }

    private fun destroyNotification(task: BaseDownloadTask) {
        helper.showIndeterminate(task.id, task.status.toInt())
        // remove returns null when no item was added for the id, and cancel is then skipped.
        helper.remove(task.id)?.cancel()
    }

    override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
        task ?: return
        addNotificationItem(task)
        showIndeterminate(task)
    }

    override fun started(task: BaseDownloadTask?) {
        task?.let { showIndeterminate(it) }
    }

    override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Long, totalBytes: Long) {
    }

    override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
        // showProgress takes Int counts, so the task's small-file values are used instead of the
        // Long parameters.
        task?.let { helper.showProgress(it.id, it.smallFileSoFarBytes, it.smallFileTotalBytes) }
    }

    override fun completed(task: BaseDownloadTask?) {
        task?.let { destroyNotification(it) }
    }

    override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
        task?.let { destroyNotification(it) }
    }

    override fun error(task: BaseDownloadTask?, e: Throwable?) {
        task?.let { destroyNotification(it) }
    }

    override fun warn(task: BaseDownloadTask?) {
    }
}
