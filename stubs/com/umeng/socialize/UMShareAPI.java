// Stand-in for the Umeng share SDK's service: nothing to hand back from another app, so the calls are no-ops.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI();
        return instance;
    }

    /**
     * No listener is ever called from here, unlike the real SDK, which hands the platform
     * activity's result on to the share listener.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
