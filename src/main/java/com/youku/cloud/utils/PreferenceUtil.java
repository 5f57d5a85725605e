/*
 * Reads and writes booleans in a single private preferences file, "cloud_player", through
 * SdkApplication's context.
 */
package com.youku.cloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtil {

    private static SharedPreferences getPreferences() {
        return SdkApplication.getContext().getSharedPreferences("cloud_player", Context.MODE_PRIVATE);
    }

    public static boolean getPreferenceBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void savePreference(String key, boolean value) {
        // apply writes to disk in the background, but a read right afterwards already sees the new
        // value.
        getPreferences().edit().putBoolean(key, value).apply();
    }
}
