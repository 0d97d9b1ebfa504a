/*
 * Holds an in-memory map from device name to chosen city, inside one lazily created shared
 * instance. The map is not persisted. Changes made through modifyCityCode or removeCityCode notify
 * every registered listener with the whole map. get fills in a default city for an unknown device
 * without notifying anyone.
 */
package cn.alvatec.airpurifier.Location;

import android.content.Context;

import cn.alvatec.airpurifier.activity.fragment.adapter.CityListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 城市编码管理类，单例类<br>
 *
 */

public class CityCodeManager {
    private static final String TAG = "CityCodeManager";

    /**
     * Marker passed as the city_name extra when no stored location exists, in place of a real city
     * name.
     */
    public static final String CITY_CODE_LOCATE = "--"; //表示定位

    private static CityCodeManager mCityCodeManager = null;
    private Map<String,CityListAdapter.CityNode> mUserCity;

    /**
     * Guarded by synchronized(this) when listeners are added, removed or notified.
     */
    private List<ICityCodeChangedListener> mListenerList = new ArrayList<>();
    /**
     * 城市编码改变的监听接口
     *
     */
    public interface ICityCodeChangedListener {

        /**
         * Description: 当城市编码改变的时候会调用<br>
         * @param node
         */
        public abstract void onCityCodeChanged(Map<String, CityListAdapter.CityNode> node);
    }

    private CityCodeManager() {
        if(mUserCity == null){
            mUserCity = new HashMap();
        }
    }

    public static CityCodeManager getInstance(Context context) {
        if(mCityCodeManager == null) {
            mCityCodeManager = new CityCodeManager();
        }

        return mCityCodeManager;
    }

    /**
     * Never returns null. An unknown device name gets a default node with coordinates 0,0, which
     * is stored so that later calls return the same object. No listener is told about this
     * insertion.
     */
    public CityListAdapter.CityNode get(String deviceName){
        CityListAdapter.CityNode node;
        if(mUserCity.containsKey(deviceName)){
            node = mUserCity.get(deviceName);
        }else {
            //手动生成一个默认城市
            node = new CityListAdapter.CityNode();
            node.mName = "北京";
            node.mCityCode = "131";
            node.mLat = 0;
            node.mLon = 0;
            mUserCity.put(deviceName,node);
        }

        return node;
    }

    public void modifyCityCode(String deviceName,CityListAdapter.CityNode city) {
        //自动更新
        mUserCity.put(deviceName,city);
        // Replaces any earlier city for the device and then notifies listeners, even when the new
        // node equals the old one.
        onCityCodeChanged();
    }

    public void removeCityCode(String deviceName){
        mUserCity.remove(deviceName);
        // Listeners are notified even when the device had no entry.
        onCityCodeChanged();
    }


    /**
     * Null is ignored. Duplicates are not checked, so a listener registered twice is called twice
     * for each change.
     */
    public void registerListener(ICityCodeChangedListener l) {
        if(l == null) {
            return;
        }
        synchronized (this) {
            mListenerList.add(l);
        }
    }

    public void unregisterListener(ICityCodeChangedListener l) {
        if(l == null) {
            return;
        }
        synchronized (this) {
            // Removes a single occurrence of the listener.
            mListenerList.remove(l);
        }
    }

    private void onCityCodeChanged() {
        synchronized (this) {
            // Listeners receive the live map. A listener that registers or unregisters from inside
            // this callback changes the list being iterated, and the ArrayList iterator then
            // throws ConcurrentModificationException.
            for(ICityCodeChangedListener l : mListenerList) {
                l.onCityCodeChanged(mUserCity);
            }
        }
    }
}
