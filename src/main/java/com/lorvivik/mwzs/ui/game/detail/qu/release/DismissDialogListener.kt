/*
 * Closes the dialog it was built with whenever the view it is attached to is clicked.
 */
package com.lorvivik.mwzs.ui.game.detail.qu.release

import android.content.DialogInterface
import android.view.View

internal class DismissDialogListener(private val dialog: DialogInterface) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
