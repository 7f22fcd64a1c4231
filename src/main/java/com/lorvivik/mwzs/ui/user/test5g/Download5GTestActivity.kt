/*
 * Runs a download speed test over games the user picks from a server-fetched list. The user
 * selects rows, then taps the 4G, 5G or WiFi button, and each selected entry is queued with
 * DownloadManager. Status callbacks arrive in the inner DownloadTaskListener. It finds the row
 * through the adapter's positionMap, redraws it with SpeedTextRenderer, and records start times,
 * completions, failed task ids and downloaded bytes in the activity's fields. The screen fades
 * between a button panel, a testing panel, a result panel and an error panel. Retest, error-retest
 * and back-confirm all go through request, which deletes every listed download task before
 * resetting the screen or finishing.
 */
package com.lorvivik.mwzs.ui.user.test5g

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import com.github.florent37.viewanimator.ViewAnimator
import com.github.florent37.viewanimator.AnimationListener
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.common.toast
import com.lorvivik.mwzs.entity.TestSpeedEntity
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers
import com.lorvivik.mwzs.network.base.DataObserver
import com.lorvivik.mwzs.network.base.SilentObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity
import com.lorvivik.mwzs.ui.download.DownloadManager
import com.lorvivik.mwzs.ui.user.feedback.QuestionFeedbackActivity
import com.lorvivik.mwzs.ui.witget.guide_view.Component
import com.lorvivik.mwzs.ui.witget.guide_view.GuideBuilder
import com.lorvivik.mwzs.ui.witget.state.SimpleMultiStateView
import com.lorvivik.mwzs.utils.AppUtils
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.FileUtils
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.PermissionUtils
import com.lorvivik.mwzs.utils.RecyclerViewHelper
import com.lorvivik.mwzs.utils.SpanUtils
import io.reactivex.Observable
import kotlinx.android.synthetic.main.activity_download_5g_test.*
import java.io.File
import java.net.UnknownHostException
import java.util.Collections
import java.util.HashMap

class Download5GTestActivity : BaseActivity() {
    /**
     * Status-bar handling follows testRunning, which starts as false.
     */
    override fun isStatusBarEnabled(): Boolean
        = testRunning

    /**
     * The view found by R.id.stateView is handed to the base class as its multi-state container.
     */
    override fun getMultiStateView(): SimpleMultiStateView = findViewById(R.id.stateView)
    /**
     * Created lazily so that the same instance goes to addStatusUpdater in initViews and to
     * removeStatusUpdater in onDestroy.
     */
    private val taskListener: DownloadTaskListener by lazy { DownloadTaskListener() }
    /**
     * Holds one of the STATE_ constants. Row selection is accepted only in STATE_IDLE, and
     * onBackPressed picks its message by STATE_TESTING.
     */
    private var testState = 0
    private var testRunning = false
    companion object {
        /**
         * These are the phases stored in testState. Idle holds before a start and after a reset,
         * testing holds after startTest, error follows any download failure, and finished comes
         * once completions reach the number of selected rows.
         */
        private const val STATE_IDLE = 0
        private const val STATE_TESTING = 1
        private const val STATE_ERROR = 2

        private const val STATE_FINISHED = 3

        /**
         * Starts the screen with a plain intent and no extras, so its data is fetched from the
         * server on entry.
         */
        fun start(context: Context) {
            val starter = Intent(context, Download5GTestActivity::class.java)
            context.startActivity(starter)
        }
    }

    /**
     * The click handlers below read the activity's testState, so row selection is frozen as soon
     * as a test leaves the idle state.
     */
    private val listAdapter: Download5GListAdapter by lazy {
        Download5GListAdapter().apply {
            // Toggles the tapped position in selectedPositions. For example, tapping row 2 twice
            // adds 2 and then removes it. notifyItemChanged redraws only that row.
            setOnItemClickListener { adapter, view, position ->
                if (testState == STATE_IDLE) {
                    val selected = selectedPositions.contains(position)
                    if (selected) {
                        selectedPositions.remove(position)
                    } else {
                        selectedPositions.add(position)
                    }
                    notifyItemChanged(position)
                }
            }

            // Reacts only to taps on a row's tv_action and dispatches on the label it currently
            // shows. "继续" restarts that row's download through DownloadManager, "安装" installs the
            // file at the row's path, and any other label does nothing.
            setOnItemChildClickListener { adapter, view, position ->
                if(view.id==R.id.tv_action){
                   // A null text becomes the empty string, which matches neither branch.
                   val text=(view as TextView).text?.toString()?:""
                    when(text){
                        "继续" ->{
                            DownloadManager.instance.startDownload(data[position].toDBTaskEntity())
                        }
                        "安装" ->{
                            AppUtils.installApk(self, File(data[position].path))
                        }

                    }

                }
            }
        }
    }

