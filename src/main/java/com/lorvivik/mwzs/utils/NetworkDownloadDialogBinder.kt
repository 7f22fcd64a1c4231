/*
 * Fills the network download prompt with a fixed title, empty ok and content texts, and two
 * buttons that dismiss the dialog and then call their callbacks.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import com.ruffian.library.widget.RTextView
import com.lorvivik.mwzs.R
import com.lorvivik.mwzs.SLApp

/**
 * Binds the network download prompt; confirming turns off Wi-Fi-only downloading.
 */
internal class NetworkDownloadDialogBinder(private val onConfirm: (View) -> Unit,
                                            private val onCancel: (View) -> Unit) : (DialogInterface, View) -> Unit {

    override fun invoke(dialog: DialogInterface, view: View) {
        view.findViewById<TextView>(R.id.tv_title).text = "\u7f51\u7edc\u4e0b\u8f7d\u63d0\u793a"
        view.findViewById<RTextView>(R.id.tv_ok).text = ""
        view.findViewById<TextView>(R.id.tv_content).text = ""
        view.findViewById<RTextView>(R.id.tv_ok).setOnClickListener {
            // The Wi-Fi-only preference is set to false before dismissal and before onConfirm
            // runs, so the callback already sees the new setting.
            SLApp.appPreferences().setOnlyWifiDownload(false)
            dialog.dismiss()
            onConfirm(it)
        }
        view.findViewById<RTextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
            onCancel(it)
        }
    }
}
