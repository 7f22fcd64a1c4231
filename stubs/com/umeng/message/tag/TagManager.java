// Stand-in for the Umeng push SDK's tag manager: keeps the device's tags in memory.
package com.umeng.message.tag;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tags are kept only in this object's memory, and every call reports success at once on the
 * calling thread with the tag set's toString as its result, whereas the real SDK sends the tags to
 * the push server and reports the server's answer later.
 */
public class TagManager {
    public interface TCallBack {
        void onMessage(boolean isSuccess, String result);
    }

    private final Set<String> tags = new LinkedHashSet<>();

    public void addTags(TCallBack callBack, String... tags) {
        this.tags.addAll(Arrays.asList(tags));
        if (callBack != null) callBack.onMessage(true, this.tags.toString());
    }

    public void deleteTags(TCallBack callBack, String... tags) {
        this.tags.removeAll(Arrays.asList(tags));
        if (callBack != null) callBack.onMessage(true, this.tags.toString());
    }
}
