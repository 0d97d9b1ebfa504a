/*
 * Gives static access to one private SharedPreferences file, named at init. init must run before
 * any getter or putter, since sPrefs is null until then. A later init switches every following
 * call to the new file. putString uses apply, so the write reaches disk asynchronously.
 */
package yx.com.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preference file, opened by init (not the SDK's store).
 */
public class PreferenceUtil {
    private static SharedPreferences sPrefs;

    public static void init(Context context, String name) {
        sPrefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).apply();
    }

    public static boolean getBool(String key, boolean defValue) {
        return sPrefs.getBoolean(key, defValue);
    }
}
