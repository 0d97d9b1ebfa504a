/*
 * Lets the user pick a region from up to three list levels (province, city, district), chosen by
 * the "city_level" argument, and apply it either as the user's own location or to the current
 * device. Each list loads asynchronously with an "areaGetList" service request. The loader returns
 * an empty list that seeds the first adapter, and its success callback builds a new adapter from
 * the response. Tapping a non-leaf row passes a Bundle naming the path so far to the
 * ItemClickListener. Tapping a leaf row, meaning a district or the located position, runs
 * processCitySelected, whose effect depends on the "type" argument; it then finishes the host
 * activity.
 */
package cn.alvatec.airpurifier.activity.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvatec.airpurifier.Location.CityCodeManager;
import cn.alvatec.airpurifier.Location.LocationService;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.adapter.CityListAdapter;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.globalObserver.AppObserverUtils;

public class FragmentCityManager extends Fragment {
    private static final String TAG = "FragmentCityManager";

    private CityListAdapter cityListAdapter;
    private ListView listView;
    /**
     * Level 0 lists provinces and adds the current-city and located-city rows, level 1 lists the
     * cities of the "province" argument, and level 2 lists the districts of "province" plus
     * "location".
     */
    private int cityLevel = 0;
    private LocationService mLocationServer;
    private TextView tvSuggestCity;
    private TextView tvCurrentCity;
    /**
     * Leaf node built from the latest successful location fix; it stays null until a fix with a
     * non-empty province arrives.
     */
    private CityListAdapter.CityNode mLocationNode;
    private String mOldCityName;
    /**
     * Type 2 stores the choice as the user's location and type 1 applies it to the current device;
     * any other value only finishes the activity.
     */
    private int mType;
    /**
     * May stay null, in which case taps on non-leaf rows do nothing.
     */
    private ItemClickListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments() is dereferenced directly, so the arguments Bundle must be set before the
        // view is created.
        cityLevel = getArguments().getInt("city_level", 0);
        mOldCityName = getArguments().getString("city_name");
        if (TextUtils.isEmpty(mOldCityName)) {
            mOldCityName = "--";
        }
        mType = getArguments().getInt("type");
        View view = inflater.inflate(R.layout.fragment_cities, container, false);

        initView(view);

        return view;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDestroyView() {
        // Only level 0 creates the location service, so other levels skip this. The listener is
        // detached before the service stops.
        if (mLocationServer != null) {
            mLocationServer.registerListener(null);
            mLocationServer.stop();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        if (cityLevel == 0) {
            mLocationServer = new LocationService(getActivity());
            tvSuggestCity = (TextView) view.findViewById(R.id.tvSuggestCity);
            mLocationServer.registerListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation aMapLocation) {
                    processLoc(aMapLocation);
                }
            });
            // Each start yields one callback, because processLoc stops the service after handling
            // a fix.
            mLocationServer.start();
            tvCurrentCity = (TextView) view.findViewById(R.id.tvCurrentCity);

