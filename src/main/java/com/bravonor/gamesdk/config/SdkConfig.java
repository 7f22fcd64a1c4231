package com.bravonor.gamesdk.config;

import android.content.res.Resources;

/**
 * Screen metrics the game-SDK screens size their dialogs by.
 */
public class SdkConfig {

    /**
     * Captured once at class load from system resources; a later rotation is not reflected.
     */
    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
}
