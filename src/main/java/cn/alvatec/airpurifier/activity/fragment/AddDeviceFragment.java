/*
 * Shows the add-device screen and, when no location is known, finds the user's district. On view
 * creation it first checks the locally stored location, then the server profile. Only if both are
 * empty does it start the location service behind a progress dialog. A successful fix is broadcast
 * to observers, uploaded to the profile and stored in preferences. A failed fix offers either
 * manual city selection or a retry. The add button stops any running location request and opens
 * the device-adding activity.
 */
package cn.alvatec.airpurifier.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.alvatec.airpurifier.Location.CityCodeManager;
import cn.alvatec.airpurifier.Location.LocationService;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.main.ActivityCityManager;
import cn.alvatec.airpurifier.activity.main.AddDeviceActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;

public class AddDeviceFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "AddDeviceFragment";

    View mRootView;
    Context mContext;
    /**
     * Created only when location is needed, so it can stay null; onDestroy and onClick check for
     * that.
     */
    LocationService mLocationService;

    AMapLocationListener listener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // The progress dialog is dismissed on every result, whether the fix succeeded or
            // failed.
            DlgUtils.dismissMyProgressDlg();
            mLocationService.stop();
            // A fix with an empty province is treated as a failure.
            if (TextUtils.isEmpty(aMapLocation.getProvince())) {
                MsgDlg dlg = new MsgDlg();
                dlg.showYesNoDlg(getActivity(), mRootView, "定位失败", "可能因为网络原因定位失败，您可以重试，也可以进入首页进行手动定位", "手动定位", "重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String code =  PreferencesUtils.getString(getContext(),"user_location");
                        Intent it = new Intent(getActivity(), ActivityCityManager.class);
                        // Falls back to the locate marker when no district has been stored yet.
                        if(TextUtils.isEmpty(code)){
                            it.putExtra("city_name",CityCodeManager.CITY_CODE_LOCATE);
                        }else {
                            it.putExtra("city_name",code);
                        }
                        it.putExtra("type",2);
                        startActivity(it);
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry restarts the same service with the listener still attached, but
                        // the progress dialog is not shown again.
                        mLocationService.start();
                    }
                }, new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        mLocationService.stop();
                    }
                });

            } else {
                // The district, not the city, is what gets broadcast, uploaded and stored.
                String addr = aMapLocation.getDistrict();

                //发送城市更换的消息
                AppObserverUtils.notifyDataChange(3,null,addr);

                ACObject user = new ACObject();
                user.put("location",addr);
                user.put("lat",aMapLocation.getLatitude());
                user.put("lon",aMapLocation.getLongitude());
                // The upload result is only logged. The local preferences below are written
                // whether or not the upload succeeds.
                AC.accountMgr().setUserProfile(user, new VoidCallback() {
                    @Override
                    public void success() {
                        Log.d(TAG, "UPDATE user location succ!");
                    }

                    @Override
                    public void error(ACException e) {
                        Log.d(TAG, "Update User Location err:" + e.toString());
                    }
                });

                PreferencesUtils.putString(getContext(), "user_location", addr);
                // Coordinates are narrowed from double to float before they are stored.
                PreferencesUtils.putFloat(getContext(),"user_lon",(float) aMapLocation.getLongitude());
                PreferencesUtils.putFloat(getContext(),"user_lat",(float)aMapLocation.getLatitude());

            }
            mLocationService.stop();
        }
    };

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. The result of the super call below is ignored, and mContext
        // is assigned only after initView, so initView uses getContext directly.
        mRootView = inflater.inflate(R.layout.view_add_new_device, null);

        initView(mRootView);

        super.onCreateView(inflater, container, savedInstanceState);

        // Used later by onClick to start the add-device activity.
        mContext = getContext();

        return mRootView;
    }

    @Override
    public void onDestroy() {
        // The listener is set to null before the service is stopped. This is skipped entirely when
        // location was never started.
        if (mLocationService != null) {
            mLocationService.registerListener(null);
            mLocationService.stop();
        }
        super.onDestroy();
    }

    private void initView(View view) {

        view.findViewById(R.id.device_btn).setOnClickListener(this);

        //如果本地没有定位信息，重新定位
        String str = PreferencesUtils.getString(getContext(), "user_location");
        // A non-empty stored location skips both the server query and location.
        if (TextUtils.isEmpty(str)) {
            AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
                @Override
                public void error(ACException e) {

                }

                @Override
                public void success(ACObject acObject) {
                    // The profile can arrive after the fragment has been detached; nothing is
                    // started then.
                    if (getActivity() == null)
                        return;
                    //本地没有，直接远程端获取
                    String str = acObject.getString("location");
                    if (TextUtils.isEmpty(str)) {
                        DlgUtils.showMyProgressDlg(getContext(), "正在定位");

                        // An existing service is reused, so repeated calls do not create a second
                        // instance.
                        if (mLocationService == null) {
                            mLocationService = new LocationService(getActivity());
                        }
                        mLocationService.registerListener(listener);
                        mLocationService.start();
                    }
                }
            });
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_btn:
                // Stops any pending location request before leaving for the add-device activity.
                if(mLocationService != null){
                    mLocationService.stop();
                }
                mContext.startActivity(new Intent(mContext, AddDeviceActivity.class));
                break;
            default:
                break;
        }
    }
}
