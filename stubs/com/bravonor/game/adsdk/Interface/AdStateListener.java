// Stand-in for the KJ game ad SDK's ad reporting listener (click and error reports).
package com.bravonor.game.adsdk.Interface;

public interface AdStateListener {
    void click(String adType, String adZoneId, String position);

    void error(String adType, String errorMsg, String spareType, String adZoneId, String imgUrl, int errorTime);
}
