// Stand-in for RichText's DrawableGetter (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext.b;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.f;
import com.zzhoujay.richtext.f_2;

/**
 * Gives the drawable shown for an image until it has loaded (null: nothing). Callers override one of
 * the two forms, which differ only in the name of the config type they take; the renderer asks the
 * f_2 form first, then the f form.
 */
public interface d {
    default Drawable a(ImageHolder holder, f_2 config, TextView textView) {
        return null;
    }

    default Drawable a(ImageHolder holder, f config, TextView textView) {
        return null;
    }
}
