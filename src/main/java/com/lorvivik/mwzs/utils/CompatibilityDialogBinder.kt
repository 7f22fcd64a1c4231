/*
 * Fills the compatibility dialog view: the title and content views are shown or hidden by whether
 * their input is empty, the content is rendered from HTML, and each button dismisses the dialog
 * before calling its callback.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.text.Html
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.ui.witget.MediumBoldTextView

/**
 * Binds the compatibility dialog: optional title, HTML content and two buttons.
 */
internal class CompatibilityDialogBinder(private val title: CharSequence?,
                                          private val content: String,
                                          private val onNegative: () -> Unit,
                                          private val onPositive: (View) -> Unit) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        // A null or empty title gives GONE; the text is still assigned on the next line, so a null
        // title just leaves the hidden view blank.
        view.findViewById<MediumBoldTextView>(R.id.tv_compatibility_title).visibility = if (title != null && title.isNotEmpty()) View.VISIBLE else View.GONE
        view.findViewById<MediumBoldTextView>(R.id.tv_compatibility_title).text = title
        // Emptiness is tested on the raw string, so markup that renders to nothing still leaves
        // the view visible.
        view.findViewById<TextView>(R.id.tv_compatibility_content).visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.tv_compatibility_content).text = Html.fromHtml(content)
        view.findViewById<RTextView>(R.id.tv_compatibility_neg).setOnClickListener {
            dialog.dismiss()
            onNegative.invoke()
        }
        view.findViewById<RTextView>(R.id.tv_compatibility_pos).setOnClickListener {
            dialog.dismiss()
            onPositive.invoke(it)
        }
    }
}
