// Stand-in for the GDT ad SDK's splash ad: there is no ad to serve, so fetching reports onNoAD on the main looper.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

public class SplashAD {
    /** The code the ad SDK reports when it has no ad to fill the slot. */
    public static final int ERROR_NO_AD = 5004;

    private final String posId;
    private final SplashADListener listener;
    private final Map<String, String> ext = new HashMap<>();

    /**
     * The activity, skip container, app id and fetch delay are ignored here, while the GDT SDK
     * uses them to load, place and time the ad.
     */
    public SplashAD(Activity activity, View skipContainer, String appId, String posId,
            SplashADListener listener, int fetchDelay) {
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onNoAD(new AdError(ERROR_NO_AD, "no ad for position " + posId)));
    }

    public Map<String, String> getExt() {
        return ext;
    }
}
