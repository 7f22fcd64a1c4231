/*
 * Wraps the Umeng analytics, push and share SDKs behind static calls. init has to run before the
 * others: it sets logging, configures Umeng with the app key and push secret, and registers the
 * device for push. The analytics calls pass straight to MobclickAgent. Sharing either opens the
 * platform panel fragment or shares one picked ShareItem directly. The host activity's results and
 * teardown are forwarded to UMShareAPI.
 */
package com.lorvivik.libumeng;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.ArrayList;
import java.util.List;

/**
 * 友盟统计、推送、分享的统一入口
 */
public class UMengHelper {
    /** Placeholders to swap for the real keys before release. */
    private static final String APP_KEY = "YOUR_UMENG_APP_KEY";
    private static final String PUSH_SECRET = "YOUR_UMENG_PUSH_SECRET";

    /**
     * Fixed order of the share panel. getSharePlatforms returns this list itself, so a caller that
     * changes it changes it for every later use.
     */
    private static final List<ShareItem> SHARE_PLATFORMS = new ArrayList<>();

    static {
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.WECHAT, "微信", R.drawable.umeng_share_wechat));
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.WECHATMOMENTS, "朋友圈", R.drawable.umeng_share_wechat_moments));
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.QQ, "QQ", R.drawable.umeng_share_qq));
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.QZONE, "QQ空间", R.drawable.umeng_share_qzone));
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.SINAWEIBO, "微博", R.drawable.umeng_share_weibo));
        SHARE_PLATFORMS.add(new ShareItem(ShareType.Platform.LINK_URL, "复制链接", R.drawable.umeng_share_link));
    }

    public static PushAgent init(Context context, String channel, boolean logEnabled) {
        // Set before init so init's own output follows the flag.
        UMConfigure.setLogEnabled(logEnabled);
        UMConfigure.init(context, APP_KEY, channel, UMConfigure.DEVICE_TYPE_PHONE, PUSH_SECRET);
        PushAgent pushAgent = PushAgent.getInstance(context);
        // Both register callbacks are empty: the device token is not kept here and a failed
        // registration is ignored.
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });
        return pushAgent;
    }

    public static void onAppStart2(Context context) {
        // Gets the PushAgent singleton again rather than keeping the one init returned.
        PushAgent.getInstance(context).onAppStart();
    }

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onResume(Context context) {
        // onResume and onPause go in pairs from each activity; MobclickAgent uses the pair for its
        // session timing.
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static List<ShareItem> getSharePlatforms() {
        return SHARE_PLATFORMS;
    }

    public static void showShareDialog(FragmentManager manager, ShareParams shareParams, boolean showRocket, UMShareListener listener) {
        SharePlatformsFragment fragment = SharePlatformsFragment.newInstance(shareParams, showRocket);
        fragment.setShareListener(listener);
        // The "share_platforms" tag lets the FragmentManager find this dialog later.
        fragment.show(manager, "share_platforms");
    }

    /**
     * 分享到所选平台；复制链接直接写入剪贴板
     */
    public static void share2(Activity activity, ShareItem item, ShareParams shareParams, UMShareListener listener) {
        // Copy link never goes through Umeng: the display text goes to the clipboard and the
        // listener's onResult is called at once. LINK_URL reaches toMedia's default branch, so the
        // listener is told WEIXIN.
        if (item.getPlatform() == ShareType.Platform.LINK_URL) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("share", shareParams.getDisplayText()));
            if (listener != null) {
                listener.onResult(toMedia(item.getPlatform()));
            }
            return;
        }
        // Other platforms share a web card with the target url, title and description, and a
        // thumbnail only when an image url is given.
        UMWeb web = new UMWeb(shareParams.getTargetUrl());
        web.setTitle(shareParams.getTitle());
        web.setDescription(shareParams.getContent());
        if (!TextUtils.isEmpty(shareParams.getImageUrl())) {
            web.setThumb(new UMImage(activity, shareParams.getImageUrl()));
        }
        // The listener becomes ShareAction's callback as it is, null included.
        new ShareAction(activity).setPlatform(toMedia(item.getPlatform())).withMedia(web).setCallback(listener).share();
    }

    /**
     * WECHAT, LINK_URL and any platform not listed all map to WEIXIN.
     */
    private static SHARE_MEDIA toMedia(ShareType.Platform platform) {
        switch (platform) {
            case QQ:
                return SHARE_MEDIA.QQ;
            case QZONE:
                return SHARE_MEDIA.QZONE;
            case SINAWEIBO:
                return SHARE_MEDIA.SINA;
            case WECHATMOMENTS:
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            default:
                return SHARE_MEDIA.WEIXIN;
        }
    }

    public static void onActivityResult2(Context context, int requestCode, int resultCode, Intent data) {
        // The share SDK needs the host activity's results to finish a share that left the app and
        // to call the listener.
        UMShareAPI.get(context).onActivityResult(requestCode, resultCode, data);
    }

    public static void releaseShare(Context context) {
        UMShareAPI.get(context).release();
    }
}