    override fun initView2() {
        findViewById<View>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Change animations are turned off so that notifyItemChanged and notifyDataSetChanged
        // redraw rows in place without a cross-fade.
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        }
        listAdapter.bindToRecyclerView(recyclerView)

        // 4G and 5G both refuse to start while WiFi is connected, and WiFi refuses unless it is
        // connected. The label passed to startTest only sets the titles; it does not choose a
        // network.
        tv_4g.setOnClickListener {
            if (isWifiConnected()) {
                toast("将网络切换到4G环境再来测试哦~")
            } else {
                startTest("4G")
            }
        }

        tv_5g.setOnClickListener {
            if (isWifiConnected()) {
                toast("将网络切换到5G环境再来测试哦~")
            } else {
                startTest("5G")
            }
        }
        tv_wifi.setOnClickListener {
            if (!isWifiConnected()) {
                toast("将网络切换到WIFI环境再来测试哦~")
            } else {
                startTest("WiFi")
            }
        }

        // First deletes every listed download task off the main thread, then fades the result
        // panel back to the button panel.
        tv_retest.setOnClickListener {
            request(object : SilentObserver<Any>() {
                override fun onComplete() {
                  resetTestUi(ctl_test_result)
                }

            })
        }
        iv_share.setOnClickListener {
             saveResultImage()
        }

        // Opens the coverage-map page inside WebViewActivity.
        ctl_map.setOnClickListener {
            WebViewActivity.Launcher.open(this, "移动5G覆盖网点", "https://url.cn/5fcRu8V", false, false, null, true)
        }

        // Same cleanup as the retest button, but it hides the error panel instead of the result
        // panel.
        tv_error_retest.setOnClickListener {
            request(object : SilentObserver<Any>() {
                override fun onComplete() {
                    resetTestUi(ctl_test_error)
                }

            })
        }

