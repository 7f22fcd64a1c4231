/*
 * Wires up the views of an inflated FlexDialog layout: a don't-remind button, an OK button, a
 * customer-service link and a usable-space label. Each click handler closes the dialog.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView

import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog

class ServiceDialogBinder(private val context: Context) : FlexDialog.DialogInflateListener {
    override fun onInflate(dialog: DialogInterface, view: View) {
        // NotTipsClickListener also stores the flag that hides the unzip-error dialog from then
        // on.
        view.findViewById<RTextView>(R.id.tv_not_tips).setOnClickListener(NotTipsClickListener(dialog))
        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener(OkClickListener(dialog))
        view.findViewById<TextView>(R.id.tv_kf).setOnClickListener {
            // Opens a chat through AppUtils.openQqChat with the fixed id given here, then closes
            // the dialog.
            AppUtils.openQqChat(context, "123456789")
            dialog.dismiss()
        }

        val usableSpaceView = view.findViewById<TextView>(R.id.tv_usable_space)
        // The free space is read once, when the dialog is inflated, and the label does not change
        // while the dialog stays open.
        usableSpaceView.text = "可用空间(${FileUtils.getFormattedUsableSpace()})"
    }
}
