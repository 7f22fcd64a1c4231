/*
 * Runs app downloads through FileDownloader as one shared object. startDownload starts a library
 * task, stores its DownloadTask record through DownloadTaskDao and routes every library callback
 * to a single listener. That listener keeps a status byte per task id in statusMap and forwards
 * each change to the registered DownloadStatusUpdater objects. On completion, the stored record is
 * re-read and handed to DownloadTaskSubscriber, which queues unzipping or installs the APK.
 * deleteTask reverses this by clearing the library task, the status entry and the record.
 */
package com.lorvivik.mwzs.ui.download

import android.util.SparseArray
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.download.database.DownloadTaskDao
import com.lorvivik.mwzs.ui.download.notification.BaseDownloadListener
import com.lorvivik.mwzs.ui.download.notification.DownloadNotificationItem
import com.lorvivik.mwzs.ui.download.notification.NotificationItem
import com.lorvivik.mwzs.ui.download.notification.NotificationManager2
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.Logger2
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.File
import kotlin.jvm.JvmStatic

class DownloadManager private constructor() {

    private val taskDao: DownloadTaskDao by lazy {
        DownloadTaskDao()
    }

    /**
     * Maps a task id to the last byte written by downloadListener: 1 pending, 2 connected, 3
     * progress, -2 or 0 paused, -1 error, -3 completed, -4 warn. The started callback (6) is not
     * stored.
     */
    val statusMap: SparseArray<Byte> by lazy {
        SparseArray<Byte>()
    }

    private val pendingIds: MutableSet<Int> by lazy {
        HashSet<Int>()
    }

    /**
     * Falls back to a new empty DownloadTask when the DAO finds no record, so callers never get
     * null. getTaskByPackage, by contrast, can return null.
     */
    fun getTask(id: Int) = taskDao.getTaskById(id)
            ?: DownloadTask()

    fun getTaskByPackage(packageName: String): DownloadTask? {
        return taskDao.getTaskByPackageName(packageName)
    }

    private val queuedIds: MutableSet<Int> by lazy {
        HashSet<Int>()
    }

    fun addQueuedId(id: Int) {
        if (!queuedIds.contains(id)) {
            queuedIds.add(id)
        }
    }

    fun isQueued(id: Int) = queuedIds.contains(id)

    fun isUnzipComplete(id: Int) = isQueued(id)

    fun isUnzipped(id: Int) = isQueued(id)

    fun getTaskMap() = statusMap

    fun getAllTasks() = taskDao.getAllTasks()

    fun getStatus(id: Int): Byte = statusMap.get(id) ?: 0


    fun getSoFarBytes(id: Int) = FileDownloader.getImpl().getSoFar(id)
    fun getTotalBytes(id: Int) = FileDownloader.getImpl().getTotal(id)

    /**
     * Reads the record inside Observable.create, so the DAO lookup happens on subscription under
     * schedulerTransformer's schedulers. A missing record still emits getTask's empty
     * DownloadTask.
     */
    private fun publishTask(id: Int) {
        Observable.create(ObservableOnSubscribe<DownloadTask> { it.onNext(getTask(id)) })
                .compose(RxTransformers.schedulerTransformer())
                .subscribe(DownloadTaskSubscriber())
    }

    fun getDownloadStatus(id: Int, path: String) = FileDownloader.getImpl().getStatus(id, path)

    private val statusUpdaters: ArrayList<DownloadStatusUpdater> by lazy {
        ArrayList<DownloadStatusUpdater>()
    }

