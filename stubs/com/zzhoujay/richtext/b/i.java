// Stand-in for RichText's OnImageClickListener (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext.b;

import java.util.List;

public interface i {
    /** imageUrls: every image of the text in order; position: the one tapped. */
    void a(List<String> imageUrls, int position);
}
