/*
 * Builds the settings screen. initView wires each row of activity_setting to its action, seeds the
 * two switches from SLApp.debugFlagLazy() and attaches listeners that write changes back.
 * initViews runs a silent version check that can only raise an update red point, while tapping the
 * check-update row repeats the check with dialogs and messages. Measuring and clearing the cache
 * run as Rx observables composed with RxSchedulers.schedulerTransformer(). Every subscription is
 * added to disposables. The logout row shows only while UserInfoManager reports a login, and
 * confirming logout clears the session and finishes the activity.
 */
package com.lorvivik.mwzs.ui.mine.setting

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.common.UserInfoManager
import com.lorvivik.mwzs.common.toast as showToast
import com.lorvivik.mwzs.entity.AppLatestInfo
import com.lorvivik.mwzs.entity.event.Event
import com.lorvivik.mwzs.network.RetrofitHelper
import com.lorvivik.mwzs.network.RxTransformers as RxSchedulers
import com.lorvivik.mwzs.network.base.DataObserver as SLResponseObserver
import com.lorvivik.mwzs.network.base.SilentObserver as SimpleObserver
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.ui.base.FrgContainerTitleActivity
import com.lorvivik.mwzs.ui.base.dialog.CommonDialog
import com.lorvivik.mwzs.ui.main.UpdateDialog
import com.lorvivik.mwzs.utils.AccessibilityUtils
import com.lorvivik.mwzs.utils.CacheUtils
import com.lorvivik.mwzs.utils.EventBusHelper
import com.lorvivik.mwzs.utils.LogUtils

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_setting.*

class SettingActivity : BaseActivity() {

    override fun isBaseLayoutEnabled() = true

    override fun initView() {
        tv_auto_install.setOnClickListener {
            // The accessibility screen is started right after the check, whatever the check finds.
            AccessibilityUtils.check(this)
            startActivity(Intent(this, AccessibilityActivity::class.java))
        }

        setCenterTitle("设置")

        tv_current_version.text = "当前版本：1.0.0"
        // Each switch gets its initial state before its listener is attached, so seeding the value
        // does not call back into the setter.
        switch_wifi_download.isChecked = SLApp.debugFlagLazy().isOnlyWifiDownload()
        switch_wifi_download.setOnCheckedChangeListener(WifiDownloadListener())
        switch_delete_apk.isChecked = SLApp.debugFlagLazy().isDeleteApk()
        switch_delete_apk.setOnCheckedChangeListener(DeleteApkListener())
        tv_clear_cache.setOnClickListener { showClearCacheDialog() }
        tv_about.setOnClickListener { FrgContainerTitleActivity.start(getSelf(), AboutFragment::class.java.name, "关于我们") }
        tv_user_agreement.setOnClickListener {
            WebViewActivity.open(
                this,
                "版权申明",
                "file:///android_asset/agreement.html",
                showMore = false
            )
        }

        tv_copy_device.visibility = View.VISIBLE
        // The shared CopyDeviceListener instance holds no state, so one object serves every click.
        tv_copy_device.setOnClickListener(CopyDeviceListener.INSTANCE)

        loadCacheSize()

        // Visibility is decided once, from the login state at the moment the view is built.
        tv_logout.visibility = if (UserInfoManager.getInstance().isLogin) View.VISIBLE else View.GONE
        tv_logout.setOnClickListener { showLogoutDialog() }

        tv_current_version.text = "当前版本：v1.0.0"
        tv_check_update.setOnClickListener {
            // Passing true takes the interactive path: a newer build opens the update dialog,
            // otherwise a message is shown.
            checkLatestVersion(true)
            // The red point is cleared locally, and MAIN_SETTING_RED_POINT_GONE_EVENT is posted
            // through EventBusHelper only when the point was visible.
            if (tv_update_red_point.visibility == View.VISIBLE) {
                tv_update_red_point.visibility = View.GONE
                EventBusHelper.postEvent(Event<Any>(Event.MAIN_SETTING_RED_POINT_GONE_EVENT))
            }
        }

    }

