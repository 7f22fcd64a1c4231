package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.ui.mine.setting.WebViewActivity

class WebViewPushHandler : PushHandler {
    override fun handle(context: Context, extraContent: String) {
        // The push payload is passed through unchanged as the url, with isAddBaseUrl set.
        WebViewActivity.open(context, url = extraContent, isAddBaseUrl = true)
    }
}
