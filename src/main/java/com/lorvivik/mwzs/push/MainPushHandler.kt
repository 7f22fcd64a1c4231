/*
 * Passes the raw push content to the main screen's rank-type start; a JSONException from it is
 * printed, and other exceptions pass through.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.main.MainActivity
import org.json.JSONException

class MainPushHandler : PushHandler {

    override fun handle(context: Context, extraContent: String) {
        try {
            MainActivity.NAVIGATOR.startWithRankType(context, extraContent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
