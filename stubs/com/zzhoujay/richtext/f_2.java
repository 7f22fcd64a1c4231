// Stand-in for RichText's RichTextConfig (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext;

import com.zzhoujay.richtext.b.d;
import com.zzhoujay.richtext.b.i;
import com.zzhoujay.richtext.b.k;
import com.zzhoujay.richtext.b.n;

/** What one rendering uses: the HTML, the default image size and the callbacks. */
public class f_2 {
    final String source;
    int width = ImageHolder.MATCH_PARENT;
    int height = ImageHolder.WRAP_CONTENT;
    boolean autoFix = true;
    n imageFixCallback;
    i onImageClickListener;
    d drawableGetter;
    k onUrlClickListener;
    Object tag;

    f_2(String source) {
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