    override fun initViews() {
        checkLatestVersion(false)
    }

    // showToast chooses between the interactive path, which shows a dialog or a message, and the
    // silent path, which only sets the red point.
    private fun checkLatestVersion(showToast: Boolean) {
        disposables.add(
            RetrofitHelper.getInstance().sdkApi.latest()
                .compose(RxSchedulers.schedulerTransformer())
                .compose(RxSchedulers.errorHandler())
                .subscribeWith(object : SLResponseObserver<AppLatestInfo>() {
                    override fun onData(t: AppLatestInfo) {
                        // Only a server build code above 104 counts as an update; for example vc
                        // 105 is newer, but vc 104 is not.
                        if (104 < t.vc) {
                            if (showToast) {
                                showUpdateDialog(t)
                                // After the dialog is shown, the offered code is stored, so later
                                // silent checks stop flagging that build.
                                SLApp.debugFlagLazy().setLatestVersionCode(t.vc)
                            } else {
                                // On the silent path the red point appears only when the server
                                // code beats the stored code; for example, with 105 stored, 106
                                // shows it and 105 does not.
                                val serviceVersionCode = SLApp.debugFlagLazy().getLatestVersionCode()
                                LogUtils.d(
                                    "serviceVersionCode",
                                    (t.vc > serviceVersionCode).toString()
                                )
                                if (t.vc > serviceVersionCode) {
                                    tv_update_red_point.visibility = View.VISIBLE
                                }
                            }
                        } else if (showToast) {
                            showMessage("当前已是最新版")
                        }
                    }

                    // Errors end here, so a failed check shows nothing on either path.
                    override fun onError(e: Throwable) {
                    }
                })
        )

    }

    private fun showUpdateDialog(info: AppLatestInfo) {
        UpdateDialog.createBuilder(getSelf() as Activity).withAppLatestInfo(info).show()
    }

    private fun showLogoutDialog() {
        CommonDialog.create(getSelf() as Activity)
            .withMessage("确定退出登录？")
            .withOkClickListener {
                showToast("已退出登录")
                // Logout runs before finish, so the session is cleared before the screen closes.
                UserInfoManager.getInstance().logout()
                finish()
            }.show()
    }

    private fun showClearCacheDialog() {
        CommonDialog.create(this)
            .withMessage("确定要清除缓存吗？")
            .withOkClickListener {
                // The cache is cleared only after the user confirms the dialog.
                clearCache()
            }.show()
    }

    /**
     * 加载缓存
     */
    private fun loadCacheSize() {
        disposables.add(
            Observable.create<String> {
                // getCacheSize runs inside the Observable body, so it runs on whatever scheduler
                // schedulerTransformer sets up; exactly one size string is emitted.
                it.onNext(CacheUtils.getCacheSize(this))
            }
                .compose(RxSchedulers.schedulerTransformer())
                .subscribeWith(object : SimpleObserver<String>() {
                    override fun onNext(t: String) {
                        // The formatted size string from CacheUtils is shown unchanged.
                        tv_cache_size.text = t
                    }
                })
        )
    }

    /**
     * 清除缓存
     */
    private fun clearCache() {
        disposables.add(
            Observable.create<String> {
                // Clearing emits no items and only signals onComplete, which the observer uses to
                // reset the label.
                CacheUtils.clearAppCache(this@SettingActivity)
                it.onComplete()
            }
                .compose(RxSchedulers.schedulerTransformer())
                .subscribeWith(object : SimpleObserver<String>() {

                    override fun onComplete() {
                        // The label is set to 0MB directly; the cache is not measured again.
                        tv_cache_size.text = "0MB"
                    }
                })
        )
    }

    override fun getLayoutId(): Int
            = R.layout.activity_setting

    companion object {

        fun start(context: Context) {
            // Only the bare intent is sent, with no extras.
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }
}
