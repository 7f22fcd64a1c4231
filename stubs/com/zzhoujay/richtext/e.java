// Stand-in for RichText's RichText (com.zzhoujay.richtext), under the second short name its callers use.
package com.zzhoujay.richtext;

/** The same entry points as e_2. */
public class e {
    /** fromHtml(html) */
    public static f b(String html) {
        return e_2.b(html);
    }

    /** initCacheDir(context) / clear(tag), as e_2.a. */
    public static void a(Object tagOrContext) {
        e_2.a(tagOrContext);
    }
}
