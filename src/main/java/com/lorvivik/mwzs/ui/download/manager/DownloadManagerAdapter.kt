/*
 * Renders each stored download task as a row whose button, progress bar, speed and size come from
 * the download manager's live status for the task's id, not from the stored record. Status changes
 * arrive through a status updater that caches the speed and redraws the row. A package-added
 * broadcast removes the matching task and row. Both listeners are attached by register and
 * detached by unregister, so those calls must bracket the adapter's use. Button clicks pause,
 * install, unzip or restart the task depending on the status at click time.
 */
package com.lorvivik.mwzs.ui.download.manager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.SparseIntArray
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.model.FileDownloadStatus
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.database.DownloadTask
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import java.io.File

/**
 * Rows of the download manager: progress, speed and the action button of each stored task.
 */
abstract class DownloadManagerAdapter : BaseQuickAdapter<DownloadTask, BaseViewHolder>(R.layout.item_download_manager) {

    /** In edit mode every row shows its check box. */
    var editMode: Boolean = false

    /** Called once the last row is gone. */
    abstract fun onDataEmpty()

    /** Called with [onDataEmpty] to leave the selection and show the empty state. */
    abstract fun resetSelection()

    /** Last speed (KB/s) each running task reported, by download id. */
    private val speeds = SparseIntArray()

    /**
     * The speed is recorded before the redraw so the rebind reads the newest value; updates for
     * tasks not in the list are ignored, and adding the header count turns the data index into an
     * adapter position.
     */
    private val statusUpdater = object : DownloadManager.DownloadStatusUpdater {
        override fun onStatusChanged(status: Byte, task: BaseDownloadTask, soFar: Int, total: Int, e: Throwable?) {
            speeds.put(task.id, task.speed)
            val position = data.indexOfFirst { it.downloadId == task.id }
            if (position >= 0) {
                notifyItemChanged(position + headerLayoutCount)
            }
        }
    }

    private val packageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action != Intent.ACTION_PACKAGE_ADDED) {
                return
            }
            // The data string has the form package:name, so package:com.example.game becomes
            // com.example.game; a broadcast without a data string is ignored.
            val packageName = intent.dataString?.replace("package:", "") ?: return
            // An installed game leaves the list, as a finished task.
            val position = data.indexOfFirst { it.packageName == packageName }
            if (position >= 0) {
                val task = data[position]
                // The task goes through the manager before its row is removed, and the two
                // abstract callbacks fire only when this removal empties the list.
                DownloadManager.getInstance().deleteTask(task.downloadId, task.path)
                remove(position)
                if (data.isEmpty()) {
                    onDataEmpty()
                    resetSelection()
                }
            }
        }
    }

    init {
        setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.btn_action && position < data.size) {
                onActionClick(data[position], position)
            }
        }
    }

    /**
     * Both listeners refer to this adapter, so each register needs a matching unregister with the
     * same context.
     */
    fun register(context: Context) {
        DownloadManager.getInstance().addStatusUpdater(statusUpdater)
        PackageReceiverHelper.register(context, packageReceiver)
    }

    fun unregister(context: Context) {
        DownloadManager.getInstance().removeStatusUpdater(statusUpdater)
        PackageReceiverHelper.unregister(context, packageReceiver)
    }

    override fun convert(helper: BaseViewHolder, item: DownloadTask) {
        helper.setText(R.id.tv_name, item.gameName)
                .setGone(R.id.checkbox, editMode)
                .addOnClickListener(R.id.btn_action)
        helper.getView<CheckBox>(R.id.checkbox).isChecked = item.isChecked
        helper.getView<ImageView>(R.id.iv_logo).loadUrl(item.gameIcon)

        val btnAction = helper.getView<Button>(R.id.btn_action)
        val progressBar = helper.getView<ProgressBar>(R.id.progressBar)
        val tvSpeed = helper.getView<TextView>(R.id.tv_speed)
        val tvSize = helper.getView<TextView>(R.id.tv_size)
        // View holders are reused across rows, so the button is re-enabled before the status
        // helpers draw it.
        btnAction.isEnabled = true

        val id = item.downloadId
        val manager = DownloadManager.getInstance()
        // speeds.get returns 0 for a task that has not reported a speed yet.
        val status = manager.getStatus(id)
        val soFar = manager.getSoFarBytes(id)
        val total = manager.getTotalBytes(id)
        when (status) {
            // A completed download shows unzipping while the unzip service is active for its id,
            // else installed; both get the file's size on disk, which java.io.File reports as 0
            // for a missing file.
            FileDownloadStatus.completed -> if (UnzipIntentService.isActive(id)) {
                DownloadManagerViewUtils.showUnzipping(btnAction, progressBar, tvSpeed, tvSize, File(item.path).length())
            } else {
                DownloadManagerViewUtils.showInstalled(btnAction, progressBar, tvSpeed, tvSize, File(item.path).length())
            }
            FileDownloadStatus.connected, FileDownloadStatus.progress ->
                DownloadManagerViewUtils.showWaitingInstall(status, btnAction, progressBar, tvSpeed, tvSize, soFar, total,
                        speeds.get(id), item.size)
            FileDownloadStatus.pending, FileDownloadStatus.started ->
                DownloadManagerViewUtils.showQueued(status, btnAction, progressBar, tvSpeed, tvSize, soFar, total, item.size)
            else ->
                DownloadManagerViewUtils.showDownloadState(
                        if (status == 0.toByte()) FileDownloadStatus.INVALID_STATUS else status,
                        btnAction, progressBar, tvSpeed, tvSize, soFar, total, item.size)
        }
    }

    private fun onActionClick(item: DownloadTask, position: Int) {
        val manager = DownloadManager.getInstance()
        when (manager.getStatus(item.downloadId)) {
            FileDownloadStatus.pending, FileDownloadStatus.started, FileDownloadStatus.connected, FileDownloadStatus.progress ->
                FileDownloader.getImpl().pause(item.downloadId)
            FileDownloadStatus.completed -> {
                // For a zip, the unzipped APK is installed only when it exists and the manager
                // reports the id queued; otherwise an unzip starts unless one is already active,
                // and the row is redrawn to show it.
                if (item.isZipDownload()) {
                    val apkPath = item.getUnzipApkName()
                    if (manager.isQueued(item.downloadId) && apkPath != null && File(apkPath).exists()) {
                        AppUtils.installApk(mContext, File(apkPath))
                    } else if (!UnzipIntentService.isActive(item.downloadId)) {
                        UnzipIntentService.enqueue(mContext, item.path, item.gameId, item.downloadId, item.gameName)
                        notifyItemChanged(position + headerLayoutCount)
                    }
                } else if (File(item.path).exists()) {
                    AppUtils.installApk(mContext, File(item.path))
                } else {
                    manager.startDownload(item)
                }
            }
            else -> {
                // When no button view is bound at that adapter position, the elvis return ends the
                // click before startDownload runs.
                DownloadManagerViewUtils.showPreparing(getViewByPosition(position + headerLayoutCount, R.id.btn_action) as? Button
                        ?: return)
                manager.startDownload(item)
            }
        }
    }
}
