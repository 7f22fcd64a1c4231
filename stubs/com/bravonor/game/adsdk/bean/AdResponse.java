// Stand-in for the KJ game ad SDK's ad answer: a plain bean.
package com.bravonor.game.adsdk.bean;

public class AdResponse {
    private String adId;
    private String title;
    private String picUrl;
    private String clickUrl;
    private String downApp;
    private String appName;
    private String targetPack;

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    /** "1" when a click downloads an app instead of opening the click url. */
    public String isDownApp() {
        return downApp;
    }

    public void setDownApp(String downApp) {
        this.downApp = downApp;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getTargetPack() {
        return targetPack;
    }

    public void setTargetPack(String targetPack) {
        this.targetPack = targetPack;
    }
}
