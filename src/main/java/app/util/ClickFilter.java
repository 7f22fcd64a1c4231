/*
 * Keeps one last-accepted time per integer key in a static map, so throttling is shared by every
 * caller in the process. A rejected tap leaves the stored time unchanged, so the window runs from
 * the last accepted tap.
 */
package app.util;

import android.os.SystemClock;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Drops repeated taps: a key (usually a view id) that was let through less than the given time ago
 * is reported as a fast click.
 */
public class ClickFilter {

    public static final long INTERVAL = 1000L;

    /** Key of the search requests in isBlocked. */
    private static final int KEY_REQUEST = -2;

    private static final Map<Integer, Long> lastTimes = new HashMap<>();

    /** Any tap, whatever view it is on. */
    public static boolean isFastClick() {
        return isFastClick(View.NO_ID, INTERVAL);
    }

    /**
     * synchronized so the check and the store happen as one step across threads.
     */
    public static synchronized boolean isFastClick(int key, long interval) {
        // elapsedRealtime is monotonic, so changing the wall clock cannot open or close the
        // window.
        long now = SystemClock.elapsedRealtime();
        Long last = lastTimes.get(key);
        // Example: a tap accepted at 5000 ms with interval 1000; a tap at 5600 returns true, and
        // one at 6000 is let through and stored.
        if (last != null && now - last < interval) {
            return true;
        }
        lastTimes.put(key, now);
        return false;
    }

    public static boolean isRepeatClick(int key, long interval) {
        return isFastClick(key, interval);
    }

    /** A request started less than half a second ago blocks the next one. */
    public static boolean isBlocked() {
        return isFastClick(KEY_REQUEST, INTERVAL / 2);
    }
}
