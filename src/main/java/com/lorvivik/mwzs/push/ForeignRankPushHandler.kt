/*
 * Opens the foreign game rank screen from a push whose content is a JSON object holding type, name
 * and sort_type.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.rank.ForeignGameRankActivity
import org.json.JSONException
import org.json.JSONObject

class ForeignRankPushHandler : PushHandler {

    override fun handle(context: Context, extraContent: String) {
        try {
            JSONObject(extraContent).apply {
                // getString throws JSONException when a key is missing, so the screen opens only
                // if all three keys exist.
                val type = getString("type")
                val name = getString("name")
                val sort_type = getString("sort_type")
                ForeignGameRankActivity.start(context, type, name, sort_type, true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
