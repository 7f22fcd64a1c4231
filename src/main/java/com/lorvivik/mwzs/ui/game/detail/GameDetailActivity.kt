/*
 * Shows one game's detail page and drives a single download button through fetching, downloading,
 * unzipping, installing, opening, updating and reserving that game. The presenter answers initData
 * with showGameInfo, which stores mGameInfo and registers the download-status listener;
 * onLocalAppInfo and onLocalAppInfoEmpty then pick the button's starting state through
 * updateDownloadState and updateButtonState. After that, the button is kept in step by three
 * sources: FileDownloader status callbacks, package install and remove broadcasts, and event-bus
 * events. The share-to-speed-up feature sets a per-game flag in the app config, switches the speed
 * label and moves the button beside an animated rocket. Most callbacks check
 * mGameInfo.isInitialized, because they can arrive before the detail has loaded.
 */
package com.lorvivik.mwzs.ui.game.detail

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.material.appbar.AppBarLayout
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.ShareParams
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.ActivityStackManager
import com.lorvivik.mwzs.common.StatisticManager
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.checkCanDownload as checkDownloadUrl
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isNotEmptyText as isNotBlankText
import com.lorvivik.mwzs.common.isWifiConnected as isWifi
import com.lorvivik.mwzs.common.loadUrl as loadIcon
import com.lorvivik.mwzs.common.loadUrl as loadRes
import com.lorvivik.mwzs.common.loadUrl
import com.lorvivik.mwzs.common.toast as showToast
import com.lorvivik.mwzs.common.parseToInt as toIntOrZero
import com.lorvivik.mwzs.entity.GameInfo
import com.lorvivik.mwzs.entity.LocalAppInfo
import com.lorvivik.mwzs.entity.event.CollectGameData
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.entity.event.UnzipEventData
import com.lorvivik.mwzs.entity.event.YYEventData
import com.lorvivik.mwzs.ext.gone
import com.lorvivik.mwzs.ext.invisible
import com.lorvivik.mwzs.ext.visible
import com.lorvivik.mwzs.ui.base.adapter.BaseSingleItemAdapter
import com.lorvivik.mwzs.ui.base.adapter.CommonPagerAdapter
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.download.DownloadManager as GameDownloadManager
import com.lorvivik.mwzs.ui.download.game.DownloadButtonHelper
import com.lorvivik.mwzs.ui.download.manager.DownloadManagerActivity
import com.lorvivik.mwzs.ui.game.detail.gift.GameGiftListFragment
import com.lorvivik.mwzs.ui.game.detail.guide.DownloadImageGuide
import com.lorvivik.mwzs.ui.game.detail.guide.TipsImageGuide
import com.lorvivik.mwzs.ui.game.detail.info.GameInfoFragment
import com.lorvivik.mwzs.ui.game.detail.qu.GameDetailQuListFragment
import com.lorvivik.mwzs.ui.game.detail.kaifu.GameKaifuListFragment
import com.lorvivik.mwzs.ui.game.helper.GameDownloadHelper
import com.lorvivik.mwzs.ui.game.service.UnzipIntentService
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.user.login.bind.BindMobileActivity
import com.lorvivik.mwzs.ui.witget.guide_view.GuideBuilder
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.DownloadHelper as DownloadTaskUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.IndicatorHelper
import com.lorvivik.mwzs.utils.LogUtils
import com.lorvivik.mwzs.utils.PackageReceiverHelper
import com.lorvivik.mwzs.utils.PermissionUtils
import com.lorvivik.mwzs.utils.ScreenUtils
import com.lorvivik.mwzs.utils.SpannableStringUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.MiscUtils
import com.lorvivik.mwzs.entity.KFEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout
import java.io.File
import java.net.MalformedURLException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Random
import kotlinx.android.synthetic.main.activity_game_detail.*

/**
 * 游戏详情
 */
