// Stand-in for the KJ game ad SDK's ad container view.
package com.bravonor.game.adsdk.view;

import android.content.Context;
import android.widget.FrameLayout;

public class adView extends FrameLayout {
    public adView(Context context) {
        super(context);
    }
}
