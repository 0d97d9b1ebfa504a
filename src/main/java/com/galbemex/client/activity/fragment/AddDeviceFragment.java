/*
 * Shows the screen for adding a device and, when no location is known yet, looks one up in the
 * background. initView first reads the cached "user_location". Only if that is empty does it fetch
 * the cloud user profile, and only if the profile's "location" is also empty does it show a
 * progress dialog, register listener and start mLocationService. The listener then either offers a
 * manual-city or retry dialog, or broadcasts the district, writes it to the profile and caches it
 * with its coordinates. Pressing the device button stops locating and opens AddDeviceActivity.
 */
package com.galbemex.client.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galbemex.client.Location.LocationService;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.ActivityCityManager;
import com.galbemex.client.activity.main.AddDeviceActivity;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;

public class AddDeviceFragment extends Fragment implements View.OnClickListener {
    private final static String TAG = "AddDeviceFragment";
    View mRootView;
    Context mContext;
    LocationService mLocationService;
    /**
     * Handles each fix, and an empty province counts as a failed lookup. Both paths stop the
     * service first, so one fix ends the lookup unless the user chooses retry.
     */
    AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            DlgUtils.dismissMyProgressDlg();
            mLocationService.stop();
            if (TextUtils.isEmpty(aMapLocation.getProvince())){
                MsgDlg msgDlg = new MsgDlg();
                // The first button opens the city picker with the cached location, or "--" when
                // none is cached, and type 2. The second restarts locating with listener still
                // registered. Dismissing the dialog stops the service.
                msgDlg.showYesNoDlg(getActivity(), mRootView, getString(R.string.location_failure), getString(R.string.location_msg),
                        getString(R.string.manual_location), getString(R.string.retry), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String location = PreferencesUtils.getString(getContext(), "user_location");
                                Intent intent = new Intent(getActivity(), ActivityCityManager.class);
                                if (TextUtils.isEmpty(location)) {
                                    intent.putExtra("city_name", "--");
                                } else {
                                    intent.putExtra("city_name", location);
                                }
                                intent.putExtra("type", 2);
                                startActivity(intent);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mLocationService.start();
                            }
                        }, new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                mLocationService.stop();
                            }
                        });

            }else {
                // The district, not the province, is broadcast with code 3, sent to the profile
                // and cached as user_location. Once it is cached, initView does not start a lookup
                // on later views.
                String location = aMapLocation.getDistrict();
                AppObserverUtils.notifyDataChange(3, null, location);

                //Update user location on the AC platform.
                ACObject object = new ACObject();
                object.put("location", location);
                object.put("lat", aMapLocation.getLatitude());
                object.put("lon", aMapLocation.getLongitude());
                // The profile update result is only logged. The preferences below are written
                // right after the request is issued, not in success, so they are stored even when
                // the update fails.
                AC.accountMgr().setUserProfile(object, new VoidCallback() {
                    @Override
                    public void success() {
                        Log.d(TAG, "UPDATE user location succ!");
                    }

                    @Override
                    public void error(ACException exception) {
                        Log.d(TAG, "Update User Location err:" + exception.toString());
                    }
                });

                PreferencesUtils.putString(getContext(), "user_location",location);
                // Coordinates are narrowed from double to float for storage, which keeps only
                // about seven significant digits; for example 116.397128 is stored as roughly
                // 116.39713.
                PreferencesUtils.putFloat(getContext(), "user_lon",(float)aMapLocation.getLongitude());
                PreferencesUtils.putFloat(getContext(), "user_lat",(float)aMapLocation.getLatitude());
            }
            mLocationService.stop();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.view_add_new_device, null);
        initView(mRootView);
        super.onCreateView(inflater, container, savedInstanceState);
        mContext = getContext();
        mLocationService = new LocationService(getActivity());
        return mRootView;
    }

    @Override
    public void onDestroyView() {
        // Registers null in place of listener and then stops locating, so location work does not
        // outlive the view.
        if (mLocationService != null) {
            mLocationService.registerListener(null);
            mLocationService.stop();
        }
        super.onDestroyView();
    }

    private void initView(View view) {
        view.findViewById(R.id.device_btn).setOnClickListener(this);

        //如果没定位
        String location = PreferencesUtils.getString(getContext(), "user_location");
        if (TextUtils.isEmpty(location)) {//如果本地没有缓存定位
            AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
                @Override
                public void success(ACObject result) {
                    // The profile reply arrives asynchronously; if the fragment has been detached
                    // by then, getActivity is null and no dialog or lookup starts.
                    if (getActivity() == null)
                        return;
                    if (TextUtils.isEmpty(result.getString("location"))) {//如果远程的也没有定位成功过
                        DlgUtils.showMyProgressDlg(getActivity(), getString(R.string.locating2));
                        mLocationService.registerListener(listener);
                        mLocationService.start();
                    }
                }

                @Override
                public void error(ACException exception) {

                }
            });


        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.device_btn) {
            if (mLocationService != null){
                // Locating is stopped before leaving, so no progress or failure dialog from this
                // fragment is left running behind the next activity.
                mLocationService.stop();
            }
            mContext.startActivity(new Intent(mContext,AddDeviceActivity.class));
        }
    }
}
