/*
 * Binds list rows holding up to three games each, and gives each game a DownloadButton whose state
 * comes from the download manager, the install status and the reservation flags. A click on a
 * button is routed by the button's numeric state to download, pause, resume, install or unzip,
 * open, reserve or cancel. Each bind records the game's download id in taskPositions, mapped to
 * its row and slot. The download status listener uses that map to find the button it must update.
 * Package-install broadcasts and posted reservation or unzip events are matched by scanning the
 * data instead. registerReceiver must run before any updates can arrive, and unregisterReceiver
 * must be paired with it to detach both the listener and the receiver.
 */
package com.lorvivik.mwzs.ui.home.good

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.util.Log
import android.util.SparseArray
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.checkCanDownload
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.GoodGameEntity
import com.lorvivik.mwzs.entity.event.DownloadErrorData
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.ext.loadGameLogo
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.BaseObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.ui.game.util.GameUtils
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.user.login.username.LoginByUsernameActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.PermissionUtils

import io.reactivex.Observable

import java.io.File
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * fatherPosition is used only to build the analytics event ids. For example, with fatherPosition
 * 0, row 2, slot 1 gets 2*3+2 = 8, which gives "indicator1_game_8".
 */
class ThreeLinesAdapter(private val fatherPosition: Int) : BaseSingleItemAdapter<GoodGameEntity.DetailWrap>(R.layout.item_good_game_three_lines) {


