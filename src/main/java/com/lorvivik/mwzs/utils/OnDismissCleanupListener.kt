/*
 * Stateless dismiss listener; each dismissal it receives calls DialogStateTracker.removeSignError,
 * so one instance serves many dialogs.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import com.lorvivik.mwzs.common.DialogStateTracker

internal object OnDismissCleanupListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
        DialogStateTracker.removeSignError()
    }
}
