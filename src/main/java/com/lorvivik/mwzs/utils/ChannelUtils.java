/*
 * Finds the app's distribution channel by reading the zip entries of its own installed APK.
 * readChannelFromApk returns the first entry name that contains the gpextension marker, or the
 * sentinel "1". getChannelName then takes that name's third "_"-separated part, or keeps
 * DEFAULT_CHANNEL.
 */
package com.lorvivik.mwzs.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 渠道工具类：
 * 从APK中 META-INF/gpextension_ 开头的条目名读取渠道
 */
public class ChannelUtils {
    
    /**
     * Returned when no entry matches, when the file name has fewer than three "_" parts, or when
     * any exception is thrown while parsing.
     */
    private static final String DEFAULT_CHANNEL = "guangwang";
    
    public static String getChannelName(Context context) {
        Logger2.info("getChannel", "getChannelStart");
        String channelName = DEFAULT_CHANNEL;
        try {
            String name = readChannelFromApk(context);
            Logger2.info("getChannel", "name:" + name);
            // 取文件名按"_"分隔后的第三段作为渠道名
            String[] pathParts = name.split("/");
            String text = pathParts[pathParts.length - 1];
            Logger2.info("getChannel", "text:" + text);
            String[] nameParts = text.split("_");
            Logger2.info("getChannel", "a.length:" + nameParts.length);
            // Example: "META-INF/gpextension_x_abc" gives text "gpextension_x_abc" and parts
            // [gpextension, x, abc], so the channel is "abc". The sentinel "1" splits into one
            // part, so the default is kept.
            if (nameParts.length > 2) {
                channelName = nameParts[2];
            }
            Logger2.info("getChannel", channelName);
        } catch (Exception e) {
            Logger2.info("getChannel", "IOException" + e.getMessage());
            e.printStackTrace();
        }
        return channelName;
    }
    
    /**
     * 从APK文件中查找 META-INF/gpextension_ 开头的条目
     *
     * @param context 上下文
     * @return 找到的条目名，未找到时返回"1"
     */
    public static String readChannelFromApk(Context context) {
        // The sentinel holds no "_", so getChannelName falls back to its default when nothing
        // matches.
        String channel = "1";
        /* apk路径 */
        String sourceDir = context.getApplicationInfo().sourceDir;
        String zipEntryName;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourceDir);
            Enumeration<?> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                zipEntryName = entry.getName();
                // 遇到包含../的非法路径时停止查找
                if (zipEntryName.contains("../")) {
                    // The scan stops at the first entry containing "../", so later entries are
                    // never checked and the result stays "1" unless a match came earlier.
                    break;
                }
                // 渠道信息写在 META-INF/gpextension_ 开头的文件名中
                if (zipEntryName.contains("META-INF/gpextension_")) {
                    channel = zipEntryName;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on success, on a match that ends the loop early, and after an IOException, so
            // the APK handle is always released.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return channel;
    }
    
}
