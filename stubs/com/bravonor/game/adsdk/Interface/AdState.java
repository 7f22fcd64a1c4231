// Stand-in for the KJ game ad SDK's ad readiness callback.
package com.bravonor.game.adsdk.Interface;

public interface AdState {
    void isReady();
}
