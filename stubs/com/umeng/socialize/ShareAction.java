// Stand-in for the Umeng share SDK's share request: share() reports onStart, then onResult on the main looper.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;
    private String text;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * No platform app is opened and nothing is sent. When a platform is set, onResult always
     * follows on the main looper and onCancel is never called, whereas the real SDK reports what
     * the platform app returned.
     */
    public void share() {
        Log.i("ShareAction", "share to " + platform + ": " + (web != null ? web.toUrl() : text));
        if (listener == null) return;
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        l.onStart(p);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (p == null) {
                l.onError(null, new IllegalStateException("no platform chosen"));
            } else {
                l.onResult(p);
            }
        });
    }
}
