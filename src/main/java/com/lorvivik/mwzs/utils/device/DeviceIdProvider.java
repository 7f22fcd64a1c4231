/*
 * get tries the system ANDROID_ID first and only touches preferences when that value is unusable;
 * the stored UUID is created at most once, on the first such call.
 */
package com.lorvivik.mwzs.utils.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Makes a device id when the IMEI can't be read: the ANDROID_ID when it is usable, otherwise a
 * random UUID kept in this class's own preference file, so the id stays the same across calls.
 */
public class DeviceIdProvider {

    private static final String PREFS_NAME = "device_id_provider";
    private static final String KEY_UUID = "uuid";
    // Returned by many devices of one old Android release, so it does not tell devices apart.
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    public static String get(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // TextUtils.isEmpty covers both a null and an empty setting.
        if (!TextUtils.isEmpty(androidId) && !BROKEN_ANDROID_ID.equals(androidId)) {
            return androidId;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String uuid = prefs.getString(KEY_UUID, null);
        if (TextUtils.isEmpty(uuid)) {
            // A random UUID without dashes gives 32 lowercase hex characters.
            uuid = UUID.randomUUID().toString().replace("-", "");
            // apply writes in the background; the new value is returned at once.
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }
}
