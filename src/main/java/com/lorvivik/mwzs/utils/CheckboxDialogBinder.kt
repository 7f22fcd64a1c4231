/*
 * Wires an inflated dialog view so that tapping the positive text dismisses the dialog and then
 * runs the caller's callback, while checkbox changes go to OnlyWifiSwitchListener.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.view.View
import android.widget.CheckBox
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R

/**
 * Binds a dialog with a positive button and a checkbox.
 */
internal class CheckboxDialogBinder(private val onPositive: (View) -> Unit) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        view.findViewById<RTextView>(R.id.tv_pos).setOnClickListener { v ->
            dialog.dismiss()
            // Receives the tapped view, and runs only after dismissal has been requested.
            onPositive.invoke(v)
        }
        view.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener(OnlyWifiSwitchListener)
    }
}
