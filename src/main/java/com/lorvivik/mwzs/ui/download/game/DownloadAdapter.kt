/*
 * Binds a game list whose rows each carry a download button and keeps those buttons in step with
 * the shared DownloadManager. bindView records each item's download id against its data index and
 * paints the button from the stored task status. TaskStatusListener then takes status callbacks,
 * finds the row through that map, and repaints it or reacts by unzipping, installing, retrying or
 * showing error dialogs. Clicks on the button are routed by the button's current state to
 * download, pause, resume, install, launch or reservation actions. A package-added broadcast
 * switches a matching row to openable. onCreate must run before callbacks or broadcasts reach the
 * adapter, and onDestroy detaches both.
 */
package com.lorvivik.mwzs.ui.download.game

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.chad.library.adapter.base.BaseViewHolder
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.exception.FileDownloadHttpException
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException
import com.liulishuo.filedownloader.util.FileDownloadUtils
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.ShareParams
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.checkCanDownload
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isNotEmptyText
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.GameShareInfo
import com.lorvivik.mwzs.entity.event.DownloadErrorData
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils as DownloadButtonHelper
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.ui.game.share.ShareSpeedDialog
import com.lorvivik.mwzs.ui.game.util.GameUtils
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.PermissionUtils
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Desc: 游戏下载Adapter基类
 */
