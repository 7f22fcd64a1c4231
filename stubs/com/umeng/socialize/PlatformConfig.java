// Stand-in for the Umeng share SDK's platform keys: records them, no platform is contacted.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> keys = new HashMap<>();

    /**
     * Only the app id is recorded and the secret is dropped, while the real SDK keeps both for the
     * platform login.
     */
    public static void setWeixin(String appId, String appSecret) {
        keys.put("weixin", appId);
    }

    public static void setQQZone(String appId, String appKey) {
        keys.put("qq", appId);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        keys.put("sina", appKey);
    }
}
