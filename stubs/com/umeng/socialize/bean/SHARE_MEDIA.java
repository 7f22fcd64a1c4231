// Stand-in for the Umeng share SDK's platform names.
package com.umeng.socialize.bean;

/**
 * Only five of the real SDK's platform names are present.
 */
public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE
}
