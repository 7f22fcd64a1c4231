/*
 * Opens a game's detail page from push content, a JSON object with id and catid, and marks the
 * launch as coming from a push; a missing key is caught and printed, so nothing opens.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.game.detail.GameDetailActivity
import org.json.JSONException
import org.json.JSONObject

class GameDetailPushHandler : PushHandler {

    override fun handle(context: Context, extraContent: String) {
        try {
            JSONObject(extraContent).apply {
                GameDetailActivity.launcher.start(context, getString("id"), getString("catid"), isPush = true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
