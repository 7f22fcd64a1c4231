/*
 * Reads id and title from the JSON push payload and opens the question list in a new task with a
 * close button.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.user.feedback.QuestionListActivity
import org.json.JSONException
import org.json.JSONObject

class QuestionPushHandler : PushHandler {
    override fun handle(context: Context, extraContent: String) {
        try {
            val jsonObject = JSONObject(extraContent)
            val id = jsonObject.getString("id")
            val title = jsonObject.getString("title")
            QuestionListActivity.start(context, id, title, showClose = true, newTask = true)
        } catch (e: JSONException) {
            // Bad JSON or a missing key only prints the stack trace, and no screen opens.
            e.printStackTrace()
        }
    }
}
