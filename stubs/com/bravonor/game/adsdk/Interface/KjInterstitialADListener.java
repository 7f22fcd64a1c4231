// Stand-in for the KJ game ad SDK's interstitial ad listener.
package com.bravonor.game.adsdk.Interface;

public interface KjInterstitialADListener {
    void onAdClick();

    void onAdDismiss();

    void onFailed(String message);
}
