/* Written for this build (no such class in the first commit): wraps AMap's AMapLocationClient. One
 * fix with address per start(), on a client that is released after its fix; if the client cannot
 * be built, start() still calls back with an empty location (a failed fix).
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
    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClient mClient;
    private AMapLocationListener mListener;

    public LocationService(Context context) {
        mContext = context.getApplicationContext();
        AMapLocationClient.updatePrivacyShow(mContext, true, true);
        AMapLocationClient.updatePrivacyAgree(mContext, true);
    }

    public void registerListener(AMapLocationListener listener) {
        mListener = listener;
    }

    public void start() {
        stop();
        try {
            final AMapLocationClient client = new AMapLocationClient(mContext);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setOnceLocation(true);
            option.setNeedAddress(true);
            client.setLocationOption(option);
            client.setLocationListener(new AMapLocationListener() {
                @Override
                public void onLocationChanged(AMapLocation location) {
                    if (mListener != null) mListener.onLocationChanged(location);
                    if (mClient == client) stop();
                }
            });
            mClient = client;
            client.startLocation();
        } catch (Exception e) {
            e.printStackTrace();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) mListener.onLocationChanged(new AMapLocation(""));
                }
            });
        }
    }

    public void stop() {
        final AMapLocationClient client = mClient;
        if (client == null) return;
        mClient = null;
        client.stopLocation();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                client.onDestroy();
            }
        });
    }
}
