/*
 * A shared view callback that ignores its view and calls PermissionUtils.requestPermissions.
 */
package com.lorvivik.mwzs.utils

import android.view.View

internal object PermissionRequestAction : (View) -> Unit {
    override fun invoke(v: View) {
        PermissionUtils.requestPermissions()
    }
}
