/*
 * Derives a channel string from the name of a marker entry inside the installed APK, falling back
 * to "1". findGpExtensionEntry opens the APK at the app's sourceDir and scans its entries in
 * order. The scan stops at the first name containing "../" or containing META-INF/gpextension_,
 * and returns that full name or the default. getChannel and getSdkChannel then cut different
 * pieces out of the file name, and both return "1" on any exception.
 */
package com.lorvivik.mwzs.utils;

import android.content.Context;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelUtils2 {

    private static final String DEFAULT_CHANNEL = "1";

    /**
     * 获取渠道
     */
    public static String getChannel(Context context) {
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        try {
            String name = findGpExtensionEntry(context);
            // When no entry was found, name is "1", so getChannel returns "1" and getSdkChannel,
            // seeing one piece, also returns "1".
            String[] names = name.split("/");
            String realName = names[names.length - 1];
            String[] channelNames = realName.split("_");
            // Takes the text after the last underscore, e.g. "META-INF/gpextension_12-ab_x" gives
            // "x"; a name with no underscore returns the whole file name.
            String channelName = channelNames[channelNames.length - 1];
            return channelName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }

    /**
     * 获取渠道
     */
    public static String getSdkChannel(Context context) {
        Logger2.info("getSdkChannel", "getChannelStart");
        if (context == null) {
            return DEFAULT_CHANNEL;
        }
        try {
            String name = findGpExtensionEntry(context);
            String[] names = name.split("/");
            String realName = names[names.length - 1];
            Logger2.info("getSdkChannel", "text:" + realName);
            String[] channelNames = realName.split("_");
            String channelName = DEFAULT_CHANNEL;
            Logger2.info("getSdkChannel", "a.length:" + channelNames.length);
            // Needs at least three underscore pieces: "gpextension_12-ab_x" splits to three and
            // uses "12-ab", while "gpextension_a" has two and keeps "1".
            if (channelNames.length > 2) {
                String segment = channelNames[1];
                // Two adjacent underscores leave the middle piece empty, which keeps the default.
                if (segment.length() > 0) {
                    String[] segmentParts = segment.split("-");
                    // Keeps the part before the first hyphen, so "12-ab" gives "12".
                    channelName = segmentParts[0];
                } else {
                    channelName = DEFAULT_CHANNEL;
                }
                Logger2.info("getSdkChannel", channelName);
            }
            return channelName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_CHANNEL;
    }


    /**
     * 在APK中查找META-INF/gpextension_条目, 未找到时返回默认值
     */
    public static String findGpExtensionEntry(Context context) {
        String text = DEFAULT_CHANNEL;
        String sourceDir = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            // An IOException here is printed and the default is returned.
            zipFile = new ZipFile(sourceDir);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                //检查路径中是否有“../”字符,存在则能退出一层目录
                boolean dir = name.contains("../");
                // Entries after the first "../" name are never examined, even a matching one.
                if (dir) { //由于路径中有害数据的出现,停止查找
                    break;
                }
                if (name.contains("META-INF/gpextension_")) {
                    text = name;
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the APK file whether the scan matched, broke early or
            // threw.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return text;
    }

}
