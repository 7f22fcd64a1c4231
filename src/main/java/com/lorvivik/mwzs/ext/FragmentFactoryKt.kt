/*
 * Creates fragment F by class name, putting each pair into its arguments Bundle; if a key repeats,
 * its last value wins.
 */
package com.lorvivik.mwzs.ext

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment

inline fun <reified F : Fragment> Context.newFragment(vararg args: Pair<String, String>): F {
    val bundle = Bundle()
    for ((k, v) in args) {
        bundle.putString(k, v)
    }
    return Fragment.instantiate(this, F::class.java.name, bundle) as F
}