    /**
     * Reacts only to ACTION_PACKAGE_ADDED. It scans every row and slot for a game whose
     * package_name equals the installed package.
     */
    private val packageReceiver = object : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == Intent.ACTION_PACKAGE_ADDED) {
                // The data string has the form "package:com.example.game", and stripping the
                // prefix leaves the bare package name used for matching.
                intent.dataString?.replace("package:", "")?.let { packageName ->
                    for (i in 0 until data.size) {
                        val wrap = data[i]
                        for (j in 0 until wrap.list.size) {
                            val item = wrap.list[j]
                            if (item.package_name == packageName) {

                                // While MainActivity is in the activity stack, this receiver skips
                                // the statistics, the installed flag and the task deletion. It
                                // only does that work when MainActivity is absent.
                                if (!ActivityManager2.getInstance().hasActivity(MainActivity::class.java)) {
                                    // 不在MainActivity时，在这里处理安装完成
                                    StatisticManager.statisticGameDownload(item.id)
                                    SLApp.settings.onGameInstalled(item.id)
                                    DownloadManager.getInstance().deleteTask(item.downloadId, item.path)
                                }

                                // Slots 0 to 2 map to the three button ids. Any higher slot index
                                // ends the scan of this row.
                                val viewId = when (j) {
                                    0 -> R.id.btn_download0
                                    1 -> R.id.btn_download1
                                    2 -> R.id.btn_download2
                                    else -> break
                                }
                                // When the row has no bound DownloadButton, for example because it
                                // is off screen, nothing is updated and the scan moves on to the
                                // next slot.
                                val btn = getViewByPosition(i, viewId)
                                val button = btn as? DownloadButton
                                if (button != null) {
                                    DownloadViewUtils.updateOpenable(button)
                                    // This break leaves only the slot loop. Later rows are still
                                    // scanned, so the same package appearing in another row is
                                    // updated too.
                                    break
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    //下载监听器
    private val downloadListener by lazy {
        // Created the first time registerReceiver runs. The same instance must be passed to both
        // addStatusUpdater and removeStatusUpdater, or unregistering will not detach it.
        DownloadTaskListener()
    }

    /**
     * 下载任务id对应的列表位置
     */
    private val taskPositions: SparseArray<PositionEntity> = SparseArray()

    /**
     * Button clicks pass the slot's game to updateButtonState together with an analytics id ending
     * in "_d". Clicks on an item area log the event id without the suffix and open the game detail
     * page. Games are numbered 1-based across rows as position*3 + slot + 1, so row 1, slot 0 is
     * game 4.
     */
    init {
        setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_download0 -> {
                    // Example: fatherPosition 1 and position 0 give "indicator2_game_1_d".
                    updateButtonState(view as DownloadButton, data[position].list[0], "indicator" + (fatherPosition + 1) + "_game_" + (position * 3 + 1) + "_d")
                }
                R.id.btn_download1 -> {
                    updateButtonState(view as DownloadButton, data[position].list[1], "indicator" + (fatherPosition + 1) + "_game_" + (position * 3 + 2) + "_d")
                }
                R.id.btn_download2 -> {
                    updateButtonState(view as DownloadButton, data[position].list[2], "indicator" + (fatherPosition + 1) + "_game_" + (position * 3 + 3) + "_d")
                }
                R.id.ctl_item_0 -> {
                    val temp = position * 3 + 1
                    UMengHelper.onEvent(mContext, "indicator" + (fatherPosition + 1) + "_game_" + temp)
                    GameDetailActivity.start(mContext, data[position].list[0].id, umEventId = "indicator" + (fatherPosition + 1) + "_game_" + temp + "_d")
                }
                R.id.ctl_item_1 -> {
                    val temp = position * 3 + 2
                    UMengHelper.onEvent(mContext, "indicator" + (fatherPosition + 1) + "_game_" + temp)
                    GameDetailActivity.start(mContext, data[position].list[1].id, umEventId = "indicator" + (fatherPosition + 1) + "_game_" + temp + "_d")
                }
                R.id.ctl_item_2 -> {
                    val temp = position * 3 + 3
                    UMengHelper.onEvent(mContext, "indicator" + (fatherPosition + 1) + "_game_" + temp)
                    GameDetailActivity.start(mContext, data[position].list[2].id, umEventId = "indicator" + (fatherPosition + 1) + "_game_" + temp + "_d")
                }
            }
        }
    }

    /**
     * All binding work happens in bindItemViews.
     */
    override fun convert(helper: BaseViewHolder, item: GoodGameEntity.DetailWrap) {
        bindItemViews(helper, item)
    }

    /**
     * 响应Event
     * 例如：游戏预约/取消预约
     * 解压事件
     */
    fun onEvent(event: Event<Any>) {
        // The game-reservation event only flips the reserved flag and button. The flag is written
        // even when the button is off screen.
        if (event.isYyGameEvent) {
            // Reservation events carry the game id and the new reserved state. Rows are matched by
            // game id, not by download id.
            val eventData = event.eventData as YYEventData
            val gameId = eventData.gameId
            for (i in 0 until data.size) {
                for (j in 0 until data[i].list.size) {
                    if (data[i].list[j].id == gameId) {
                        data[i].list[j].isYyGame = eventData.isYY
                        // Same slot-to-button mapping as in the package receiver. A slot beyond 2
                        // stops scanning the current row.
                        val viewId = when (j) {
                            0 -> R.id.btn_download0
                            1 -> R.id.btn_download1
                            2 -> R.id.btn_download2
                            else -> break
                        }
                        val btn = getViewByPosition(i, viewId)
                        val button = btn as? DownloadButton
                        if (button != null) {
                            if (eventData.isYY) {
                                DownloadViewUtils.updateReserved(button)
                            } else {
                                DownloadViewUtils.updateReservable(button)
                            }
                            // The break leaves only the current row. Other rows that list the same
                            // game are still updated.
                            break
                        }
                    }
                }
            }
        } else if (event.isUnzipEvent) {
            // Unzip events are matched by download id, because UnzipIntentService is enqueued with
            // the task's download id.
            val eventData = event.eventData as UnzipEventData
            // 找到对应的位置，更新状态
            when (eventData.unzipState) {
                // The unzip dialog is shown first, even when no row in this list holds the
                // download.
                UnzipEventData.UnzipState.START -> {
                    // 解压开始，同步游戏状态为 解压中
                    DialogUtils.showUnzipDialog(mContext, eventData.gameId, eventData.gameName)
                    for (i in 0 until data.size) {
                        for (j in 0 until data[i].list.size) {
                            val item = data[i].list[j]
                            // Only a visible button is switched to unzipping. An off-screen row
                            // picks up the unzipping state on its next bind through
                            // refreshButtonState, which asks UnzipIntentService.isUnzipping.
                            if (item.downloadId == eventData.downloadId) {
                                val viewId = when (j) {
                                    0 -> R.id.btn_download0
                                    1 -> R.id.btn_download1
                                    2 -> R.id.btn_download2
                                    else -> break
                                }
                                val btn = getViewByPosition(i, viewId)
                                val button = btn as? DownloadButton
                                if (button != null) {
                                    // 更新下载按钮状态
                                    DownloadViewUtils.updateUnzipping(button, "解压中")
                                    break
                                }
                            }
                        }
                    }
                }
                // Success and failure both return matching buttons to the completed state. A later
                // click on state 3 can then install the extracted apk or retry the unzip. There is
                // no break here, so every matching slot is updated.
                UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> {
                    //  解压结束，同步游戏状态为 下载完成
                    for (i in 0 until data.size) {
                        for (j in 0 until data[i].list.size) {
                            if (data[i].list[j].downloadId == eventData.downloadId) {
                                val viewId = when (j) {
                                    0 -> R.id.btn_download0
                                    1 -> R.id.btn_download1
                                    2 -> R.id.btn_download2
                                    else -> break
                                }
                                val btn = getViewByPosition(i, viewId)
                                (btn as? DownloadButton)?.let {
                                    // 更新下载按钮状态
                                    DownloadViewUtils.updateCompleted(it)
                                }
                            }
                        }
                    }
                    // The error dialog appears only when the unzip failed and the event asks for
                    // the dialog.
                    if (UnzipEventData.UnzipState.ERROR == eventData.unzipState && eventData.showUnzipErrorDialog) {
                        // 解压失败，弹窗提示
                        DialogUtils.showUnzipErrorDialog(mContext)
                    }
                }
                else -> {
                }
            }
        }
    }

    /**
     * 次方法为下载或打开点击事件处理
     */
    private fun updateButtonState(b: DownloadButton, c: GoodGameEntity.Detail, d: String) {
        // Dispatches on the button's numeric state: 0 download, 1 pause, 2 resume, 3 install or
        // unzip, 4 open, 5 reserve, 6 show unzip progress, 8 cancel a reservation, 9 open the
        // details page. Any other value does nothing. d is the analytics id built by the click
        // listener.
        Logger2.info("DownloadAdapter", "clickDownload:STATE:" + b.state)

        // 下载按钮状态
        when (b.state) {
            // The detail is cast to GameItemEntity, and d is passed through as the download's page
            // id.
            0 -> {
                // 开始下载
                startDownloadWithPermission(c as GameItemEntity, d)
            }
            // Pausing goes straight to FileDownloader. The button changes when the listener
            // receives the resulting status.
            1 -> {
                // 暂停下载
                FileDownloader.getImpl().pause(c.downloadId)
            }
            // Resuming goes through requestDownloadPermission, which starts the task with the
            // fixed page id "_d" rather than with d.
            2 -> {
                // 继续下载
                requestDownloadPermission(c)
            }
            3 -> {
                // 下载完成，安装，压缩包需要先解压
                if (c.isZipFile) {
                    Logger2.info("DownloadAdapter", DownloadManager.getInstance().isQueued(c.downloadId).toString())
                    if (DownloadManager.getInstance().isQueued(c.downloadId)) {
                        if (File(c.zipApkPath).exists()) {
                            // 如果安装包存在，直接安装
                            installFromFile(b, c as GameItemEntity, c.zipApkPath)
                        } else {
                            //如果apk文件不存在
                            showReinstallDialog(b, c as GameItemEntity, d)
                        }
                    } else {
                        DownloadViewUtils.updateUnzipping(b, "解压中")
                        UnzipIntentService.enqueue(mContext, c.path, c.id, c.downloadId, c.title)
                    }
                } else {
                    // A plain apk is installed from path. If the file is gone, a re-download is
                    // offered.
                    if (File(c.path).exists()) {
                        installFromFile(b, c as GameItemEntity, c.path)
                    } else {
                        showReinstallDialog(b, c as GameItemEntity, d)
                    }
                }
            }
            4 -> {
                // 打开
                if (AppUtils.isAppInstalled(mContext, c.package_name)) {
                    GameUtils.launchGame(mContext, c.id, c.package_name, c.game_open_tips)
                } else {
                    val dialog = CommonDialog.create(mContext as Activity)
                    dialog.withMessage("当前游戏已卸载，是否重新下载？")
                            .withOkClickListener(View.OnClickListener {
                                DownloadViewUtils.updateDownloadable(b)
                                //点击重新下载
                                startDownloadWithPermission(c as GameItemEntity, d)
                            })
                            .show()
                }
            }
            5 -> {
                // 预约
                val userManager = UserInfoManager.getInstance()
                // Reserving needs a logged-in user who has a bound mobile number. Without a login
                // the login screen opens, and without a mobile the user gets a toast and the
                // binding screen.
                if (userManager.isLogin) {
                    if (UserInfoManager.getInstance().userInfo.mobile.isNotEmpty()) {
                        //弹出提示框
                        showReserveDialog(b, c.id)
                    } else {
                        mContext.toast("绑定手机后才能预约游戏喔~")
                        BindMobileActivity.start(mContext, false)
                    }
                } else {
                    LoginByUsernameActivity.start(mContext)
                }
            }
            // While unzipping is in progress, a click only reopens the progress dialog.
            6 -> {
                // 解压中
                DialogUtils.showUnzipDialog(mContext, c.id, c.title)
            }
            8 -> {
                // 取消预约
                cancelReserve(b, c.id)
            }
            // Non-downloadable games, set by refreshButtonState through updateViewDetail, open the
            // details page with their catid.
            9 -> {
                // 进入游戏详情
                GameDetailActivity.start(mContext, c.id, c.catid)
            }
        }
    }

    /**
     * Shows the reservation dialog only when the context is an Activity, at 80% of the screen
     * width. Tapping OK dismisses it and reserves, passing the checkbox state as isOpenUp.
     */
    private fun showReserveDialog(b: DownloadButton, c: String) {
        if (mContext != null && mContext is Activity) {
            val activity = mContext as Activity
            val builder = FlexDialog.FlexDialogBuilder(activity).withLayoutRes(R.layout.dialog_game_yy).withWidthRatio(0.8f)
                    .withInflateListener(object : FlexDialog.DialogInflateListener {
                        override fun onInflate(dialog: DialogInterface, view: View) {
                            // Displays the mobile number the reservation will be tied to.
                            view.findViewById<TextView>(R.id.tv_mobile).text = "预约手机号：" + UserInfoManager.getInstance().userInfo.mobile
                            view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                                dialog.dismiss()
                                val checkBox = view.findViewById<CheckBox>(R.id.checkbox)
                                reserveGameAction(b, c, checkBox.isChecked)
                            }
                        }
                    })
            builder.show()
        }
    }

    /**
     * 预约游戏事件
     * isOpenUp 为 true 时传 "1"，否则传 "0"
     */
    private fun reserveGameAction(b: DownloadButton, c: String, isOpenUp: Boolean) {

        // Checks the bound mobile again. With none bound, the binding screen opens and no request
        // is sent.
        if (UserInfoManager.getInstance().userInfo.mobile.isNotEmpty()) {

            RetrofitHelper.getInstance().gameService.reserveGame(c, if (isOpenUp) "1" else "0")
                    .compose(RxTransformers.schedulerTransformer())
                    .compose(RxTransformers.errorHandler<Any>())
                    .subscribe(object : LoadingObserver<Any>() {
                        // On success, the toast is shown and the button is set to reserved. A
                        // YY_GAME_EVENT is then posted with the game id and true, the shape
                        // onEvent reads to update isYyGame and the buttons.
                        override fun onPreSuccess() {
                            mContext.toast(SLApp.context.getString(R.string.toast_yy_success))
                            DownloadViewUtils.updateReserved(b)
                            EventBusHelper.post(Event(Event.YY_GAME_EVENT, YYEventData(c, true)))
                        }
                    })
        } else {
            BindMobileActivity.start(mContext, false)
        }
    }

    /**
     * Mirrors reserveGameAction: it cancels on the server, and on success resets this button to
     * reservable and posts the event with false.
     */
    private fun cancelReserve(b: DownloadButton, c: String) {
        if (UserInfoManager.getInstance().userInfo.mobile.isNotEmpty()) {
            RetrofitHelper.getInstance().gameService.cancelReserveGame(c)
                    .compose(RxTransformers.schedulerTransformer())
                    .compose(RxTransformers.errorHandler<Any>())
                    .subscribe(object : LoadingObserver<Any>() {
                        override fun onPreSuccess() {
                            mContext.toast("已取消预约")
                            DownloadViewUtils.updateReservable(b)
                            EventBusHelper.post(Event(Event.YY_GAME_EVENT, YYEventData(c, false)))
                        }
                    })
        } else {
            BindMobileActivity.start(mContext, false)
        }
    }

    /**
     * Casts the context to Activity. Tapping OK resets the button to downloadable and restarts the
     * download with the same analytics id.
     */
    private fun showReinstallDialog(b: DownloadButton, c: GameItemEntity, d: String) {
        val activity = mContext as Activity
        CommonDialog.create(activity)
                .withMessage("安装包不存在，是否重新下载？").withOkText("重新下载").withOkClickListener(View.OnClickListener {
                    DownloadViewUtils.updateDownloadable(b)
                    //点击重新下载
                    startDownloadWithPermission(c, d)
                }).show()
    }

    /**
     * 游戏已安装时先校验签名再安装，未安装时 z 为 true 才直接安装
     */
    private fun installFromFile(b: DownloadButton, c: GameItemEntity, d: String, z: Boolean = true) {

        // When the game is not installed, the apk is installed only if z is true. The
        // download-complete path passes false, so a newly finished apk for an uninstalled game is
        // not installed automatically. For an installed game the file's signature is read first.
        if (!AppUtils.isAppInstalled(mContext, c.package_name)) {
            if (z) {
                AppUtils.installApk(mContext, File(d))
            }
            return
        }
        // SignatureSource runs under the scheduler transformer and emits one value. onComplete
        // does nothing, so all the work happens in onNext.
        Observable.create(SignatureSource(d))
                .compose(RxTransformers.schedulerTransformer())
                .subscribe(object : BaseObserver<String>() {
                    override fun onStart() {
                        DownloadViewUtils.updateCheckingSignature(b)
                    }

                    override fun onNext(t: String) {
                        DownloadViewUtils.updateCompleted(b)
                        // The button is marked completed and enabled before the comparison, so it
                        // can be clicked again whatever the outcome.
                        b.isEnabled = true
                        checkSignature(t, c, d)
                    }

                    override fun onComplete() {
                    }
                })
    }

    private fun checkSignature(s: String, c: GameItemEntity, d: String) {
        Logger2.info("GAME_SIGNATURE", "SIGN:$s")
        // Installation is blocked only when the signatures differ and isMoWanSign is true. A
        // mismatched signature with isMoWanSign false still installs.
        if (s != AppUtils.getAppSignature(mContext, c.package_name) && c.isMoWanSign) {
            DialogUtils.showInstallFailedDialog(mContext as Activity, c.package_name, c.title)
        } else {
            AppUtils.installApk(mContext, File(d))
        }
    }


    /**
     * 游戏下载前请求读写权限
     */
    private fun requestDownloadPermission(b: GoodGameEntity.Detail) {
        // Returns early when checkCanDownload rejects apk_url, before any permission is requested.
        if (!b.apk_url.checkCanDownload(mContext)) {
            return
        }
        // Requests the storage permission group. PermissionRejecter makes a refusal final, so no
        // rationale prompt is shown.
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>?) {
                        // Only a permanent refusal shows the storage settings dialog. An ordinary
                        // refusal is silent.
                        if (permissionsDeniedForever != null && !permissionsDeniedForever.isEmpty()) {
                            DialogUtils.showStorageDialog(mContext)
                        }
                    }

                    override fun onGranted(permissionsGranted: List<String>?) {

                        //请求存储权限成功，判断是否非wifi下载
                        if (SLApp.settings.isNotWifiTipEnabled()) {
                            if (!mContext.isWifiConnected()) {
                                DialogUtils.showNotWifiDialog(mContext, onConfirm = {
                                    SLApp.settings.setNotWifiTipEnabled(false)
                                    DownloadManager.getInstance().startDownload(b.toDBTaskEntity(), "_d")
                                })
                                return
                            }
                        }
                        // Reached when Wi-Fi is connected or the tip is off. The task is built
                        // from the detail and uses the page id "_d".
                        DownloadManager.getInstance().startDownload(b.toDBTaskEntity(), "_d")
                    }
                })
                .rationale(PermissionRejecter)
                .request()
    }

    /**
     * 全局下载任务监听器
     */
    private inner class DownloadTaskListener : DownloadManager.DownloadStatusUpdater {

        /**
         * Reports from every download pass through here. Only tasks recorded in taskPositions by
         * bindItemViews are handled.
         */
        override fun onStatusChanged(b: Byte, task: BaseDownloadTask, i: Int, i1: Int, throwable: Throwable?) {
            val position = taskPositions.get(task.id) ?: return
            val listPosition = position.fatherPosition
            val count = itemCount

            // The recorded row may no longer exist. Rows outside both itemCount and data.size are
            // ignored.
            if (listPosition < 0 || count <= listPosition || listPosition >= data.size) {
                return
            }

            val pos = position.potion
            // A slot index the row no longer has is ignored.
            val item: GoodGameEntity.Detail = data[listPosition].list.getOrNull(pos) ?: return

            // The recorded row and slot may now hold a different game, so the download id is
            // checked again.
            if (item.downloadId != task.id) {
                return
            }

            val viewId = when (pos) {
                0 -> R.id.btn_download0
                1 -> R.id.btn_download1
                2 -> R.id.btn_download2
                else -> return
            }
            val btn = getViewByPosition(listPosition, viewId)

            // Rows that are not on screen are skipped. Their state is rebuilt from DownloadManager
            // by refreshButtonState when they are bound again.
            val button = btn as? DownloadButton ?: return
            // 状态值：1 等待，2 已连接，3 下载中，-1 出错，-2 暂停，-3 完成
            when (b.toInt()) {
                1, 2 -> {
                    Logger2.info("DownloadAdapter", "pending")
                    DownloadViewUtils.updatePending(button)
                }
                3 -> {
                    Logger2.info("DownloadAdapter", "progress")
                    // Progress uses the task's byte counts. item.fileTotalSize is also passed to
                    // the button.
                    DownloadViewUtils.updateDownloading(button, task.largeFileSoFarBytes, task.largeFileTotalBytes, fileTotalSize = item.fileTotalSize)
                }
                -1 -> {
                    Logger2.info("DownloadAdapter", "error:" + throwable?.message)
                    // A network-policy error only shows the download error dialog, and only when
                    // CommonUtils allows it. The button returns to downloadable.
                    if (throwable is com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException && CommonUtils.needShowDownloadDialog(mContext)) {
                        DialogUtils.showDownloadErrorDialog(mContext)
                        DownloadViewUtils.updateDownloadable(button)
                    } else {
                        //判断网络状况
                        if (mContext.isNetworkAvailable() && throwable !is UnknownHostException) {
                            val msg = throwable?.message
                            // An HTTP error whose message contains "404", or a malformed URL,
                            // clears the partial file, deletes the task and makes the button
                            // downloadable again, so the next click starts from scratch.
                            if (throwable is com.liulishuo.filedownloader.exception.FileDownloadHttpException && msg != null && msg.contains("404")) {
                                //文件不存在
                                mContext.toast("下载失败，请稍后重试")
                                FileDownloader.getImpl().clear(task.id, task.path)
                                DownloadManager.getInstance().deleteTask(task.id, task.path)
                                DownloadViewUtils.updateDownloadable(button)
                            } else if (throwable is MalformedURLException) {
                                //下载链接失效
                                mContext.toast("下载链接失效，请在游戏详情中反馈给我们喔~")
                                FileDownloader.getImpl().clear(task.id, task.path)
                                DownloadManager.getInstance().deleteTask(task.id, task.path)
                                DownloadViewUtils.updateDownloadable(button)
                            } else if (throwable is SocketTimeoutException) {
                                // A socket timeout, or a socket error containing "Software caused
                                // connection abort", restarts the same task at once without
                                // telling the user.
                                DownloadManager.getInstance().startDownload(item.toDBTaskEntity(), "_d")
                            } else if (throwable is SocketException && msg != null
                                    && msg.contains("Software caused connection abort")) {
                                DownloadManager.getInstance().startDownload(item.toDBTaskEntity(), "_d")
                            } else {
                                // All other failures show the retry dialog and pause the button.
                                // The toast shows only when enabled in settings.
                                if (SLApp.settings.isShowDownloadErrorToast()) {
                                    mContext.toast("下载失败，请重新尝试或联系客服解决")
                                }
                                DialogUtils.showRetryDialog(mContext)
                                DownloadViewUtils.updatePaused(button)
                            }
                        } else {
                            //网络异常
                            Logger2.info("DownloadAdapter", "isNetworkAvailable:" + task.largeFileSoFarBytes + "；" + task.largeFileTotalBytes)
                            mContext.toast("网络状态不佳，请稍候重试")
                            DownloadViewUtils.updatePaused(button)
                        }
                    }
                    // Every error that carries a throwable is posted as DOWNLOAD_ERROR. The
                    // payload is the game id and "ClassName:message", whichever branch ran above.
                    if (throwable != null) {
                        Logger2.info("DownloadAdapter", throwable.javaClass.name + ":" + throwable.message)
                        EventBusHelper.post(Event(Event.DOWNLOAD_ERROR, DownloadErrorData(item.id, throwable.javaClass.name + ":" + throwable.message)))
                    }
                }
                -2 -> {
                    // 暂停时总大小为0则恢复为可下载状态
                    if (DownloadManager.getInstance().getTotalBytes(task.id) == 0L) {
                        Log.e("DownloadAdapter", "paused:" + DownloadManager.getInstance().getTotalBytes(task.id))
                        DownloadViewUtils.updateDownloadable(button)
                    } else {
                        DownloadViewUtils.updatePaused(button)
                    }
                }
                -3 -> {
                    Logger2.info("DownloadAdapter", "completed:" + task.url)
                    // The archive check uses the task URL, not the file name on disk.
                    val b1 = CommonUtils.isZipFile(task.url)
                    if (b1) {
                        //压缩包则判断空间是否可以解压
                        if (FileUtils.isSpaceEnough(File(task.path).length())) {
                            //开启解压
                            DownloadViewUtils.updateUnzipping(button, "解压中")
                            UnzipIntentService.enqueue(mContext, task.path, item.id, task.id, item.title)
                        } else {
                            //弹窗，提示空间不足~
                            DialogUtils.showNoSpaceDialog()
                        }
                    } else {
                        DownloadViewUtils.updateCompleted(button)
                        // Installs from task.path, with ".zip" replaced only if the path contains
                        // it, e.g. "/d/game.apk" stays unchanged. z=false means nothing is
                        // installed here unless the game is already installed.
                        installFromFile(button, item as GameItemEntity, task.path.replace(".zip", ".apk"), false)
                    }
                }
            }
        }
    }

    /**
     * 页面加载Lifecycle 注册下载监听器
     */
    fun registerReceiver(context: Context) {
        // Must be called before downloads can update buttons or installs can flip them to
        // openable.
        DownloadManager.getInstance().addStatusUpdater(downloadListener)
        PackageReceiverHelper.register(context, packageReceiver)
    }

    /**
     * 页面销毁Lifecycle 反注册下载监听器
     */
    fun unregisterReceiver(context: Context) {
        // Removes the same listener instance and receiver that registerReceiver added.
        DownloadManager.getInstance().removeStatusUpdater(downloadListener)
        PackageReceiverHelper.unregister(context, packageReceiver)
    }

    /**
     * Same checkCanDownload and storage-permission gate as requestDownloadPermission. This method
     * sets no rationale handler and shows no Wi-Fi prompt itself. On grant,
     * GameUtils.startDownload gets c as the page id.
     */
    private fun startDownloadWithPermission(b: GameItemEntity, c: String) {
        if (!b.apk_url.checkCanDownload(mContext)) {
            return
        }
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onDenied(permissionsDeniedForever: List<String>?, permissionsDenied: List<String>) {
                        // Only a permanent refusal shows the storage settings dialog.
                        if (permissionsDeniedForever != null && !permissionsDeniedForever.isEmpty()) {
                            DialogUtils.showStorageDialog(mContext)
                        }
                    }

                    override fun onGranted(permissionsGranted: List<String>?) {
                        GameUtils.startDownload(mContext, gameItem = b, pageUrl = c)
                    }
                })
                .request()
    }

    protected fun bindItemViews(helper: BaseViewHolder, item: GoodGameEntity.DetailWrap) {
        // Child clicks are registered for all six ids whatever the row's size. Unused slots are
        // hidden below.
        helper.addOnClickListener(R.id.btn_download0)
                .addOnClickListener(R.id.btn_download1)
                .addOnClickListener(R.id.btn_download2)
                .addOnClickListener(R.id.ctl_item_0)
                .addOnClickListener(R.id.ctl_item_1)
                .addOnClickListener(R.id.ctl_item_2)

        // Rows of three, two or one game bind that many slots. Any other list size binds nothing
        // here.
        when (item.list.size) {
            3 -> {
                // 第一个
                val btnDownload0 = helper.getView<DownloadButton>(R.id.btn_download0)
                refreshButtonState(btnDownload0, item.list[0])
                // Keyed by download id with the row's adapterPosition and the slot index.
                // Rebinding overwrites the entry, and if two rows share a download id the later
                // bind wins.
                taskPositions.put(item.list[0].downloadId, PositionEntity(helper.adapterPosition, 0))

                // 第二个
                val btnDownload1 = helper.getView<DownloadButton>(R.id.btn_download1)
                refreshButtonState(btnDownload1, item.list[1])
                taskPositions.put(item.list[1].downloadId, PositionEntity(helper.adapterPosition, 1))

                // 第三个
                val btnDownload2 = helper.getView<DownloadButton>(R.id.btn_download2)
                refreshButtonState(btnDownload2, item.list[2])
                taskPositions.put(item.list[2].downloadId, PositionEntity(helper.adapterPosition, 2))

                // Info text is "language · filesize". All three slots are made visible, since a
                // recycled view may have hidden some.
                helper.setText(R.id.tv_name0, item.list[0].title)
                        .setText(R.id.tv_name1, item.list[1].title)
                        .setText(R.id.tv_name2, item.list[2].title)
                        .setVisible(R.id.ctl_item_0, true)
                        .setVisible(R.id.ctl_item_1, true)
                        .setVisible(R.id.ctl_item_2, true)
                        .loadGameLogo(R.id.iv_logo0, item.list[0].thumb)
                        .loadGameLogo(R.id.iv_logo1, item.list[1].thumb)
                        .loadGameLogo(R.id.iv_logo2, item.list[2].thumb)
                        .setText(R.id.tv_info0, "${item.list[0].language} · ${item.list[0].filesize}")
                        .setText(R.id.tv_info1, "${item.list[1].language} · ${item.list[1].filesize}")
                        .setText(R.id.tv_info2, "${item.list[2].language} · ${item.list[2].filesize}")
                        .setText(R.id.tv_desc0, item.list[0].description)
                        .setText(R.id.tv_desc1, item.list[1].description)
                        .setText(R.id.tv_desc2, item.list[2].description)

                // 标签
                bindLabel(helper, R.id.iv_label0, item.list[0])
                bindLabel(helper, R.id.iv_label1, item.list[1])
                bindLabel(helper, R.id.iv_label2, item.list[2])
            }
            2 -> {
                // 第一个
                val btnDownload0 = helper.getView<DownloadButton>(R.id.btn_download0)
                refreshButtonState(btnDownload0, item.list[0])
                taskPositions.put(item.list[0].downloadId, PositionEntity(helper.adapterPosition, 0))

                // 第二个
                val btnDownload1 = helper.getView<DownloadButton>(R.id.btn_download1)
                refreshButtonState(btnDownload1, item.list[1])
                taskPositions.put(item.list[1].downloadId, PositionEntity(helper.adapterPosition, 1))

                helper.setText(R.id.tv_name0, item.list[0].title)
                        .setText(R.id.tv_name1, item.list[1].title)
                        .setVisible(R.id.ctl_item_0, true)
                        .setVisible(R.id.ctl_item_1, true)
                        .setVisible(R.id.ctl_item_2, false)
                        .loadGameLogo(R.id.iv_logo0, item.list[0].thumb)
                        .loadGameLogo(R.id.iv_logo1, item.list[1].thumb)
                        .setText(R.id.tv_info0, "${item.list[0].language} · ${item.list[0].filesize}")
                        .setText(R.id.tv_info1, "${item.list[1].language} · ${item.list[1].filesize}")
                        .setText(R.id.tv_desc0, item.list[0].description)
                        .setText(R.id.tv_desc1, item.list[1].description)

                // 标签
                bindLabel(helper, R.id.iv_label0, item.list[0])
                bindLabel(helper, R.id.iv_label1, item.list[1])
            }
            1 -> {
                // 第一个
                val btnDownload0 = helper.getView<DownloadButton>(R.id.btn_download0)
                refreshButtonState(btnDownload0, item.list[0])
                taskPositions.put(item.list[0].downloadId, PositionEntity(helper.adapterPosition, 0))

                helper.setText(R.id.tv_name0, item.list[0].title)
                        .setVisible(R.id.ctl_item_0, true)
                        .setVisible(R.id.ctl_item_1, false)
                        .setVisible(R.id.ctl_item_2, false)
                        .loadGameLogo(R.id.iv_logo0, item.list[0].thumb)
                        .setText(R.id.tv_info0, "${item.list[0].language} · ${item.list[0].filesize}")
                        .setText(R.id.tv_desc0, item.list[0].description)

                // 标签
                bindLabel(helper, R.id.iv_label0, item.list[0])
            }
        }
    }


    private fun bindLabel(helper: BaseViewHolder, labelId: Int, detail: GoodGameEntity.Detail) {
        val labelImageView = helper.getView<ImageView>(labelId)
        // && binds tighter than ||, so the label shows for mod or BT games, or for mopan games
        // whose getMopanShowModLabel is true. INVISIBLE keeps the label's space in the layout.
        labelImageView.visibility = if (detail.isMod || detail.isBT || detail.isMopan && detail.getMopanShowModLabel()) {
            View.VISIBLE
        } else {
            View.INVISIBLE
        }

        // The mod icon wins when a game is both mod and BT. For example, isMod false with isBT
        // true shows the BT icon.
        if (detail.isMod || detail.isMopan && detail.getMopanShowModLabel()) {
            labelImageView.setImageResource(R.drawable.ic_label_mod)
        } else if (detail.isBT) {
            labelImageView.setImageResource(R.drawable.ic_label_bt)
        }
    }

    private fun refreshButtonState(button: DownloadButton, detail: GoodGameEntity.Detail) {
        // The stored download status decides first: -3 means unzipping or completed, -2 paused, 1
        // pending, and 2 or 3 downloading with byte counts. Any other status falls through to the
        // game's own flags.
        val status = DownloadManager.getInstance().getStatus(detail.downloadId).toInt()
        Logger2.info("DownloadAdapter", "NAME:" + detail.title + "STATUS:" + status)
        if (status == -3) {
            // 下载完成
            if (UnzipIntentService.isUnzipping(detail.downloadId)) {
                DownloadViewUtils.updateUnzipping(button, "解压中")
            } else {
                DownloadViewUtils.updateCompleted(button)
            }
        } else if (status == -2) {
            DownloadViewUtils.updatePaused(button)
        } else if (status == 1) {
            DownloadViewUtils.updatePending(button)
        } else if (status == 2
                || status == 3) {
            DownloadViewUtils.updateDownloading(button,
                    DownloadManager.getInstance().getSoFarBytes(detail.downloadId),
                    DownloadManager.getInstance().getTotalBytes(detail.downloadId),
                    fileTotalSize = detail.fileTotalSize)
        } else {
            if (detail.isNotCopyright) {
                DownloadViewUtils.updateViewDetail(button)
            } else if (AppUtils.isAppInstalled(mContext, detail.package_name)) {
                DownloadViewUtils.updateOpenable(button)
            } else if (detail.isReservation) {
                //apk地址为空时显示预约状态，否则显示试玩
                if (detail.apk_url.isEmpty()) {
                    if (detail.isYYGame) {
                        DownloadViewUtils.updateReserved(button)
                    } else {
                        DownloadViewUtils.updateReservable(button)
                    }
                } else {
                    DownloadViewUtils.updateTrial(button, "试玩")
                }
            } else {
                DownloadViewUtils.updateDownloadable(button)
            }
        }
    }

    /**
     * The row index and the slot within it, 0 to 2, recorded for each download id.
     */
    data class PositionEntity(val fatherPosition: Int, val potion: Int)
}
