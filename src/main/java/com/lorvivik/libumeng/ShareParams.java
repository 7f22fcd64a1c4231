/*
 * Serializable bundle of share content (id, title, image URL, text and target URL) that the share
 * dialog receives through its fragment arguments. Every field starts as an empty string, and
 * getDisplayText joins title, text and link into a single line.
 */
package com.lorvivik.libumeng;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * @描述: 分享传的数据
 */

public class ShareParams implements Serializable {

    private String id = "";

    @Override
    public String toString() {
        return "ShareInfo{" +
                "id='" + id + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", content='" + content + '\'' +
                ", title='" + title + '\'' +
                ", targetUrl='" + targetUrl + '\'' +
                '}';
    }

    /**
     * 分享文本的标题，显示为 [标题] 前缀
     */
    private String title = "";


    private String imageUrl = "";// 图片地址
    private String content = "";
    private String targetUrl = "";


    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Builds "[title] content", then appends " 详情: " and the URL when a target URL is set. For
     * example, title "News", content "Hi" and URL "u" give "[News] Hi 详情: u". Only a null title
     * drops the bracket prefix.
     */
    public String getDisplayText() {
        String prefix = getTitle() == null ? "" : "[" + getTitle() + "] ";
        if (TextUtils.isEmpty(getTargetUrl()))
            return prefix + getContent();
        else
            return prefix + getContent() + " 详情: " + getTargetUrl();
    }
}
