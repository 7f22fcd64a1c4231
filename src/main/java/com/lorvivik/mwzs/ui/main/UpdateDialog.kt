/*
 * Shows the release notes for a new version and drives the APK download and install from one
 * button whose label acts as its state. A tap requests storage permission, then FileDownloader
 * writes to apkPath, and its listener keeps the progress bar, percent text and button label in
 * step. The skip button pauses that same task by its url/path id and records the ignore in the app
 * cache. The Builder carries the AppLatestInfo, which must be set before the dialog reads it
 * lazily.
 */
package com.lorvivik.mwzs.ui.main

import android.app.Activity
import android.view.View
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloadListener
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.ui.base.dialog.BaseDialog
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.utils.PermissionUtils
import kotlinx.android.synthetic.main.dialog_update_progress.*
import java.io.File

/**
 * 应用更新提示弹窗
 */
class UpdateDialog(val activity: Activity, val builder: UpdateDialog.Builder) : BaseDialog(activity) {

    override fun getLayoutId(): Int =
        R.layout.dialog_update_progress

    override fun getMDefaultWidth(): Float = 0.8f

    /**
     * Read lazily from the builder. The lateinit field there throws if withAppLatestInfo was never
     * called before initView first touches this value.
     */
    private val appLatestInfo: AppLatestInfo by lazy {
        builder.appLatestInfo
    }

    /**
     * Built from the app root dir, a fixed name prefix, the version and ".apk". Taking
     * File(...).name keeps only the last path segment, so a version containing a separator cannot
     * add directories. Download, pause id and install all use this path, so they must agree.
     */
    private val apkPath: String by lazy {
        FileUtils.getAppRootDir() + File.separator + File("\u9b54\u73a9\u52a9\u624b" + appLatestInfo.version + ".apk").name
    }

    override fun onStart() {
        super.onStart()
        // Touches outside and back presses cannot close the dialog. In this class only the skip
        // button calls dismiss.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
    }

    override fun initView() {

        tv_version.text = appLatestInfo.version
        tv_content.text = appLatestInfo.content
        // A forced update hides the skip button, leaving no dismiss path in this class.
        tv_not_update.visibility = if (appLatestInfo.isForce) View.GONE else View.VISIBLE

        tv_download.setOnClickListener {
            // The button text is the state: error sets it to 继续下载 and completed sets it to 点击安装.
            // Changing a label here must be matched in those callbacks.
            when (tv_download.text.toString()) {
                "点击安装" -> {
                    UMengHelper.onEvent(activity, "app_update_install")
                    // Installs the file already at apkPath without starting a new download.
                    AppUtils.installApk(context, File(apkPath))
                }
                "继续下载" -> {
                    // 隐藏下载按钮
                    it.visibility = View.INVISIBLE
                    // 显示进度条
                    progressBar.visibility = View.VISIBLE
                    // 显示百分比进度
                    tv_progress.visibility = View.VISIBLE
                    // Same steps as 立即更新 but without the analytics event.
                    requestPermissionAndDownload()
                }
                "立即更新" -> {
                    UMengHelper.onEvent(activity, "app_update_download")
                    // 隐藏下载按钮
                    it.visibility = View.INVISIBLE
                    // 显示进度条
                    progressBar.visibility = View.VISIBLE
                    // 显示百分比进度
                    tv_progress.visibility = View.VISIBLE
                    requestPermissionAndDownload()
                }
            }
        }

        tv_not_update.setOnClickListener {
            dismiss()
            // 暂停当前安装包的下载任务
            FileDownloader.getImpl().pause(FileDownloadUtils.generateId(appLatestInfo.url, apkPath))
            // The presenter reads lastIgnoreVersionTime from this same appCache when deciding
            // whether to prompt.
            SLApp.appCache.ignoreVersion()
        }
    }


