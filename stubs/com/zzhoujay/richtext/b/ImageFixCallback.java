// Stand-in for RichText's ImageFixCallback (com.zzhoujay.richtext).
package com.zzhoujay.richtext.b;

import com.zzhoujay.richtext.ImageHolder;

/** Told the size of each image once it has loaded, before it is laid out; may change the holder's size. */
public abstract class ImageFixCallback {
    public void a(ImageHolder holder, int imageWidth, int imageHeight) {
    }
}
