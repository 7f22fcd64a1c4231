// Stand-in for the KJ ad SDK's splash ad: there is no ad to serve, so loading reports onFailed on the main looper.
package com.bravonor.adsdk.Tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravonor.adsdk.Interface.KjSplashAdListener;

public class KjSplashAd {
    public KjSplashAd(Activity activity, String appKey, ViewGroup container, KjSplashAdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onFailed("no ad for " + appKey));
    }
}
