// Stand-in for the Pangle ad SDK's loaded splash ad (the stand-in never loads one).
package com.bytedance.sdk.openadsdk;

import android.view.View;

public interface TTSplashAd {
    View getSplashView();

    void setNotAllowSdkCountdown();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
