// Stand-in for the Pangle ad SDK's entry point.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdManager manager;

    /**
     * Context and config are ignored here.
     */
    public static synchronized TTAdManager init(Context context, TTAdConfig adConfig) {
        if (manager == null) manager = new TTAdManager();
        return manager;
    }

    public static synchronized TTAdManager getAdManager() {
        return manager;
    }
}
