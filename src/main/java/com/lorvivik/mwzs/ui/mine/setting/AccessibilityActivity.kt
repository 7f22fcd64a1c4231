/*
 * Explains auto-install and opens the system accessibility settings. The status texts are
 * refreshed whenever the page returns to the foreground.
 */
package com.lorvivik.mwzs.ui.mine.setting

import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseActivity
import com.lorvivik.mwzs.utils.AccessibilityUtils

/**
 * 自动安装：说明并跳转系统无障碍设置，返回时刷新开关状态
 */
class AccessibilityActivity : BaseActivity() {

    override fun isBaseLayoutEnabled(): Boolean = true

    override fun getLayoutId3(): Int = R.layout.activity_accessibility

    override fun initView2() {
        setCenterTitle("自动安装")
        findViewById<TextView>(R.id.tv_open_accessibility).setOnClickListener {
            startActivity(Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS))
        }
    }

    /**
     * The user toggles the service in system settings, so the check runs on every resume to
     * reflect the change on return.
     */
    override fun onResume() {
        super.onResume()
        val enabled = AccessibilityUtils.check(this)
        findViewById<TextView>(R.id.tv_accessibility_status).text = if (enabled) "自动安装已开启" else "自动安装未开启"
        findViewById<TextView>(R.id.tv_open_accessibility).text = if (enabled) "前往关闭" else "前往开启"
    }
}