    fun deleteTask(id: Int, path: String, needDeleteFile: Boolean = false) {
        // The file path is passed to clear() only when the auto-delete debug flag is on or
        // needDeleteFile is true; otherwise the path is withheld.
        FileDownloader.getImpl().clear(id, if (SLApp.debugFlagLazy().isAutoDeleteFile() || needDeleteFile) path else "")
        statusMap.remove(id)
        // Once the last tracked task is removed, posts Event(Event.DOWNLOAD_RED_POINT, false) and clears the downloading
        // flag.
        if (statusMap.size() <= 0) {
            EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, false))
            SLApp.debugFlagLazy().setDownloading(false)
        }
        taskDao.deleteTaskById(id)
    }

    fun addStatusUpdater(updater: DownloadStatusUpdater) {
        if(!statusUpdaters.contains(updater)) {
            statusUpdaters.add(updater)
        }
    }

    fun removeStatusUpdater(updater: DownloadStatusUpdater) = statusUpdaters.remove(updater)

    fun addDownloadListener(listener: DownloadStatusUpdater) = addStatusUpdater(listener)

    fun removeDownloadListener(listener: DownloadStatusUpdater) = removeStatusUpdater(listener)

    fun addTask(task: DownloadTask) = startDownload(task)

    /**
     * path is only logged and, on a fresh start, used as the UMeng event id. The file location
     * comes from downloadTaskEntity.path.
     */
    fun startDownload(downloadTaskEntity: DownloadTask, path: String? = null) {
        Logger2.info(TAG, "startDownload:$path")
        // Every task shares downloadListener. It gets a callback count from getChunkSize, at most
        // one progress callback per 300 ms, and one automatic retry.
        FileDownloader.getImpl().create(downloadTaskEntity.url)
                .setPath(downloadTaskEntity.path)
                .setCallbackProgressTimes(getChunkSize(downloadTaskEntity.size))

                .setCallbackProgressMinInterval(300)
                .setAutoRetryTimes(1)
                .setListener(downloadListener)
                .start()

        taskDao.replaceTask(downloadTaskEntity)

        // A missing temp file is treated as a fresh download rather than a resume. Only in that
        // case are the red point and the downloading flag set and the UMeng event sent.
        if (!File(FileDownloadUtils.getTempPath(downloadTaskEntity.path)).exists()) {
            EventBusHelper.postEvent(Event(Event.DOWNLOAD_RED_POINT, true))
            SLApp.debugFlagLazy().setDownloading(true)
            path?.run {
                UMengHelper.onEvent(SLApp.context, this)
            }
        }

        // The mobile-data toast shows on every start off Wi-Fi until the tip-shown flag is true.
        // Nothing in this class sets that flag.
        if (!SLApp.debugFlagLazy().isMobileDownloadTipShown() && !SLApp.context.isWifiConnected()) {
            SLApp.context.applicationContext.toast("流量下载中...")
        }

    }

    /**
     * Derives the progress-callback count from the size text. An M or m value above 700 gives 700,
     * any other M or m value gives 200, a G size gives 700, and anything else gives 200. For
     * example, "850M" gives 700 if CommonUtils.removeChar leaves "850". Text that fails to parse
     * gives 200.
     */
    private fun getChunkSize(size: String) = try {
        if (size.contains("M")) {
            val s = CommonUtils.removeChar(size)
            if (s.toFloat() > 700) 700 else 200
        } else if (size.contains("m")) {
            val s = CommonUtils.removeChar(size)
            if (s.toFloat() > 700) 700 else 200
        } else {
            if (size.contains("G")) 700 else 200
        }
    } catch (error: Exception) {
        200
    }




    private val notificationManager: NotificationManager2<DownloadNotificationItem> by lazy {
        NotificationManager2<DownloadNotificationItem>()
    }

    /**
     * One listener serves all tasks. Each callback below except warn calls the base handler first,
     * then calls notifyStatus and writes statusMap.
     */
    private val downloadListener = object : BaseDownloadListener(notificationManager) {

        // Titles the notification with the stored game name, or a generic word with an empty icon
        // string when no record exists. The task must not be null.
        override fun create(task: BaseDownloadTask?): NotificationItem {
            Logger2.info("BaseNotificationItem", "create")
            val taskEntity = task?.let { taskDao.getTaskById(it.id) }

            return DownloadNotificationItem(task!!.id,
                    "“${taskEntity?.gameName ?: "任务"}”下载中...",
                    "",
                    taskEntity?.gameIcon ?: "",
                    channelId = "file_downloader_channel"
            )
        }

        override fun completed(task: BaseDownloadTask?) {
            super.completed(task)
            // After -3 is stored, publishTask re-reads the record so DownloadTaskSubscriber can
            // unzip or install the finished file.
            notifyStatus(-3, task, null)
            if (task != null) {
                statusMap.put(task.id, -3)
            }
            if (task != null) {
                publishTask(task.id)
            }
        }


        override fun pending(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            super.pending(task, soFarBytes, totalBytes)
            notifyStatus(1, task, null)
            if (task != null) {
                statusMap.put(task.id, 1)
            }

        }

        override fun warn(task: BaseDownloadTask?) {
            notifyStatus(-4, task, null)
            if (task != null) {
                statusMap.put(task.id, -4)
            }
        }

        override fun error(task: BaseDownloadTask?, e: Throwable?) {
            super.error(task, e)
            notifyStatus(-1, task, e)
            if (task != null) {
                statusMap.put(task.id, -1)
            }
        }

        override fun progress(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            super.progress(task, soFarBytes, totalBytes)
            notifyStatus(3, task, null)
            if (task != null) {
                statusMap.put(task.id, 3)
            }

        }

        override fun paused(task: BaseDownloadTask?, soFarBytes: Long, totalBytes: Long) {
            super.paused(task, soFarBytes, totalBytes)
            Logger2.info(TAG, "task:total:${task?.largeFileTotalBytes}")

            notifyStatus(-2, task, null)
            if (task != null) {
                // nothing downloaded yet counts as not started
                statusMap.put(task.id, if (getSoFarBytes(task.id) == 0L) 0 else -2)
            }

        }

        override fun connected(task: BaseDownloadTask?, etag: String?, isContinue: Boolean, soFarBytes: Long, totalBytes: Long) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes)
            notifyStatus(2, task, null)
            if (task != null) {
                statusMap.put(task.id, 2)
            }

        }

        // Updaters are notified with 6, but statusMap keeps whatever it held before.
        override fun started(task: BaseDownloadTask?) {
            super.started(task)
            notifyStatus(6, task, null)
        }
    }

    /**
     * Iterates over a toList() copy, so an updater can add or remove updaters inside its callback
     * without disturbing the loop. A null task notifies nobody.
     */
    private fun notifyStatus(status: Byte, task: BaseDownloadTask?, e: Throwable?) {
        Logger2.info(TAG, "$status:total:${task?.largeFileTotalBytes}")

        task?.let { t ->
            statusUpdaters.toList().forEach { u ->
                u.onStatusChanged(status, t, t.soFarBytes, t.totalBytes, e)
            }
        }
    }

    private class DownloadTaskSubscriber : SilentObserver<DownloadTask>() {

        override fun onNext(task: DownloadTask) {

            // 解压
            if (task.isZipDownload()) {
                val currentActivity = ActivityManager2.getInstance().top() ?: SLApp.context
                UnzipIntentService.enqueue(currentActivity, task.path, task.gameId, task.id, task.gameName)
            }

            // Installs only when the package name, path and URL are all non-empty, the URL is not
            // an archive, and the package is not installed yet.
            if (task.packageName.isNotEmpty() && task.path.isNotEmpty() && task.url.isNotEmpty() && !CommonUtils.isArchiveFile(task.url)) {
                // 直接安装
                if (!AppUtils.isAppInstalled(SLApp.context, task.packageName)) {
                    AppUtils.installApk(SLApp.context, File(task.path))
                }
            }
        }
    }

    companion object {

        internal const val TAG = "DownloadManagerDownloadManager"

        @JvmStatic
        fun initialize() {
        }

        /**
         * Java sees this getter as instanceValue(), which keeps it from clashing with
         * getInstance() below. All three accessors return the one SingletonHolder object.
         */
        @get:JvmName("instanceValue")
        val instance: DownloadManager = SingletonHolder.instance

        @JvmStatic
        fun getInstance() = instance

        @JvmStatic
        fun getSharedInstance() = instance
    }

    private object SingletonHolder {

        val instance = DownloadManager()
    }

    fun cancelAllNotifications() {
        notificationManager.cancelAll()
    }

    /**
     * status is one of the bytes notifyStatus sends. soFar and total come from the library task,
     * and e is passed only by the error callback.
     */
    interface DownloadStatusUpdater {
        fun onStatusChanged(status: Byte, task: BaseDownloadTask, soFar: Int, total: Int, e: Throwable? = null)
    }

    interface OnDownloadStatusListener : DownloadStatusUpdater
}
