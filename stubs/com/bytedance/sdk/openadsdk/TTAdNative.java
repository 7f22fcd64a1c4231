// Stand-in for the Pangle ad SDK's ad loader: there is no ad to serve, so a splash load reports an error.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

public class TTAdNative {
    /** The code the ad SDK reports when it has no ad to fill the slot. */
    public static final int ERROR_NO_AD = 20001;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * The timeout is ignored and onTimeout never fires here; the Pangle SDK fetches an ad and can
     * time out.
     */
    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(ERROR_NO_AD, "no ad for slot " + slot.getCodeId()));
    }
}
