/*
 * Static helpers read this app's version from PackageManager, check whether a package is
 * installed, launch a component or a URL, and build device identifiers and cleaned Build strings.
 * getDeviceId2 returns an ID cached in the app cache; on a miss it tries the telephony ID, falls
 * back to DeviceIdProvider, and caches the result. getDeviceHash joins the telephony ID, a digit
 * string built from Build field lengths and ANDROID_ID, and returns the uppercase MD5 hex of that
 * text. Most methods print caught exceptions and return a default instead of throwing.
 */
package com.lorvivik.mwzs.utils.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lorvivik.mwzs.SLApp;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 设备信息, 版本号等信息获取
 */
public class DeviceInfo {
    /**
     * 获取应用程序显示的版本名称(versionName)
     *
     * @param context 应用程序上下文
     * @return 当前应用的版本名称
     */
    public static String getVersionName(Context context) {
        // Stays an empty string if the lookup throws NameNotFoundException.
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取应用程序的版本号(versionCode)
     *
     * @param context 应用程序上下文
     * @return 当前应用的版本号
     */
    public static int getVersionCode(Context context) {
        // Stays 0 when the lookup fails.
        int versionCode = 0;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 16);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 把字符串用一个字符 分割
     *
     * @param content 字符串内容
     * @param charId  字符
     * @return id列表
     */
    private static List<String> splitByChar(String content, char charId) {
        // Splits on every occurrence of the separator: ",a,,b," with ',' yields ["", "a", "",
        // "b"].
        List<String> idList = new ArrayList<>();
        char[] charS = content.toCharArray();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < charS.length; i++) {
            if (!(charId == charS[i])) {
                //不为分隔符，则添加到缓存中
                stringBuffer.append(charS[i]);
            } else {
                //否则保存到列表中
                idList.add(stringBuffer.toString());
                //清楚缓存，添加下一个
                stringBuffer = new StringBuffer();
            }
        }
        // Only a non-empty tail is added, so a trailing separator adds no empty last element,
        // while leading and doubled separators do add empty strings.
        if (stringBuffer.length() > 0) {
            idList.add(stringBuffer.toString());
        }
        return idList;
    }

