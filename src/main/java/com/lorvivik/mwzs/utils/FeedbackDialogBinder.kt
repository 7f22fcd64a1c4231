/*
 * Attaches click handlers to the feedback dialog's views once it is inflated; every handler
 * dismisses the dialog, and besides that one records a preference, one calls AppUtils.openQqChat
 * and one starts QuestionDetailActivity.
 */
package com.lorvivik.mwzs.utils

import android.content.Context
import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp
import com.lorvivik.mwzs.ui.base.dialog.FlexDialog
import com.lorvivik.mwzs.ui.user.feedback.QuestionDetailActivity

/**
 * Binds the feedback dialog: "don't remind", ok, customer service and question detail actions.
 */
class FeedbackDialogBinder(private val context: Context) : FlexDialog.DialogInflateListener {

    override fun onInflate(dialog: DialogInterface, view: View) {
        view.findViewById<RTextView>(R.id.tv_not_tips).setOnClickListener(NotTipsClickListener(dialog))
        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener(OkClickListener(dialog))
        view.findViewById<TextView>(R.id.tv_kf).setOnClickListener {
            // These two handlers start the next screen before dismissing, while the nested
            // listener classes dismiss first.
            AppUtils.openQqChat(context, "")
            dialog.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_to_setting).setOnClickListener {
            QuestionDetailActivity.start(context, "")
            dialog.dismiss()
        }
    }

    /**
     * Holds only the dialog it dismisses, so a new instance is created on each inflation.
     */
    private class NotTipsClickListener(private val dialog: DialogInterface) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
            // Records the choice in app preferences after the dialog has been dismissed.
            SLApp.appPreferences().setNotShowDownloadErrorDialog()
        }
    }

    private class OkClickListener(private val dialog: DialogInterface) : View.OnClickListener {
        override fun onClick(v: View) {
            dialog.dismiss()
        }
    }
}
