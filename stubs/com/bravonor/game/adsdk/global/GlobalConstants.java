// Stand-in for the KJ game ad SDK's screen constants: the display size in pixels.
package com.bravonor.game.adsdk.global;

import android.content.res.Resources;

public class GlobalConstants {
    public static int Width = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int Height = Resources.getSystem().getDisplayMetrics().heightPixels;
}
