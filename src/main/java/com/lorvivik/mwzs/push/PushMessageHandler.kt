/*
 * Logs incoming push messages under one shared tag. Custom messages are only logged and never
 * dispatched, while notification messages keep the superclass's default handling before the log.
 */
package com.lorvivik.mwzs.push

import android.content.Context
import android.util.Log
import com.umeng.message.UmengMessageHandler
import com.umeng.message.entity.UMessage

/**
 * 推送消息处理
 */
class PushMessageHandler : UmengMessageHandler() {

    override fun dealWithCustomMessage(context: Context, msg: UMessage) {
        Log.i("dealWithCustomAction", "dealWithCustomMessage:${msg.extra}")
    }

    override fun dealWithNotificationMessage(context: Context?, msg: UMessage?) {
        super.dealWithNotificationMessage(context, msg)
        Log.i("dealWithCustomAction", "dealWithNotificationMessage")
    }

}
