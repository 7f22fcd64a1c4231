package com.lorvivik.libumeng;

/**
 *  @描述: 友盟平台 的 类型
 */
public class ShareType {
    /**
     * Enum constants are compared by identity in ShareItem.equals.
     */
    public enum Platform {
        QQ(), QZONE(), SINAWEIBO(), WECHATMOMENTS(), WECHAT(), LINK_URL();
    }
}
