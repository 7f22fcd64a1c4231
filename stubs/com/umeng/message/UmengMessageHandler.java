// Stand-in for the Umeng push SDK's message arrival handler.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }

    public void dealWithNotificationMessage(Context context, UMessage msg) {
        // This only logs, while Umeng's handler shows the notification.
        Log.i("UmengMessageHandler", "notification: " + (msg == null ? null : msg.title));
    }
}
