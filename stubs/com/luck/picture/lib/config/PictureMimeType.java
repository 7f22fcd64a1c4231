// Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib): which media the gallery lists.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofAll() {
        return 0;
    }

    public static int ofImage() {
        return 1;
    }
}
