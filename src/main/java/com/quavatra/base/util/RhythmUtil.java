package com.quavatra.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.quavatra.base.BaseApplication;

/**
 * The app's saved settings, as strings in SharedPreferences.
 */
public class RhythmUtil {
    private static final String PREFS_NAME = "rhythm";

    private static SharedPreferences getPreferences() {
        return BaseApplication.applicationContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Gives null for a key never saved. */
    public static String getValue(String key) {
        return getPreferences().getString(key, null);
    }

    public static void saveValue(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }
}
