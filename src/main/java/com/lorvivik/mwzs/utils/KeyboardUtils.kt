/*
 * Shows or hides the soft keyboard through InputMethodManager for a given view or for the
 * activity's focused view. A null target, or no focused view, makes the call do nothing.
 */
package com.lorvivik.mwzs.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtils {
    @JvmField
    val instance = this

    fun showKeyboard(context: Context, target: View?) {
        if (target == null) {
            return
        }
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // SHOW_IMPLICIT marks the request as implicit, and the target view usually needs focus for
        // the keyboard to open.
        imm.showSoftInput(target, InputMethodManager.SHOW_IMPLICIT)
    }

    fun hideKeyboard(context: Context, target: View?) {
        if (target == null) {
            return
        }
        val imm = context.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Flags 0 hides the keyboard attached to the view's window without conditions.
        imm.hideSoftInputFromWindow(target.windowToken, 0)
    }

    fun hideFocusedKeyboard(activity: Activity) {
        val currentFocus = activity.currentFocus
        if (currentFocus != null) {
            val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
            // HIDE_NOT_ALWAYS leaves open a keyboard that was shown by an explicit request.
            imm.hideSoftInputFromWindow(currentFocus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
