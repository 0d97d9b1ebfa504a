/* Written for this build (no such class in the first commit): wraps AMap's AMapLocationClient. One
 * fix with address per start(); if the client cannot be built, start() still calls back with an
 * empty location (a failed fix).
 */
package com.galbemex.client.Location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

public class LocationService {
    private AMapLocationClient mClient;
    private AMapLocationListener mListener;

    public LocationService(Context context) {
        Context app = context.getApplicationContext();
        AMapLocationClient.updatePrivacyShow(app, true, true);
        AMapLocationClient.updatePrivacyAgree(app, true);
        try {
            mClient = new AMapLocationClient(app);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            mClient.setLocationOption(option);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerListener(AMapLocationListener listener) {
        mListener = listener;
        if (mClient != null) mClient.setLocationListener(listener);
    }

    public void start() {
        if (mClient != null) {
            mClient.startLocation();
        } else if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mListener.onLocationChanged(new AMapLocation(""));
                }
            });
        }
    }

    public void stop() {
        if (mClient != null) mClient.stopLocation();
    }
}
