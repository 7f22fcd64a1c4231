/*
 * Opens a feedback question's detail from push content, a JSON object whose id selects the
 * question; a missing id is caught and printed.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.user.feedback.QuestionDetailActivity
import org.json.JSONException
import org.json.JSONObject

class QuestionDetailPushHandler : PushHandler {

    override fun handle(context: Context, extraContent: String) {
        try {
            JSONObject(extraContent).apply {
                val id = getString("id")
                QuestionDetailActivity.launcher.start(context, id, true)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
