/*
 * Sends a clicked Umeng notification to the PushHandler registered in PushHelper.handlerMap for
 * its "type" extra, and passes along its "content" extra.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import com.lorvivik.mwzs.utils.Logger2
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage

/**
 * 推送通知点击处理
 */
class PushClickHandler : UmengNotificationClickHandler() {

    override fun dealWithCustomAction(context: Context, msg: UMessage) {
        Logger2.info("UMengHelper", "UMessage:${msg.extra.toString()}")
        // If either key is absent, or the type has no registered handler, the click does nothing
        // beyond the log line.
        msg.extra["type"]?.let { notificationType ->
            msg.extra["content"]?.let { content ->
                PushHelper.handlerMap[notificationType]?.handle(context, content)
            }
        }
    }
}
