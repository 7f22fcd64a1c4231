/*
 * Saves the Wi-Fi-only download switch: each compound button toggle passes its checked state to
 * setOnlyWifiDownload on SLApp.debugFlagLazy(), and radio group callbacks do nothing.
 */
package com.lorvivik.mwzs.ui.mine.setting

import android.widget.CompoundButton
import android.widget.RadioGroup

import com.lorvivik.mwzs.SLApp

internal class WifiDownloadListener : RadioGroup.OnCheckedChangeListener,
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SLApp.debugFlagLazy().setOnlyWifiDownload(isChecked)
    }
}
