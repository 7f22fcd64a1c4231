/*
 * Extracts a downloaded game archive in a foreground IntentService and reports each stage over the
 * event bus. Callers go through enqueue, which adds the download id to a shared active set and
 * starts the service. onHandleIntent then runs ZipExtractor, whose listener posts START, PROGRESS,
 * ERROR and COMPLETE events, records the extracted path in zipPaths and launches the installer.
 * onFinish drops the id from the active set, and onDestroy clears the whole set along with
 * UnzipProgressDialog.progressMap.
 */
package com.lorvivik.mwzs.ui.game.service

import android.app.IntentService
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import androidx.core.content.ContextCompat
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.ZipExtractor
import java.io.File
import java.util.concurrent.CopyOnWriteArraySet

class UnzipIntentService : IntentService(TAG) {

    companion object {
        private const val TAG = "UnzipIntentService"

        private const val CHANNEL_ID = "${TAG}_01"

        private const val KEY_ZIP_FILE_PATH = "key_zip_file_path"

        private const val KEY_DOWNLOAD_ID = "key_download_id"

        private const val KEY_GAME_ID = "key_game_id"

        private const val KEY_GAME_NAME = "key_game_name"

        /**
         * Holds the extracted path for each download id, written in onSuccess.
         */
        val zipPaths by lazy {
            SparseArray<String>()
        }

        /**
         * Holds ids that are queued or being extracted. It is a copy-on-write set because callers'
         * threads and the service worker thread both read and change it.
         */
        private val activeIdSet by lazy {
            CopyOnWriteArraySet<Int>()
        }

        fun isActive(downloadId: Int): Boolean {
            return activeIdSet.contains(downloadId)
        }

        /**
         * Same as isActive, so an id counts as unzipping from enqueue until onFinish or onDestroy.
         */
        fun isUnzipping(downloadId: Int) = isActive(downloadId)

        @JvmStatic
        fun start(context: Context, zipFilePath: String, gameId: String, downloadId: Int, gameName: String) =
            enqueue(context, zipFilePath, gameId, downloadId, gameName)

        @JvmStatic
        fun enqueue(
            context: Context,
            zipFilePath: String,
            gameId: String,
            downloadId: Int,
            gameName: String
        ) {
            // A request for an id already in the set is ignored, so one download is never queued
            // twice while active.
            if (!activeIdSet.contains(downloadId)) {
                activeIdSet.add(downloadId)
                val workIntent = Intent(context, UnzipIntentService::class.java).apply {
                    putExtra(KEY_ZIP_FILE_PATH, zipFilePath)
                    putExtra(KEY_DOWNLOAD_ID, downloadId)
                    putExtra(KEY_GAME_ID, gameId)
                    putExtra(KEY_GAME_NAME, gameName)
                }
                // From Android O onward the service must be started as a foreground service, which
                // onCreate satisfies by calling startForeground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    ContextCompat.startForegroundService(context, workIntent)
                } else {
                    context.startService(workIntent)
                }
            }
        }
    }

    /** 创建一个Handler对象，并设置它的Looper为主线程的Looper */
    private val mainHandler by lazy {
        Handler(Looper.getMainLooper())
    }

    /**
     * Runs on the IntentService worker thread, which handles one intent at a time.
     */
    override fun onHandleIntent(intent: Intent?) {
        Logger2.info(TAG, "onHandleIntent")
        intent?.let { intent ->
            val filePath = intent.getStringExtra(KEY_ZIP_FILE_PATH) ?: return
            // -1 marks a missing id, although enqueue always supplies one.
            val downloadId = intent.getIntExtra(KEY_DOWNLOAD_ID, -1)
            val gameId = intent.getStringExtra(KEY_GAME_ID)
            val gameName = intent.getStringExtra(KEY_GAME_NAME)

            Logger2.info(TAG, "zipFilePath:$filePath")

            //初始化进度为0
            var percent = 0
            // A path containing .ppk is extracted as game data into Android/obb on external
            // storage. Any other path is extracted to the storage root so it can be installed.
            val parentPath = if (filePath.contains(".ppk")) {
                Environment.getExternalStorageDirectory().absolutePath + File.separator + "Android" + File.separator + "obb" + File.separator//数据文件存放在内置Android/obb
            } else {
                Environment.getExternalStorageDirectory().absolutePath//apk文件解压出来再安装
            }
            ZipExtractor.extractZip(
                filePath,
                parentPath,
                object : ZipExtractor.ExtractListener {
                    override fun onStart() {
                        Logger2.info(TAG, "$gameId :unzip_onStart")

                        val eventData = UnzipEventData(
                            gameId,
                            downloadId,
                            unzipState = UnzipEventData.UnzipState.START,
                            gameName = gameName
                        )
                        EventBusHelper.instance.postEvent(Event(Event.UNZIP_EVENT, eventData))
                    }

                    override fun onError(msg: String) {
                        // The toast appears only when isFactoryBuild is set. It is posted to the
                        // main looper so it shows from the UI thread, whatever thread the listener
                        // runs on.
                        if (SLApp.appCache.isFactoryBuild) {
                            //提示解压失败
                            mainHandler.post {
                                toast(SLApp.instance, "解压失败，请重新尝试或联系客服解决~")
                            }
                        }
                        val eventData = UnzipEventData(
                            gameId,
                            downloadId,
                            unzipState = UnzipEventData.UnzipState.ERROR,
                            showUnzipErrorDialog = true
                        )
                        EventBusHelper.instance.postEvent(Event(Event.UNZIP_EVENT, eventData))

                        Logger2.info(TAG, "$gameId :unzip_onError_$msg")
                        //解压失败，向后台打点
                        gameId?.let { sendFailureReport(it, msg) }
                    }

                    override fun onProgress(progress: Int) {
                        // Only strictly increasing progress is published. After 40, a repeated 40
                        // or a late 35 is dropped, while 41 is posted and becomes the new floor.
                        if (progress <= percent) {
                            return
                        }
                        percent = progress
                        val eventData = UnzipEventData(
                            gameId,
                            downloadId,
                            progress,
                            unzipState = UnzipEventData.UnzipState.PROGRESS
                        )
                        EventBusHelper.instance.postEvent(Event(Event.UNZIP_EVENT, eventData))
                        Logger2.info(TAG, "$gameId :unzip_progress:$progress")
                    }

                    override fun onSuccess(apkPath: String) {
                        Logger2.info(TAG, "$gameId :unzip_onComplete:$apkPath")
                        // An id cleared by onDestroy is no longer active, so a late success
                        // neither records the path nor installs.
                        if (isActive(downloadId)) {
                            DownloadManager.instance.addQueuedId(downloadId)
                            zipPaths.put(downloadId, apkPath)

                            val eventData = UnzipEventData(
                                gameId,
                                downloadId,
                                unzipState = UnzipEventData.UnzipState.COMPLETE
                            )
                            EventBusHelper.instance.postEvent(Event(Event.UNZIP_EVENT, eventData))

                            AppUtils.installApk(this@UnzipIntentService, File(apkPath))
                        }
                    }

                    // Removing the id here lets the same download be enqueued again later.
                    override fun onFinish() {
                        activeIdSet.remove(downloadId)
                    }
                })
        }
    }

    private fun sendFailureReport(gameId: String, msg: String) {
        // Sends the failure message as a report and does not wait for the reply; the
        // SilentObserver is given no handlers of its own.
        RetrofitHelper.instance
            .userApi
            .reportDownload(gameId, msg)
            .compose(RxTransformers.schedulerTransformer())
            .compose(RxTransformers.errorHandler())
            .subscribe(object : SilentObserver<Any>() {})
    }

    override fun onCreate() {
        super.onCreate()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = SLApp.instance.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "解压数据", NotificationManager.IMPORTANCE_LOW))
            // Notification id 3 keeps the service in the foreground during extraction, using the
            // low-importance channel created just above.
            startForeground(3, Notification.Builder(applicationContext, CHANNEL_ID).setSmallIcon(R.drawable.ic_launcher).build())
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        Logger2.info(TAG, "onDestroy()")
        // Clearing every id lets all pending or finished unzips be enqueued again, and the
        // progress entries kept by UnzipProgressDialog are dropped with them.
        activeIdSet.clear()
        UnzipProgressDialog.progressMap.clear()
    }
}
