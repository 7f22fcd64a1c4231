/*
 * Stateless dismiss listener; each dismissal it receives calls
 * DialogStateTracker.removeDownloadError, whichever dialog it is.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import com.lorvivik.mwzs.common.DialogStateTracker

internal object SignDialogDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        DialogStateTracker.removeDownloadError()
    }
}
