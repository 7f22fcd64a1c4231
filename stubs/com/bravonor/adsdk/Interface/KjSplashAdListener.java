// Stand-in for the KJ ad SDK's splash listener.
package com.bravonor.adsdk.Interface;

public interface KjSplashAdListener {
    void onAdDismiss();

    void onFailed(String message);

    void onAdShow();

    void onAdClick();
}
