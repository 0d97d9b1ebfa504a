/*
 * Presents a three-level area picker whose level comes from the "city_level" argument: top-level
 * names, names under one province, or selectable entries under a province and location. Each level
 * is requested from a remote service with message "areaGetList", and the success callback parses
 * the JSON reply with Gson into small holder classes, builds CityListAdapter.CityNode items and
 * attaches a fresh adapter to the ListView. Clicking a non-leaf item hands a Bundle with
 * "province" (and at level 1 also "location") to the host's ItemClickListener. Clicking a leaf, or
 * at level 0 tapping the label filled from a location fix, goes to processCitySelected, which
 * saves the choice according to "type" and finishes the activity.
 */
package com.galbemex.client.activity.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galbemex.client.Location.CityCodeManager;
import com.galbemex.client.Location.LocationService;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.adapter.CityListAdapter;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.globalObserver.AppObserverUtils;

/**
 * Arguments are required: onCreateView reads city_level, city_name and type from them, and levels
 * 1 and 2 also read province and location.
 */
public class FragmentCityManager extends Fragment {
    private static final String TAG = "FragmentCityManager";
    /**
     * Chooses what processCitySelected does: 2 updates the user's location, 1 updates the current
     * device, and any other value only finishes the activity.
     */
    private int mType;

    public interface ItemClickListener {
        void onItemClicked(Bundle dataBundle);
    }

    /**
     * May be null; until setItemClickListener is called, clicks on non-leaf items do nothing.
     */
    private ItemClickListener listener;

    /**
     * Created and started only at level 0, so it stays null at other levels, which is why
     * onDestroyView checks it.
     */
    private LocationService mLocationServer;
    private int cityLevel = 0;
    /*
     * 0 省，省直辖市， 特别行政区 1 城市 2 区
     */

    private String mOldCityName;
    private TextView tvSuggestCity;
    private TextView tvCurrentCity;
    private ListView listView;
    private CityListAdapter cityListAdapter;

    /**
     * Leaf node built from the latest successful location fix; a tap on the suggestion label
     * selects it.
     */
    private CityListAdapter.CityNode mLocationNode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        cityLevel = getArguments().getInt("city_level", 0);
        /*
         * 0 省，直辖市， 特别行政区 1 城市 2 区
         */
        mOldCityName = getArguments().getString("city_name");
        // A missing or empty name is shown as "--" in the current-area label.
        if (TextUtils.isEmpty(mOldCityName)) {
            mOldCityName = "--";
        }
        // A missing "type" reads as 0, which matches neither branch in processCitySelected.
        mType = getArguments().getInt("type");
        View rootView = inflater.inflate(R.layout.fragment_cities, container, false);

