/*
 * Renders a game list that mixes one-image, three-image and vertical cards, each of which may
 * carry a download button. The button drives a flow through reservation, download, unzip,
 * signature check, install and open, depending on the button's current state. Binding a card
 * records which data index belongs to each download id in downloadPositions.
 * DownloadStatusListener uses that map to find the visible button for a task and redraw it, and it
 * handles download errors and completion. The host must call registerListener before download and
 * install events can reach the list, and unregisterListener when the list goes away.
 */
package com.lorvivik.mwzs.ui.game.adapter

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
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseViewHolder
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.liulishuo.filedownloader.exception.FileDownloadHttpException
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityManager2
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.checkCanDownload
import com.lorvivik.mwzs.common.inflate
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.common.loadRound
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.GameItemEntity
import com.lorvivik.mwzs.entity.GameMultiItemEntity
import com.lorvivik.mwzs.entity.TagEntity
import com.lorvivik.mwzs.entity.event.DownloadErrorData
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.ext.setImageUrl
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.BaseObserver
import com.lorvivik.mwzs.network.observer.LoadingObserver
import com.lorvivik.mwzs.ui.base.adapter.BaseMultiItemAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadViewUtils
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import com.lorvivik.mwzs.ui.game.helper.PreloadHelper
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.DownloadButton
import com.lorvivik.mwzs.ui.witget.TagLayout
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.CommonUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.PermissionUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import java.io.File
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 当前界面：游戏列表Adapter
 */
class GameMultiAdapter @JvmOverloads constructor(private val umEventId: String? = null) : BaseMultiItemAdapter<GameMultiItemEntity>() {

    /** 签名不一致弹窗中用户确认处理的游戏包名。 */
    val pendingPackageNames: HashSet<String> by lazy { hashSetOf<String>() }

