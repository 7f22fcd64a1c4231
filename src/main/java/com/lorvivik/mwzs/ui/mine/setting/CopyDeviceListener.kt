package com.lorvivik.mwzs.ui.mine.setting

import android.view.View

/**
 * A single shared instance whose click does nothing. SettingActivity hides the view it is attached
 * to.
 */
internal class CopyDeviceListener : View.OnClickListener {

    override fun onClick(v: View) {
    }

    companion object {

        val INSTANCE = CopyDeviceListener()
    }
}
