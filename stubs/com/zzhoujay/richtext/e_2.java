// Stand-in for RichText's RichText (com.zzhoujay.richtext), under the short name its callers use.
package com.zzhoujay.richtext;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** e_2.b(html)...a(textView) renders HTML into a TextView; e_2.a(x) sets the cache dir and clears a tag. */
public class e_2 {
    private static volatile File cacheDir;
    private static final Map<Object, List<f>> BOUND = new HashMap<>();

    /** fromHtml(html) */
    public static f b(String html) {
        return new f(html);
    }

    /**
     * initCacheDir(context) and clear(tag): the first Context passed names the image cache dir
     * (cacheDir/richText); every call stops the pending loads bound to that object with f.a(tag).
     */
    public static void a(Object tagOrContext) {
        if (cacheDir == null && tagOrContext instanceof Context) cacheDir(((Context) tagOrContext));
        List<f> bound;
        synchronized (BOUND) {
            bound = BOUND.remove(tagOrContext);
        }
        if (bound != null) {
            for (f config : bound) config.cancel();
        }
    }

    static File cacheDir(Context context) {
        if (cacheDir == null && context != null) {
            File dir = new File(context.getApplicationContext().getCacheDir(), "richText");
            if (dir.isDirectory() || dir.mkdirs()) cacheDir = dir;
        }
        return cacheDir;
    }

    static void bind(Object tag, f config) {
        synchronized (BOUND) {
            List<f> list = BOUND.get(tag);
            if (list == null) BOUND.put(tag, list = new ArrayList<>());
            list.add(config);
        }
    }
}
