// Stand-in for RichText's DrawableGetter (com.zzhoujay.richtext).
package com.zzhoujay.richtext.b;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.zzhoujay.richtext.ImageHolder;
import com.zzhoujay.richtext.RichTextConfig;
import com.zzhoujay.richtext.f;

/**
 * Gives the drawable shown for an image until it has loaded (null: nothing). Callers override one of
 * the two forms, which differ only in the name of the config type they take; the renderer asks the
 * RichTextConfig form first, then the f form.
 */
public interface DrawableGetter {
    default Drawable a(ImageHolder holder, RichTextConfig config, TextView textView) {
        return null;
    }

    default Drawable a(ImageHolder holder, f config, TextView textView) {
        return null;
    }
}
