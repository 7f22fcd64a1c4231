/*
 * Prepares a two-button dialog view: the message and both button labels are overwritten with empty
 * strings, then each button dismisses the dialog before running its own callback.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R

/**
 * Binds a two-button dialog, clearing the message and button texts.
 */
internal class ClearedTwoButtonDialogBinder(private val onNegative: () -> Unit,
                                             private val onPositive: (View) -> Unit) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        // Texts are set each time the binder is invoked, so whatever the layout supplied for these
        // three views is replaced.
        view.findViewById<TextView>(R.id.tv_msg).text = ""
        view.findViewById<RTextView>(R.id.tv_pos).text = ""
        view.findViewById<RTextView>(R.id.tv_neg).text = ""
        view.findViewById<RTextView>(R.id.tv_neg).setOnClickListener {
            dialog.dismiss()
            onNegative.invoke()
        }
        view.findViewById<RTextView>(R.id.tv_pos).setOnClickListener {
            dialog.dismiss()
            // Only the positive callback receives the clicked view; the negative one takes no
            // argument.
            onPositive.invoke(it)
        }
    }
}
