/*
 * Contract for one push type, which acts on the notification's content string.
 */
package com.lorvivik.mwzs.push

import android.content.Context

interface PushHandler {

    fun handle(context: Context, extraContent: String)

}
