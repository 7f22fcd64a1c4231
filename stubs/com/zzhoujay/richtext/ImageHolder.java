// Stand-in for RichText's ImageHolder (com.zzhoujay.richtext): one image of the rendered text and its display size.
package com.zzhoujay.richtext;

import android.graphics.drawable.Drawable;

public class ImageHolder {
    /** Width or height that takes the TextView's content width. */
    public static final int MATCH_PARENT = Integer.MAX_VALUE;
    /** Width or height taken from the image (the height keeps the image's aspect ratio). */
    public static final int WRAP_CONTENT = Integer.MIN_VALUE;

    private final String source;
    private final int position;
    private int width;
    private int height;
    private Drawable placeHolder;

    ImageHolder(String source, int position, int width, int height) {
        this.source = source;
        this.position = position;
        this.width = width;
        this.height = height;
    }

    public String getSource() {
        return source;
    }

    public int getPosition() {
        return position;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** setWidth(px) */
    public void setWidth(int width) {
        this.width = width;
    }

    /** setPlaceHolder(drawable): shown until the image has loaded. */
    public void setPlaceHolder(Drawable placeHolder) {
        this.placeHolder = placeHolder;
    }

    public Drawable getPlaceHolder() {
        return placeHolder;
    }
}
