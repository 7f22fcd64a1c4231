package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity

class WebViewPushHandler : PushHandler {
    override fun handle(context: Context, extraContent: String) {
        // The push payload is passed through unchanged as the url, loaded with its base url in a new task, since the context is not an activity.
        WebViewActivity.open(context, url = extraContent, newTask = true, isloaddatawithbaseurl = true)
    }
}
