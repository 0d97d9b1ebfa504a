/*
 * Keeps a separate SharedPreferences file per device id and hands out cached wrappers for reading
 * and writing it. createInstance must run once with a Context before getInstance, because
 * getInstance dereferences the static instance. The static getInstance then looks up or builds a
 * DevSp for the id, and each DevSp opens the file named by the prefix plus that id. Writes go
 * through commit, so each put or remove is written synchronously before it returns.
 */
package cn.alvatec.airpurifier.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DevicesSharePref {

    private static DevicesSharePref mDeviceSharePref;
    /**
     * Prefix of each per-device file name, so id "42" opens the file "DEVICE_42".
     */
    private final String PREF_NAME="DEVICE_";

    public static final String FILTER_ALERT_DIALOG="filter_alert_dialog";
    public static final String FILTER_ALERT_POINT_5="filter_alert_point_5";
    public static final String FILTER_ALERT_POINT_0="filter_alert_point_0";

    private Context mContext;
    /**
     * Cache of wrappers keyed by device id, so repeat calls for one id return the same DevSp; no
     * code here removes entries.
     */
    private Map<String,DevSp> mSharedPreferences=new HashMap<>();

    private DevicesSharePref(Context context){
        this.mContext=context;
    }

    /**
     * Only the first call takes effect, and later calls with another Context are ignored.
     */
    public static void createInstance(Context context){
        if(mDeviceSharePref==null) {
            mDeviceSharePref = new DevicesSharePref(context);
        }
    }

    public static DevSp getInstance(String did){
        return mDeviceSharePref.getDeviceSharePref(did);
    }

    private DevSp getDeviceSharePref(String did) {
        // Null or empty ids get no wrapper, so callers must handle a null result.
        if(TextUtils.isEmpty(did)){
            return null;
        }
        if(mSharedPreferences.containsKey(did)==false){
            DevSp sp=new DevSp(did);
            mSharedPreferences.put(did,sp);
            return sp;
        }else {
            return mSharedPreferences.get(did);
        }
    }

    public class DevSp{
        private static final String RANK_INFO="rank_info";
        private SharedPreferences mCurrentSharedPreferences;
        public DevSp(String did){
            // Opens the file through the application context rather than the caller's context;
            // being an inner class is what gives DevSp access to mContext.
            mCurrentSharedPreferences=mContext.getApplicationContext().getSharedPreferences(PREF_NAME+did,Context.MODE_PRIVATE);
        }

        public void remove(String key){
            // commit writes the change on the calling thread before returning, and every setter
            // below does the same.
            mCurrentSharedPreferences.edit().remove(key).commit();
        }

        public void putInt(String key, int value){
            mCurrentSharedPreferences.edit().putInt(key, value).commit();
        }

        public int getInt(String key, int defValue){
            return mCurrentSharedPreferences.getInt(key,defValue);
        }

        public void putLong(String key,long value){
            mCurrentSharedPreferences.edit().putLong(key,value).commit();
        }

        public long getLong(String key,long defValue){
            return mCurrentSharedPreferences.getLong(key,defValue);
        }

        /**
         *
         * @param key *
         * @param value 需要保存的字符串 *
         */
        public void putString(String key, String value){
            mCurrentSharedPreferences.edit().putString(key, value).commit();
        }

        /**
         * 获取字符串
         *
         * @param key *
         * @param defValue 默认值 *
         * @return 返回请求到的字符串数值 *
         */
        public String getString(String key, String defValue) {
            return mCurrentSharedPreferences.getString(key, defValue);
        }

        /**
         * 添加布尔值
         *
         * @param key
         * @param value
         */
        public void putBoolean(String key, boolean value){
            mCurrentSharedPreferences.edit().putBoolean(key, value).commit();
        }

        /**
         * 获取布尔值
         *
         * @param key
         * @param defValue
         * @return
         */
        public boolean getBoolean(String key, boolean defValue) {
            return mCurrentSharedPreferences.getBoolean(key, defValue);
        }

        public void setRankInfo(String rankJson){
            this.putString(RANK_INFO,rankJson);
        }

        public String getRankInfo(){
            // Returns null when no ranking JSON has been stored for this device.
            return this.getString(RANK_INFO,null);
        }
    }
}
