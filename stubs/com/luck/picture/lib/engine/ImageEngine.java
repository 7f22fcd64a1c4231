// Stand-in for PictureSelector's ImageEngine (com.luck.picture.lib): how the picker draws its thumbnails.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    /** Loads a full image (path or url) into imageView. */
    void loadImage(Context context, String url, ImageView imageView);

    /** Loads a grid thumbnail of the local file path into imageView. */
    void loadGridImage(Context context, String path, ImageView imageView);
}
