/*
 * Click handler that starts uninstalling packageName through AppUtils and then passes the click on
 * to the wrapped listener, if there is one.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.view.View

class WrappedClickListener(private val activity: Activity, private val packageName: String, private val listener: View.OnClickListener?) : View.OnClickListener {

    override fun onClick(v: View) {
        AppUtils.uninstallApp(activity, packageName)
        listener?.onClick(v)
    }
}
