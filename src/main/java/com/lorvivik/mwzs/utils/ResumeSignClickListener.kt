/*
 * A click listener that launches the given package through AppUtils and then logs a resume_sign
 * event with UMengHelper, both using the stored activity.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.view.View
import com.lorvivik.libumeng.UMengHelper

/**
 * Launches the package and reports the "resume_sign" event.
 */
internal class ResumeSignClickListener(private val activity: Activity, private val packageName: String) : View.OnClickListener {

    override fun onClick(v: View) {
        AppUtils.launchApp(activity, packageName)
        UMengHelper.onEvent(activity, "resume_sign")
    }
}
