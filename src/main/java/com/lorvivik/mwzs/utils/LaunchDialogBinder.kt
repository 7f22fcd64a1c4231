/*
 * Sets up the launch dialog: the launch button opens the package through AppUtils and dismisses,
 * the content is shown from HTML, and the checkbox keeps the preferences entry for tipKey in step
 * with its state.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp

/**
 * Binds the game launch dialog; the checkbox stores or clears the launch tip for the key.
 */
internal class LaunchDialogBinder(private val context: Context,
                                   private val packageName: String,
                                   private val content: String,
                                   private val tipKey: String) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        view.findViewById<RTextView>(R.id.tv_launch).setOnClickListener {
            AppUtils.launchApp(context, packageName)
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_content).text = Html.fromHtml(content)
        // Only changes are reported, so the checked state the layout starts with writes nothing
        // until the user toggles it.
        view.findViewById<CheckBox>(R.id.checkbox).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                SLApp.appPreferences().addGameLaunchTips(tipKey)
            } else {
                SLApp.appPreferences().removeGameLaunchTips(tipKey)
            }
        }
    }
}