    /** 监听应用安装广播，刷新对应游戏的下载按钮。 */
    private val packageReceiver = object : BroadcastReceiver() {
        // Reacts only to package-added broadcasts. It strips the "package:" prefix from the data
        // string, so "package:com.a.b" becomes "com.a.b", then scans every data row for a matching
        // package_name.
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action != Intent.ACTION_PACKAGE_ADDED) return
            val packageName = intent?.dataString?.replace("package:", "") ?: return
            for (position in data.indices) {
                val entity = data[position] as GameMultiItemEntity
                if (packageName != entity.package_name) continue

                // The statistic, installed-game record and task deletion run only when no
                // MainActivity is alive; otherwise this adapter skips them and only redraws the
                // button.
                if (!ActivityManager2.getInstance().hasActivity(MainActivity::class.java)) {
                    StatisticManager.statisticGameDownload(entity.id)
                    SLApp.config.addInstalledGame(entity.id)
                    DownloadManager.getInstance().deleteTask(entity.downloadId, entity.path)
                }
                // getViewByPosition takes an adapter position, so headerLayoutCount is added to
                // the data index. The call yields null for rows that are off screen, and in that
                // case the scan goes on to later rows with the same package.
                val button = getViewByPosition(headerLayoutCount + position, com.lorvivik.mwgame.R.id.btn_download) as? DownloadButton
                if (button != null) {
                    DownloadButtonHelper.showOpen(button)
                    // Stops after the first visible matching button is switched to the open state.
                    return
                }
            }
        }
    }

    /** 下载状态更新监听。 */
    private val downloadListener: DownloadManager.DownloadStatusUpdater by lazy {
        // The same instance is added in registerListener and removed in unregisterListener, so the
        // lazy single instance keeps the two calls matched.
        DownloadStatusListener()
    }

    /** 记录downloadId与列表位置的关系。 */
    private val downloadPositions: SparseArray<Int> by lazy {
        // Maps a download id to its data index, which is the adapter position minus
        // headerLayoutCount. It is written only when a card binds its download button, meaning
        // view types 1, 2 and 3. Ids for type 4 and 5 cards are never added, so their status
        // callbacks are ignored. The map is cleared in unregisterListener.
        SparseArray<Int>()
    }

    override fun convert(holder: BaseViewHolder, item: GameMultiItemEntity) {
        convertItem(holder, item)
    }

    init {
        // Types 4 and 5 reuse the one-image and three-image binders but use their own layouts. In
        // those binders the button state is refreshed only for types 1 and 2.
        addItemType(1, com.lorvivik.mwzs.R.layout.item_one_img)
        addItemType(2, com.lorvivik.mwzs.R.layout.item_three_img)
        addItemType(4, com.lorvivik.mwzs.R.layout.item_mod_one_img)
        addItemType(5, com.lorvivik.mwzs.R.layout.item_mod_three_img)
        addItemType(3, com.lorvivik.mwzs.R.layout.item_game_vertical)

        setOnItemClickListener { _, _, position ->
            val entity = data[position] as GameMultiItemEntity
            // The event and detail source ids use position + 1. For position 2 they become
            // umEventId + "_3" and umEventId + "_3_d".
            UMengHelper.onEvent(mContext, umEventId + "_" + (position + 1))
            GameDetailActivity.start(mContext, entity.id, entity.catid, umEventId + "_" + (position + 1) + "_d")
        }

        setOnItemChildClickListener { _, view, position ->
            if (view.id == com.lorvivik.mwgame.R.id.btn_download) {
                // Only the download button is handled. Its current state, read in onDownloadClick,
                // decides what the click does.
                val btnDownload = view as DownloadButton
                val gameEntity = data[position]
                onDownloadClick(btnDownload, gameEntity as GameMultiItemEntity, position)
            }
        }
    }

    /** 弹出预约确认弹窗。 */
    private fun showReservationDialog(position: Int, btnDownload: DownloadButton, id: String) {
        // Does nothing when the context is not an Activity, because the dialog needs one.
        val activity = mContext as? Activity ?: return
        FlexDialog.FlexDialogBuilder(activity)
            .withLayoutRes(R.layout.dialog_game_yy)
            .withWidthRatio(0.8f)
            .withInflateListener(object : FlexDialog.DialogInflateListener {
                override fun onInflate(dialog: DialogInterface, view: View) {
                    val mobiles = view.findViewById<TextView>(R.id.tv_mobile)
                    // Shows the mobile number the reservation will use. reserveGame re-checks that
                    // the number is present before sending.
                    mobiles.text = "预约手机号：${UserInfoManager.getInstance().getUserInfo().mobile}"
                    view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                        dialog.dismiss()
                        val checkbox = view.findViewById<CheckBox>(R.id.checkbox)
                        // The checkbox value is passed through as the subscribe flag, which
                        // reserveGame sends as "1" or "0".
                        reserveGame(position, btnDownload, id, checkbox.isChecked)
                    }
                }
            })
            .show()
    }

    /** 执行预约请求，未绑定手机号时先去绑定。 */
    private fun reserveGame(position: Int, btnDownload: DownloadButton, id: String, isSubscribe: Boolean) {
        // Without a bound mobile number, no request is sent and the user is sent to bind one
        // instead. The reservation is not retried after binding.
        if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
            RetrofitHelper.getInstance().getApiService().reserveGame(id, if (isSubscribe) "1" else "0")
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribe(object : LoadingObserver<Any>() {
                    override fun onPreSuccess() {
                        mContext.toast(SLApp.context.getString(R.string.toast_yy_success))
                        (data[position] as GameMultiItemEntity).setYyGame(true)
                        DownloadButtonHelper.showReserved(btnDownload)
                        // Posts the reservation change so other screens can update the same game.
                        EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(id, true)))
                    }
                })
        } else {
            BindMobileActivity.start(mContext, false)
        }
    }

    /** 取消预约，未绑定手机号时先去绑定。 */
    private fun cancelReservation(position: Int, btnDownload: DownloadButton, id: String) {
        if (UserInfoManager.getInstance().getUserInfo().mobile.isNotEmpty()) {
            RetrofitHelper.getInstance().getApiService().cancelReserveGame(id)
                .compose(RxTransformers.schedulerTransformer())
                .compose(RxTransformers.errorHandler())
                .subscribe(object : LoadingObserver<Any>() {
                    // Mirrors the success path of reserveGame with the flag set to false, and
                    // restores the reservable button.
                    override fun onPreSuccess() {
                        mContext.toast("已取消预约")
                        (data[position] as GameMultiItemEntity).setYyGame(false)
                        DownloadButtonHelper.showReserve(btnDownload)
                        EventBusHelper.postEvent(Event(Event.YY_GAME_EVENT, YYEventData(id, false)))
                    }
                })
        } else {
            BindMobileActivity.start(mContext, false)
        }
    }

    /** 校验存储权限后继续下载任务，非WiFi时按设置先提示。 */
    private fun requestDownloadPermission(entity: GameItemEntity, position: Int) {
        // Stops early when checkCanDownload rejects the apk url for this context.
        if (!entity.apk_url.checkCanDownload(mContext)) {
            return
        }
        PermissionUtils.permission("android.permission-group.STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>?) {
                    // Resumes the task through DownloadManager with its stored DB entity, unlike
                    // startDownload, which goes through PreloadHelper. If the mobile-network tip
                    // is on and Wi-Fi is off, the download waits for the dialog. Confirming also
                    // turns the tip off for later downloads.
                    if (SLApp.config.isMobileNetTip() && !mContext.isWifiConnected()) {
                        DialogUtils.showMobileNetDialog(mContext, onConfirm = {
                            SLApp.config.setMobileNetTip(false)
                            DownloadManager.getInstance().startDownload(entity.toDBTaskEntity(), umEventId + "_" + displayPositionOf(position) + "")
                        })
                    } else {
                        DownloadManager.getInstance().startDownload(entity.toDBTaskEntity(), umEventId + "_" + displayPositionOf(position) + "")
                    }
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>?,
                    permissionsDenied: MutableList<String>?
                ) {
                    // A dialog toward the settings screen appears only when some permission was
                    // permanently denied. A plain denial leaves the button unchanged.
                    if (!permissionsDeniedForever.isNullOrEmpty()) {
                        DialogUtils.showPermissionSettingDialog(mContext)
                    }
                }
            })
            .rationale(object : PermissionUtils.OnRationaleListener {
                override fun rationale(shouldRequest: PermissionUtils.OnRationaleListener.ShouldRequest) {
                    // Answers the rationale prompt with again(false) instead of showing an
                    // explanation.
                    shouldRequest.again(false)
                }
            })
            .request()
    }

    /** 校验存储权限后开始下载。 */
    private fun startDownload(entity: GameMultiItemEntity, position: Int) {
        if (!entity.apk_url.checkCanDownload(mContext)) {
            return
        }
        PermissionUtils.permission("android.permission-group.STORAGE")
            .callback(object : PermissionUtils.FullCallback {
                override fun onGranted(permissionsGranted: MutableList<String>?) {
                    // A fresh download goes through PreloadHelper together with this game and the
                    // one-based tracking id.
                    PreloadHelper.download(mContext, game = entity, umEventId = umEventId + "_" + displayPositionOf(position) + "")
                }

                override fun onDenied(
                    permissionsDeniedForever: MutableList<String>?,
                    permissionsDenied: MutableList<String>
                ) {
                    if (!permissionsDeniedForever.isNullOrEmpty()) {
                        DialogUtils.showPermissionSettingDialog(mContext)
                    }
                }
            })
            .request()
    }

    /** 安装包不存在时询问是否重新下载。 */
    private fun showRedownloadDialog(btnDownload: DownloadButton, entity: GameMultiItemEntity, position: Int) {
        // Assumes mContext is an Activity. Confirming resets the button to the download state and
        // then repeats the permission check and fresh download.
        CommonDialog.create(mContext as Activity)
            .withMessage("安装包不存在，是否重新下载？")
            .withOkText("重新下载")
            .withOkClickListener(View.OnClickListener {
                DownloadButtonHelper.showDownload(btnDownload)
                startDownload(entity, position)
            })
            .show()
    }

    fun registerListener(context: Context, registerPackageReceiver: Boolean = true) {
        // The download updater is always added. The package receiver is optional so that a host
        // can leave out install broadcasts.
        DownloadManager.getInstance().addStatusUpdater(downloadListener)
        if (registerPackageReceiver) {
            PackageReceiverHelper.register(context, packageReceiver)
        }
    }

    fun unregisterListener(context: Context, unregisterPackageReceiver: Boolean = true) {
        DownloadManager.getInstance().removeStatusUpdater(downloadListener)
        // Clearing the map drops every id-to-index link, so status callbacks after this point find
        // no row, even if the updater were still attached.
        downloadPositions.clear()

        if (unregisterPackageReceiver) {
            PackageReceiverHelper.unregister(context, packageReceiver)
        }
    }

    /** 点击下载按钮的统一入口。 */
    fun onDownloadClick(btnDownload: DownloadButton, entity: GameMultiItemEntity, position: Int) {
        Logger2.info("DownloadAdapter", "clickDownload:STATE:${btnDownload.state}")
        // The button's state value picks the action. Value 0 starts a fresh download, 1 pauses the
        // task, 2 resumes through requestDownloadPermission, 3 installs or unzips the finished
        // file, 4 opens or re-downloads the game, 5 shows a notice, 6 shows the game tip dialog, 8
        // cancels a reservation and 9 opens the detail page. Any other value does nothing.
        when (btnDownload.state.toInt()) {
            0 -> startDownload(entity, position)
            1 -> FileDownloader.getImpl().pause(entity.downloadId)
            2 -> requestDownloadPermission(entity, position)
            3 -> {
                if (entity.isZipFile()) {//分包的zip文件
                    Logger2.info("DownloadAdapter", DownloadManager.getInstance().isUnzipped(entity.downloadId).toString())
                    // For a zip package, installing needs both an unzip result recorded by
                    // DownloadManager and the extracted apk at zipApkPath. A missing apk leads to
                    // the re-download prompt.
                    if (DownloadManager.getInstance().isUnzipped(entity.downloadId)) {//已解压
                        if (File(entity.zipApkPath).exists()) {//apk文件存在
                            startDownloadInternal(btnDownload, entity, entity.zipApkPath)
                        } else {
                            showRedownloadDialog(btnDownload, entity, position)
                        }
                    } else { // 解压
                        DownloadButtonHelper.showUnzip(btnDownload, "")
                        // The unzip work is handed to UnzipIntentService. updateButtonState keeps
                        // the unzipping look while isUnzipping reports true for this download id.
                        UnzipIntentService.start(mContext, entity.path, entity.id, entity.downloadId, entity.title)
                    }
                } else {
                    if (File(entity.path).exists()) {
                        startDownloadInternal(btnDownload, entity, entity.path)
                    } else {
                        showRedownloadDialog(btnDownload, entity, position)
                    }
                }
            }
            4 -> {
                // The open path runs only when the package is still installed. Otherwise the user
                // is offered a re-download, which resets the button first.
                if (AppUtils.isInstalled(mContext, entity.package_name)) {
                    PreloadHelper.openGame(mContext, entity.id, entity.package_name, entity.game_open_tips)
                } else {
                    CommonDialog.create(mContext as Activity).withMessage("当前游戏已卸载，是否重新下载？")
                        .withOkClickListener(View.OnClickListener {
                            DownloadButtonHelper.showDownload(btnDownload)
                            startDownload(entity, position)
                        })
                        .show()
                }
            }
            5 -> mContext.toast("预约功能待开放")
            6 -> DialogUtils.showGameTipDialog(mContext, entity.id, entity.title)
            8 -> cancelReservation(position, btnDownload, entity.id)
            9 -> GameDetailActivity.start(mContext, entity.id, entity.catid)
        }
    }

    /** 已安装时先校验签名再安装；未安装时按需直接安装。 */
    private fun startDownloadInternal(button: DownloadButton, entity: GameMultiItemEntity, path: String, needRetry: Boolean = true) {
        // When the game is not installed, the apk is installed directly without a signature check.
        // With needRetry false, the method returns without doing anything.
        if (!AppUtils.isInstalled(mContext, entity.package_name)) {
            if (needRetry) {
                AppUtils.installApk(mContext, File(path))
            }
            return
        }
        // The apk signature is read inside the Observable and delivered through
        // RxTransformers.schedulerTransformer. Meanwhile the button shows the verifying state from
        // onStart.
        Observable.create(ObservableOnSubscribe<String> {
            it.onNext(FileUtils.getApkSignature(path))
        })
            .compose(RxTransformers.schedulerTransformer())
            .subscribe(object : BaseObserver<String>() {
                override fun onStart() {
                    DownloadButtonHelper.showVerifying(button)
                }

                override fun onComplete() {
                }

                override fun onNext(t: String) {
                    DownloadButtonHelper.showInstall(button)
                    // Re-enables the button after the verifying state and before the comparison
                    // decides between the dialog and the install.
                    button.isEnabled = true
                    compareSignature(t, entity, path)
                }
            })
    }

    /** 安装包签名与已安装应用不一致时提示，否则直接安装。 */
    private fun compareSignature(signature: String, entity: GameItemEntity, path: String) {
        Logger2.info("GAME_SIGNATURE", "SIGN:$signature")
        // The mismatch dialog appears only when the signatures differ and isMoWanSign is set. In
        // every other case, including a mismatch without that flag, the apk is installed at once.
        if (signature != AppUtils.getSignature(mContext, entity.package_name) && entity.isMoWanSign) {
            DialogUtils.showSignatureDialog(mContext as Activity, entity.package_name, entity.title, View.OnClickListener {
                // The confirm action only records the package name. Later handling of names in
                // pendingPackageNames happens outside this class.
                pendingPackageNames.add(entity.package_name)
            })
        } else {
            AppUtils.installApk(mContext, File(path))
        }
    }

    protected fun convertItem(helper: BaseViewHolder, item: GameMultiItemEntity) {
        Logger2.info("MultiGameItemEntity", helper.itemViewType.toString())
        // View types 1 and 4 share the one-image binder, types 2 and 5 share the three-image
        // binder, and type 3 uses the vertical binder. Any other type binds nothing.
        when (helper.itemViewType) {
            1 -> convertOneImageItem(item, helper)
            2 -> convertThreeImageItem(item, helper)
            3 -> convertVerticalItem(item, helper)
            4 -> convertOneImageItem(item, helper)
            5 -> convertThreeImageItem(item, helper)
        }
    }

    /**
     * 根据下载状态更新按钮样式
     */
    private fun updateButtonState(status: Byte, button: DownloadButton, entity: GameItemEntity) {
        Logger2.info("DownloadAdapter", "NAME:${entity.title}STATUS:${status}")
        // Turns a DownloadManager status into a button look. -3 shows unzipping while an unzip is
        // running and install otherwise. -2 shows paused, 1 shows pending, and 2 or 3 show
        // progress. Every other value falls through to the checks for a download that has not
        // started.
        when (status.toInt()) {
            -3 -> { // 完成
                if (UnzipIntentService.isUnzipping(entity.downloadId)) { //解压
                    DownloadButtonHelper.showUnzip(button, "")
                } else {
                    DownloadButtonHelper.showInstall(button)
                }
            }
            -2 -> { // 暂停
                DownloadButtonHelper.showPaused(button)
            }
            1 -> {
                DownloadButtonHelper.showPending(button)
            }
            2, 3 -> {
                // During a rebind, speed is passed as 0, and the bytes done come from
                // DownloadManager rather than from a live task.
                DownloadButtonHelper.showProgress(button = button,
                    speed = 0,
                    soFar = DownloadManager.getInstance().getSoFarBytes(entity.downloadId),
                    totalSize = entity.fileTotalSize)
            }
            else -> { // 未开始
                when {
                    entity.isNotCopyright -> DownloadButtonHelper.showNotCopyright(button)
                    AppUtils.isInstalled(mContext, entity.package_name) -> DownloadButtonHelper.showOpen(button)
                    entity.isReservation -> {
                        if (entity.apk_url.isEmpty()) {
                            if (entity.isYYGame) {
                                DownloadButtonHelper.showReserved(button)
                            } else {
                                DownloadButtonHelper.showReserve(button)
                            }
                        } else {
                            DownloadButtonHelper.showDownload(button, "")
                        }
                    }
                    else -> DownloadButtonHelper.showDownload(button, "")
                }
            }
        }
    }

    private fun convertVerticalItem(item: GameMultiItemEntity, helper: BaseViewHolder) {
        // Records the data index for this card's download id before reading its status, so later
        // callbacks can find this row.
        downloadPositions.put(item.downloadId, helper.adapterPosition - headerLayoutCount)
        val status = DownloadManager.getInstance().getStatus(item.downloadId)
        val iconButton = helper.getView<View>(com.lorvivik.mwgame.R.id.btn_download)
        updateButtonState(status, iconButton as DownloadButton, item)
        // setVisible leaves the discount view in place while hidden. The block below then sets it
        // to VISIBLE or GONE explicitly. The gift icon uses setGone, so it is removed from the
        // layout when there is no gift.
        helper.setVisible(com.lorvivik.mwgame.R.id.tv_discount, item.isDiscount)
            .setText(com.lorvivik.mwgame.R.id.tv_desc, item.onedesc)
            .setGone(R.id.iv_gift, item.hasGift)
            .addOnClickListener(com.lorvivik.mwgame.R.id.btn_download)
        helper.setImageUrl(com.lorvivik.mwgame.R.id.iv_logo, item.thumb)
        val tvName = helper.getView<TextView>(com.lorvivik.mwgame.R.id.tv_name)
        tvName.text = item.title
        val tvDiscount = helper.getView<TextView>(com.lorvivik.mwgame.R.id.tv_discount)
        if (item.isDiscount) {
            tvDiscount.visibility = View.VISIBLE
            tvDiscount.text = "${item.apk_discount}"
            // The name is capped at 9 ems when the discount badge shares the row and at 12 ems
            // otherwise.
            tvName.maxEms = 9
        } else {
            tvName.maxEms = 12
            tvDiscount.visibility = View.GONE
        }
        val tagLayout = helper.getView<TagLayout>(com.lorvivik.mwgame.R.id.tag_layout)
        var datas = item.tag_list
        // Only the first three tags are shown. For example, five tags become the items at indices
        // 0 to 2.
        if (datas.size > 3) {
            datas = datas.subList(0, 3)
        }

        tagLayout.setAdapter(object : TagAdapter<TagEntity>(datas) {
            override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                val tagView = parent.inflate(R.layout.item_tag_2) as TextView
                tagView.text = tagEntity.tag_name
                // The tag colour depends on its index: 1 is green, 2 is blue, and 0 or any other
                // index is yellow. The background drawable follows the same mapping.
                tagView.setTextColor(ContextCompat.getColor(mContext, when (position) {
                    1 -> R.color.green_tag
                    2 -> R.color.common_blue
                    else -> R.color.yellow
                }))
                tagView.background = ContextCompat.getDrawable(mContext, when (position) {
                    1 -> R.drawable.bg_tag_green
                    2 -> R.drawable.bg_tag_blue
                    else -> R.drawable.bg_tag_yellow
                })
                return tagView
            }
        })
    }

    private fun convertOneImageItem(item: GameMultiItemEntity, helper: BaseViewHolder) {
        // Only type 1 records its position and refreshes the button. A type 4 card still registers
        // the button click, but its look is not set here.
        if (helper.itemViewType == 1) {
            downloadPositions.put(item.downloadId, helper.adapterPosition - headerLayoutCount)
            val status = DownloadManager.getInstance().getStatus(item.downloadId)
            val iconButton = helper.getView<View>(com.lorvivik.mwgame.R.id.btn_download)
            updateButtonState(status, iconButton as DownloadButton, item)
        }
        helper.setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
            .setText(com.lorvivik.mwgame.R.id.tv_desc, item.onedesc)
            .setVisible(R.id.iv_yy, item.isReservation)
            .setImageUrl(com.lorvivik.mwgame.R.id.iv_logo, item.thumb)
            .addOnClickListener(com.lorvivik.mwgame.R.id.btn_download)
        // The large image uses cover_pic first, then the first screenshot, and then the
        // placeholder drawable. Setting the placeholder explicitly keeps a reused view from
        // showing the previous game's picture.
        if (item.cover_pic.isNotEmpty()) {
            val imageView = helper.getView<ImageView>(R.id.iv_content)
            imageView.loadUrl(item.cover_pic, placeholder = R.drawable.placeholder_common_big_image)
        } else if (item.jietu_list.isNotEmpty()) {
            val imageView = helper.getView<ImageView>(R.id.iv_content)
            // The screenshot list entries are cast to GameInfo.Thumb to read their url.
            imageView.loadUrl((item.jietu_list[0] as GameInfo.Thumb).url, placeholder = R.drawable.placeholder_common_big_image)
        } else {
            helper.getView<ImageView>(R.id.iv_content).setImageResource(R.drawable.placeholder_common_big_image)
        }
        val tagLayout = helper.getView<TagLayout>(com.lorvivik.mwgame.R.id.tag_layout)
        var datas = item.tag_list
        if (datas.size > 3) {
            datas = datas.subList(0, 3)
        }
        tagLayout.setAdapter(object : TagAdapter<TagEntity>(datas) {
            override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                val tagView = parent.inflate(R.layout.item_tag_2) as TextView
                tagView.text = tagEntity.tag_name
                tagView.setTextColor(ContextCompat.getColor(mContext, when (position) {
                    1 -> R.color.green_tag
                    2 -> R.color.common_blue
                    else -> R.color.yellow
                }))
                tagView.background = ContextCompat.getDrawable(mContext, when (position) {
                    1 -> R.drawable.bg_tag_green
                    2 -> R.drawable.bg_tag_blue
                    else -> R.drawable.bg_tag_yellow
                })
                return tagView
            }
        })
    }

    private fun convertThreeImageItem(item: GameMultiItemEntity, helper: BaseViewHolder) {
        // As in convertOneImageItem, only type 2 records its position and refreshes the button.
        // Type 5 skips this step.
        if (helper.itemViewType == 2) {
            downloadPositions.put(item.downloadId, helper.adapterPosition - headerLayoutCount)
            val status = DownloadManager.getInstance().getStatus(item.downloadId)
            val iconButton = helper.getView<View>(com.lorvivik.mwgame.R.id.btn_download)
            updateButtonState(status, iconButton as DownloadButton, item)
        }
        helper.setText(com.lorvivik.mwgame.R.id.tv_name, item.title)
            .setText(com.lorvivik.mwgame.R.id.tv_desc, item.onedesc)
            .setVisible(R.id.iv_yy, item.isReservation)
            .setImageUrl(com.lorvivik.mwgame.R.id.iv_logo, item.thumb)
            .setGone(R.id.iv_content0, item.jietu_list.isNotEmpty())
            .setGone(R.id.iv_content1, item.jietu_list.isNotEmpty() && item.jietu_list.size > 1)
            .setGone(R.id.iv_content2, item.jietu_list.isNotEmpty() && item.jietu_list.size > 2)
            .addOnClickListener(com.lorvivik.mwgame.R.id.btn_download)
        val logoView = helper.getView<ImageView>(com.lorvivik.mwgame.R.id.iv_logo)
        // Issues a rounded load of the same thumb after setImageUrl above, with its own icon
        // placeholder.
        logoView.loadRound(item.thumb, R.drawable.placeholder_game_icon)
        // Loads as many screenshots as there are slots shown. A list of four loads only the first
        // three, and an empty list loads none.
        if (item.jietu_list.size > 2) {
            loadScreenshot(helper.getView(R.id.iv_content0), (item.jietu_list[0] as GameInfo.Thumb).url)
            loadScreenshot(helper.getView(R.id.iv_content1), (item.jietu_list[1] as GameInfo.Thumb).url)
            loadScreenshot(helper.getView(R.id.iv_content2), (item.jietu_list[2] as GameInfo.Thumb).url)
        } else if (item.jietu_list.size == 1) {
            loadScreenshot(helper.getView(R.id.iv_content0), (item.jietu_list[0] as GameInfo.Thumb).url)
        } else if (item.jietu_list.size == 2) {
            loadScreenshot(helper.getView(R.id.iv_content0), (item.jietu_list[0] as GameInfo.Thumb).url)
            loadScreenshot(helper.getView(R.id.iv_content1), (item.jietu_list[1] as GameInfo.Thumb).url)
        }
        val tagLayout = helper.getView<TagLayout>(com.lorvivik.mwgame.R.id.tag_layout)

        var datas = item.tag_list
        if (datas.size > 3) {
            datas = datas.subList(0, 3)
        }

        tagLayout.setAdapter(object : TagAdapter<TagEntity>(datas) {
            override fun getView(parent: FlowLayout, position: Int, tagEntity: TagEntity): View {
                val tagView = parent.inflate(R.layout.item_tag_2) as TextView
                tagView.text = tagEntity.tag_name
                tagView.setTextColor(ContextCompat.getColor(mContext, when (position) {
                    1 -> R.color.green_tag
                    2 -> R.color.common_blue
                    else -> R.color.yellow
                }))
                tagView.background = ContextCompat.getDrawable(mContext, when (position) {
                    1 -> R.drawable.bg_tag_green
                    2 -> R.drawable.bg_tag_blue
                    else -> R.drawable.bg_tag_yellow
                })
                return tagView
            }
        })
    }

    private fun loadScreenshot(view: ImageView, url: String) {
        // Screenshot slots use a placeholder of their own, not the big-image placeholder used by
        // the one-image card.
        view.loadUrl(url, placeholder = R.drawable.placeholder_item_mode_vertical)
    }

    /**
     * Turns a zero-based data index into the one-based number used in tracking ids. For example, 0
     * becomes 1.
     */
    private fun displayPositionOf(index: Int): Int = index + 1

    private inner class DownloadStatusListener : DownloadManager.DownloadStatusUpdater {

        override fun onStatusChanged(statusCode: Byte,
                                     task: BaseDownloadTask,
                                     soFarBytes: Int,
                                     totalBytes: Int,
                                     throwable: Throwable?) {
            // Looks up the row for the task through downloadPositions and ignores tasks that no
            // bound card has recorded.
            val lastPosition = downloadPositions[task.id] ?: return
            val position = lastPosition
            val count = itemCount
            // The recorded index must still be within itemCount and data. The row there must still
            // hold this download id, because the list may have changed since the card was bound.
            if (!(position < 0 || count <= position) && position < data.size) {
                if ((data[position] as GameMultiItemEntity).downloadId != task.id) {
                    return
                }
                // Off-screen rows have no view, so nothing is redrawn. Their state is rebuilt by
                // updateButtonState on the next bind.
                val btn_download = getViewByPosition((headerLayoutCount + position), com.lorvivik.mwgame.R.id.btn_download) as? DownloadButton ?: return

                when (statusCode.toInt()) {
                    -1 -> {
                        Logger2.info("DownloadAdapter", "error:${throwable?.message}")
                        //当出现网络错误，并且有网络时，则代表正在使用流量下载
                        val isDownloadErrorWithNet = throwable is FileDownloadNetworkPolicyException && CommonUtils.isNetworkConnected(mContext)
                        // The first matching error case wins. The order is network-policy error
                        // while connected, then no network or unknown host, then HTTP 404, then
                        // malformed URL, then timeout or aborted socket, and finally any other
                        // error.
                        when {
                            isDownloadErrorWithNet -> {
                                DialogUtils.showWifiOnlyDialog(mContext)
                                DownloadButtonHelper.showDownload(btn_download)
                            }
                            !mContext.isNetworkAvailable() || throwable is UnknownHostException -> { // 当网络错误时出现的问题
                                Logger2.info("DownloadAdapter", "isNetworkAvailable:${task.largeFileSoFarBytes}${task.largeFileTotalBytes}")
                                mContext.toast("网络不可用，下载已暂停")
                                DownloadButtonHelper.showPaused(btn_download)
                            }
                            throwable is FileDownloadHttpException && throwable.message?.contains("404") == true -> { //Url 404
                                mContext.toast("下载失败，请稍后重试")
                                // For a 404 or a bad URL, the task is cleared in FileDownloader
                                // and deleted in DownloadManager, so the next tap starts from
                                // zero.
                                FileDownloader.getImpl().clear(task.id, task.path)
                                DownloadManager.getInstance().deleteTask(task.id, task.path)
                                DownloadButtonHelper.showDownload(btn_download)
                            }
                            throwable is MalformedURLException -> {
                                mContext.toast("下载链接失效，请在游戏详情中反馈给我们喔~")
                                FileDownloader.getImpl().clear(task.id, task.path)
                                DownloadManager.getInstance().deleteTask(task.id, task.path)
                                DownloadButtonHelper.showDownload(btn_download)
                            }
                            throwable is SocketTimeoutException || (throwable is SocketException
                                    && throwable.message?.contains("Software caused connection abort") == true) -> { // 连接超时或中断，重新下载
                                // A timeout or aborted connection restarts the download at once
                                // through DownloadManager. The button is not changed here and is
                                // left to later status callbacks.
                                DownloadManager.getInstance().startDownload(
                                    (data[position] as GameMultiItemEntity).toDBTaskEntity(),
                                    umEventId + "_" + displayPositionOf(position) + ""
                                )
                            }
                            else -> {
                                if (SLApp.config.isShowDownloadErrorToast()) {
                                    mContext.toast("下载出错，请稍后重试")
                                }
                                // For any other error, the dialog is always shown. The toast
                                // before it depends on the config setting.
                                DialogUtils.showDownloadErrorDialog(mContext)
                                DownloadButtonHelper.showPaused(btn_download)
                            }
                        }

                        // 统计下载错误信息
                        if (throwable != null) {
                            // Runs after every error branch, including the automatic restart,
                            // whenever a throwable is present.
                            Logger2.info("DownloadAdapter", "${throwable.javaClass.name}:${throwable.message}")
                            EventBusHelper.postEvent(Event(Event.DOWNLOAD_ERROR, DownloadErrorData((data[position] as GameMultiItemEntity).id,
                                "${throwable.javaClass.name}:${throwable.message}")))
                        }
                    }

                    1, 2 -> {
                        Logger2.info("DownloadAdapter", "pending")
                        DownloadButtonHelper.showPending(btn_download)
                    }

                    3 -> {
                        Logger2.info("DownloadAdapter", "progress")
                        // Live progress uses the task's speed and bytes done. The total comes from
                        // the row's fileTotalSize, not from the task.
                        DownloadButtonHelper.showProgress(button = btn_download,
                            speed = task.speed,
                            soFar = task.largeFileSoFarBytes,
                            totalSize = (data[position] as GameMultiItemEntity).fileTotalSize
                        )
                    }

                    -2 -> {
                        // A pause with zero bytes stored shows the plain download state instead of
                        // paused.
                        if (DownloadManager.getInstance().getSoFarBytes(task.id) == 0L) {
                            Log.e("DownloadAdapter", "paused:${DownloadManager.getInstance().getSoFarBytes(task.id)}")
                            DownloadButtonHelper.showDownload(btn_download)
                        } else {
                            DownloadButtonHelper.showPaused(btn_download)
                        }
                    }
                    -3 -> {
                        Logger2.info("DownloadAdapter", "completed:${task.url}")
                        //判断是不是zip文件
                        val zip = CommonUtils.isZipFile(task.url)
                        if (zip) {
                            // 空间不足时提示，否则开始解压
                            if (!FileUtils.hasEnoughSpace(File(task.path).length())) {
                                DialogUtils.showStorageNotEnoughDialog()
                            } else {
                                DownloadButtonHelper.showUnzip(btn_download, "")
                                UnzipIntentService.start(mContext, task.path, (data[position] as GameMultiItemEntity).id, task.id, (data[position] as GameMultiItemEntity).title)
                            }
                        } else {
                            DownloadButtonHelper.showInstall(btn_download)
                            // Passes the task path with ".zip" replaced by ".apk" and needRetry
                            // false. So if the game is not installed, nothing more happens here.
                            // If it is installed, the signature check runs.
                            startDownloadInternal(btn_download, data[position] as GameMultiItemEntity, task.path.replace(".zip", ".apk"), false)
                        }
                    }
                }
            }
        }
    }
}

