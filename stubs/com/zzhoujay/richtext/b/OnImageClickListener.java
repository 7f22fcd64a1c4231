// Stand-in for RichText's OnImageClickListener (com.zzhoujay.richtext).
package com.zzhoujay.richtext.b;

import java.util.List;

public interface OnImageClickListener {
    /** imageUrls: every image of the text in order; position: the one tapped. */
    void a(List<String> imageUrls, int position);
}
