// Stand-in for RichText's RichText (com.zzhoujay.richtext).
package com.zzhoujay.richtext;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * RichText.fromHtml(html)...into(textView) renders HTML into a TextView; initCacheDir(context) sets the
 * image cache dir and clear(tag) stops a tag's pending loads.
 */
public class RichText {
    private static volatile File cacheDir;
    private static final Map<Object, List<f>> BOUND = new HashMap<>();

    /** fromHtml(html) */
    public static f fromHtml(String html) {
        return new f(html);
    }

    /** initCacheDir(context): the first Context passed names the image cache dir (cacheDir/richText). */
    public static void initCacheDir(Context context) {
        cacheDir(context);
    }

    /** clear(tag): stops the pending loads bound to that object with f.bind(tag). */
    public static void clear(Object tag) {
        List<f> bound;
        synchronized (BOUND) {
            bound = BOUND.remove(tag);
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
