/*
 * Saves editor changes asynchronously with apply and falls back to a blocking commit if apply
 * throws; a null editor does nothing.
 */
package com.lorvivik.mwzs.utils

import android.content.SharedPreferences

object EditorCommitHelper {
    fun apply(editor: SharedPreferences.Editor?) {
        try {
            editor?.apply()
        } catch (throwable: Throwable) {
            editor?.commit()
        }
    }
}
