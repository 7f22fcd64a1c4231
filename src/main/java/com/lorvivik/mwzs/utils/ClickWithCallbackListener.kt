package com.lorvivik.mwzs.utils

import android.app.Activity
import android.view.View

/**
 * Uninstalls the package, then forwards the click to the optional listener.
 */
internal class ClickWithCallbackListener(private val activity: Activity,
                                          private val packageName: String,
                                          private val listener: View.OnClickListener?
) : View.OnClickListener {

    override fun onClick(v: View) {
        AppUtils.uninstallApp(activity, packageName)
        listener?.onClick(v)
    }
}
