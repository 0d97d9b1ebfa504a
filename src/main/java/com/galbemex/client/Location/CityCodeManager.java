/*
 * Keeps the city chosen for each device id, in memory only, and tells registered listeners after
 * every change. A single lazily created instance holds the map. get fills in a default node for
 * unknown ids without notifying, while modifyCityCode and removeCityCode both notify. Listeners
 * receive the live map itself.
 */
package com.galbemex.client.Location;

import android.content.Context;

import com.galbemex.client.activity.fragment.adapter.CityListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityCodeManager {
    private static final String TAG = "CityCodeManager";
    public static final String CITY_CODE_LOCATE = "--";

    private static CityCodeManager mCityCodeManager;

    private Map<String, CityListAdapter.CityNode> mUserCity;

    private List<ICityCodeChangedListener> mListenerList = new ArrayList<ICityCodeChangedListener>();

    /**
     * The context argument is not used.
     */
    public static CityCodeManager getInstance(Context context) {
        if(mCityCodeManager == null) mCityCodeManager = new CityCodeManager();
        return mCityCodeManager;
    }

    /**
     * An unknown id gets a newly built default node (131, lat/lon 0), cached under that id.
     */
    public CityListAdapter.CityNode get(String deviceId) {
        if(mUserCity.containsKey(deviceId)) {
            return mUserCity.get(deviceId);
        } else {
            CityListAdapter.CityNode cityCode = new CityListAdapter.CityNode();
            cityCode.mName = "北京";
            cityCode.mCityCode = "131";
            cityCode.mLat = 0;
            cityCode.mLon = 0;
            // Caching the default means later changes to the returned node show up in the map.
            mUserCity.put(deviceId, cityCode);
            return cityCode;
        }
    }

    public void modifyCityCode(String deviceId, CityListAdapter.CityNode cityCode) {
        mUserCity.put(deviceId, cityCode);
        onCityCodeChanged();
    }

    public void removeCityCode(String deviceId) {
        // Listeners are notified even when the id was absent.
        mUserCity.remove(deviceId);
        onCityCodeChanged();
    }

    /**
     * 监听用户选择城市或增加城市
     */
    public void registerListener (ICityCodeChangedListener listener) {
        // Null is ignored, but duplicates are not: a listener added twice is called twice and
        // needs two unregisters.
        if(listener == null) return;
        synchronized (this) {
            mListenerList.add(listener);
        }
    }

    public void unregisterListener (ICityCodeChangedListener listener) {
        if(listener == null) return;
        synchronized (this) {
            mListenerList.remove(listener);
        }
    }

    private void onCityCodeChanged() {
        // This is the same lock that register and unregister take, so the list is not changed from
        // another thread during a notification.
        synchronized (this) {
            for(ICityCodeChangedListener listener : mListenerList) {
                listener.onCityCodeChanged(mUserCity);
            }
        }
    }

    public interface ICityCodeChangedListener{
        void onCityCodeChanged(Map<String, CityListAdapter.CityNode> userCityCodeMap);
    }

    private CityCodeManager(){
        if(mUserCity == null) mUserCity = new HashMap<String, CityListAdapter.CityNode>();
    }
}
