/*
 * Click handler that only closes the given dialog and stores nothing.
 */
package com.lorvivik.mwzs.utils

import android.content.DialogInterface
import android.view.View

class OkClickListener(private val dialog: DialogInterface) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
