/*
 * Gives each device its own private SharedPreferences file, named from a fixed prefix plus the
 * device id, behind a typed get/put wrapper. createInstance must run with a context before any
 * getInstance call. The singleton then keeps one DevSp per device id in a map, so repeated lookups
 * reuse the same wrapper. Every put goes through commit, which writes synchronously, so the value
 * is stored when the call returns.
 */
package com.galbemex.client.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DevicesSharePref {
    private Context mContext;
    /**
     * Set only by createInstance; calling getInstance before that throws NullPointerException.
     */
    private static DevicesSharePref mDeviceSharePref;
    private final String PREF_NAME = "DEVICE_";
    /**
     * Entries are never removed, so each device id once looked up keeps its wrapper for the life
     * of the singleton.
     */
    private Map<String, DevSp> mSharedPreferences = new HashMap<>();
    public static final String FILTER_ALERT_POINT_0 = "filter_alert_point_0";
    public static final String FILTER_ALERT_POINT_5 = "filter_alert_point_5";
    public static final String FILTER_ALERT_DIALOG = "filter_alert_dialog";

    private DevicesSharePref(Context context) {
        mContext = context;
    }

    public static void createInstance(Context context) {
        // Later calls keep the first context and ignore the one passed.
        if (mDeviceSharePref == null) {
            mDeviceSharePref = new DevicesSharePref(context);
        }
    }

    /**
     * Returns null for a null or empty id, so callers must check the result before using it.
     */
    public static DevSp getInstance(final String deviceId) {
        return mDeviceSharePref.getDeviceSharePref(deviceId);
    }

    private DevSp getDeviceSharePref(final String deviceId) {
        // check if empty
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        DevSp devsp;
        // one cached preferences wrapper per device
        if (!mSharedPreferences.containsKey(deviceId)) {
            devsp = new DevSp(deviceId);
            mSharedPreferences.put(deviceId, devsp);
        } else {
            devsp = mSharedPreferences.get(deviceId);
        }
        return devsp;
    }

    public class DevSp {
        private static final String RANK_INFO = "rank_info";
        private SharedPreferences mCurrentSharedPreferences;

        public DevSp(String deviceId) {
            // Uses the application context; device id 42, for example, opens the file "DEVICE_42".
            mCurrentSharedPreferences = mContext.getApplicationContext().getSharedPreferences(PREF_NAME + deviceId, Context.MODE_PRIVATE);
        }

        public void remove(String key) {
            // commit blocks the calling thread until the change is written, and its success result
            // is not passed on.
            mCurrentSharedPreferences.edit().remove(key).commit();
        }

        public void putInt(String key, int value) {
            mCurrentSharedPreferences.edit().putInt(key, value).commit();
        }

        public int getInt(String key, int defaultValue) {
            return mCurrentSharedPreferences.getInt(key, defaultValue);
        }

        public void putLong(String key, long value) {
            mCurrentSharedPreferences.edit().putLong(key, value).commit();
        }

        public long getLong(String key, long defaultValue) {
            return mCurrentSharedPreferences.getLong(key, defaultValue);
        }

        public void putString(String key, String value) {
            mCurrentSharedPreferences.edit().putString(key, value).commit();
        }

        public String getString(String key, String defaultValue) {
            return mCurrentSharedPreferences.getString(key, defaultValue);
        }

        public void putBoolean(String key, boolean value) {
            mCurrentSharedPreferences.edit().putBoolean(key, value).commit();
        }

        public boolean getBoolean(String key, boolean defaultValue) {
            return mCurrentSharedPreferences.getBoolean(key, defaultValue);
        }

        public void setRankInfo(String value) {
            putString(RANK_INFO, value);
        }

        public String getRankInfo() {
            // Rank info is stored as a string under its own key; null comes back when it was never
            // set.
            return getString(RANK_INFO, null);
        }
    }
}
