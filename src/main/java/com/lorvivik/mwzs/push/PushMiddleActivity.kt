/*
 * Receives a tapped notification's intent. It opens the main screen, finishes itself, then sends
 * the payload's extra type and content through PushHelper.handlerMap, using itself as the context.
 */
package com.lorvivik.mwzs.push

import android.content.Intent
import android.os.Bundle
import com.lorvivik.mwzs.ui.main.MainActivity
import com.lorvivik.mwzs.utils.Logger2
import com.lorvivik.mwzs.utils.StatusBarUtils
import com.umeng.message.UmengNotifyClickActivity
import org.json.JSONObject

class PushMiddleActivity: UmengNotifyClickActivity() {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        StatusBarUtils.setTransparent(this, false)
    }

    override fun onMessage(intent: Intent?) {
        super.onMessage(intent)

        MainActivity.NAVIGATOR.start(this)

        this.finish()

        // The payload is parsed only after finish(). A missing "extra", "type" or "content" key
        // opens nothing beyond the main screen.
        intent?.getStringExtra("body")?.let { body ->
            JSONObject(body).optJSONObject("extra")?.let { extra ->
                Logger2.info("UMengHelper", "UMessageExtra:${extra}")
                // optString tolerates a missing type, and a type with no registered handler opens
                // nothing further; a malformed body makes JSONObject throw, and this method does
                // not catch it.
                val type = extra.optString("type")
                if (extra.has("content")) PushHelper.handlerMap[type]?.handle(this@PushMiddleActivity, extra.getString("content"))
            }
        }
    }
}