/**
 * The button states under the names this adapter calls, drawn by DownloadViewUtils; an empty text
 * keeps the state's own label.
 */
private object DownloadButtonHelper {
    fun showOpen(button: DownloadButton) = DownloadViewUtils.updateOpenable(button)
    fun showReserved(button: DownloadButton) = DownloadViewUtils.updateReserved(button)
    fun showReserve(button: DownloadButton) = DownloadViewUtils.updateReservable(button)
    /**
     * Both text defaults are empty, and ifEmpty then supplies "下载" for download and "解压中..." for
     * unzip.
     */
    fun showDownload(button: DownloadButton, text: String = "") = DownloadViewUtils.updateDownloadable(button, text.ifEmpty { "下载" })
    fun showUnzip(button: DownloadButton, text: String = "") = DownloadViewUtils.updateUnzipping(button, text.ifEmpty { "解压中..." })
    fun showVerifying(button: DownloadButton) = DownloadViewUtils.updateCheckingSignature(button)
    fun showInstall(button: DownloadButton) = DownloadViewUtils.updateCompleted(button)
    fun showPaused(button: DownloadButton) = DownloadViewUtils.updatePaused(button)
    fun showPending(button: DownloadButton) = DownloadViewUtils.updatePending(button)
    /**
     * The speed argument is accepted, but it is not passed to DownloadViewUtils. totalSize is
     * passed both as the total and as fileTotalSize.
     */
    fun showProgress(button: DownloadButton, speed: Int, soFar: Long, totalSize: Long) =
            DownloadViewUtils.updateDownloading(button, soFar, totalSize, fileTotalSize = totalSize)
    fun showNotCopyright(button: DownloadButton) = DownloadViewUtils.updateViewDetail(button)
}