open class DownloadAdapter<T : GameItemEntity>(
    layoutId: Int,
    private val keyPrefix: String? = null,
    private val eventId: ((Int) -> String)? = null
) : BaseSingleItemAdapter<T>(layoutId) {

    companion object {
        /**
         * Log tag shared by every Logger2 and Log call in this adapter.
         */
        const val TAG = "DownloadAdapter"
    }

    /**
     * Default label for a downloadable, non-reserved row; subclasses change it by overriding
     * getDownloadLabel rather than this field.
     */
    private val downloadLabel: String = "下载"
    /**
     * Backing value for isCheckInstalled; when true, an idle row whose package is already on the
     * device shows the openable state instead of a download label.
     */
    private val checkInstalled: Boolean = true
    /**
     * Maps a task's downloadId to the item's index in data (header rows excluded), so status
     * callbacks that only know the task id can find their row. It is filled in bindView and
     * cleared in onDestroy.
     */
    private val positionMap = SparseArray<Int>()
    /**
     * Package names the user chose to act on from the signature-mismatch dialog in
     * verifySignature; this adapter only adds to the set and never reads it.
     */
    val pendingPackages: HashSet<String> by lazy { hashSetOf<String>() }

    /**
     * Created on first use, so the same listener instance is passed to addStatusUpdater and later
     * to removeStatusUpdater.
     */
    private val taskListener by lazy { TaskStatusListener() }
    /**
     * Set once the package receiver has been registered, so onDestroy only unregisters a receiver
     * that was actually registered.
     */
    private var receiverRegistered: Boolean = false
    private val packageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Runs when a package is installed: it finds the row with the same package name and
        // repaints its button as openable.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == android.content.Intent.ACTION_PACKAGE_ADDED) {
                // The intent data has the form "package:com.example.game", so stripping the scheme
                // leaves "com.example.game" to compare against package_name.
                val pn = intent.dataString?.replace("package:", "")
                if (pn != null) {
                    // Goes through data in order; the return below leaves onReceive at the first
                    // matching row whose button is on screen, while a match without a visible
                    // button lets the loop go on to later duplicates.
                    data.forEachIndexed { index, game ->
                        if (pn == game.package_name) {
                            // Only when MainActivity is not alive does this adapter itself report
                            // the download statistic, clear the cached download and delete the
                            // finished task for the installed game.
                            if (!ActivityManager2.getInstance().hasActivity(MainActivity::class.java)) {
                                StatisticManager.statisticGameDownload(game.id)
                                SLApp.appCache.clearDownloadCache(game.id)
                                DownloadManager.getInstance().deleteTask(game.downloadId, game.path)
                            }
                            (getViewByPosition(headerLayoutCount + index, com.lorvivik.mwgame.R.id.btn_download) as? DownloadButton)?.let {
                                // The headerLayoutCount offset is needed because getViewByPosition
                                // counts header rows and data indexes do not.
                                DownloadButtonHelper.updateOpenable(it)
                                return
                            }
                        }
                    }
                }
            }
        }
    }

    init {
        // Every child click first reaches the onChildClick hook; after that, only clicks on the
        // download button go on to the state-driven handling in clickDownload.
        setOnItemChildClickListener { _, view, position ->
            onChildClick(view, position)
            if (view.id == com.lorvivik.mwgame.R.id.btn_download) {
                // position here is an index into data, and clickDownload uses it both to look up
                // the item and to build the statistics key.
                clickDownload(view as DownloadButton, data[position], position)
            }
        }
    }

    /**
     * Item binding is delegated to bindView so subclasses can extend it while keeping the position
     * bookkeeping and button state.
     */
    override fun convert(helper: BaseViewHolder, t: T) {
        bindView(helper, t)
    }

    protected open fun bindView(helper: BaseViewHolder, item: T) {
        // adapterPosition includes header rows, so headerLayoutCount is subtracted: with one
        // header, the view at adapter position 3 is stored as data index 2 for its downloadId.
        // Rebinding a recycled view overwrites the entry, so the map follows the latest binding.
        this.positionMap.put(item.downloadId, helper.adapterPosition - headerLayoutCount)
        // Registers the button as a child view so its clicks reach the listener set in init.
        helper.addOnClickListener(com.lorvivik.mwgame.R.id.btn_download)
        // Reads the persisted task status so a row bound mid-download, paused or finished shows
        // the right state straight away instead of waiting for the next callback.
        val status = DownloadManager.getInstance().getStatus(item.downloadId)
        val btnDownload = helper.getView<DownloadButton>(com.lorvivik.mwgame.R.id.btn_download)
        updateButtonState(status, btnDownload, item)
    }


    open fun onChildClick(view: View, position: Int) {
    }

    /**
     * 在页面展示的序号位置
     */
    open fun getDisplayPosition(position: Int): Int {
        // Default numbering is one-based, so data index 0 is shown and reported as 1; buildKey
        // uses this value.
        return position + 1
    }

    /**
     * Maps a stored FileDownloader status to a button state. Any status not listed, such as no
     * task at all, falls through to the idle branch, which picks the state from the item's own
     * flags.
     */
    private fun updateButtonState(status: Byte, btnDownload: DownloadButton, game: GameItemEntity) {
        Logger2.info(TAG, "NAME:${game.title}" + "STATUS:$status")
        when (status.toInt()) {
            // completed
            -3 -> {
                //解压中
                if (UnzipIntentService.isActive(game.downloadId)) {
                    // A completed task whose archive is still being extracted by
                    // UnzipIntentService shows the unzipping state instead of completed, so
                    // rebinding during extraction does not offer install too early.
                    DownloadButtonHelper.updateUnzipping(btnDownload, "解压中")
                } else {
                    DownloadButtonHelper.updateCompleted(btnDownload)
                }
            }
            // paused
            -2 -> {
                DownloadButtonHelper.updatePaused(btnDownload)
            }
            // pending
            1 -> {
                DownloadButtonHelper.updatePending(btnDownload)
            }
            // connected, progress
            2, 3 -> {
                // Both byte counts come from DownloadManager rather than a live task, because this
                // runs at bind time with no callback in hand; the item's fileTotalSize is passed
                // as well.
                DownloadButtonHelper.updateDownloading(
                    btnDownload, DownloadManager.getInstance().getSoFarBytes(game.downloadId),
                    DownloadManager.getInstance().getTotalBytes(game.downloadId), fileTotalSize = game.fileTotalSize
                )
            }
            else -> {
                when {
                    game.isNotCopyright -> DownloadButtonHelper.updateViewDetail(btnDownload)
                    isCheckInstalled() && AppUtils.isAppInstalled(mContext, game.package_name) -> {
                        DownloadButtonHelper.updateOpenable(btnDownload)
                    }
                    else -> {
                        // A reservation game with an apk_url offers a trial download. Without one
                        // it shows reserved or reservable, depending on whether the user has
                        // already reserved it.
                        if (game.isReservation) {
                            if (game.apk_url.isEmpty()) {
                                if (game.isYYGame) {
                                    DownloadButtonHelper.updateReserved(btnDownload)
                                } else {
                                    DownloadButtonHelper.updateReservable(btnDownload)
                                }
                            } else {
                                DownloadButtonHelper.updateDownloadable(btnDownload, "试玩")
                            }
                        } else {
                            // Plain games show the label from getDownloadLabel, which a subclass
                            // may override.
                            DownloadButtonHelper.updateDownloadable(btnDownload, getDownloadLabel())
                        }
                    }
                }
            }
        }
    }


    /**
     * Starts a fresh download through GameUtils once apk_url passes checkCanDownload and storage
     * permission is granted; it is used for the initial download, for re-downloading after
     * uninstall, and for a missing package.
     */
    private fun startTrialDownload(data: GameItemEntity, position: Int) {
        if (!data.apk_url.checkCanDownload(mContext)) {
            return
        }
        // Storage access is requested as a permission group; a denial only shows the settings tip
        // when some permission was denied forever, and an ordinary denial is ignored.
        PermissionUtils.permission("android.permission-group.STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>) {
                    if (!permissionsDeniedForever.isNullOrEmpty()) {
                        DialogUtils.showStoragePermissionTip(mContext)
                    }
                }

                override fun onGranted(permissionsGranted: List<String>?) {
                    // The key from buildKey goes along as pageUrl, so the statistics key follows
                    // this row's position.
                    GameUtils.startDownload(mContext, gameItem = data, pageUrl = buildKey(position))
                }
            })
            .request()
    }

    /**
     * Resumes a paused task through DownloadManager directly. Unlike the trial path, it also
     * honours the Wi-Fi tip and passes no rationale to the permission request.
     */
    private fun startDownload(data: GameItemEntity, position: Int) {
        if (!data.apk_url.checkCanDownload(mContext)) {
            return
        }
        PermissionUtils.permission("android.permission-group.STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
                    if (!permissionsDeniedForever.isNullOrEmpty()) {
                        DialogUtils.showStoragePermissionTip(mContext)
                    }
                }

                override fun onGranted(permissionsGranted: List<String>?) {
                    // On mobile data with the tip enabled, the download waits for the user to
                    // confirm the dialog, and confirming turns the tip off for later downloads.
                    if (SLApp.appCache.isWifiTipEnabled && !mContext.isWifiConnected()) {
                        DialogUtils.showWifiTip(mContext) {
                            SLApp.appCache.setWifiTipEnabled(false)
                            DownloadManager.getInstance().startDownload(data.toDBTaskEntity(), buildKey(position))
                        }
                        // The return keeps the download from starting a second time, unconfirmed,
                        // below the dialog.
                        return
                    }
                    DownloadManager.getInstance().startDownload(data.toDBTaskEntity(), buildKey(position))
                }
            })
            .rationale { shouldRequest -> shouldRequest.again(false) }
            .request()
    }

    /**
     * Must be called before the adapter can react to downloads: it subscribes the status listener
     * and, unless addReceiver is false, registers the package-added receiver.
     */
    fun onCreate(context: Context, addReceiver: Boolean = true) {
        DownloadManager.getInstance().addStatusUpdater(taskListener)
        if (addReceiver) {
            PackageReceiverHelper.register(context, packageReceiver)
            receiverRegistered = true
        }
    }

    /**
     * Alias of onCreate with the receiver enabled.
     */
    fun register(context: Context) = onCreate(context)

    /**
     * Alias of onDestroy with the receiver removal enabled.
     */
    fun unregister(context: Context) = onDestroy(context)

    /**
     * Counterpart of onCreate. Clearing positionMap means callbacks that arrive late find no row
     * and return early.
     */
    fun onDestroy(context: Context, removeReceiver: Boolean = true) {
        DownloadManager.getInstance().removeStatusUpdater(taskListener)
        positionMap.clear()
        if (removeReceiver && receiverRegistered) {
            PackageReceiverHelper.unregister(context, packageReceiver)
        }
    }

    private inner class TaskStatusListener : DownloadManager.DownloadStatusUpdater {
        /**
         * Called by DownloadManager for every task; callbacks for tasks not shown in this adapter
         * end at the map lookup.
         */
        override fun onStatusChanged(status: Byte, task: BaseDownloadTask, soFarBytes: Int, totalBytes: Int, t: Throwable?) {
            val position = positionMap.get(task.id) ?: return
            // Guards against a stale index after data shrank; both itemCount and data.size are
            // checked before indexing.
            if (position < 0 || itemCount <= position || position >= data.size) {
                return
            }
            val game = data[position]
            // The item now at the stored index may belong to another task after the list changed,
            // so the ids must match before touching its view.
            if (game.downloadId != task.id) {
                return
            }
            val view = getViewByPosition(headerLayoutCount + position, com.lorvivik.mwgame.R.id.btn_download)
            // A row scrolled off screen has no view, so the callback is dropped and bindView
            // restores the state when the row is bound again.
            val target = view as? DownloadButton ?: return
            when (status.toInt()) {
                // pending, connected
                1, 2 -> {
                    Logger2.info(TAG, "pending")
                    DownloadButtonHelper.updatePending(target)
                }
                // completed
                -3 -> {
                    Logger2.info(TAG, "completed:${task.url}")
                    // Zip packages are extracted by UnzipIntentService only when free space covers
                    // the downloaded file's length; otherwise the low-storage dialog is shown and
                    // the button is left as it was.
                    if (CommonUtils.isZipFile(task.url)) {
                        if (FileUtils.hasEnoughSpace(File(task.path).length())) {
                            DownloadButtonHelper.updateUnzipping(target, "解压中")
                            UnzipIntentService.enqueue(
                                mContext,
                                task.path, game.id, task.id, game.title
                            )
                        } else {
                            DialogUtils.showLowStorage()
                        }
                    } else {
                        DownloadButtonHelper.updateCompleted(target)
                        // Only a ".zip" suffix is rewritten, so "/games/a.zip" becomes
                        // "/games/a.apk" and a plain APK path stays as it is.
                        val apkPath = task.path.replace(".zip", ".apk")
                        // tip is false here: installApp only acts when the package is already
                        // installed, going through the signature check, and does nothing for a
                        // first install.
                        installApp(target, game, apkPath, false)
                    }
                }
                // progress
                3 -> {
                    Logger2.info(TAG, "progress")
                    // Uses the largeFile byte counters from the task itself, so sizes that do not
                    // fit in an Int are still reported.
                    DownloadButtonHelper.updateDownloading(target, task.largeFileSoFarBytes, task.largeFileTotalBytes, fileTotalSize = game.fileTotalSize)
                }
                // error
                -1 -> {
                    Logger2.info(TAG, "error:${t?.message}")
                    // The first matching case wins. Timeouts and connection aborts restart the
                    // download silently; a 404 or a malformed URL clears the partial file and the
                    // task record so the next click starts fresh.
                    when {
                        // This case applies only while the adapter's activity is on top; otherwise
                        // the out-of-space error falls through to the cases below.
                        t is FileDownloadOutOfSpaceException && CommonUtils.isActivityOnTop(mContext) -> {
                            DialogUtils.showNetworkErrorTip(mContext)
                            DownloadButtonHelper.updateDownloadable(target)
                        }
                        // No connection or an unresolvable host leaves the task paused, so a later
                        // click resumes it through startDownload.
                        !isNetworkAvailable(mContext) || t is UnknownHostException -> {
                            Logger2.info(TAG, "isNetworkAvailable:${task.largeFileSoFarBytes}；${task.largeFileTotalBytes}")
                            toast(mContext, "网络状态不佳，请稍候重试")
                            DownloadButtonHelper.updatePaused(target)
                        }
                        // The 404 is found by searching the exception message text.
                        t is FileDownloadHttpException && t.message?.contains("404") == true -> {
                            toast(mContext, "下载失败，请稍后重试")
                            FileDownloader.getImpl().clear(task.id, task.path)
                            DownloadManager.getInstance().deleteTask(task.id, task.path)
                            DownloadButtonHelper.updateDownloadable(target)
                        }
                        t is MalformedURLException -> {
                            toast(mContext, "下载链接失效，请在游戏详情中反馈给我们喔~")
                            FileDownloader.getImpl().clear(task.id, task.path)
                            DownloadManager.getInstance().deleteTask(task.id, task.path)
                            DownloadButtonHelper.updateDownloadable(target)
                        }
                        t is SocketTimeoutException -> {
                            //网络超时自动恢复下载
                            DownloadManager.getInstance().startDownload(game.toDBTaskEntity(), buildKey(position))
                        }
                        t is SocketException && t.message?.contains("Software caused connection abort") == true -> {
                            DownloadManager.getInstance().startDownload(game.toDBTaskEntity(), buildKey(position))
                        }
                        else -> {
                            if (SLApp.appCache.isShowServiceTip) {
                                toast(mContext, "下载失败，请重新尝试或联系客服解决")
                            }
                            DialogUtils.showDownloadFailTip(mContext)
                            DownloadButtonHelper.updatePaused(target)
                        }
                    }
                    // Every error with a throwable is also posted on the event bus with the game
                    // id and the exception class and message, whichever case handled it.
                    if (t != null) {
                        Logger2.info(TAG, t.javaClass.name + ":" + t.message)
                        EventBusHelper.postEvent(Event(Event.DOWNLOAD_ERROR, DownloadErrorData(game.id, "${t.javaClass.name}:${t.message}")))
                    }
                }
                // paused
                -2 -> {
                    // A task paused before any byte arrived is shown as downloadable rather than
                    // paused, so the next click starts it as a new download (state 0) instead of
                    // resuming (state 2).
                    if (DownloadManager.getInstance().getSoFarBytes(task.id) == 0L) {
                        Log.e(TAG, "paused:${DownloadManager.getInstance().getSoFarBytes(task.id)}")
                        //未开始下载时的暂停状态
                        DownloadButtonHelper.updateDownloadable(target)
                    } else {
                        DownloadButtonHelper.updatePaused(target)
                    }
                }
            }
        }
    }

    /**
     * Subclasses can return false to skip the installed-app check when an idle row is painted.
     */
    open fun isCheckInstalled(): Boolean {
        return checkInstalled
    }

    open fun getDownloadLabel(): String {
        return downloadLabel
    }

    /**
     * Shows the reservation dialog with the user's mobile number and an SMS checkbox; it does
     * nothing when the context is not an Activity. Confirming dismisses the dialog and passes the
     * checkbox value to reserveGame.
     */
    private fun showReserveDialog(position: Int, target: DownloadButton, packageName: String) {
        if (mContext is Activity) {
            FlexDialog.FlexDialogBuilder(mContext as Activity)
                .withLayoutRes(R.layout.dialog_game_yy)
                .withWidthRatio(0.8f)
                .withInflateListener(object : FlexDialog.DialogInflateListener {
                    override fun onInflate(dialog: DialogInterface, view: View) {
                        view.findViewById<TextView>(R.id.tv_mobile).text = "预约手机号：${UserInfoManager.getInstance().getUserInfo().mobile}"
                        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                            dialog.dismiss()
                            val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
                            reserveGame(position, target, packageName, checkBox.isChecked)
                        }
                    }
                })
                .show()
        }
    }

    /**
     * Reservation requires a bound mobile number; without one the user is sent to
     * BindMobileActivity and no request is made.
     */
    private fun reserveGame(position: Int, target: DownloadButton, packageName: String, sms: Boolean) {
        if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
            RetrofitHelper.getInstance().getUserApi()
                .yyGame(packageName, if (sms) "1" else "0")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribe(object : LoadingObserver<Any>() {
                    // On success the item's reserved flag is updated in place, so a later rebind
                    // keeps the reserved state, and other screens hear of it through
                    // YY_GAME_EVENT.
                    override fun onPreSuccess() {
                        toast(mContext, SLApp.context.getString(R.string.toast_yy_success))
                        data[position].setYyGame(true)
                        DownloadButtonHelper.updateReserved(target)
                        EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(packageName, true)))
                    }
                })
        } else {
            BindMobileActivity.launcher.launch(mContext, false)
        }
    }

    /**
     * Mirrors reserveGame: same mobile-number check, then the item flag, button and event are set
     * back to the reservable state.
     */
    private fun cancelReservation(position: Int, target: DownloadButton, packageName: String) {
        if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
            RetrofitHelper.getInstance().getUserApi()
                .cancelYyGame(packageName)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribe(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        toast(mContext, "已取消预约")
                        data[position].setYyGame(false)
                        DownloadButtonHelper.updateReservable(target)
                        EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(packageName, false)))
                    }
                })
        } else {
            BindMobileActivity.launcher.launch(mContext, false)
        }
    }


    /**
     * Dispatches on the DownloadButton's state. States not listed here are ignored, and state 1
     * pauses the running task directly through FileDownloader.
     */
    open fun clickDownload(btnDownload: DownloadButton, item: GameItemEntity, position: Int) {
        Logger2.info(TAG, "clickDownload:STATE:${btnDownload.state}")
        when (btnDownload.state) {
            // not downloaded yet
            0 -> {
                startTrialDownload(item, position)
            }
            // downloading: pause
            1 -> FileDownloader.getImpl().pause(item.downloadId)
            // paused: resume
            2 -> startDownload(item, position)
            // downloaded: unzip or install
            3 -> {
                // For zip games, a task that is not queued in DownloadManager is extracted again.
                // Otherwise the extracted APK at zipApkPath is installed, or the user is offered a
                // re-download when that file is missing.
                if (item.isZipFile) {
                    Logger2.info(TAG, DownloadManager.getInstance().isQueued(item.downloadId).toString())
                    if (!DownloadManager.getInstance().isQueued(item.downloadId)) {
                        DownloadButtonHelper.updateUnzipping(btnDownload, "解压中")
                        UnzipIntentService.enqueue(
                            mContext,
                            item.path, item.id, item.downloadId, item.title
                        )
                    } else {
                        if (File(item.zipApkPath).exists()) {
                            installApp(btnDownload, item, item.zipApkPath, true)
                        } else {
                            showReinstallPrompt(btnDownload, item, position)
                        }
                    }
                } else {
                    // tip is true here, so installApp installs even when the game is not installed
                    // yet, unlike the automatic call after a download completes.
                    if (File(item.path).exists()) {
                        installApp(btnDownload, item, item.path, true)
                    } else {
                        showReinstallPrompt(btnDownload, item, position)
                    }

                }
            }
            // installed: open the game
            4 -> {
                // The installed check runs again because the app may have been removed since the
                // row was painted; in that case a dialog offers to start the download again.
                if (AppUtils.isAppInstalled(mContext, item.package_name)) {
                    GameUtils.launchGame(mContext, item.id, item.package_name, item.game_open_tips)
                } else {
                    CommonDialog.create(mContext as Activity)
                        .withMessage("当前游戏已卸载，是否重新下载？")
                        .withOkClickListener(View.OnClickListener {
                            DownloadButtonHelper.updateDownloadable(btnDownload)
                            startTrialDownload(item, position)
                        })
                        .show()
                }
            }
            // reservable
            5 -> {
                toast(mContext, "预约功能待开放")
            }
            // The game id and title are passed to DialogUtils.showGameTip.
            6 -> {
                DialogUtils.showGameTip(mContext, item.id, item.title)
            }
            // reserved: cancel the reservation
            8 -> {
                // Cancellation is sent with the item's id in the packageName argument.
                cancelReservation(position, btnDownload, item.id)
            }
            9 -> {
                // Opens the detail page with the game id and category id.
                GameDetailActivity.launcher.launch(mContext, item.id, item.catid)
            }
        }
    }

    /**
     * Resets the button to downloadable before restarting, so the row leaves the completed state
     * at once and progress callbacks take over.
     */
    private fun showReinstallPrompt(downloadButton: DownloadButton, data: GameItemEntity, position: Int) {
        CommonDialog.create(mContext as Activity)
            .withMessage("安装包不存在，是否重新下载？")
            .withOkText("重新下载")
            .withOkClickListener(View.OnClickListener {
                DownloadButtonHelper.updateDownloadable(downloadButton)
                startTrialDownload(data, position)
            })
            .show()
    }

    //在keyPrefix为null时必须实现
    private fun buildKey(position: Int): String {
        // eventId takes priority when given. Otherwise the key is keyPrefix, the one-based display
        // position and a "_d" suffix: keyPrefix "home" at data index 0 gives "home_1_d".
        return eventId?.invoke(position) ?: keyPrefix + "_" + getDisplayPosition(position) + "_d"
    }

    /**
     * When the package is already installed, the new APK's signature MD5 is computed in an
     * Observable and compared before installing. When it is not installed, installation only
     * happens if tip is true.
     */
    private fun installApp(target: DownloadButton, data: GameItemEntity, path: String, tip: Boolean) {
        if (AppUtils.isAppInstalled(mContext, data.package_name)) {
            Observable.create(ObservableOnSubscribe<String> { it.onNext(FileUtils.getApkSignatureMd5(path)) })
                .compose(RxTransformers.schedulerTransformer())
                .subscribe(object : SilentObserver<String>() {
                    override fun onStart() {
                        // The button shows preparing while the signature is computed, then goes
                        // back to completed and is re-enabled in onNext.
                        DownloadButtonHelper.updatePreparing(target)
                    }

                    override fun onNext(t: String) {
                        DownloadButtonHelper.updateCompleted(target)
                        target.isEnabled = true
                        verifySignature(t, data, path)
                    }
                })
        } else if (tip) {
            AppUtils.installApk(mContext, File(path))
        }
    }

    private fun verifySignature(signature: String, data: GameItemEntity, path: String) {
        Logger2.info("GAME_SIGNATURE", "SIGN:" + signature)
        // The mismatch dialog is shown only for games flagged isMoWanSign whose APK signature
        // differs from the installed app's. In every other case the APK is installed directly.
        if (signature != AppUtils.getAppSignature(mContext, data.package_name) && data.isMoWanSign) {
            DialogUtils.showSignatureTip(
                mContext as Activity,
                data.package_name,
                data.title,
                View.OnClickListener { pendingPackages.add(data.package_name) })
        } else {
            AppUtils.installApk(mContext, File(path))
        }
    }

    /**
     * Shows the share dialog at most once per call, and not while the download's temp file still
     * exists. With a non-empty adCode the dialog is skipped once adShowCount exceeds 2; otherwise
     * the counter and the ad cache are reset first.
     */
    private fun showGameDialog(game: GameItemEntity, item: GameShareInfo) {
        val tempPath = FileDownloadUtils.getTempPath(game.path)
        if (File(tempPath).exists()) {
            return
        }
        if (SLApp.appCache.adCode.isNotEmptyText()) {
            if (SLApp.appCache.adShowCount > 2) {
                return
            }
        } else {
            SLApp.appCache.resetAdCount()
            SLApp.appCache.clearAdCache()
        }
        // The show is counted before the dialog opens, so each call that gets this far raises the
        // count by one.
        SLApp.appCache.markAdShown()
        ShareSpeedDialog(mContext, View.OnClickListener {
            shareGame(item)
        }).show()
    }

    /**
     * Fetches the share details for the game and opens the share dialog only when the server sets
     * isShowDialog; request errors are swallowed.
     */
    private fun fetchShareInfo(game: GameItemEntity) {
        RetrofitHelper.getInstance().getUserApi().getGameShareInfo(game.id, game.catid)
            .compose(RxTransformers.errorHandler())
            .compose(RxTransformers.schedulerTransformer())
            .subscribe(object : DataObserver<GameShareInfo>() {
                override fun onData(t: GameShareInfo) {
                    if (t.isShowDialog) {
                        showGameDialog(game, t)
                    }
                }

                override fun onError(e: Throwable) {
                    // errors are ignored here
                }
            })
    }

    /**
     * Opens the UMeng share panel with the server's share URL, title, description and thumbnail.
     * It needs an AppCompatActivity for its fragment manager and does nothing otherwise; only a
     * successful share gives feedback, as a toast.
     */
    private fun shareGame(item: GameShareInfo) {
        if (mContext is AppCompatActivity) {
            UMengHelper.showShareDialog(
                (mContext as AppCompatActivity).supportFragmentManager,
                ShareParams().apply {
                    targetUrl = item.share_url
                    title = item.share_title
                    content = item.share_desc
                    imageUrl = item.thumb
                },
                false,
                object : UMShareListener {
                    override fun onStart(share_media: SHARE_MEDIA?) {
                    }

                    override fun onResult(share_media: SHARE_MEDIA?) {
                        toast(mContext, "分享成功")
                    }

                    override fun onCancel(share_media: SHARE_MEDIA?) {
                    }

                    override fun onError(share_media: SHARE_MEDIA?, throwable: Throwable?) {
                    }
                }
            )
        }
    }


}
