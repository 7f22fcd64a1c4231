// Stand-in for RichText's RichTextConfig (com.zzhoujay.richtext).
package com.zzhoujay.richtext;

import com.zzhoujay.richtext.b.DrawableGetter;
import com.zzhoujay.richtext.b.ImageFixCallback;
import com.zzhoujay.richtext.b.OnImageClickListener;
import com.zzhoujay.richtext.b.OnUrlClickListener;

/** What one rendering uses: the HTML, the default image size and the callbacks. */
public class RichTextConfig {
    final String source;
    int width = ImageHolder.MATCH_PARENT;
    int height = ImageHolder.WRAP_CONTENT;
    boolean autoFix = true;
    ImageFixCallback imageFixCallback;
    OnImageClickListener onImageClickListener;
    DrawableGetter drawableGetter;
    OnUrlClickListener onUrlClickListener;
    Object tag;

    RichTextConfig(String source) {
        this.source = source == null ? "" : source;
    }

    public String getSource() {
        return source;
    }

    public boolean isAutoFix() {
        return autoFix;
    }

    public Object getTag() {
        return tag;
    }
}
