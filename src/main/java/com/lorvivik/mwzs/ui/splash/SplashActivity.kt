/*
 * Runs the launch sequence: an optional start dialog, then a one-time storage permission dialog
 * and permission request, then a 2 s delay before routing to the guide, a splash ad activity or
 * the main screen. At the same time, initViews binds the download service and asks SplashPresenter
 * for the ad config, whose result overwrites adType and fills excludeAdTypes. Every branch of the
 * permission flow ends in navigateAfterDelay. navigateToMain reads adType and excludeAdTypes only
 * when the delay fires, so config that arrives after that point is not used.
 */
package com.lorvivik.mwzs.ui.splash

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.liulishuo.filedownloader.FileDownloader
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.base.mvp.BaseMVPActivity
import com.lorvivik.mwzs.ui.base.mvp.MvpContract
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.ui.splash.ad.KJAdActivity
import com.lorvivik.mwzs.ui.splash.ad.TTAdActivity
import com.lorvivik.mwzs.ui.splash.ad.TXAdActivity
import com.lorvivik.mwzs.ui.splash.guide.GuideActivity
import com.lorvivik.mwzs.ui.splash.service.DownloadStatusInitService
import com.lorvivik.mwzs.utils.DialogUtils
import com.lorvivik.mwzs.utils.PermissionUtils

class SplashActivity : BaseMVPActivity<MvpContract.MvpPresenter>(), SplashContract.View2 {

    companion object {
        private const val TAG = "SplashActivity"

        private const val STATE_TWO = 2

        private const val STATE_THREE = 3
        private const val STATE_FOUR = 4

        private const val STATE_ONE = 1

        private const val STATE_ZERO = 0

    }

    private val handler = Handler(Looper.getMainLooper())
    /**
     * 广告是否已显示
     */
    private var adShown = false

    /**
     * 广告类型
     */
    private var adType: Int = STATE_TWO

    /**
     * 不显示的广告类型
     */
    private val excludeAdTypes: ArrayList<Int> by lazy { ArrayList<Int>() }

    override fun getLayoutId3(): Int = R.layout.activity_splash

    override fun initView2() {
        // A launch that lands on top of an existing task just closes this screen instead of
        // running the sequence again.
        if (!isTaskRoot) {
            finish()
            return
        }

        showAdOrProceed()
    }

    /**
     * 按需显示启动弹窗后继续流程
     */
    private fun showAdOrProceed() {
        // 是否需要显示启动弹窗
        if (SLApp.debugFlagLazy().isShowStartDialog()) {
            DialogUtils.show(this) {
                checkStoragePermission()
            }
        } else {
            checkStoragePermission()
        }
    }

    /**
     * 检查存储权限
     */
    private fun checkStoragePermission() {
        // The dialog appears only when the flag is set and WRITE_EXTERNAL_STORAGE is missing. The
        // flag is then set to false, so the dialog is not offered again while it stays false. With
        // the dialog shown, navigation waits for its button and the permission result.
        if (SLApp.debugFlagLazy().isShowPermissionDialog() && !PermissionUtils.hasPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            PermissionDialog(this, View.OnClickListener {
                requestPermissions()
            }).show()
            SLApp.debugFlagLazy().setShowPermissionDialog(false)
        } else {
            navigateAfterDelay()
        }
    }

    override fun initViews() {
        //启动下载状态初始化服务
        FileDownloader.getImpl().bindService(Runnable {
            DownloadStatusInitService.launcher(this)
        })
        (presenter as SplashContract.Presenter).loadInitConfig()
    }

    override fun onAdConfigLoaded(adType: Int, excludeAdTypeList: List<Int>) {
        this.adType = adType
        excludeAdTypes.addAll(excludeAdTypeList)
    }

    override fun onConfigLoadFailed() {
        // Ignore
    }

    /**
     * 请求权限
     */
    private fun requestPermissions() {
        // Granted and denied both continue to navigateAfterDelay, so the app goes on whatever the
        // user picks.
        PermissionUtils.permission(
            Manifest.permission_group.STORAGE,
            Manifest.permission_group.PHONE,
            Manifest.permission_group.LOCATION
        )
            .callback(object : PermissionUtils.PermissionCallback {
                override fun onDenied(deniedForever: MutableList<String>?, denied: MutableList<String>?) {
                    navigateAfterDelay()
                }

                override fun onGranted(granted: MutableList<String>?) {
                    navigateAfterDelay()
                }
            })
            .request()
    }

    /**
     * 延迟跳转
     */
    private fun navigateAfterDelay() {
        handler.postDelayed({
            navigateToMain()
        }, 2 * 1000L)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the pending 2 s navigation so it cannot start another activity after this one is
        // destroyed.
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 跳转到引导页或主界面
     */
    private fun navigateToMain() {
        // The guide takes precedence over ads, and its flag is cleared after use. Otherwise an
        // excluded type becomes STATE_ZERO. For example, adType 2 with excludeAdTypes [2] opens
        // MainActivity, adType 3 with [1] opens KJAdActivity, and any value other than 1–3 also
        // opens MainActivity.
        if (SLApp.debugFlagLazy().isShowGuide()) {
            GuideActivity.start(getSelf())
            SLApp.debugFlagLazy().setShowGuide(false)
        } else when (if (excludeAdTypes.contains(adType)) STATE_ZERO else adType) {
            // 按配置的广告类型显示开屏广告，被排除的类型直接进主界面
            STATE_ONE -> TXAdActivity.launch(this)
            STATE_TWO -> TTAdActivity.start3(this)
            STATE_THREE -> KJAdActivity.start(this)
            else -> MainActivity.NAVIGATOR.start(this)
        }
        // Finishes in every branch, so this screen is not left in the back stack.
        finish()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Consumes BACK and HOME, so these keys cannot interrupt the launch sequence.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun isStatusBarEnabled(): Boolean {
        return adShown
    }

    override fun createPresenter(): MvpContract.MvpPresenter {
        return createPresenter15()
    }

    /**
     * initViews casts the presenter to SplashContract.Presenter, which works because
     * SplashPresenter implements that interface.
     */
    fun createPresenter15(): SplashPresenter {
        return SplashPresenter()
    }
}