class GameDetailActivity : BaseMVPActivity<GameDetailContract.Presenter>(), GameInfoFragment.YyGameIdsListener,
        GameDetailContract.View {

    /**
     * 下载id
     */
    private val downloadId: Int by lazy { mGameInfo.downloadId }

    /**
     * 游戏id
     */
    private val gameId: String by lazy { intent.getStringExtra(KEY_GAME_ID) ?: "" }

    /**
     * 父分类id
     */
    private val pCatId: String by lazy { intent.getStringExtra(KEY_CAT_ID) ?: "" }

    /**
     * 友盟事件id
     */
    private val umEventId: String? by lazy { intent.getStringExtra(KEY_UM_EVENT_ID) }

    /**
     * 游戏信息适配器
     */
    private val adapter: InfoAdapter by lazy { InfoAdapter() }

    override fun isEventBusEnabled() = true

    /**
     * 安装、卸载广播接收者
     */
    private val packageReceiver = object : BroadcastReceiver() {
        // Package broadcasts carry data strings such as "package:com.example.game". Removing the
        // prefix leaves "com.example.game", which is then compared with the game's package_name.
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return
            val data = intent.dataString ?: return
            val pak = data.replace("package:", "")
            // The isInitialized check comes first, because an install broadcast can arrive before
            // showGameInfo has set mGameInfo, and reading a lateinit property too early would
            // throw.
            if (::mGameInfo.isInitialized && intent.action == "android.intent.action.PACKAGE_ADDED") {
                //安装完成
                if (pak == mGameInfo.package_name) {
                    // Resource-type games read "打开", others "打开游戏". The same split is used in
                    // updateButtonState.
                    val text = if (mGameInfo.isMopanRes) "打开" else "打开游戏"
                    DownloadButtonHelper.setOpenState(btn_download, text)

                    // Setting the margin back to 0 undoes the 108dp offset that showRocketLayout
                    // and startBtnEndAnim give the button when the rocket is shown.
                    val params = btn_download.layoutParams as FrameLayout.LayoutParams
                    params.leftMargin = 0
                    btn_download.layoutParams = params
                    // Task deletion, download statistics and recording the installed id happen
                    // only when MainActivity is not in the activity stack. Otherwise only the
                    // button and the speed-up flag change.
                    if (!com.lorvivik.mwzs.common.ActivityManager2.getInstance().hasActivity(MainActivity::class.java)) {
                        GameDownloadManager.getInstance().deleteTask(downloadId, mGameInfo.path)
                        StatisticManager.statisticGameDownload(gameId)
                        if (mGameInfo.isMod) {
                            StatisticManager.statisticModGameDownload(mGameInfo.package_name)
                        }
                        SLApp.getAppConfig().addInstalledGameId(gameId)
                    }
                    // Clearing the speed-up flag stops later status callbacks from writing speed
                    // text into tv_speed for this session.
                    downloading = false
                }
            } else if (intent.action == "android.intent.action.PACKAGE_REMOVED"
                    && ::mGameInfo.isInitialized
                    && !mGameInfo.isReservation
                    && pak == mGameInfo.package_name) {
                //卸载完成
                if (::mGameSign.isInitialized && File(mGameInfo.realPath).exists()) {
                    DownloadButtonHelper.setInstallState(btn_download)
                } else {
                    DownloadButtonHelper.setDownloadState(btn_download,
                            if (mGameInfo.filesize != "未知") "下载(${mGameInfo.filesize})" else "下载")
                }
            }
        }
    }

    /**
     * 下载状态监听
     */
    private val downloadStatusUpdater = object : GameDownloadManager.OnDownloadStatusListener {
        // Status bytes follow FileDownloader's codes: -3 completed, -2 paused, -1 error, 1
        // pending, 2 connected, 3 progress. The manager calls this for every task it tracks, so
        // each branch first checks isTaskOfGame. The error report is the exception: it runs for
        // any task that has a throwable.
        override fun onStatusChanged(status: Byte, task: BaseDownloadTask, speed: Int, process: Int, throwable: Throwable?) {
            LogUtils.d(TAG, "status$status")
            when (status.toInt()) {
                -3 -> {//complete
                    LogUtils.d(TAG, "completed")
                    // A finished zip archive must be unzipped before it can be installed. A
                    // finished APK only gets the Install state, because openOrInstall is called
                    // with install=false and so installs nothing unless the package is already
                    // present, in which case it goes through the signature check.
                    if (isTaskOfGame(task, downloadId)) {
                        if (downloading) {
                            tv_speed.text = "加速完成"
                        }
                        if (mGameInfo.isZipFile) {
                            // The free-space check uses the archive's own byte length. If there is
                            // too little space, the service is not started and the button keeps
                            // its current state.
                            if (FileUtils.hasEnoughSpace(File(mGameInfo.path).length())) {
                                DownloadButtonHelper.setUnzipState(btn_download, "数据解压中,请稍侯...")
                                UnzipIntentService.start(self, mGameInfo.path, gameId, downloadId, mGameInfo.title)
                            } else {
                                DialogUtils.showSpaceNotEnoughTip()
                            }
                        } else {
                            DownloadButtonHelper.setInstallState(btn_download)
                            openOrInstall(mGameInfo.path, false)
                        }
                    }
                }
                -2 -> {//pause
                    LogUtils.d(TAG, "paused:" + GameDownloadManager.getInstance().getTotalBytes(task.id))
                    if (isTaskOfGame(task, downloadId)) {
                        if (downloading) {
                            tv_speed.text = "+0Kb/s"
                        }
                        // A total of 0 bytes means no progress was ever recorded, so the button is
                        // rebuilt from the game info instead of showing a 0/0 pause bar.
                        if (GameDownloadManager.getInstance().getTotalBytes(task.id) == 0L) {
                            //没有进度
                            updateButtonState()
                        } else {
                            DownloadButtonHelper.setPauseState(btn_download, task.largeFileSoFarBytes, task.largeFileTotalBytes, "继续下载")
                        }
                    }
                }
                -1 -> {//error
                    // The error is reported to the presenter only while the activity is neither
                    // finishing nor destroyed, since the presenter belongs to this screen.
                    if (throwable != null) {
                        LogUtils.d(TAG, "error:" + throwable.javaClass.name + ":" + throwable.message)
                        if (self.isActivityAlive()) {
                            presenter.reportDownloadError(throwable.javaClass.name + ":" + throwable.message)
                        }
                    }
                    if (isTaskOfGame(task, downloadId)) {
                        if (downloading) {
                            tv_speed.text = "+0Kb/s"
                        }
                        when {
                            // The branches are checked in order: out of space first, then "network
                            // up and host resolved". Everything else, including
                            // UnknownHostException, drops to the final branch, which keeps the
                            // partial download as paused.
                            throwable is com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException && self.isActivityAlive() -> {
                                DialogUtils.showNoSpaceDialog(self)
                                DownloadButtonHelper.setDownloadState(btn_download)
                            }
                            this@GameDetailActivity.isNetworkAvailable() && throwable !is UnknownHostException -> {
                                // finish clears FileDownloader's data and also deletes the
                                // manager's task, so the game has to be downloaded again from
                                // scratch.
                                val finish = {
                                    this@GameDetailActivity.showToast("下载链接失效，请在游戏详情中反馈给我们喔~")
                                    FileDownloader.getImpl().clear(task.id, task.path)
                                    GameDownloadManager.getInstance().deleteTask(task.id, task.path)
                                    DownloadButtonHelper.setDownloadState(btn_download,
                                            if (mGameInfo.filesize != "未知") "下载(${mGameInfo.filesize})" else "下载")
                                }
                                // failedDownload clears only FileDownloader's data and leaves the
                                // manager's task entry in place.
                                val failedDownload = {
                                    this@GameDetailActivity.showToast("下载失败，请稍后重试")
                                    FileDownloader.getImpl().clear(task.id, task.path)
                                    DownloadButtonHelper.setDownloadState(btn_download,
                                            if (mGameInfo.filesize != "未知") "下载(${mGameInfo.filesize})" else "下载")
                                }
                                // A "404" in the message of an HTTP or socket exception ends the
                                // whole onStatusChanged call through the return, after
                                // failedDownload resets the button.
                                if ((throwable is com.liulishuo.filedownloader.exception.FileDownloadHttpException && throwable.message?.contains("404") == true) ||
                                        (throwable is SocketException && throwable.message?.contains("404") == true)) {
                                    failedDownload()
                                    return
                                }
                                when {
                                    throwable is MalformedURLException -> {
                                        finish()
                                    }
                                    // Timeouts and aborted connections are retried without a
                                    // message. The download service is bound again, and the same
                                    // game entity is re-queued.
                                    throwable is SocketTimeoutException
                                            || (throwable is SocketException
                                            && throwable.message?.contains("Software caused connection abort") == true)
                                    -> {
                                        FileDownloader.getImpl().bindService(Runnable {
                                            GameDownloadManager.getInstance().startDownload(mGameInfo.toDBTaskEntity())
                                        })
                                    }
                                    else -> {
                                        // Any other network-side failure keeps the bytes already
                                        // received. The button shows the paused progress with
                                        // "继续下载", and the fail dialog offers further help.
                                        self.showToast("下载失败，请重新尝试或联系客服解决")
                                        DownloadButtonHelper.setPauseState(btn_download, task.largeFileSoFarBytes, task.largeFileTotalBytes, "继续下载")
                                        DialogUtils.showDownloadFailDialog(self)
                                    }
                                }
                            }
                            else -> {
                                // This branch is reached when no network is available or the host
                                // could not be resolved. The download is left paused so that it
                                // can be resumed later.
                                LogUtils.d(TAG, "isNetworkAvailable:${task.largeFileSoFarBytes}；${task.largeFileTotalBytes}")
                                this@GameDetailActivity.showToast("网络状态不佳，请稍候再试!")
                                DownloadButtonHelper.setPauseState(btn_download, task.largeFileSoFarBytes, task.largeFileTotalBytes, "继续下载")
                            }
                        }
                    }
                }
                1 -> {//pending,connected
                    LogUtils.d(TAG, "pending,connected")
                    if (isTaskOfGame(task, downloadId)) {
                        if (downloading) {
                            tv_speed.text = "+0Kb/s"
                        }
                        // Pending and connected both show the pending style with the bytes known
                        // so far.
                        DownloadButtonHelper.setPendingState(btn_download, task.largeFileSoFarBytes, task.largeFileTotalBytes)
                    }
                }
                2, 3 -> {//progress
                    LogUtils.d(TAG, "progress")
                    if (isTaskOfGame(task, downloadId)) {
                        if (downloading) {
                            // In speed-up mode the label shows getRandomSpeed text. The button
                            // itself gets the real task speed through FileUtils.formatSpeed.
                            tv_speed.text = getRandomSpeed()
                        }
                        DownloadButtonHelper.setProgressState(btn_download, task.largeFileSoFarBytes, task.largeFileTotalBytes,
                                FileUtils.formatSpeed(task.speed), mGameInfo.fileTotalSize)
                    }
                }
                else -> {
                }
            }
        }

        // Because downloadId is a non-null Int, a null task compares null with a number and gives
        // false.
        private fun isTaskOfGame(task: BaseDownloadTask?, id: Int?): Boolean {
            return task?.id == id
        }
    }

    // Set only in showGameInfo. The downloadId lazy reads this field, so downloadId must not be
    // touched before the detail has loaded.
    private lateinit var mGameInfo: GameInfo

    /**
     * 是否已收藏
     */
    private var collected = false

    /**
     * 安装包本地信息
     */
    private var localAppInfo: LocalAppInfo? = null

    // These are built on first use by the animation methods. onDestroy cancels only the ones that
    // exist, checked with isInitialized.
    private lateinit var btnStartAnim: ValueAnimator
    private lateinit var btnEndAnim: ValueAnimator
    private lateinit var rocketAnim: ValueAnimator
    // This is true from the start of the button's outward move until that move ends.
    // startDownloadFlow uses it so a second tap does not start the animation again. The return
    // move in startBtnEndAnim is not covered by this flag.
    private var btnAnimating: Boolean = false

    /**
     * 是否处于加速状态
     */
    private var downloading: Boolean = false

    /**
     * 游戏签名
     */
    private lateinit var mGameSign: String

    // The presenter is bound to the game id from the launching intent. An empty id is used when
    // the extra is missing.
    override fun createPresenter(): GameDetailPresenter {
        return GameDetailPresenter(gameId)
    }

    override fun onEventBus(event: Event<Any>) {
        if (event.isRedPointEvent) {
            // The red-point event carries a Boolean in eventData; false hides the dot but keeps
            // its layout space.
            red_point.visibility = if (event.eventData as Boolean) View.VISIBLE else View.INVISIBLE
        } else if (event.isDeleteDownloadEvent) {
            LogUtils.d(TAG, "isDeleteDownloadEvent")
            if (event.eventData is ArrayList<*>) {
                // The delete event carries a list of ids, which is checked against gameId, not
                // downloadId. On a match, speed-up mode ends, the label goes back to the Share
                // icon and text, and the button and layout return to their idle form.
                val downloadIds = event.eventData as ArrayList<*>
                if (::mGameInfo.isInitialized && downloadIds.contains(gameId)) {
                    tv_speed.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(self, R.drawable.ic_share), null, null, null)
                    tv_speed.text = "分享"
                    tv_speed.visibility = View.VISIBLE
                    viewFlipper.visibility = View.GONE

                    downloading = false

                    updateButtonState()

                    updateButtonLayout()
                }
            }
        } else if (event.isUnzipEvent) {
            val evenData = event.eventData as UnzipEventData
            when (evenData.unzipState) {
                // Finishing or failing an unzip for this download sets Install. The error dialog
                // does not check the id, so an unzip error flagged for another game also shows it
                // here.
                UnzipEventData.UnzipState.COMPLETE, UnzipEventData.UnzipState.ERROR -> { //解压完成或失败
                    if (evenData.downloadId == downloadId) {
                        DownloadButtonHelper.setInstallState(btn_download)
                    }
                    if (evenData.unzipState == UnzipEventData.UnzipState.ERROR && evenData.showUnzipErrorDialog) {
                        DialogUtils.showUnzipErrorDialog(this)
                    }
                }
                // The start of an unzip opens the progress dialog with the ids carried by the
                // event, whichever game they belong to.
                UnzipEventData.UnzipState.START -> { //开始解压
                    DialogUtils.showUnzipDialog(this, evenData.gameId, evenData.gameName)
                }
                else -> {
                }
            }
        } else if (event.isLogout) {
            // On logout, a reserved-only game (no apk_url) goes back to the plain reservation
            // button, and its local reserved flag is cleared.
            if (::mGameInfo.isInitialized && mGameInfo.isYyGame && mGameInfo.isReservation && mGameInfo.apk_url.isEmpty()) {
                DownloadButtonHelper.setReservationState(btn_download)
                mGameInfo.isYyGame = false
            }
        } else if (event.isUnzipEvent) {
            DialogUtils.showUnzipDialog(self, gameId, mGameInfo.title)
        }
    }

    override fun onYyGameIds(gameIdSet: HashSet<String>) {
        // The reserved-id set can arrive before the detail, and then it is ignored. Only
        // reservation games without a download url, not yet marked, switch to "取消预约".
        if (::mGameInfo.isInitialized && gameIdSet.contains(gameId) && !mGameInfo.isYyGame && mGameInfo.isReservation && mGameInfo.apk_url.isEmpty()) {
            mGameInfo.isYyGame = true
            DownloadButtonHelper.setCancelReservationState(btn_download, "取消预约")
        }
    }

    // Other listeners hear about the change through a COLLECT_GAME_EVENT that carries gameId and
    // true. The matching cancel method posts false.
    override fun onCollectSuccess() {
        collected = true
        iv_collect.setImageResource(R.drawable.ic_game_collected)
        showToast("收藏成功")

        EventBusHelper.post(Event(Event.COLLECT_GAME_EVENT, CollectGameData(gameId, true)))
    }

    override fun onCancelCollectSuccess() {
        collected = false
        iv_collect.setImageResource(R.drawable.ic_collect_nor_white)
        showToast("已取消收藏")

        EventBusHelper.post(Event(Event.COLLECT_GAME_EVENT, CollectGameData(gameId, false)))
    }

    // Both requests start together. onYyGameIds is ignored if it arrives before mGameInfo is set,
    // and updateButtonState covers that case from isYyGame once the detail arrives.
    override fun initData() {
        loadGameDetail()
        presenter.getYYGameIds()
    }

    private fun loadGameDetail() {
        // onReload calls this too, so the state view's retry repeats the same detail request with
        // the same parent category.
        presenter.getGameDetail(pCatId)
    }

    override fun onFeedbackSuccess() {
        showMessage("反馈提交成功")
    }

    override fun initView() {
        // The collapsing offset is 0 when the bar is fully expanded and negative while it
        // collapses. The gradient is hidden at rest and shown while the offset is within the
        // scroll range.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, verticalOffset ->
            if (verticalOffset == 0) {
                view_gradient.gone()
            } else {
                if (Math.abs(verticalOffset) <= appBarLayout.totalScrollRange) {
                    view_gradient.visible()
                } else {
                    view_gradient.invisible()
                }
            }
        })

        // The speed-up flag is read back from the app config, where startSpeedUp stores it per
        // game. A page reopened for a game that was sped up starts in speed mode with its icon
        // removed.
        downloading = SLApp.getAppConfig().isSpeedUpGame(gameId)
        if (downloading) {
            tv_speed.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
            tv_speed.text = "+0Kb/s"
        }

        iv_rocket.loadRes(R.drawable.ic_rocket)

        red_point.visibility = if (SLApp.getAppConfig().isShowDownloadRedPoint()) View.VISIBLE else View.INVISIBLE

        iv_download.setOnClickListener {
            DownloadManagerActivity.start(self)
        }

        iv_back.setOnClickListener {
            finish()
        }
        // The title fades in as the bar collapses. For example, a range of 400 and an offset of
        // -100 give 0.25, so alpha 63 on white; at offset 0 it is fully transparent.
        appBarLayout.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { appBarLayout, i ->
            tv_title_name.setTextColor(
                    if (i == 0) {
                        ContextCompat.getColor(self, R.color.transparent)
                    } else if (Math.abs(i) <= appBarLayout.totalScrollRange) {
                        val process = Math.abs(i.toFloat()) / appBarLayout.totalScrollRange
                        val alpha = (255 * process).toInt()
                        Color.argb(alpha, 255, 255, 255)
                    } else {
                        ContextCompat.getColor(self, R.color.transparent)
                    })
        })

        // Submitting feedback reads mGameInfo. showGameInfo is the place that makes this icon
        // visible.
        iv_feedback.setOnClickListener {
            FeedbackDialog(this).setOnSubmitListener(object : FeedbackDialog.OnFeedbackSubmitListener {
                override fun onSubmit(selectId: String, content: String) {
                    presenter.feedback(mGameInfo, selectId, content)
                }
            }).show()
        }

        // Taps are ignored unless checkLogin passes. Then collect or cancel is chosen from the
        // local collected flag, which the success callbacks update.
        iv_collect.setOnClickListener { if (checkLogin()) if (collected) presenter.cancelCollect() else presenter.collect() }

        // Tapping the rocket always shares with the flag set to true, so a finished or failed
        // share turns speed-up on.
        rl_rocket.setOnClickListener { setRocketFlag(true) }

        btn_download.setOnClickListener { onDownloadButtonClick() }

        // The receiver is registered here and unregistered in onDestroy, which keeps the two calls
        // paired over the activity's life.
        PackageReceiverHelper.register(this, packageReceiver)
    }

    override fun getMultiStateView(): SimpleMultiStateView {
        return stateView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_game_detail
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result is forwarded so that the share library can finish a share that returned
        // through an activity result.
        UMengHelper.onActivityResult2(this, requestCode, resultCode, data)
    }

    /**
     * 分享游戏，分享结束后开启加速
     *
     * @param isShowAd 是否开启加速
     */
    private fun setRocketFlag(isShowAd: Boolean = false) {
        // The share uses the game's share url, thumbnail, title and description. Both success and
        // error go on to startSpeedUp, but cancel does not. With the default false, startSpeedUp
        // does nothing.
        val shareEntity = ShareParams()
        shareEntity.targetUrl = mGameInfo.share_url
        shareEntity.imageUrl = mGameInfo.thumb
        shareEntity.title = mGameInfo.share_title
        shareEntity.content = mGameInfo.share_desc

        val shareListener = object : UMShareListener {
            override fun onResult(share_media: SHARE_MEDIA) {
                showMessage("分享成功")
                LogUtils.d("showShareDialog", "onResult")
                startSpeedUp(isShowAd)
            }

            override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {
                LogUtils.d("showShareDialog", "onError")
                startSpeedUp(isShowAd)
            }

            override fun onCancel(share_media: SHARE_MEDIA) {
                LogUtils.d("showShareDialog", "onCancel")
            }

            override fun onStart(share_media: SHARE_MEDIA) {

            }
        }
        // The same flag is also passed to the share dialog, so the dialog and the later speed-up
        // both depend on one value.
        UMengHelper.showShareDialog(supportFragmentManager, shareEntity, isShowAd, shareListener)
    }

    /**
     * 开启加速显示
     */
    private fun startSpeedUp(isSpeedUp: Boolean) {
        // Speed-up is stored per game in the app config, so initView can restore it. The flipper
        // is hidden so that tv_speed can show the speed text.
        if (isSpeedUp) {
            tv_speed.text = "+0Kb/s"
            SLApp.getAppConfig().addSpeedUpGame(gameId)
            downloading = true
            viewFlipper.visibility = View.GONE
            tv_speed.visibility = View.VISIBLE
            tv_speed.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null)
        }
    }

    // The layout goes back to idle: the button at margin 0, the speed label hidden, and the
    // flipper shown. The delete-download event uses this after resetting the button.
    private fun updateButtonLayout() {
        val layoutParams = btn_download.layoutParams as FrameLayout.LayoutParams
        layoutParams.leftMargin = 0

        btn_download.layoutParams = layoutParams

        tv_speed.visibility = View.GONE
        viewFlipper.visibility = View.VISIBLE

    }

    private fun onDownloadButtonClick() {
        val info = mGameInfo
        // The branch is chosen from the numeric state that DownloadButtonHelper last set on the
        // button. Any state not listed below starts a download.
        LogUtils.d(TAG, "clickBtnDownload:STATE:" + btn_download.state)
        when (btn_download.state) {
            0 -> {
                startDownloadFlow()
            }
            1 -> {
                DownloadTaskUtils.pause(info.downloadId)
            }
            // State 2 goes through the Wi-Fi check and then restarts the queued download directly,
            // without the url and permission checks in startDownloadFlow.
            2 -> {
                showNetworkDownloadTips()
            }
            3 -> {//安装
                // For a zip, the unzipped APK is installed once unzipping has completed. If that
                // file is gone, a fresh download is offered. If unzipping never finished, it is
                // started here, given enough free space.
                if (info.isZipFile) {
                    if (GameDownloadManager.getInstance().isUnzipComplete(info.downloadId)) {
                        if (File(info.zipApkPath).exists())
                            openOrInstall(info.zipApkPath)
                        else
                            showReDownloadDialog()
                    } else {
                        if (FileUtils.hasEnoughSpace(File(info.path).length())) {
                            DownloadButtonHelper.setUnzipState(btn_download, "数据解压中,请稍侯...")
                            UnzipIntentService.start(self, info.path, gameId, info.downloadId, info.title)
                        } else {
                            DialogUtils.showSpaceNotEnoughTip()
                        }
                    }
                } else {
                    if (File(info.path).exists())
                        openOrInstall(info.path)
                    else
                        showReDownloadDialog()
                }
            }
            4 -> {
                // The open state is checked again at tap time. If the game was uninstalled in the
                // meantime, the user is asked to download it again, and the button resets before
                // the flow starts.
                if (AppUtils.isInstalled(self, info.package_name)) {
                    GameDownloadHelper.openGame(self, info.id, info.package_name, info.game_open_tips)
                } else {
                    CommonDialog.create(self)
                            .withMessage("当前游戏已卸载，是否重新下载？")
                            .withOkClickListener(View.OnClickListener {
                                DownloadButtonHelper.setDownloadState(btn_download)
                                startDownloadFlow()
                            })
                            .show()
                }
            }
            5 -> {
                // Reserving requires login first; showYYDialog then also requires a bound mobile
                // number.
                if (checkLogin()) showYYDialog()
            }
            6 -> {
                DialogUtils.showUnzipDialog(self, gameId, mGameInfo.title)
            }
            7 -> {
                DialogUtils.showModInstallDialog(self, info.title, info.package_name)
            }
            8 -> {
                presenter.cancelReservation()
            }
            9 -> {
                // An empty external address makes the tap do nothing.
                if (mGameInfo.external_address.isNotEmpty()) {
                    openExternalAddress()
                }
            }
            10 -> {
                DialogUtils.showUninstallDialog(self, info.package_name)
            }
            else -> {
                startDownloadFlow()
            }
        }
    }

    private fun openExternalAddress() {
        DialogUtils.showExternalAddressDialog(this, mGameInfo.external_address)
    }

    /**
     * 预约弹窗，未绑定手机号时先绑定
     */
    fun showYYDialog() {
        // Reservation is tied to the user's mobile number. Without one, the user is sent to bind
        // it and no reservation request is made.
        if (UserInfoManager.getInstance().userInfo.mobile.isNotEmpty()) {
            FlexDialog.FlexDialogBuilder(this)
                    .withLayoutRes(R.layout.dialog_game_yy)
                    .withWidthRatio(0.8f)
                    .withInflateListener(object : FlexDialog.DialogInflateListener {
                        override fun onInflate(dialog: DialogInterface, view: View) {
                            view.findViewById<TextView>(R.id.tv_mobile).text =
                                    "预约手机号：" + UserInfoManager.getInstance().userInfo.mobile
                            view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
                                dialog.dismiss()
                                // The dialog closes before the request, and the checkbox value is
                                // passed along as the reservation option.
                                presenter.reserveGame(view.findViewById<CheckBox>(R.id.checkbox).isChecked)
                            }
                        }
                    })
                    .show()
        } else {
            BindMobileActivity.start(this, false)
        }
    }

    // When confirmed, the button resets to Download first, so startDownloadFlow begins from the
    // idle state.
    private fun showReDownloadDialog() {
        CommonDialog.create(self)
                .withMessage("游戏安装包不存在，是否重新下载？")
                .withOkClickListener(View.OnClickListener {
                    DownloadButtonHelper.setDownloadState(btn_download)
                    startDownloadFlow()
                })
                .show()
    }

    private fun showNetworkDownloadTips() {
        val info = mGameInfo
        // With the Wi-Fi-only setting on and no Wi-Fi, a dialog asks before downloading over
        // mobile data. Both paths bind the FileDownloader service before they queue the task.
        if (SLApp.getAppConfig().isWifiDownloadOnly() && !isWifi()) {
            CommonDialog.create(self as Activity)
                    .withTitle("网络下载提示")
                    .withMessage(getString(R.string.not_wifi_download_tips))
                    .withOkText("流量下载")
                    .withOkClickListener(View.OnClickListener {
                        FileDownloader.getImpl().bindService(Runnable {
                            GameDownloadManager.getInstance().startDownload(info.toDBTaskEntity())
                        })
                    })
                    .show()
        } else {
            FileDownloader.getImpl().bindService(Runnable {
                GameDownloadManager.getInstance().startDownload(info.toDBTaskEntity())
            })
        }
    }

    private fun startDownloadFlow() {
        // A url that fails checkDownloadUrl stops the flow before any permission prompt.
        if (!mGameInfo.apk_url.checkDownloadUrl(self)) {
            return
        }
        PermissionUtils.permission("android.permission-group.STORAGE")
                .callback(object : PermissionUtils.FullCallback {
                    override fun onDenied(deniedForever: List<String>?, denied: List<String>?) {
                        // Only a permanent denial opens the settings dialog. A plain denial ends
                        // without any message.
                        if (deniedForever != null && deniedForever.isNotEmpty()) {
                            DialogUtils.showPermissionDialog(self)
                        }
                    }

                    override fun onGranted(granted: List<String>?) {
                        val info = mGameInfo
                        // The button animation runs only for speed-enabled games when the manager
                        // has no task for this downloadId yet and no animation is running. A
                        // resumed download therefore keeps the button where it is.
                        GameDownloadHelper.startDownload(self, info, umEventId = umEventId) {
                            if (mGameInfo.isShowSpeed
                                    && GameDownloadManager.getInstance().getTaskMap().get(downloadId) == null
                                    && !btnAnimating) {
                                startBtnStartAnim()
                            }
                        }
                    }
                })
                .request()
    }

    // This is the static form of the animations' end values: the button at 108dp from the left and
    // the rocket 92dp wide. A page reopened mid-download looks as if the animation had already
    // played.
    private fun showRocketLayout() {
        rl_rocket.visibility = View.VISIBLE
        val params = btn_download.layoutParams as FrameLayout.LayoutParams
        params.leftMargin = ScreenUtils.dp2px(self, 108f)
        btn_download.layoutParams = params

        val rocketParams = rl_rocket.layoutParams as FrameLayout.LayoutParams
        rocketParams.width = ScreenUtils.dp2px(self, 92f)
        rl_rocket.layoutParams = rocketParams
    }

    override fun onLocalAppInfo(localAppInfo: LocalAppInfo) {
        // The local package info is kept for updateButtonState's version comparisons, and the
        // button is recomputed from it.
        this.localAppInfo = localAppInfo
        updateDownloadState()
    }

    // localAppInfo stays null here, so updateButtonState skips the version and signature checks
    // and treats an installed game as ready to open.
    override fun onLocalAppInfoEmpty() {
        this.fl_download.visibility = View.VISIBLE

        updateDownloadState()
    }

    override fun showTabs(isShowGiftTab: Boolean, isAdjustMode: Boolean, hasKaiFu: Boolean) {
        // Tab order is Detail, the optional Welfare tab, the optional Server tab, and then Q&A.
        // KEY_POSITION indexes into this list, so with Welfare on and Server off, position 2 is
        // Q&A, while with both on it is Server.
        if (!::mGameInfo.isInitialized) return
        val info = mGameInfo
        val fragments = mutableListOf<Fragment>(GameInfoFragment.newInstance(info))
        val tabs = mutableListOf("详情")
        if (isShowGiftTab) {
            fragments.add(GameGiftListFragment.newInstance(mGameInfo.sdk_game_id, mGameInfo.sdk_client_key, info.package_name))
            tabs.add("福利")
        }
        if (hasKaiFu) {
            fragments.add(GameKaifuListFragment.newInstance(mGameInfo.sdk_game_id, mGameInfo.sdk_client_key))
            tabs.add("开服")
        }
        fragments.add(GameDetailQuListFragment.newInstance(info.id, info.title))
        tabs.add("问答")
        LogUtils.d("fragments", fragments.size.toString())
        view_pager.adapter = CommonPagerAdapter(supportFragmentManager, fragments)
        IndicatorHelper.setupBadgeTitles(self, indicator, view_pager, tabs, isShowGiftTab)

        view_pager.currentItem = intent.getIntExtra(KEY_POSITION, 0)
    }

    @SuppressLint("SetTextI18n")
    override fun showGameInfo(gameInfo: GameInfo) {
        // This is the point from which mGameInfo, and with it the downloadId lazy, become usable.
        // The download listener is registered here and removed in onDestroy.
        this.mGameInfo = gameInfo

        fl_download.visibility = View.VISIBLE

        iv_feedback.visibility = View.VISIBLE

        GameDownloadManager.getInstance().addDownloadListener(downloadStatusUpdater)

        //显示返利信息
        if (MiscUtils.stripHtml(gameInfo.rebateContent).isNotBlankText()) {
            ll_discount_tips.visibility = View.VISIBLE
            tv_discount_tips.text = SpannableStringUtils.getBuilder("充值有返利哦！请联系客服QQ  ")
                    .append("点此返利>>")
                    .setForegroundColor(ContextCompat.getColor(self, R.color.orange))
                    .create()

            iv_discount.loadRes(R.drawable.ic_game_detail_discount_tips)

            ll_discount_tips.setOnClickListener {
                UMengHelper.onEvent(self, "game_flsq_1")
                presenter.let { it as GameDetailPresenter }.request<KFEntity> {
                    onNext {
                        AppUtils.openQQ(self, it.qq)
                    }
                    onError { }
                    execute { RetrofitHelper.getInstance().getSdkApi().getKFInfo() }
                }
            }
        }

        if (gameInfo.tag_list.isEmpty()) {
            tag_layout.visibility = View.GONE
        } else {
            // At most the first three tags are shown; subList returns a view over them.
            val subTagList = if (gameInfo.tag_list.size > 3) gameInfo.tag_list.subList(0, 3) else gameInfo.tag_list
            tag_layout.adapter = object : TagAdapter<String>(subTagList.map { it.tag_name }) {
                override fun getView(parent: FlowLayout, position: Int, tag: String): View {
                    return TextView(self).apply { text = tag }
                }
            }
            // The click listener returns true for every tag, so tags consume taps and do nothing.
            tag_layout.setOnTagClickListener(TagFlowLayout.OnTagClickListener { _, _, _ -> true })
        }
        if (gameInfo.isMopanRes) {
            tv_resource_from.visibility = View.VISIBLE

            val nameTag = "来自"

            // With a publisher, the label reads "来自 <publisher> 分享", with the name bold and
            // orange. Without one, it reads "来自玩友分享" in the main text color.
            val ssb = SpannableStringUtils
                    .getBuilder(nameTag)
                    .append(if (gameInfo.publisher.isNotEmpty()) " ${gameInfo.publisher} " else "玩友")
            if (gameInfo.publisher.isNotEmpty()) {
                ssb.setBold()
            }
            ssb.setForegroundColor(ContextCompat.getColor(self,
                    if (gameInfo.publisher.isNotEmpty()) R.color.orange else R.color.text_color_main))
                    .append("分享")

            tv_resource_from.text = ssb.create()
        }
        collected = gameInfo.isCollect
        iv_collect.setImageResource(if (collected) R.drawable.ic_game_collected else R.drawable.ic_collect_nor_white)

        iv_logo.loadUrl(gameInfo.thumb, R.drawable.placeholder_game_icon)

        //折扣
        if (gameInfo.isDiscount) {
            // The name's width shrinks from 13 to 10 ems to make room for the discount badge. For
            // example, apk_discount "5" gives "5折".
            tv_name.maxEms = 10

            tv_discount.visibility = View.VISIBLE
            tv_discount.text = "${gameInfo.apk_discount}折"
        } else {
            tv_discount.visibility = View.GONE
            tv_name.maxEms = 13
        }

        tv_desc.text = gameInfo.onedesc
        tv_title_name.text = gameInfo.title
        tv_name.text = gameInfo.title
        adapter.setNewData(gameInfo.new_icon_list)

        showGuideIfNeeded()
    }

    private fun showGuideIfNeeded() {
        // The first guide waits 300ms so that the feedback icon has been laid out. On dismiss, it
        // chains to the download-button guide only for games that are neither reservations nor
        // installed; otherwise it clears the flag so no guide shows again.
        if (SLApp.getAppConfig().isShowDetailGuide()) {
            iv_feedback.postDelayed({
                GuideBuilder()
                        .setTargetView(iv_feedback)
                        .setHighTargetCorner(ScreenUtils.dp2px(self, 30f))
                        .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                            override fun onShown() {

                            }

                            override fun onDismiss() {
                                if (!mGameInfo.isReservation && !AppUtils.isInstalled(self, mGameInfo.package_name)) {
                                    showBtnGuide()
                                } else {
                                    SLApp.getAppConfig().setShowDetailGuide(false)
                                }
                            }

                        })
                        .addComponent(TipsImageGuide())
                        .createGuide()
                        .show(self)
            }, 300)
        }
    }

    fun showBtnGuide() {
        // This step is guarded by the same flag and clears it when dismissed, so the two-step
        // guide shows at most once after it is completed.
        if (SLApp.getAppConfig().isShowDetailGuide()) {
            GuideBuilder()
                    .setTargetView(btn_download)
                    .setHighTargetCorner(ScreenUtils.dp2px(self, 4f))
                    .setHighTargetPadding(ScreenUtils.dp2px(self, 3f))
                    .setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
                        override fun onShown() {

                        }

                        override fun onDismiss() {
                            SLApp.getAppConfig().setShowDetailGuide(false)
                        }

                    })
                    .addComponent(DownloadImageGuide())
                    .createGuide()
                    .show(self)
        }
    }

    /**
     * 下载按钮右移动画，同时展开火箭
     */
    private fun startBtnStartAnim() {
        // The button slides right from margin 0 to half the screen width in 300ms, then
        // startBtnEndAnim brings it back to 108dp. For example, on a 1080px screen at density 3
        // the margin goes 0→540, then 540→324.
        btnStartAnim = ValueAnimator.ofInt(0, ScreenUtils.getScreenWidth(this) / 2).setDuration(300)
        btnStartAnim.addUpdateListener {
            val animatedValue = it.animatedValue as Int

            val params = btn_download.layoutParams as FrameLayout.LayoutParams
            params.leftMargin = animatedValue

            btn_download.layoutParams = params
        }
        btnStartAnim.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(p0: Animator?) {
            }

            override fun onAnimationEnd(p0: Animator?) {
                // The return animation starts before the flag is cleared, so btnAnimating is false
                // during the return move.
                startBtnEndAnim()
                btnAnimating = false
            }

            override fun onAnimationCancel(p0: Animator?) {
            }

            override fun onAnimationStart(p0: Animator?) {
                btnAnimating = true
            }

        })
        btnStartAnim.start()

        // The rocket expands alongside the button's outward move.
        startRocketAnim()
    }

    private fun startRocketAnim() {
        rl_rocket.visibility = View.VISIBLE

        // The rocket shrinks from 180dp to 92dp over 600ms, which is twice the button's outward
        // move. At density 3 that is 540px down to 276px.
        rocketAnim = ValueAnimator.ofInt(ScreenUtils.dp2px(this, 180f), ScreenUtils.dp2px(this, 92f)).setDuration(600)
        rocketAnim.addUpdateListener {
            val animatedValue = it.animatedValue as Int

            val layoutParams = rl_rocket.layoutParams
            layoutParams.width = animatedValue

            rl_rocket.layoutParams = layoutParams
        }
        rocketAnim.start()
    }

    /**
     * 下载按钮回到火箭右侧
     */
    private fun startBtnEndAnim() {
        // The end value of 108dp matches showRocketLayout, so the animated and static layouts end
        // up the same.
        btnEndAnim = ValueAnimator.ofInt(ScreenUtils.getScreenWidth(this) / 2, ScreenUtils.dp2px(this, 108f)).setDuration(300)
        btnEndAnim.addUpdateListener {
            val params = btn_download.layoutParams as FrameLayout.LayoutParams
            params.leftMargin = it.animatedValue as Int

            btn_download.layoutParams = params
        }
        btnEndAnim.start()
    }

    override fun onResume() {
        super.onResume()
        // Flipping restarts on every resume. It is stopped only in onDestroy.
        if (!viewFlipper.isFlipping) {
            viewFlipper.startFlipping()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (viewFlipper.isFlipping) {
            viewFlipper.stopFlipping()
        }
        // Each animator is a lateinit that may never have been built, so each one is checked
        // before cancel.
        if (::btnStartAnim.isInitialized) {
            btnStartAnim.cancel()
        }
        if (::btnEndAnim.isInitialized) {
            btnEndAnim.cancel()
        }
        if (::rocketAnim.isInitialized) {
            rocketAnim.cancel()
        }
        PackageReceiverHelper.unregister(this, packageReceiver)
        // Removing the listener stops the download manager's status callbacks from reaching this
        // activity's views after destroy.
        GameDownloadManager.getInstance().removeDownloadListener(downloadStatusUpdater)
        UMengHelper.releaseShare(this)
    }

    //根据下载状态 更新按钮文字
    private fun updateDownloadState() {
        val info = mGameInfo
        // The manager's status for this downloadId sets the first button state. Statuses -3 to 6
        // get their own branches, and any other status falls back to updateButtonState.
        val status = GameDownloadManager.getInstance().getStatus(info.downloadId)
        LogUtils.d(TAG, "STATUS:" + status.toInt())
        // The rocket layout is restored for paused, pending and progress (-2, 1, 3) on
        // speed-enabled games, but not for error or connected.
        if ((status.toInt() == -2 || status.toInt() == 1 || status.toInt() == 3) && info.isShowSpeed) {
            showRocketLayout()
        }
        when (status.toInt()) {
            -3 -> {//complete
                // A finished zip that is still being unzipped keeps the unzip label, so reopening
                // the page during an unzip does not offer Install.
                if (UnzipIntentService.isUnzipping(downloadId)) {
                    DownloadButtonHelper.setUnzipState(btn_download, "数据解压中,请稍侯...")
                } else {
                    DownloadButtonHelper.setInstallState(btn_download)
                }
            }
            -2, -1 -> { //pause,error
                // Pause and error both show "继续下载" with the stored byte counts, so the user can
                // resume.
                DownloadButtonHelper.setPauseState(btn_download,
                        GameDownloadManager.getInstance().getSoFarBytes(info.downloadId),
                        GameDownloadManager.getInstance().getTotalBytes(info.downloadId), "继续下载")
                if (downloading) {
                    tv_speed.text = "+0Kb/s"
                    viewFlipper.visibility = View.GONE
                    tv_speed.visibility = View.VISIBLE
                }
            }
            // Progress passes the game's total size for display. In speed-up mode the flipper
            // gives way to the speed text.
            2, 3 -> {//progress
                DownloadButtonHelper.setProgressState(btn_download,
                        GameDownloadManager.getInstance().getSoFarBytes(info.downloadId),
                        GameDownloadManager.getInstance().getTotalBytes(info.downloadId),
                        fileTotalSize = info.fileTotalSize)
                if (downloading) {
                    tv_speed.text = getRandomSpeed()
                    viewFlipper.visibility = View.GONE
                    tv_speed.visibility = View.VISIBLE
                } else {
                    viewFlipper.visibility = View.VISIBLE
                    tv_speed.visibility = View.GONE
                }
            }
            // Status 6 is FileDownloader's started state and is shown like pending.
            1, 6 -> {//pending
                DownloadButtonHelper.setPendingState(btn_download,
                        GameDownloadManager.getInstance().getSoFarBytes(info.downloadId),
                        GameDownloadManager.getInstance().getTotalBytes(info.downloadId))
                if (downloading) {
                    tv_speed.text = "+0Kb/s"
                    viewFlipper.visibility = View.GONE
                    tv_speed.visibility = View.VISIBLE
                }
            }
            else -> {
                updateButtonState()
            }
        }
    }

    /**
     * 获取随机速度显示文本
     */
    private fun getRandomSpeed(): String {
        // The bound 999 yields values 0 to 998, so the text runs from "+0Kb/s" to "+998Kb/s".
        return "+" + Random().nextInt(999) + "Kb/s"
    }

    private fun updateButtonState() {
        val info = mGameInfo
        if (info.isNotCopyright) {
            DownloadButtonHelper.setNoCopyrightState(btn_download,
                    if (info.external_address.isNotEmpty()) "查看详情" else "版权原因，暂不提供下载",
                    info.external_address.isNotEmpty())
        } else if (AppUtils.isInstalled(self, info.package_name)) { //已安装游戏
            // An installed mod takes the mod-installed state when its installed signature MD5
            // differs from the fixed value here, local info is known, the server's vc is not above
            // the local versionCode, and isMowanSign is set. For example, server vc "12" with
            // local versionCode 12 matches.
            if (info.isMod && AppUtils.getSignatureMd5(self, info.package_name) != "b9503acb863ea23d3fd1d2207e97e488"
                    && localAppInfo != null) {
                if (info.vc.toIntOrZero() <= localAppInfo?.versionCode!! && info.isMowanSign) {
                    DownloadButtonHelper.setModInstalledState(btn_download)
                    return
                }
            }
            if (localAppInfo != null) {
                // An older local version shows "更新". A mod whose signature differs from the fixed
                // value and that has isMowanSign gets the mod update state instead.
                if (localAppInfo?.versionCode!! < info.vc.toIntOrZero()) {
                    if (info.isMod && AppUtils.getSignatureMd5(self, info.package_name) != "b9503acb863ea23d3fd1d2207e97e488"
                            && info.isMowanSign) {
                        DownloadButtonHelper.setModUpdateState(btn_download)
                        return
                    }
                    DownloadButtonHelper.setDownloadState(btn_download, "更新")
                    return
                }
            }
            DownloadButtonHelper.setOpenState(btn_download, if (mGameInfo.isMopanRes) "打开 " else "打开游戏")
        } else if (info.isReservation) {
            // A reservation game without a download url shows reserve or cancel from isYyGame. If
            // a url exists, it offers a trial download, with the size when known.
            if (info.apk_url.isEmpty()) {
                if (info.isYyGame) {
                    DownloadButtonHelper.setCancelReservationState(btn_download, "取消预约")
                } else {
                    DownloadButtonHelper.setReservationState(btn_download, "游戏预约")
                }
            } else {
                DownloadButtonHelper.setDownloadState(btn_download,
                        if (info.filesize != "未知") "下载试玩(${info.filesize})" else "下载试玩")
            }
        } else {
            DownloadButtonHelper.setDownloadState(btn_download,
                    if (info.filesize != "未知") "下载(${info.filesize})" else "下载")
        }

    }

    /**
     * 未安装时直接安装；已安装时先校验签名
     */
    private fun openOrInstall(path: String, install: Boolean = true) {
        // A game that is not installed is installed only when install is true. An installed game
        // goes through the signature check, and the signature is fetched once and cached in
        // mGameSign.
        if (!AppUtils.isInstalled(this, mGameInfo.package_name)) {
            if (install) {
                AppUtils.installApk(this, File(path))
            }
            return
        }
        if (::mGameSign.isInitialized) {
            checkSignAndInstall(mGameSign, path)
        } else {
            DownloadButtonHelper.setPreparingState(btn_download, "安装准备中，请稍候...")
            // While the signature is fetched, the button shows the preparing state. The
            // presenter's reply comes back through onGameSign with the same path.
            presenter.getGameSign(path)
        }
    }

    /**
     * 获取到安装包签名
     */
    override fun onGameSign(sign: String, path: String) {
        // Caching the signature lets later installs and the uninstall broadcast skip the fetch.
        // The button is re-enabled and set to Install before the check runs.
        mGameSign = sign
        LogUtils.d(TAG, "game_sign:$sign")
        DownloadButtonHelper.setInstallState(btn_download)
        btn_download.isEnabled = true
        checkSignAndInstall(sign, path)
    }

    /**
     * 签名与已安装游戏不一致时提示卸载，否则安装
     */
    private fun checkSignAndInstall(sign: String, path: String) {
        LogUtils.d("GAME_SIGNATURE", "SIGN:$sign")
        // A conflict is raised only for games with isMowanSign whose new signature differs from
        // the installed one. In that case the dialog opens and nothing is installed.
        if (sign != AppUtils.getSignatureMd5(this, mGameInfo.package_name) && mGameInfo.isMowanSign) {
            DialogUtils.showSignConflictDialog(this, mGameInfo.package_name, mGameInfo.title)
            return
        }
        // The installer is not launched if the activity is finishing or already destroyed by the
        // time the signature arrives.
        if (isActivityAlive()) {
            AppUtils.installApk(this, File(path))
        }
    }

    /**
     * 预约成功
     */
    override fun onYYSuccess() {
        showMessage(getString(R.string.toast_yy_success))
        // The button changes only for reserved-only games. When an apk_url exists, the download
        // button stays as it is.
        if (mGameInfo.apk_url.isEmpty()) {
            mGameInfo.isYyGame = true
            EventBusHelper.post(Event(Event.YY_GAME_EVENT, YYEventData(gameId, true)))
            DownloadButtonHelper.setCancelReservationState(btn_download, "取消预约")
        }
    }

    /**
     * 取消预约成功
     */
    override fun onCancelYYSuccess() {
        showMessage("已取消预约")
        // The YY_GAME_EVENT carries false so that listeners can clear the reservation. Here the
        // button goes back to the plain reservation state.
        EventBusHelper.post(Event(Event.YY_GAME_EVENT, YYEventData(gameId, false)))
        DownloadButtonHelper.setReservationState(btn_download)
    }

    override fun onReload() {
        loadGameDetail()
    }

    /**
     * 游戏信息图标适配器
     */
    private inner class InfoAdapter :
        BaseSingleItemAdapter<GameInfo.Info>(R.layout.item_game_detail_info) {

        /**
         * Each info row loads its icon from item.icon and sets its name text.
         */
        override fun convert(helper: BaseViewHolder, item: GameInfo.Info) {
            val view = helper.getView<ImageView>(R.id.iv_icon)
            view.loadIcon(item.icon)

            helper.setText(com.lorvivik.mwgame.R.id.tv_name, item.name)
        }

    }

    companion object {
        private const val TAG = "GameDetailActivity"
        private const val KEY_GAME_ID = "key_game_id"
        private const val KEY_CAT_ID = "key_cat_id"
        private const val KEY_UM_EVENT_ID = "key_um_event_id"
        private const val KEY_POSITION = "key_position"
        private const val KEY_SHOW_COUPON_DIALOG = "key_show_coupon_dialog"

        /**
         * 打开游戏详情
         *
         * @param context 上下文
         * @param gameId 游戏id
         * @param pCatId 父分类id
         * @param umEventId 友盟事件id
         */
        fun start(context: Context,
                  gameId: String? = "6",
                  pCatId: String? = "6",
                  umEventId: String? = null,
                  newTask: Boolean = false,
                  position: Int = 0,
                  isShowCouponDialog: Boolean = false) {
            // A null gameId falls back to "6", and a null pCatId or umEventId is stored as "". The
            // umEventId lazy therefore reads "" rather than null when no event id was given.
            val intent = Intent(context, GameDetailActivity::class.java)
            intent.putExtra(KEY_CAT_ID, pCatId ?: "")
            intent.putExtra(KEY_UM_EVENT_ID, umEventId ?: "")
            intent.putExtra(KEY_GAME_ID, gameId ?: "6")
            intent.putExtra(KEY_POSITION, position)
            intent.putExtra(KEY_SHOW_COUPON_DIALOG, isShowCouponDialog)
            // The new-task flag is needed when the context is not an Activity, since Android
            // refuses to start an activity from such a context without it.
            if (newTask) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /**
         * This is shorthand for start with the first four arguments; newTask stays false.
         */
        fun launch(context: Context, gameId: String?, pCatId: String? = "6", umEventId: String? = null) =
                start(context, gameId, pCatId, umEventId)

        /**
         * The same start, reached as launcher(...), launcher.launch(...) and launcher.start(...).
         * A push has no activity to start from, so it opens in a new task.
         */
        val launcher = Launcher

        object Launcher {
            /**
             * invoke and launch pass no isPush, so they go through Launcher.start with false and
             * start without the new-task flag.
             */
            operator fun invoke(context: Context, gameId: String?, pCatId: String? = "6", eventId: String? = null) =
                    start(context, gameId, pCatId, eventId)

            fun launch(context: Context, gameId: String?, pCatId: String? = "6", umEventId: String? = null) =
                    start(context, gameId, pCatId, umEventId)

            /**
             * isPush is forwarded as newTask; it is the only Launcher entry that can add
             * FLAG_ACTIVITY_NEW_TASK.
             */
            fun start(context: Context, gameId: String?, pCatId: String? = "6", umEventId: String? = null, isPush: Boolean = false) =
                    GameDetailActivity.start(context, gameId, pCatId, umEventId, newTask = isPush)
        }
    }

}

/**
 * Returns false once the activity is finishing or destroyed. Error reporting, dialogs and installs
 * check it before they touch the activity.
 */
private fun Activity.isActivityAlive() = !isFinishing && !isDestroyed
