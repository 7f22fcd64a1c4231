/*
 * Shows a KjSplashAd inside fl_ad and starts MainActivity once the ad is dismissed or fails. Show
 * and click events go to UMeng, with a second show event sent one second after the first. If the
 * screen is stopped and later resumed, onResume also starts MainActivity, so coming back after the
 * screen was hidden continues to the main screen.
 */
package com.lorvivik.mwzs.ui.splash.ad

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.view.KeyEvent
import android.widget.FrameLayout
import com.bravonor.adsdk.Interface.KjSplashAdListener
import com.bravonor.adsdk.Tools.KjSplashAd
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.utils.Logger2

/**
 * 开架广告
 */
class KJAdActivity : BaseActivity() {

    companion object {
        private const val TAG = "KJAdActivityTag"

        private const val AD_APP_KEY = "YOUR_KJ_SPLASH_AD_ID"

        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, KJAdActivity::class.java))
            // Applies alpha_keep as both the enter and the exit transition.
            activity.overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep)
        }
    }

    /**
     * Created on first use. onDestroy removes its pending delayed UMeng event.
     */
    private val mainHandler: Handler by lazy {
        Handler()
    }


    /**
     * 广告是否已关闭-是否显示状态栏
     */
    private var adDismissed = false
    /**
     * Set in onStop and checked in onResume. The first resume sees false, because the flag starts
     * false, and does nothing extra.
     */
    private var wasStopped = false

    override fun getLayoutId3(): Int {
        return R.layout.activity_ad_kj
    }

    override fun initView2() {

    }

    override fun isStatusBarEnabled(): Boolean {
        return adDismissed
    }

    private fun initMultiStateView() {
        MainActivity.NAVIGATOR.start(this)
    }

    override fun onStop() {
        super.onStop()
        wasStopped = true
    }

    override fun onResume() {
        if (wasStopped) {
            initMultiStateView()
        }
        super.onResume()
    }

    override fun initViews() {
        // AD_APP_KEY and the fl_ad container are handed to the SDK, which reports back through the
        // listener below. Dismiss and failure both lead to MainActivity.
        KjSplashAd(this@KJAdActivity, AD_APP_KEY, findViewById<FrameLayout>(R.id.fl_ad), object : KjSplashAdListener {
            override fun onAdDismiss() {
                Logger2.info(TAG, "onAdDismiss")
                MainActivity.NAVIGATOR.start(getSelf())
            }

            override fun onFailed(s: String?) {
                Logger2.info(TAG, "onFailed:$s")
                MainActivity.NAVIGATOR.start(getSelf())
            }

            override fun onAdShow() {
                Logger2.info(TAG, "onAdShow")
                UMengHelper.onEvent(getSelf(), "kj_fetchsplash_show")
                mainHandler.postDelayed({
                    UMengHelper.onEvent(getSelf(), "kj_fetchsplash_show1")
                }, 1000)
            }

            override fun onAdClick() {
                Logger2.info(TAG, "onAdClick")
                UMengHelper.onEvent(getSelf(), "kj_fetchsplash_clicked")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Consumes BACK and HOME so the ad cannot be closed with these keys.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
