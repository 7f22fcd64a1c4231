/*
 * Switch listener that writes the inverse of the checked state to the download-toast flag, so
 * checking the switch turns the toast off.
 */
package com.lorvivik.mwzs.utils

import android.widget.CompoundButton

import com.lorvivik.mwzs.SLApp

object OnlyWifiSwitchListener : CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        SLApp.getAppPreferences().setShowDownloadToast(!isChecked)
    }
}
