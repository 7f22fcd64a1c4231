// Stand-in for PictureSelector's PhotoView OnViewTapListener (com.luck.picture.lib.photoview).
package com.luck.picture.lib.photoview;

import android.view.View;

public interface OnViewTapListener {
    /** A single tap anywhere on the view, at x, y in view coordinates. */
    void onViewTap(View view, float x, float y);
}