        tv_error_to_feedback.setOnClickListener {
            QuestionFeedbackActivity.Launcher.open(this)
        }

    }

    /**
     * Cancels first so that a new test does not build on an animation that is still running. The
     * image folder is set before the JSON that uses it is loaded.
     */
    private fun playLoadingAnimation() {
        animation_view.cancelAnimation()
        animation_view.imageAssetsFolder = "anim/speed_test_imgs"
        animation_view.setAnimation("anim/anim_speed_test.json")
        animation_view.loop(true)
        animation_view.playAnimation()
    }

    /**
     * Asks for the storage permission group. When it is granted, a screenshot is saved through
     * RecyclerViewHelper and a success or failure toast follows. On denial, the permission dialog
     * appears only when some permission was denied forever; a plain denial does nothing.
     */
    private fun saveResultImage(){
            PermissionUtils.permission("android.permission-group.STORAGE").callback(object : PermissionUtils.PermissionCallback {
                override fun onDenied(permissionsDeniedForever: MutableList<String>?, permissionsDenied: MutableList<String>?) {
                    //没有权限
                    if (!permissionsDeniedForever.isNullOrEmpty()) {
                        DialogUtils.showPermissionDialog(self, "保存图片")
                    }
                }

                override fun onGranted(permissionsGranted: MutableList<String>?) {
                    //申请权限成功
                    disposables.add(Observable.create<Any> {
                        RecyclerViewHelper.saveScreenshot(self)
                        it.onComplete()
                    }.compose(RxTransformers.schedulerTransformer()).subscribeWith(object : SilentObserver<Any>() {
                        override fun onComplete() {
                            toast("测速结果已保存至相册，快去查看")
                        }

                        override fun onError(e: Throwable) {
                            toast("截图保存失败")
                        }

                    }))
                }

            }).request()


    }

    /**
     * 重置测试界面
     */
    private fun resetTestUi(resultView:View){
        // Clears every counter the listener relies on so the next run starts from zero:
        // completedCount, retryCount, the failed-task set, per-row start times and the byte total.
        // Selection and selectMode are cleared as well, so rows can be picked again.
        testState= STATE_IDLE
        completedCount=0
        retryCount=0
        erroredTaskIds.clear()
        startTimesMap.clear()
        totalBytes=0L
        listAdapter.selectedPositions.clear()
        listAdapter.selectMode = false
        listAdapter.notifyDataSetChanged()
        // Fades the given panel out. Only when that fade stops does it hide the panel and fade the
        // button panel in, so the two are never visible together.
        ViewAnimator.animate(resultView)
            .fadeOut()
            .duration(300)
            .start()
            .onStop(object : AnimationListener.Stop {
                override fun a() {
                    resultView.visibility = View.GONE
                    ll_btn.visibility = View.VISIBLE
                    ViewAnimator.animate(ll_btn)
                        .fadeIn()
                        .duration(300)
                        .start()
                }
            })
    }
    private fun startTest(networkType:String){
        // tv_status is updated before the selection check, so it changes even when the call
        // returns early.
        tv_status.text = SpanUtils.newBuilder(networkType)
            .append("\n测速中")
            .setRelativeSize(0.7f)
            .create()
        if(listAdapter.selectedPositions.isEmpty()){
            toast("请选择要测速的游戏")
            return
        }
        tv_result_title.text = "我的"+networkType+"测速结果"
        // From here on, selection taps are ignored and every row is redrawn in the adapter's
        // select mode.
        testState = STATE_TESTING
        listAdapter.selectMode = true
        listAdapter.notifyDataSetChanged()
        playLoadingAnimation()
        // The button panel is removed only after its fade ends, and then the testing panel fades
        // in.
        ViewAnimator.animate(ll_btn)
            .fadeOut()
            .duration(300)
            .start()
            .onStop(object : AnimationListener.Stop {
                override fun a() {
                    ll_btn.visibility = View.GONE
                    fl_testing.visibility = View.VISIBLE
                    ViewAnimator.animate(fl_testing)
                        .fadeIn()
                        .alpha(0f, 1f)
                        .duration(300)
                        .start()

                }
            })

        // Starts a download only for selected indices. For example, with 5 rows and {0, 3}
        // selected, two downloads start. Their task ids are later mapped back to rows through
        // positionMap.
        listAdapter.data.forEachIndexed { index, testSpeedEntity ->
            if(listAdapter.selectedPositions.contains(index)){
                DownloadManager.instance.startDownload( listAdapter.data[index].toDBTaskEntity())
            }
        }
    }

    /**
     * With nothing selected, the screen closes at once. Otherwise a confirmation dialog appears,
     * with a message chosen by whether a test is running. Confirming deletes all listed tasks, and
     * finish runs only after that completes.
     */
    override fun onBackPressed() {
        if (listAdapter.selectedPositions.isEmpty()){
            super.onBackPressed()
            return
        }
        val msg = if (testState == STATE_TESTING) "退出界面将停止测速，确定退出？" else "退出界面将清空测速数据，\n是否确定退出？"
        CommonDialog.create(this)
            .withCancelable(false)
            .withMessage(msg)
            .withOkClickListener(View.OnClickListener {
                request(object : SilentObserver<Any>() {
                    override fun onComplete() {
                        finish()
                    }

                })
            })
            .show()
    }

    /**
     * Deletes the download task of every row in the adapter, not only the selected rows, on the
     * scheduler from schedulerTransformer. It then signals completion to the caller's observer.
     * The subscription is added to disposables.
     */
    private fun request(observer: SilentObserver<Any>) {
        disposables.add(Observable.create<Any> {
            listAdapter.data.forEach { testSpeedEntity ->
                DownloadManager.instance.deleteTask(testSpeedEntity.downloadId,testSpeedEntity.path,false)
            }
            it.onComplete()

        }.compose(RxTransformers.schedulerTransformer()).subscribeWith(observer))
    }

    override fun onReload() {
        loadSpeedHistory()
    }

    /**
     * Loads the list and registers the status listener; the matching removeStatusUpdater call is
     * in onDestroy.
     */
    override fun initViews() {
        loadSpeedHistory()
        DownloadManager.instance.addStatusUpdater(taskListener)
    }

    /**
     * Fetches the speed-test list through errorHandler and schedulerTransformer. A non-empty
     * response is filtered to entries whose downloadId has no entry in statusMap, or a status of
     * 0. For example, entries with status null, 0 and 3 keep only the first two. An empty list
     * passed to onData still shows content without replacing the adapter data.
     */
    private fun loadSpeedHistory() {
        disposables.add(
            RetrofitHelper.getInstance()
                .getApi().getTestSpeedList()
                .compose(RxTransformers.errorHandler())
                .compose(RxTransformers.schedulerTransformer())
                .subscribeWith(object :DataObserver<List<TestSpeedEntity>>(){
                    override fun onData(data: List<TestSpeedEntity>) {
                        if(data.isNotEmpty()){
                            // 只保留还没有下载状态的游戏
                            listAdapter.setNewData(data.filter {
                                Logger2.info("downloadStatus",DownloadManager.instance.statusMap[it.downloadId].toString())
                                val status=DownloadManager.instance.statusMap[it.downloadId]
                                status==null||status==0.toByte()
                            })
                        }
                        showContent()
                    }

                    // onEmpty switches the screen to its error state.
                    override fun onEmpty() {
                        showError()
                    }

                    // Lets the base observer handle the error first, then hides the loading
                    // indicator.
                    override fun onError(e: Throwable) {
                        super.onError(e)
                        hideLoading()
                    }
                })
        )
    }

    /**
     * Holds the time in milliseconds of each row's first started callback, keyed by adapter
     * position. The smallest value marks the start of the whole run.
     */
    private val startTimesMap: HashMap<Int, Long> by lazy { HashMap<Int, Long>() }
    /**
     * Counts completed callbacks. When it equals the number of selected rows, the result panel is
     * shown.
     */
    private var completedCount = 0
    /**
     * Counts the distinct tasks currently in error. The error panel fades back to testing only
     * when it returns to 0.
     */
    private var retryCount = 0
    /**
     * Stores the ids of failed tasks, so repeated error callbacks for one task raise retryCount
     * only once.
     */
    private val erroredTaskIds: HashSet<Int> by lazy { HashSet<Int>() }
    /**
     * Sums largeFileTotalBytes of completed rows that had a recorded start time, and is shown as
     * the total downloaded.
     */
    private var totalBytes = 0L

    /**
     * Handles every DownloadManager status callback. It ignores task ids missing from positionMap
     * or mapping outside the list, and dispatches on the status byte. The parameter totalBytes
     * shadows the activity field, which is why the sum below uses this@Download5GTestActivity.
     */
    private inner class DownloadTaskListener() :
        DownloadManager.DownloadStatusUpdater {
        override fun onStatusChanged(
            status: Byte,
            task: com.liulishuo.filedownloader.BaseDownloadTask,
            soFarBytes: Int,
            totalBytes: Int,
            throwable: Throwable?
        ) {
            // 计算当前index
            val index = listAdapter.positionMap[task.id]
            if (index == null) {
                return
            }
            // Both itemCount and data.size bound the index, so data[index] below stays inside the
            // list.
            if (index < 0 || listAdapter.itemCount <= index || index >= listAdapter.data.size) {
                return
            }

            // If any of these five view lookups fails, the whole callback is skipped, including
            // the timing and counters below.
            val tvAction: TextView = (listAdapter.getViewByPosition(index, R.id.tv_action) as? TextView) ?: return
            val tvSpeed: TextView = (listAdapter.getViewByPosition(index, com.lorvivik.mwgame.R.id.tv_speed) as? TextView) ?: return
            val progressBar: ProgressBar = (listAdapter.getViewByPosition(index, com.lorvivik.mwgame.R.id.progressBar) as? ProgressBar) ?: return
            val tvSize: TextView = (listAdapter.getViewByPosition(index, com.lorvivik.mwgame.R.id.tv_size) as? TextView) ?: return
            val tvTest: TextView =
                (listAdapter.getViewByPosition(index, R.id.tv_testing) as? TextView) ?: return

            when (status.toInt()) {
                // pending
                1 -> {
                    SpeedTextRenderer.showQueued(
                        tvAction,
                        tvTest,
                        progressBar,
                        tvSpeed,
                        tvSize,
                        task.largeFileSoFarBytes,
                        task.largeFileTotalBytes,
                        listAdapter.data[index].filesize
                    )
                }

                // progress
                3 -> {
                    SpeedTextRenderer.showSpeedProgress(
                        tvAction,
                        tvTest,
                        progressBar,
                        tvSpeed,
                        tvSize,
                        task.largeFileSoFarBytes,
                        task.largeFileTotalBytes,
                        task.speed,
                        listAdapter.data[index].filesize
                    )
                }

                // paused
                -2 -> {
                    SpeedTextRenderer.showPaused(
                        tvAction,
                        tvTest,
                        progressBar,
                        tvSpeed,
                        tvSize,
                        task.largeFileSoFarBytes,
                        task.largeFileTotalBytes,
                        listAdapter.data[index].filesize
                    )
                }

                // completed
                -3 -> {
                    SpeedTextRenderer.showFinished(
                        tvAction,
                        tvTest,
                        progressBar,
                        tvSpeed,
                        tvSize,
                        task.largeFileTotalBytes
                    )
                    // Shows this row's own elapsed time. For example, a start at 10 000 ms and an
                    // end at 75 500 ms give 65 500 ms, which is formatted as "01分05秒".
                    val startTime = startTimesMap[index]
                    if (startTime != null) {
                        val endTime = System.currentTimeMillis()
                        tvSpeed.text = "耗时" + formatDuration(endTime - startTime)
                        this@Download5GTestActivity.totalBytes += task.largeFileTotalBytes
                    }
                    // With 3 rows selected, the result panel appears on the third completed
                    // callback.
                    completedCount++
                    if (completedCount == listAdapter.selectedPositions.size) {
                        iv_share.visibility=View.VISIBLE
                        ViewAnimator.animate(fl_testing)
                            .fadeOut()
                            .duration(300)
                            .start()
                            .onStop(object :AnimationListener.Stop{
                                override fun a() {
                                    fl_testing.visibility = View.GONE
                                    ctl_test_result.visibility = View.VISIBLE
                                    ViewAnimator.animate(ctl_test_result)
                                        .fadeIn()
                                        .alpha(0f, 1f)
                                        .duration(300)
                                        .start()
                                    // The guide starts only after the result panel is visible,
                                    // since it highlights iv_share.
                                    showGuide()
                                }

                            })

                        // Total time is now minus the earliest value in startTimesMap, so it
                        // covers the run from the first row that started.
                        tv_result_time.text = SpanUtils.newBuilder(
                            formatDuration(
                                System.currentTimeMillis() - Collections.min(
                                    startTimesMap.values
                                )
                            )
                        )
                            .append("\n总耗时")
                            .setForegroundColor(ContextCompat.getColor(self, R.color.text_color_option_light)).setRelativeSize(0.6f)
                            .create()
                        // Shows the byte total summed over the completed rows.
                        tv_result_download.text = SpanUtils.newBuilder(
                            FileUtils.formatFileSize(this@Download5GTestActivity.totalBytes)
                        )
                            .append("\n总下载")
                            .setForegroundColor(ContextCompat.getColor(self, R.color.text_color_option_light)).setRelativeSize(0.6f)
                            .create()
                        testState = STATE_FINISHED
                    }
                }

                // error
                -1 -> {
                    // A network-policy exception opens the download-error dialog. Otherwise a
                    // toast appears only when no network is available or the host could not be
                    // resolved, and other errors show no message. In every case the row is drawn
                    // as paused.
                    if (throwable is com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException) {
                        DialogUtils.showDownloadErrorDialog(self)
                    } else if (!isNetworkAvailable()||throwable is UnknownHostException) {
                        Logger2.info("DownloadManagerAdapter","isNetworkAvailable:"+task.largeFileSoFarBytes+"；"+task.largeFileTotalBytes)
                        toast("网络状态不佳，请稍候再试!")
                    }
                    SpeedTextRenderer.showPaused(
                        tvAction,
                        tvTest,
                        progressBar,
                        tvSpeed,
                        tvSize,
                        task.largeFileSoFarBytes,
                        task.largeFileTotalBytes,
                        listAdapter.data[index].filesize
                    )
                    // HashSet.add returns true only for a new id, so a task that reports errors
                    // twice raises retryCount once.
                    if (erroredTaskIds.add(task.id)) {
                        retryCount++
                    }
                    testState= STATE_ERROR
                        // Fades in the error panel when it is not yet visible or when this is the
                        // first failed task.
                        if (ctl_test_error.visibility != View.VISIBLE || retryCount == 1) {
                            ViewAnimator.animate(fl_testing)
                                .fadeOut()
                                .duration(300)
                                .start()
                                .onStop(object :AnimationListener.Stop{
                                    override fun a() {
                                        fl_testing.visibility = View.GONE
                                        ctl_test_error.visibility = View.VISIBLE
                                        ViewAnimator.animate(ctl_test_error)
                                            .fadeIn()
                                            .alpha(0f, 1f)
                                            .duration(300)
                                            .start()

                                    }

                                })
                        }
                }

                // started
                6 -> {
                    Logger2.info("FileDownloadStatus", "started")
                    // A restarted task that leaves the error set lowers retryCount. For example,
                    // with two failed tasks, the first restart leaves 1 and the error panel stays;
                    // the second brings it to 0 and the testing panel returns.
                    if (retryCount != 0 && erroredTaskIds.remove(task.id)) {
                        retryCount--
                    }
                    if (retryCount == 0) {
                        ViewAnimator.animate(ctl_test_error)
                            .fadeOut()
                            .duration(300)
                            .start()
                            .onStop(object :AnimationListener.Stop{
                                override fun a() {
                                    ctl_test_error.visibility = View.GONE
                                    fl_testing.visibility = View.VISIBLE
                                    ViewAnimator.animate(fl_testing)
                                        .fadeIn()
                                        .alpha(0f, 1f)
                                        .duration(300)
                                        .start()

                                }

                            })

                    }
                    // Keeps only the first start time of a row, so a download that is paused and
                    // resumed is timed from its first start.
                    if (startTimesMap[index] == null) {
                        startTimesMap[index] = System.currentTimeMillis()
                    }
                }
            }
        }
    }


    /**
     * Highlights iv_share with a rounded, padded frame and adds ShareGuideComponent. The corner
     * and padding are converted from dp to pixels.
     */
    private fun showGuide() {
        val builder = GuideBuilder()
        builder.setTargetView(iv_share)
            .setHighTargetCorner(DensityUtils.dp2px(self,25f))
            .setHighTargetPadding(DensityUtils.dp2px(self,2f))
            .addComponent(ShareGuideComponent() as Component)
            .createGuide()
            .show(self as Activity)

    }

    /**
     * Under a minute, the seconds are not padded: 45 300 ms gives "45秒". Up to one hour gives
     * minutes and seconds. Longer durations add hours, so 3 725 000 ms gives 1 h, 2 min and 5 s,
     * shown as "01时02分05秒".
     */
    private fun formatDuration(durationInMillis: Long) =
        when {
            durationInMillis < 60000 -> "${durationInMillis % 60000 / 1000}秒"
            durationInMillis in 60000..3599999 -> "${formatTwoDigits(durationInMillis % 3600000 / 60000)}分${formatTwoDigits(durationInMillis % 60000 / 1000)}秒"
            else -> "${formatTwoDigits(durationInMillis / 3600000)}时${formatTwoDigits(durationInMillis % 3600000 / 60000)}分${formatTwoDigits(durationInMillis % 60000 / 1000)}秒"
        }

    /**
     * 数值保持两位显示
     */
    private fun formatTwoDigits(minutes: Long)  =
        if (minutes > 0) if (minutes >= 10) "$minutes" else "0$minutes" else "00"
    /**
     * Unregisters the listener so that later download callbacks no longer reach this activity's
     * views, then clears the animation view.
     */
    override fun onDestroy() {
        super.onDestroy()
        DownloadManager.instance.removeStatusUpdater(taskListener)
        animation_view.clearAnimation()
    }

    override fun getLayoutId(): Int = R.layout.activity_download_5g_test
}
