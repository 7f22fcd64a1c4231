/*
 * Holds one share target: its platform, the label shown to the user and the icon resource id the
 * adapter draws.
 */
package com.lorvivik.libumeng;

/**
 *  @描述: 分享平台 item bean
 */
public class ShareItem {
    private ShareType.Platform platform;
    private String label;
    private int iconRes;


    public ShareItem(ShareType.Platform platform, String label, int iconRes) {
        this.platform = platform;
        this.label = label;
        this.iconRes = iconRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public ShareType.Platform getPlatform() {
        return platform;
    }

    public void setPlatform(ShareType.Platform platform) {
        this.platform = platform;
    }

    /**
     * Two items are equal when they hold the same platform. An item also compares equal to the
     * bare Platform value it holds, and any other object gives false.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ShareType.Platform) {
            return getPlatform() == obj;
        }
        if (obj instanceof ShareItem) {
            return getPlatform() == ((ShareItem) obj).getPlatform();
        }
        return false;
    }
}
