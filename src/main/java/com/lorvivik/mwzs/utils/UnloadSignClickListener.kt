/*
 * A click listener that asks AppUtils to uninstall the stored package and then logs an unload_sign
 * event with UMengHelper against the same activity.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.view.View
import com.lorvivik.libumeng.UMengHelper

/**
 * Uninstalls the package and reports the "unload_sign" event.
 */
internal class UnloadSignClickListener(private val activity: Activity, private val packageName: String) : View.OnClickListener {

    override fun onClick(v: View) {
        AppUtils.uninstallApp(activity, packageName)
        UMengHelper.onEvent(activity, "unload_sign")
    }
}
