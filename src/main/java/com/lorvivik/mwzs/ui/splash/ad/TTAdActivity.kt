/*
 * Loads a splash ad through AdSdkInitializer's ad native into fl_ad and replaces the SDK countdown
 * with its own skip countdown in tv_countdown. The countdown starts only after an ad has loaded.
 * Its finish, a tap on tv_countdown, a load timeout, a load error and resuming after onStop all
 * call navigateToMain, which starts MainActivity. onStop cancels the countdown, so a stopped
 * screen does not navigate on its own, and the resume check takes over instead. Show and click
 * events go to UMeng, with the show event repeated one second later through mainHandler.
 */
package com.lorvivik.mwzs.ui.splash.ad

import android.app.Activity
import android.content.Intent
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTSplashAd
import com.ruffian.library.widget.RTextView
import com.lorvivik.libumeng.UMengHelper
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.utils.DensityUtils
import com.lorvivik.mwzs.utils.Logger2

class TTAdActivity : BaseActivity() {

    companion object {
        private const val TAG = "TTAdActivity"

        /**
         * 默认超时时间
         */
        private const val DEFAULT_TIMEOUT_MS = 1000L * 5

        /**
         * 穿山甲开屏广告 slot ID
         */
        private const val AD_SLOT_ID = "YOUR_TT_SPLASH_SLOT_ID"

        @JvmStatic
        fun start3(activity: Activity) {
            activity.startActivity(Intent(activity, TTAdActivity::class.java))
            activity.overridePendingTransition(R.anim.alpha_keep, R.anim.alpha_keep)
        }
    }

    /**
     * 倒计时
     */
    private val countdownTimer by lazy {
        // Runs for 5500 ms with 1000 ms ticks. onTick fires at about 5500, 4500, 3500, 2500 and
        // 1500 ms left, which integer division shows as 5, 4, 3, 2 and 1. The remaining 500 ms
        // pass before onFinish, so the label does not reach 0.
        object : CountDownTimer(1000L * 5 + 500L, 1000L) {

            override fun onFinish() {
                Logger2.info("mAdCountDownTimer", "onFinish")
                navigateToMain()
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger2.info("mAdCountDownTimer", millisUntilFinished.toString())
                val tvCountdown = findViewById<RTextView>(R.id.tv_countdown)
                tvCountdown.text = "跳过 " + millisUntilFinished / 1000
            }
        }
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 广告是否已执行完毕-是否显示状态栏
     */
    private var adCompleted = false

    /**
     * Set in onStop and checked in onResume. The first resume sees false and does nothing extra.
     */
    private var wasStopped = false

    override fun getLayoutId3(): Int {
        return R.layout.activity_ad_tt
    }

    override fun isStatusBarEnabled(): Boolean {
        return adCompleted
    }

    override fun initView2() {
        // 跳过
        findViewById<RTextView>(R.id.tv_countdown).setOnClickListener {
            navigateToMain()
        }
    }

    override fun initViews() {
        loadSplashAd2()
    }


    override fun onStop() {
        super.onStop()
        // Cancelling here keeps the timer from calling navigateToMain while the screen is in the
        // background; onResume navigates instead.
        countdownTimer.cancel()
        wasStopped = true
    }

    override fun onResume() {
        if (wasStopped) {
            navigateToMain()
        }
        super.onResume()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 展示开屏广告
     */
    private fun loadSplashAd2() {
        // Requests an image the width of the screen and its height minus 80 dp; at 1080×2340 and
        // density 3 that gives 1080×2100. It passes 4000 ms as the load timeout, after which
        // onTimeout navigates.
        AdSdkInitializer.getAdManager().createAdNative(this@TTAdActivity)
                .loadSplashAd(
                        AdSlot.Builder()
                                .setCodeId(AD_SLOT_ID)
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(DensityUtils.getScreenWidth(), DensityUtils.getScreenHeight() - DensityUtils.dp2px(80f))
                                .build(),
                        object : TTAdNative.SplashAdListener {
                            override fun onSplashAdLoad(ad: TTSplashAd?) {
                                Logger2.info(TAG, "ad is null=" + (ad == null))
                                if (ad != null) {
                                    // 不使用SDK自带的倒计时
                                    ad.setNotAllowSdkCountdown()
                                    // If the activity is already finishing, the ad is dropped
                                    // before any view is touched.
                                    if (isFinishing) {
                                        return
                                    }
                                    // Clearing first keeps only one splash view in fl_ad.
                                    findViewById<FrameLayout>(R.id.fl_ad).removeAllViews()
                                    //获取SplashView
                                    val splashView = ad.splashView
                                    //把SplashView 添加到ViewGroup中
                                    findViewById<FrameLayout>(R.id.fl_ad).addView(splashView)
                                    // The countdown is shown and started only here, after the ad
                                    // view is in place.
                                    val tvCountdown = findViewById<RTextView>(R.id.tv_countdown)
                                    tvCountdown.visibility = View.VISIBLE
                                    // 启动倒计时
                                    countdownTimer.start()

                                    //设置ad交互监听
                                    ad.setSplashInteractionListener(object : TTSplashAd.AdInteractionListener {
                                        override fun onAdShow(p0: View?, p1: Int) {
                                            UMengHelper.onEvent(getSelf(), "csj_fetchsplash_show")
                                            mainHandler.postDelayed({
                                                UMengHelper.onEvent(getSelf(), "csj_fetchsplash_show1")
                                            }, 1000)
                                            Logger2.info(TAG, "onAdShow")
                                        }

                                        // Left empty because navigation comes from countdownTimer
                                        // and the skip tap, not from the SDK skip or time-over
                                        // events.
                                        override fun onAdSkip() {
                                        }

                                        override fun onAdClicked(p0: View?, p1: Int) {
                                            UMengHelper.onEvent(getSelf(), "csj_fetchsplash_clicked")
                                            Logger2.info(TAG, "onAdClicked")
                                        }

                                        override fun onAdTimeOver() {
                                            Logger2.info(TAG, "onAdTimeOver")
                                        }
                                    })
                                }
                            }

                            // A timeout and an error both continue to the main screen without
                            // showing an ad.
                            override fun onTimeout() {
                                navigateToMain()
                            }

                            override fun onError(code: Int, message: String?) {
                                navigateToMain()
                                Logger2.info(TAG, "ad is onError->$message")
                            }
                        }, 4000
                )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the delayed csj_fetchsplash_show1 event if the screen is destroyed within that
        // second.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /***
     * 跳转到首页
     */
    private fun navigateToMain() {
        // Every exit path in this screen goes through here.
        MainActivity.NAVIGATOR.start(this)
    }
}
