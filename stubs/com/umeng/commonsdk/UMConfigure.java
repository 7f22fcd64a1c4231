// Stand-in for the Umeng common SDK's configuration: records the app key and channel.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;
    public static final int DEVICE_TYPE_BOX = 2;

    private static boolean logEnabled;

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    /**
     * This only logs, and only when logging is on, while Umeng's init starts its SDKs.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        if (logEnabled) Log.i("UMConfigure", "init appKey=" + appKey + " channel=" + channel);
    }
}