    /**
     * 请求权限并且下载
     */
    private fun requestPermissionAndDownload() {
        // Both callbacks restore the button when the download cannot start, so the dialog is not
        // left showing only a progress bar.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(object : PermissionUtils.PermissionCallback {
                    override fun onGranted(permissionsGranted: List<String>?) {
                        // An empty url stops here before any task is created and puts the UI back
                        // into its button state.
                        if (appLatestInfo.url.isEmpty()) {
                            activity.toast("下载链接不能为空~")
                            // 显示下载按钮
                            tv_download.visibility = View.VISIBLE
                            // 隐藏进度条
                            progressBar.visibility = View.INVISIBLE
                            // 隐藏百分比进度
                            tv_progress.visibility = View.INVISIBLE

                            return
                        }
                        downloadApk()
                    }

                    override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
                        // 显示下载按钮
                        tv_download.visibility = View.VISIBLE
                        // 隐藏进度条
                        progressBar.visibility = View.INVISIBLE
                        // 隐藏百分比进度
                        tv_progress.visibility = View.INVISIBLE
                        // Only a permanent denial opens the permission dialog. A plain denial just
                        // restores the button so the user can tap again.
                        if (!permissionsDeniedForever.isNullOrEmpty()) {
                            DialogUtils.showPermissionDeniedDialog(activity, "更新")
                        }
                    }
                }).request()
    }


    /**
     * Creates one FileDownloader task for the url, saved to apkPath. Each listener callback maps a
     * task state onto the button, progress bar and percent text.
     */
    private fun downloadApk() {
        FileDownloader.getImpl()
                .create(appLatestInfo.url)
                .setPath(apkPath)
                .setListener(object : FileDownloadListener() {
                    override fun warn(task: BaseDownloadTask?) {

                    }

                    override fun pending(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        // Example: 512 of 2048 bytes gives 512f / 2048 * 100 = 25. The float
                        // division avoids integer truncation to 0, and the guards skip unknown or
                        // zero totals.
                        if (soFarBytes > 0 && totalBytes > 0) {
                            progressBar.max = 100
                            val progress: Int = (soFarBytes.toFloat() / totalBytes * 100).toInt()
                            progressBar.progress = progress
                        }
                        // The percent text uses the task's long byte counters and is skipped while
                        // the total is still 0.
                        if (task != null && task.largeFileTotalBytes != 0L) {
                            tv_progress.text = MiscUtils.getPercent(task.largeFileSoFarBytes, task.largeFileTotalBytes)
                        }
                    }

                    override fun paused(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {

                    }

                    override fun error(task: BaseDownloadTask?, e: Throwable?) {
                        // The new label routes the next tap into the 继续下载 branch, which retries
                        // the download.
                        tv_download.text = "继续下载"
                        // 显示下载按钮
                        tv_download.visibility = View.VISIBLE
                        // 隐藏进度条
                        progressBar.visibility = View.INVISIBLE
                        // 隐藏百分比进度
                        tv_progress.visibility = View.INVISIBLE

                        UMengHelper.onEvent(activity, "app_update_failed")

                    }

                    override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                        if (soFarBytes > 0 && totalBytes > 0) {
                            progressBar.max = 100
                            val progress: Int = (soFarBytes.toFloat() / totalBytes * 100).toInt()
                            progressBar.progress = progress
                        }
                        task?.run {
                            // The task's long counters are used for the text, so it is not limited
                            // to the Int range of soFarBytes and totalBytes.
                            tv_progress.text = MiscUtils.getPercent(largeFileSoFarBytes, largeFileTotalBytes)
                        }
                    }

                    override fun completed(task: BaseDownloadTask?) {
                        tv_download.text = "点击安装"
                        // 显示下载按钮
                        tv_download.visibility = View.VISIBLE
                        // 隐藏进度条
                        progressBar.visibility = View.INVISIBLE
                        // 隐藏百分比进度
                        tv_progress.visibility = View.INVISIBLE

                        // 进度条置满
                        progressBar.max = 1
                        progressBar.progress = 1

                        // Installs right away with the application context. The 点击安装 label set
                        // above lets the user start the install again if it is abandoned.
                        AppUtils.installApk(SLApp.context.applicationContext, File(apkPath))
                    }
                })
                .start()
    }

    companion object Factory {
        /**
         * Each call returns a fresh Builder bound to the activity, so no state is shared between
         * builders.
         */
        fun createBuilder(activity: Activity): Builder {
            return Builder(activity)
        }

        // The settings screen builds the dialog under these names.
        fun getInstance(activity: Activity): Builder = createBuilder(activity)
    }

    /**
     * 封装属性和方法
     */
    class Builder(private val activity: Activity) {

        /**
         * Must be set through withAppLatestInfo or apkPathOf before show, because the dialog reads
         * it lazily through its builder.
         */
        internal lateinit var appLatestInfo: AppLatestInfo

        fun withAppLatestInfo(appLatestInfo: AppLatestInfo): Builder {
            this.appLatestInfo = appLatestInfo
            return this
        }

        fun show() {
            // Each call creates a new dialog that reads this builder's appLatestInfo the first
            // time it needs it.
            UpdateDialog(activity, this).show()
        }

        /**
         * Only forwards to withAppLatestInfo.
         */
        fun apkPathOf(appLatestInfo: AppLatestInfo): Builder = withAppLatestInfo(appLatestInfo)

        /**
         * Only forwards to show. The download itself still waits for the user's tap.
         */
        fun requestDownload() = show()
    }
}
