/*
 * Stateless dismiss listener that tells DialogStateTracker to drop the unzip-error entry whenever
 * a dialog it is attached to closes, so one instance serves every dialog.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface

import com.lorvivik.mwzs.common.DialogStateTracker

object DismissRefreshListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        DialogStateTracker.removeUnzipError()
    }

}
