/*
 * Registers a receiver for package added and removed broadcasts with a chosen filter priority, and
 * unregisters it again.
 */
package com.lorvivik.mwzs.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

object PackageReceiverHelper {

    /**
     * Priority values callers can pass to register; without one, the priority is 0.
     */
    const val PRIORITY_HIGH = 200

    const val PRIORITY_LOW = 100

    fun register(context: Context, receiver: BroadcastReceiver, priority: Int = 0) {
        val intentFilter = IntentFilter()
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED)
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED)
        intentFilter.priority = priority
        // These broadcasts carry a package: data URI, so the filter needs this scheme to match
        // them.
        intentFilter.addDataScheme("package")
        context.registerReceiver(receiver, intentFilter)
    }

    fun unregister(context: Context, receiver: BroadcastReceiver) {
        // Android throws IllegalArgumentException if the receiver is not registered with this
        // context.
        context.unregisterReceiver(receiver)
    }
}
