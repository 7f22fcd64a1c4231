/*
 * Starts activity T from a fragment through an explicit Intent.
 */
package com.lorvivik.mwzs.ext

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment

inline fun <reified T : Activity> Fragment.startActivity() {
    startActivity(Intent(activity, T::class.java))
}
