/*
 * Click handler for a dialog's don't-remind button that closes the dialog and stores the flag that
 * hides the unzip-error dialog from then on.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.view.View

import com.lorvivik.mwzs.SLApp

class NotTipsClickListener(private val dialog: DialogInterface) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
        SLApp.getAppPreferences().setNotShowUnzipErrorDialog()
    }
}
