package com.lorvivik.mwzs.ui.mine.setting

import android.view.View
import com.lorvivik.mwzs.ext.copyToClipboard
import com.lorvivik.mwzs.utils.DeviceInfoUtils

/**
 * A single shared instance: copies this device's id (the Android id) to the clipboard.
 */
internal class CopyDeviceListener : View.OnClickListener {

    override fun onClick(v: View) {
        DeviceInfoUtils.getAndroidId().copyToClipboard(v.context)
    }

    companion object {

        val INSTANCE = CopyDeviceListener()
    }
}
