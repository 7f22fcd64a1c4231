/*
 * Plays one video full screen from a URL passed in the launching Intent, using a Jzvd player view.
 * start puts the URL and cover into extras and plays an entry animation, and the lazy properties
 * read them back once initView2 runs. initView2 sets up the player, then either asks before
 * playing on mobile data or starts at once. The class-level SLJzvdStd.isStart flag, once set by
 * accepting that dialog, skips the prompt on later opens. Playback is released on pause, the
 * player is torn down on destroy, and the back key goes to the player first.
 */
package com.lorvivik.mwzs.ui.game.detail.info

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.isNetworkAvailable
import com.lorvivik.mwzs.common.isWifiConnected
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.witget.video.SLJzvdStd
import kotlinx.android.synthetic.main.activity_video.*

class VideoPlayActivity : BaseActivity() {

    override fun isStatusBarEnabled(): Boolean {
        return backEnabled
    }

    override fun finish() {
        super.finish()
        // Pairs with the entry animation in start: this screen leaves with image_preview_out while
        // the screen underneath keeps alpha_keep.
        overridePendingTransition(R.anim.alpha_keep, R.anim.image_preview_out)
    }

    companion object Launcher {

        private const val TAG = "VideoPlayActivity"

        fun start(context: Context, url: String?, coverPic: String?) {
            val intent = Intent(context, VideoPlayActivity::class.java)
            intent.putExtra("key_url", url)
            intent.putExtra("key_cover_pic", coverPic)
            context.startActivity(intent)
            // A pending transition can only be overridden on an Activity, so other Context types
            // get the default animation.
            if (context is Activity) {
                (context as Activity).overridePendingTransition(R.anim.image_preview_in, R.anim.alpha_keep)
            }
        }

    }

    // Read from the extras on first access, which happens in initView2; it is null when the extra
    // is absent.
    private val urlLazy by lazy {
        intent.getStringExtra("key_url")
    }

    private val coverPicLazy by lazy {
        intent.getStringExtra("key_cover_pic")
    }

    private fun getUrl(): String? {
        return urlLazy
    }
    private fun getCoverPic(): String? {
        return coverPicLazy
    }

    private var backEnabled = false

    override fun getLayoutId3(): Int = R.layout.activity_video
    override fun initView2() {
        iv_back.setOnClickListener {
            finish()
        }
        jzvd.setUp(getUrl(), "")
        // Sets a static Jzvd flag, so it applies to every Jzvd player in the process, not only
        // this one.
        Jzvd.SAVE_PROGRESS = true
        jzvd.onCreate(this)


        // 提示用户非wifi情况下是否继续观看操作
        if (!isNetworkAvailable(this)) {
            showMessage("网络错误，请稍后再试")
        }

        // Prompts only when there is no earlier consent, the network is up but not WiFi, and the
        // cached setting allows the mobile-data tip. For example, when offline isNetworkAvailable
        // is false, so after the error toast the else branch still calls startVideo.
        if (!SLJzvdStd.isStart && !isWifiConnected() && isNetworkAvailable(this) && SLApp.appCache.isMobileDataTipEnabled()) {
            CommonDialog.CommonDialogBuilder(self)
                    .withMessage("当前非WiFi网络环境，是否继续观看？")
                    .withOkText("流量播放")
                    .withOkClickListener(View.OnClickListener {
                        if (!this@VideoPlayActivity.isWifiConnected() && isNetworkAvailable(this)) {
                            showMessage("使用流量播放中~")
                        }
                        // Stores consent in the class-level flag so later players in this process
                        // start without asking again.
                        SLJzvdStd.isStart = true
                        jzvd.startVideo()
                    })
                    .show()
        } else {
            // 如果已手工点开的开始播放，则不再提示
            if (!isWifiConnected() && isNetworkAvailable(this)) {
                showMessage("使用流量播放中~")
            }
            jzvd.startVideo()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        jzvd.onDestroy(this)
    }

    override fun onPause() {
        super.onPause()
        // Releases every Jzvd player, not just this one, whenever the activity leaves the
        // foreground.
        JzvdStd.releaseAllVideos()
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The player consumes back first, for example to leave full screen; only when it
            // returns false does the activity handle the key.
            if (Jzvd.backPress()) {
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }


}
