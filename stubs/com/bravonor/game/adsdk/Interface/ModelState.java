// Stand-in for the KJ game ad SDK's page-content load callback.
package com.bravonor.game.adsdk.Interface;

public interface ModelState {
    void pageFinished();

    void pageError(String errorMsg, String imgUrl);
}