        initView(rootView);
        return rootView;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // Detaches the fix listener and stops updates before the views go away.
        if (mLocationServer != null) {
            mLocationServer.registerListener(null);
            mLocationServer.stop();
        }
        super.onDestroyView();
    }

    private void initView(View root) {
        // Only level 0 shows the current and suggested rows; the other levels hide both layouts.
        if (cityLevel == 0) {
            mLocationServer = new LocationService(getActivity());
            tvSuggestCity = (TextView) root.findViewById(R.id.tvSuggestCity);
            // processLoc handles one fix and then stops the service, so another fix comes only
            // after a retry tap.
            mLocationServer.registerListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation amapLocation) {
                    processLoc(amapLocation);
                }
            });
            mLocationServer.start();
            tvCurrentCity = (TextView) root.findViewById(R.id.tvCurrentCity);
            // Example: with city_name empty, the label reads the "current" string followed by "：
            // --".
            tvCurrentCity.setText(getString(R.string.current) + String.format("： %s", mOldCityName));
        } else {
            root.findViewById(R.id.lytCurrentCity).setVisibility(View.GONE);
            root.findViewById(R.id.lytSuggestCity).setVisibility(View.GONE);
        }

        listView = (ListView) root.findViewById(R.id.listCities);
        // Each getAll* call returns its list while still empty, and the adapter built here is
        // never attached to listView. Rows appear only after the callback fills that list and
        // attaches its own adapter. A level other than 0, 1 or 2 leaves cityListAdapter null.
        if (cityLevel == 0) {
            cityListAdapter = new CityListAdapter(getActivity(), getAllProvice());
        } else if (cityLevel == 1) {
            String province = getArguments().getString("province");
            cityListAdapter = new CityListAdapter(getActivity(), getAllCityByProvince(province));
        } else if (cityLevel == 2) {
            String province = getArguments().getString("province");
            String city = getArguments().getString("location");
            cityListAdapter = new CityListAdapter(getActivity(), getAllZoneByCity(province, city));
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads from the adapter that the latest callback installed, so the position
                // matches the row shown.
                CityListAdapter.CityNode citynode = (CityListAdapter.CityNode) cityListAdapter.getItem(position);
                if (citynode.isLeaf) {
                    processCitySelected(citynode);
                } else if (listener != null) {
                    Bundle bundle = new Bundle();
                    // Level 0 forwards the clicked name as "province". Level 1 forwards its own
                    // province plus the clicked name as "location", the pair that getAllZoneByCity
                    // reads at level 2.
                    if (cityLevel == 0) {
                        bundle.putString("province", citynode.mName);
                    } else if (cityLevel == 1) {
                        bundle.putString("province", getArguments().getString("province"));
                        bundle.putString("location", citynode.mName);
                    }
                    listener.onItemClicked(bundle);
                }
            }
        });
    }

    /**
     * An empty province is treated as a failed fix, and the label then asks for a retry. Otherwise
     * the label shows the district, and the node takes the fix's city code and coordinates.
     */
    private void processLoc(AMapLocation amapLocation) {

        if (TextUtils.isEmpty(amapLocation.getProvince())) {
            tvSuggestCity.setText(getString(R.string.retry_location));
        } else {
            mLocationNode = new CityListAdapter.CityNode();
            mLocationNode.isLeaf = true;
            mLocationNode.mCityCode = amapLocation.getCityCode();
            mLocationNode.mName = amapLocation.getDistrict();
            tvSuggestCity.setText(mLocationNode.mName);

            mLocationNode.mLat = amapLocation.getLatitude();
            mLocationNode.mLon = amapLocation.getLongitude();

            tvSuggestCity.setText(mLocationNode.mName);
        }
        // A new listener is set on each fix, and its action depends on the label text: the retry
        // text restarts locating, the locating text is ignored, and any other text selects
        // mLocationNode.
        tvSuggestCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tvSuggestCity.getText().toString().compareTo(getString(R.string.retry_location)) == 0) {
                    mLocationServer.start();
                    tvSuggestCity.setText(getString(R.string.locating));
                } else if (tvSuggestCity.getText().toString().compareTo(getString(R.string.locating)) == 0) {

                } else {
                    processCitySelected(mLocationNode);
                }
            }
        });
        // Stops after one result, whether it succeeded or failed.
        mLocationServer.stop();
    }

    /**
     * Sends the province under "first". The "second" value of each map in the reply becomes a
     * non-leaf node whose seq is its index and whose city code is empty.
     */
    private List<CityListAdapter.CityNode> getAllCityByProvince(String province) {
        List<CityListAdapter.CityNode> list = new ArrayList<>();

        ACMsg msg = new ACMsg();
        msg.setName("areaGetList");
        msg.put("first", province);

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg obj) {

                System.out.println("city info acmsg 1 " + obj.toString());
                // The reply text must be JSON of the form {"data":[{...}]} for Gson to fill
                // city.data.
                city cc = new Gson().fromJson(obj.toString(), city.class);

                for (int i = 0; i < cc.data.size(); i++) {
                    CityListAdapter.CityNode cityNode = new CityListAdapter.CityNode();
                    cityNode.seq = i;
                    cityNode.mName = cc.data.get(i).get("second");
                    cityNode.mCityCode = "";
                    cityNode.isLeaf = false;
                    list.add(cityNode);
                }
                // Replaces the adapter, so item clicks read these nodes rather than the ones from
                // initView.
                cityListAdapter = new CityListAdapter(getActivity(), list);
                listView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
            }
        });
        return list;
    }

    /**
     * Sends both "first" and "second". Each element in the reply becomes a leaf named by its
     * locality and carrying code, lat and lon, so clicking it selects it directly.
     */
    private List<CityListAdapter.CityNode> getAllZoneByCity(String province, String city) {
        List<CityListAdapter.CityNode> list = new ArrayList<>();

        ACMsg msg = new ACMsg();
        msg.setName("areaGetList");
        msg.put("first", province);
        msg.put("second", city);

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg obj) {

                System.out.println("city info acmsg 2 " + obj.toString());
                ZomeModel cc = new Gson().fromJson(obj.toString(), ZomeModel.class);

                for (int i = 0; i < cc.data.size(); i++) {
                    CityListAdapter.CityNode cityNode = new CityListAdapter.CityNode();
                    cityNode.isLeaf = true;
                    cityNode.mCityCode = cc.data.get(i).code;
                    cityNode.mLat = cc.data.get(i).lat;
                    cityNode.mLon = cc.data.get(i).lon;
                    cityNode.mName = cc.data.get(i).locality;

                    list.add(cityNode);
                }
                cityListAdapter = new CityListAdapter(getActivity(), list);
                listView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
            }
        });
        return list;
    }

    /**
     * Puts no filter keys, and the "first" value of each map in the reply becomes a non-leaf node.
     */
    private List<CityListAdapter.CityNode> getAllProvice() {
        final List<CityListAdapter.CityNode> list = new ArrayList<>();

        ACMsg msg = new ACMsg();
        msg.setName("areaGetList");

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg obj) {
                System.out.println("city info acmsg 0 " + obj.toString());
                city cc = new Gson().fromJson(obj.toString(), city.class);
                for (int i = 0; i < cc.data.size(); i++) {
                    CityListAdapter.CityNode cityNode = new CityListAdapter.CityNode();
                    cityNode.seq = i;
                    cityNode.mName = cc.data.get(i).get("first");
                    cityNode.mCityCode = "";
                    cityNode.isLeaf = false;
                    list.add(cityNode);
                }

                // Skips attaching the adapter when the fragment has no activity, but the list
                // itself is still filled.
                if (getActivity() != null) {
                    cityListAdapter = new CityListAdapter(getActivity(), list);

                    listView.setAdapter(cityListAdapter);
                    cityListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void error(ACException e) {
            }
        });
        return list;
    }

    /**
     * Gson target in which each data element is a string map, read by key "first" or "second".
     */
    private class city {
        public List<Map<String, String>> data;
    }

    /**
     * Gson target for leaf replies; the field names of zone must match the JSON keys code,
     * locality, lat and lon.
     */
    private class ZomeModel {
        public List<zone> data;
    }

    private class zone {
        public String code;
        public String locality;
        public double lat;
        public double lon;
    }

    /**
     * Handles a chosen leaf according to mType, then finishes the host activity in every case.
     */
    private void processCitySelected(CityListAdapter.CityNode citynode) {
        if (mType == 2) {
            // Broadcasts the chosen name on observer channel 3 before the profile update starts.
            AppObserverUtils.notifyDataChange(3, null, citynode.mName);
            // 通知服务器，更新并记录地图定位城市

            ACObject location = new ACObject();
            location.put("location", citynode.mName);
            location.put("lat", citynode.mLat);
            location.put("lon", citynode.mLon);

            // The profile update only logs its outcome, and the preference writes below do not
            // wait for it.
            AC.accountMgr().setUserProfile(location, new VoidCallback() {
                @Override
                public void success() {
                    Log.d(TAG, "UPDATE user location succ!");
                }

                @Override
                public void error(ACException e) {
                    Log.d(TAG, "Update User Location err:" + e.toString());
                }
            });
            PreferencesUtils.putString(getContext(), "user_location", citynode.mName);
            // Coordinates are narrowed to float, which keeps about seven significant digits; for
            // example 121.4737021 becomes about 121.4737.
            PreferencesUtils.putFloat(getContext(), "user_lon", (float) citynode.mLon);
            PreferencesUtils.putFloat(getContext(), "user_lat", (float) citynode.mLat);
        } else if (mType == 1) {
            // Stores the node under the current device's physical id, then passes the name,
            // coordinates and mType (always 1 here) to setDeviceAddInfo under the device id.
            CityCodeManager.getInstance(getContext()).modifyCityCode(
                    DeviceManager.getCurDevice().getPhysicalDeviceId(),
                    citynode);

            DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, citynode.mName,
                    citynode.mLat, citynode.mLon, mType);

            AppObserverUtils.notifyDataChange(3,
                    null,
                    DeviceManager.getCurDevice().deviceId);
        }

        getActivity().finish();
    }
}
