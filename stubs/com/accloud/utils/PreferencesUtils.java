/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a SharedPreferences wrapper. */
package com.accloud.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
    private static SharedPreferences prefs(Context c) { return c.getSharedPreferences("accloud", Context.MODE_PRIVATE); }

    public static String getString(Context c, String key) { return prefs(c).getString(key, null); }

    public static void putString(Context c, String key, String value) { prefs(c).edit().putString(key, value).apply(); }

    public static int getInt(Context c, String key) { return getInt(c, key, -1); }

    public static int getInt(Context c, String key, int def) { return prefs(c).getInt(key, def); }

    public static void putInt(Context c, String key, int value) { prefs(c).edit().putInt(key, value).apply(); }

    public static long getLong(Context c, String key) { return prefs(c).getLong(key, -1); }

    public static void putLong(Context c, String key, long value) { prefs(c).edit().putLong(key, value).apply(); }

    public static boolean getBoolean(Context c, String key) { return getBoolean(c, key, false); }

    public static boolean getBoolean(Context c, String key, boolean def) { return prefs(c).getBoolean(key, def); }

    public static void putBoolean(Context c, String key, boolean value) { prefs(c).edit().putBoolean(key, value).apply(); }

    public static void putFloat(Context c, String key, float value) { prefs(c).edit().putFloat(key, value).apply(); }
}
