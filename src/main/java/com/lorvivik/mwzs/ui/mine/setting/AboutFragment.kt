/*
 * Shows the app's version name with a "v" prefix on the about page.
 */
package com.lorvivik.mwzs.ui.mine.setting

import android.widget.TextView
import com.lorvivik.mwzs.BuildConfig
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.BaseFragment

/**
 * 关于我们：应用名与版本
 */
class AboutFragment : BaseFragment() {

    override fun getLayoutId3(): Int = R.layout.fragment_about

    override fun initView2() {
        requireView().findViewById<TextView>(R.id.tv_version).text = "v${BuildConfig.VERSION_NAME}"
    }
}