    /**
     * 判断某app是否安装
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @return 是否安装
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            // PackageManager throws NameNotFoundException for a package that is not installed,
            // leaving info null and the result false.
            info = pm.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (info == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 启动某个组件
     *
     * @param context     上下文对象
     * @param packageName 包名
     * @param className   组件名
     */
    public static void launchComponent(Context context, String packageName, String className) {
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(packageName, className));
            // This flag lets startActivity be called from a non-Activity context, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // A missing or unstartable component raises an exception here, which is printed and
            // ignored.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 打开网页链接
     *
     * @param context 上下文对象
     * @param url     链接地址
     */
    public static void openUrl(Context context, String url) {
        try {
            // If no app can handle the URI, the exception is printed and nothing opens.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取设备ID
     * <p>
     * 优先使用缓存, 获取失败时由DeviceIdProvider生成并缓存
     */
    public static String getDeviceId2() {
        // Any non-empty cached value is returned as is; a null or empty one triggers a new lookup.
        String deviceId = SLApp.getAppCache().getDeviceId();
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        try {
            TelephonyManager tm = (TelephonyManager) SLApp.instance.getSystemService(Context.TELEPHONY_SERVICE);
            // Without a telephony service, a generated ID is cached and returned.
            if (tm == null) {
                deviceId = DeviceIdProvider.get(SLApp.instance);
                SLApp.getAppCache().setDeviceId(deviceId);
                return deviceId;
            }
            // This call throws SecurityException when the app lacks phone-state permission; the
            // catch below then generates and caches an ID instead.
            deviceId = tm.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceIdProvider.get(SLApp.instance);
            }

            // The value is cached even if empty, and an empty value fails the cache check, so the
            // next call looks it up again.
            SLApp.getAppCache().setDeviceId(deviceId);
            return deviceId;
        } catch (Exception e) {
            e.printStackTrace();
            deviceId = DeviceIdProvider.get(SLApp.instance);
            SLApp.getAppCache().setDeviceId(deviceId);
            return deviceId;
        }
    }

    /**
     * 根据设备ID、设备参数和ANDROID_ID生成大写的MD5十六进制串
     */
    public static String getDeviceHash(Context context) {
        String mDeviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // If permission is denied, mDeviceId stays null and is later concatenated as the text
            // "null".
            mDeviceId = tm.getDeviceId();
        } catch (SecurityException e) {
            e.printStackTrace();
        }

        // Each Build field adds one digit, the last digit of its length; BRAND "google" (length 6)
        // adds "6". The 13 fields after "35" give a 15-character string.
        String m_var = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.DISPLAY.length() % 10 +
                Build.HOST.length() % 10 +
                Build.ID.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10 +
                Build.TAGS.length() % 10 +
                Build.TYPE.length() % 10 +
                Build.USER.length() % 10;

        String m_androidId = "";
        // From API 26 the ANDROID_ID key is read through Settings.System; earlier versions use
        // Settings.Secure.
        if (Build.VERSION.SDK_INT >= 26) {
            m_androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            m_androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        String m_szDevIDShort = mDeviceId + m_var + m_androidId;
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Hashes the combined string's bytes in the platform default charset.
        m.update(m_szDevIDShort.getBytes(), 0, m_szDevIDShort.length());
        // get md5 bytes
        byte[] p_md5Data = m.digest();
        // create a hex string
        String m_szUniqueID = new String();
        // Each of the 16 digest bytes becomes two hex digits, giving 32 characters; byte 0x0A
        // gives b = 10, which is at most 0xF, so "0" plus "a" gives "0a".
        for (int i = 0; i < p_md5Data.length; i++) {
            int b = (0xFF & p_md5Data[i]);
            // if it is a single digit, make sure it have 0 in front (proper padding)
            if (b <= 0xF) m_szUniqueID += "0";
            // add number to string
            m_szUniqueID += Integer.toHexString(b);
        }   // hex string to uppercase
        // With the step above, 0x0A ends up as "0A".
        m_szUniqueID = m_szUniqueID.toUpperCase();
        return m_szUniqueID;
    }

    /**
     * 获取设备的生产商信息(去除空格)
     *
     * @return 生产商信息
     */
    public static String getManufacturer() {
        // Removes only ASCII spaces; other whitespace is kept.
        return Build.MANUFACTURER.replaceAll(" ", "");
    }

    /**
     * 获取设备的型号信息
     * <p>
     * 获取失败返回默认值"未知"
     *
     * @return 型号信息
     */
    public static String getModel() {
        String model = Build.MODEL;

        // The emptiness check strips ideographic spaces (U+3000) and '+', so a model of only "+"
        // returns "未知". The returned value strips ASCII spaces and '+' instead: "Pixel 7+" becomes
        // "Pixel7", and a model made only of ASCII spaces comes back empty.
        if (TextUtils.isEmpty(model.replaceAll("\u3000", "").replaceAll("\\+", ""))) {
            return "未知";
        }

        return model.replaceAll(" ", "").replaceAll("\\+", "");
    }

    /**
     * 获取设备的商标信息
     * <p>
     * 获取失败返回默认值"未知"
     *
     * @return 商标信息
     */
    public static String getBrand() {
        String brand = Build.BRAND;

        // Uses the same rules as getModel: U+3000 and '+' are stripped for the check, ASCII spaces
        // and '+' for the result.
        if (TextUtils.isEmpty(brand.replaceAll("\u3000", "").replaceAll("\\+", ""))) {
            return "未知";
        }

        return brand.replaceAll(" ", "").replaceAll("\\+", "");
    }

    /**
     * 获取系统版本信息
     * <p>
     * 如"7.0"(没有Build.VERSION_CODES对应常量)
     *
     * @return 系统版本信息
     */
    public static String getOsVersion() {
        // Returned as reported, with no default for an empty value.
        return Build.VERSION.RELEASE;
    }
}