            tvCurrentCity.setText(String.format("当前： %s", mOldCityName));
        } else {
            view.findViewById(R.id.lytCurrentCity).setVisibility(View.GONE);
            view.findViewById(R.id.lytSuggestCity).setVisibility(View.GONE);
        }
        listView = (ListView) view.findViewById(R.id.listCities);
        // The returned list is still empty at this point. The rows appear when the request's
        // success callback swaps in a new adapter.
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
                // Reads from the current cityListAdapter field, which the loader callback may have
                // replaced since the list was first set.
                CityListAdapter.CityNode cityNode = (CityListAdapter.CityNode) cityListAdapter.getItem(position);
                if (cityNode.isLeaf) {//叶子结点，到了县区级别
                    processCitySelected(cityNode);
                } else {//这个结点只是个分类
                    // The Bundle keys match the arguments that levels 1 and 2 read. A province
                    // tapped at level 0 sends only "province", and a city tapped at level 1 sends
                    // "province" plus the tapped name as "location".
                    if (listener != null) {
                        Bundle b = new Bundle();
                        if (cityLevel == 0) {
                            b.putString("province", cityNode.mName);
                        } else if (cityLevel == 1) {
                            b.putString("province", getArguments().getString("province"));
                            b.putString("location", cityNode.mName);
                        }
                        listener.onItemClicked(b);
                    }
                }
            }
        });
    }

    /**
     * Treats an empty province as a failed fix and shows the retry text. Otherwise it builds a
     * leaf node from the district name, city code and coordinates. The click listener is replaced
     * on each callback.
     */
    private void processLoc(AMapLocation bdLocation) {
        String province = bdLocation.getProvince();
        if(TextUtils.isEmpty(province)){
            tvSuggestCity.setText("定位失败，点击重试");
        }else{
            mLocationNode = new CityListAdapter.CityNode();
            mLocationNode.isLeaf = true;
            mLocationNode.mCityCode = bdLocation.getCityCode();
            mLocationNode.mName = bdLocation.getDistrict();
            tvSuggestCity.setText(mLocationNode.mName);
            mLocationNode.mLat = bdLocation.getLatitude();
            mLocationNode.mLon = bdLocation.getLongitude();
            tvSuggestCity.setText(mLocationNode.mName);
        }
        tvSuggestCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // State is read back from the label text. The failure text restarts location and
                // shows the locating text. Any other text selects mLocationNode if a fix exists,
                // so a tap during locating with no earlier fix does nothing.
                if(tvSuggestCity.getText().toString().compareTo("定位失败，点击重试")==0) {
                    mLocationServer.start();
                    tvSuggestCity.setText("正在定位中");
                }else if (mLocationNode != null)
                    processCitySelected(mLocationNode);
            }
        });
        // Stopping here limits each start() to one processed fix. A retry therefore needs another
        // start().
        mLocationServer.stop();
    }

    /***
     * 获取某省份下的城市数据
     */
    private List<CityListAdapter.CityNode> getAllCityByProvince(String province) {
        // Returned while still empty. The callback fills this same list and installs a new
        // adapter. On error the list stays empty and nothing is shown.
        final List<CityListAdapter.CityNode> list = new ArrayList<>();
        ACMsg req = new ACMsg();
        req.setName("areaGetList");
        req.put("first", province);
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();

                // Expects JSON of the form {"data":[{...}]}, with each entry a string map. City
                // names come from key "second", and seq is the row index.
                FragmentCityManager.city citys = gson.fromJson(acMsg.toString(), city.class);
                for (int i = 0; i < citys.data.size(); i++) {
                    CityListAdapter.CityNode node = new CityListAdapter.CityNode();
                    node.seq = i;

                    node.mName = citys.data.get(i).get("second");
                    node.mCityCode = "";
                    node.isLeaf = false;
                    list.add(node);
                }
                cityListAdapter = new CityListAdapter(getActivity(), list);
                listView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    /***
     * 获取区域数据
     */
    private List<CityListAdapter.CityNode> getAllZoneByCity(String province, String city) {
        // The request names both province and city. Every resulting node is a leaf carrying the
        // district's code and coordinates, so a tap selects it directly.
        final List<CityListAdapter.CityNode> list = new ArrayList<>();

        ACMsg req = new ACMsg();
        req.setName("areaGetList");
        req.put("first", province);
        req.put("second", city);
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();
                ZomeModel zomeModel = gson.fromJson(acMsg.toString(), ZomeModel.class);
                for (int i = 0; i < zomeModel.data.size(); i++) {
                    CityListAdapter.CityNode node = new CityListAdapter.CityNode();
                    node.isLeaf = true;
                    node.mCityCode = zomeModel.data.get(i).code;
                    node.mLat = zomeModel.data.get(i).lat;
                    node.mLon = zomeModel.data.get(i).lon;
                    node.mName = zomeModel.data.get(i).locality;
                    list.add(node);
                }
                cityListAdapter = new CityListAdapter(getActivity(), list);
                listView.setAdapter(cityListAdapter);
                cityListAdapter.notifyDataSetChanged();
            }
        });
        return list;
    }

    /***
     * 获取省份数据
     */
    private List<CityListAdapter.CityNode> getAllProvice() {
        final List<CityListAdapter.CityNode> list = new ArrayList<>();
        ACMsg req = new ACMsg();
        req.setName("areaGetList");
        // No filter keys are sent, so the service is asked for the province level. Names come from
        // key "first" of each entry.
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();

                FragmentCityManager.city citys = gson.fromJson(acMsg.toString(), city.class);
                for (int i = 0; i < citys.data.size(); i++) {
                    CityListAdapter.CityNode node = new CityListAdapter.CityNode();
                    node.seq = i;

                    node.mName = citys.data.get(i).get("first");
                    node.mCityCode = "";
                    node.isLeaf = false;
                    list.add(node);
                }
                // Skips building the adapter if the fragment is no longer attached when the
                // response arrives.
                if (getActivity() != null) {
                    cityListAdapter = new CityListAdapter(getActivity(), list);
                    listView.setAdapter(cityListAdapter);
                    cityListAdapter.notifyDataSetChanged();
                }
            }
        });

        return list;
    }

    private void processCitySelected(CityListAdapter.CityNode cityCode) {
        if (mType == 2) {
            // Type 2 notifies observer 3 with the name and uploads location, lat and lon to the
            // user profile. That upload is asynchronous and its result is only logged.
            AppObserverUtils.notifyDataChange(3, null, cityCode.mName);

            ACObject object = new ACObject();
            object.put("location", cityCode.mName);
            object.put("lat", cityCode.mLat);
            object.put("lon", cityCode.mLon);
            AC.accountMgr().setUserProfile(object, new VoidCallback() {
                @Override
                public void success() {
                    Log.d(TAG, "UPDATE user location succ!");
                }

                @Override
                public void error(ACException e) {
                    Log.d(TAG, "Update User Location err:" + e.toString());
                }
            });
            // Preferences store the coordinates narrowed to float, keeping about seven significant
            // digits. For example, 121.4737 stays close to that value, but finer decimals are
            // lost.
            PreferencesUtils.putString(getContext(), "user_location", cityCode.mName);
            PreferencesUtils.putFloat(getContext(), "user_lon", (float) cityCode.mLon);
            PreferencesUtils.putFloat(getContext(), "user_lat", (float) cityCode.mLat);
        } else if (mType == 1) {
            // 修改城市代码
            CityCodeManager cityCodeManager = CityCodeManager.getInstance(getContext());
            // Type 1 writes the node to the city-code store under the current device's physical
            // id. It also records name and coordinates against its device id, then notifies
            // observer 3 with that id.
            cityCodeManager.modifyCityCode(DeviceManager.getCurDevice().getPhysicalDeviceId(), cityCode);
            DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, cityCode.mName, cityCode.mLat, cityCode.mLon, mType);
            //发送消息
            AppObserverUtils.notifyDataChange(3, null, DeviceManager.getCurDevice().deviceId);
        }

        // Runs for every type, even before the profile upload completes. getActivity() must still
        // be non-null here.
        getActivity().finish();
    }

    /**
     * Gson fills these classes by field name, so the field names must match the response keys
     * exactly.
     */
    private class city {
        public List<Map<String, String>> data;
    }

    private class zone {
        public String locality;
        public String code;
        public double lat;
        public double lon;
    }

    private class ZomeModel {
        public List<zone> data;
    }

    /**
     * Receives the Bundle built in the item click handler for a non-leaf row.
     */
    public interface ItemClickListener {
        void onItemClicked(Bundle param);
    }
}
