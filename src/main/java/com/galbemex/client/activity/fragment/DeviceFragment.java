/*
 * Displays one cloud-bound device in a ListViewWrapper and keeps that view, and some device modes,
 * in step with cloud data. Device updates arrive as EventBus events on the main thread, replace
 * mDevice and redraw the wrapper. In between, a timer started in onStart and cancelled in onStop
 * polls a cloud service for outdoor PM2.5 history and for CH2O, CO2 and CO alerts. The outdoor
 * PM2.5 value feeds sendHeavyPullutionCmd, which for getBAOMI3 devices in auto mode switches
 * heavy-pollution mode on or off. Fast reporting is bracketed by onResume and onPause, and the
 * EventBus registration by onCreateView and onDestroyView.
 */
package com.galbemex.client.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.client.activity.fragment.event.MessageEvent;
import com.galbemex.client.activity.fragment.event.RefreshUIEvent;
import com.galbemex.client.activity.fragment.view.ListViewWrapper;
import com.galbemex.client.model.DevicesSharePref;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.DeviceAddInfoModel;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.MsgDlg;

/**
 * Shows one ACUserDevice. setDevice must be called before onCreate, because init and onCreateView
 * dereference mDevice. A fragment that the system recreates gets it back from its saved state.
 */
public class DeviceFragment extends Fragment {
    private final static String TAG = DeviceFragment.class.getSimpleName();
    /**
     * Used as the timer period for every tick: 300000 ms is 5 minutes. The PM2.5 fetch runs only
     * on every sixth tick through mTimeCount, so about every 30 minutes.
     */
    private static final int GET_PM25_DELAY = 300000;

    private boolean isCreatedView;
    public ListViewWrapper mListWrapper;
    public ACUserDevice mDevice;
    private ACDeviceDataMgr.OnlineStatusListener mOnLineStatusListener;
    private ACDeviceDataMgr.PropertyReceiver mPropertyReceiver;
    private ACDeviceDataMgr.WarningReceiver mWarnReceiver;
    private Context mContext;
    private static final boolean DEG = true;

    /**
     * Starts at 6 so the first tick, 2 s after onStart, fetches history at once: the tick raises
     * it to 7, which is at least 6, so it fetches and resets to 0. Ticks 1 to 5 after that poll
     * only the alerts. The count is not reset in onStart, so it carries on across a stop and
     * start.
     */
    private int mTimeCount = 6;
    /**
     * Stays 0 until the first successful fetch. sendHeavyPullutionCmd does not close the mode until then.
     */
    private int mOutDoorPm25 = 0;
    /**
     * Never cleared, so after one success the last fetched value keeps being used even while later
     * fetches fail.
     */
    private boolean mOutDoorPm25Fetched;
    /**
     * Both are created anew in each onStart, and the timer is a daemon timer (the true argument).
     * onStop cancels them.
     */
    private Timer mTimer;
    private TimerTask mTask;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // Restores the device only when setDevice was not called on this instance, so a device
        // passed in directly wins over saved state.
        if (mDevice == null && savedInstanceState != null) {
            mDevice = (ACUserDevice) savedInstanceState.getSerializable("device");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored under "device" so onCreate can read it back after the system recreates the
        // fragment.
        outState.putSerializable("device", mDevice);
    }

    private void init() {
        // Fast reporting is enabled here on each resume and disabled in onPause.
        AC.deviceDataMgr().enableDeviceFastReport(mDevice.getSubDomain(), mDevice.deviceId,5,new VoidCallback() {
            @Override
            public void success() {
                Log.e(".............","打开快速上报成功");
            }

            @Override
            public void error(ACException exception) {
                Log.e(".............","打开快速上报失败");

            }
        });
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper itself is returned as the fragment's view, so inflater and container go
        // unused.
        mListWrapper = new ListViewWrapper(mContext);
        DevicesSharePref.createInstance(getContext());
        mListWrapper.setDevice(mDevice);
        isCreatedView = true;
        // Registered here and unregistered in onDestroyView, so refreshData and refreshUI run only
        // while the view exists.
        EventBus.getDefault().register(this);
        if (mListWrapper != null) {
            // The first draw passes "0" as the outdoor value and true, while every later redraw
            // passes false.
            mListWrapper.refreshStatus("0", true);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return mListWrapper;
    }


    /**
     * 静默更新
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshData(MessageEvent event) {
        // EventBus delivers each event to every registered DeviceFragment, so this id check keeps
        // updates to the matching page. After the redraw, heavy-pollution mode is checked again
        // against the latest outdoor reading.
        if (mDevice.deviceId == event.acUserDevice.getDeviceId()) {
            mDevice = event.acUserDevice;
            if (mListWrapper != null) {
                mListWrapper.refreshStatus(Integer.toString(mOutDoorPm25), false);
            }
            sendHeavyPullutionCmd();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshUI(RefreshUIEvent event) {

        // Same as refreshData, except the event's isOpen is written into the powerMode attribute
        // before the redraw.
        if (event != null && mDevice.deviceId == event.acUserDevice.getDeviceId()) {
            mDevice = event.acUserDevice;
            mDevice.getAttributes().put("powerMode", event.isOpen);
            if (mListWrapper != null) {
                mListWrapper.refreshStatus(Integer.toString(mOutDoorPm25), false);
            }
            sendHeavyPullutionCmd();
        }
    }

    /**
     * 宝米3处于自动模式时，根据室外PM2.5是否大于200开启或关闭重污染模式
     */
    private void sendHeavyPullutionCmd() {
        // Acts only for getBAOMI3 devices in auto mode. For example, polutionSwitch off with an
        // outdoor 230 sends open, and polutionSwitch on with a fetched 150 sends close. Exactly
        // 200 opens nothing and closes an active mode. Command results are ignored, so the same
        // command is sent again on the next event if the attributes have not changed.
        if (getBAOMI3() && mDevice.getAttributes().getBoolean("autoMode")) {//是宝米3
            if (mDevice.getAttributes().getBoolean("polutionSwitch")) {//如果当前是重污染，就需要判断室外情况来关闭此模式
                if (mOutDoorPm25Fetched && mOutDoorPm25 <= 200) {
                    BaomiCmdUtils.sendCloseHeavyPollutionCmd(mDevice, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg acDeviceMsg) {

                        }

                        @Override
                        public void error(ACException exception) {

                        }
                    });
                }
            } else {//如果当前不是重污染，就需要判断是否需要添加此模式
                // No fetched check is needed here: before any fetch the value is 0, which never
                // exceeds 200.
                if (mOutDoorPm25 > 200) {
                    BaomiCmdUtils.sendOpenHeavyPollutionCmd(mDevice, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg acDeviceMsg) {

                        }

                        @Override
                        public void error(ACException exception) {

                        }
                    });
                }
            }
        }
    }

    /**
     * True only for modelType 49 or 50.
     */
    private boolean getBAOMI3() {
        return mDevice.getAttributes().getInt("modelType") == 49
                || mDevice.getAttributes().getInt("modelType") == 50;
    }


    @Override
    public void onStart() {
        super.onStart();

        // The timer runs only when the view was created.
        if (mListWrapper != null) {
            mListWrapper.onStart();
            mTimer = new Timer(true);
            mTask = new TimerTask() {
                @Override
                public void run() {
                    mTimeCount++;
                    if (mTimeCount >= 6) {
                        getCurPm25History();
                        mTimeCount = 0;
                    }
                    CH2OWarn();
                    CO2Warn();
                    COWarn();
                }
            };
            // First tick 2 s after start, then every GET_PM25_DELAY ms. Each tick polls all three
            // alerts and, on every sixth tick, the history. The task runs on the timer's own
            // thread, so these requests are issued from there, not from the main thread.
            mTimer.schedule(mTask, 2000, GET_PM25_DELAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListWrapper != null) {
            mListWrapper.onStop();
        }

        // A cancelled java.util.Timer cannot be reused, which is why onStart always builds a new
        // one.
        mTimer.cancel();
        mTask.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Turns fast reporting on each time the page comes to the foreground.
        init();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Turns fast reporting off again; the result is ignored.
        AC.deviceDataMgr().disableDeviceFastReport(mDevice.getSubDomain(), mDevice.deviceId, new VoidCallback() {
            @Override
            public void success() {

            }

            @Override
            public void error(ACException exception) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreatedView = false;
        // Drops this device's DeviceManager subscriptions, then the EventBus registration made in
        // onCreateView.
        DeviceManager.unsubscribe(mDevice.deviceId, mOnLineStatusListener, mPropertyReceiver, mWarnReceiver);
        EventBus.getDefault().unregister(this);
    }


    /**
     * 设置设备
     */
    public void setDevice(ACUserDevice device) {
        mDevice = device;
    }

    public ACUserDevice getDevice() {
        return mDevice;
    }

    /**
     * Requests the PM2.5 curve for the device, using the lat and lon kept in DeviceManager's
     * add-info. With no add-info it returns without a request, and the timer then resets
     * mTimeCount to 0, so the next attempt comes six ticks later.
     */
    public void getCurPm25History() {

        ACMsg msg1 = new ACMsg();
        msg1.setName("pm25CurveData");
        DeviceAddInfoModel addInfoModel = DeviceManager.getDeviceAddInfo(mDevice.deviceId);
        if (addInfoModel == null) {
            return;
        }
        msg1.put("deviceId", mDevice.deviceId);
        msg1.put("lon", addInfoModel.lon);
        msg1.put("subDomain", mDevice.getSubDomain());
        msg1.put("lat", addInfoModel.lat);
        // The reply's string form is parsed by Gson into PM25HistoryModel, filling inside and
        // outside from the matching JSON keys.
        AC.sendToService("", "baomiservice", 1, msg1, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();
                Log.d(TAG, acMsg.toString());
                PM25HistoryModel historyModel = gson.fromJson(acMsg.toString(), PM25HistoryModel.class);
                mListWrapper.setHistoryWeatherPm25(historyModel);
                // Takes the outdoor value nearest to now, or 0 when there is no outside list. The
                // heavy-pollution check is not run here; it runs on the next device event.
                mOutDoorPm25 = historyModel.getNowOutPm25();
                mOutDoorPm25Fetched = true;
                mListWrapper.refreshStatus(Integer.toString(mOutDoorPm25), false);
            }

            @Override
            public void error(ACException exception) {
                Log.e(TAG, "当前信息：" + mDevice.deviceId + addInfoModel.lon + addInfoModel.lat);
                Log.e(TAG, exception.toString());
                // Setting 6 makes the next tick's increment reach 7, so the fetch is retried 5
                // minutes later instead of 30.
                mTimeCount = 6;
            }
        });
    }

    /**
     * Each alert method asks the service for a minimum reading and compares it with a limit. When
     * over, it shows a dialog once and records that in preferences under a per-device key. A
     * reading under the limit clears the flag, so the dialog can show again after the next breach.
     */
    public void CH2OWarn() {
        ACMsg msg = new ACMsg();
        msg.setName("CH2OWarn");
        msg.put("deviceId", mDevice.deviceId);
        msg.put("subDomain", mDevice.getSubDomain());

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                if (getActivity() == null) {
                    return;
                }
                // For device 12 the key is "12_ch2o_great_0_1_dlg". It lives in preferences, so a
                // dialog already shown stays suppressed across restarts.
                String key = mDevice.deviceId + "_ch2o_great_0_1_dlg";
                // Strictly above 10 raises the alert; exactly 10 clears the flag.
                if (acMsg.getInt("min_ch2o") > 10) {//超标
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg alertDlg = new MsgDlg();
                        alertDlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内甲醛处于超标浓度，建议您保持室内通风", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }

            @Override
            public void error(ACException exception) {

            }
        });
    }

    public void CO2Warn() {
        ACMsg msg = new ACMsg();
        msg.setName("CO2Warn");
        msg.put("deviceId", mDevice.deviceId);
        msg.put("subDomain", mDevice.getSubDomain());

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                if (getActivity() == null) {
                    return;
                }
                String key = mDevice.deviceId + "_CO2_great_0_1_dlg";
                // CO2 uses >=, so exactly 5000 raises the alert.
                if (acMsg.getInt("min_co2") >= 5000) {//超标
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg alertDlg = new MsgDlg();
                        alertDlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内CO2处于超标浓度，建议您保持室内通风", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }

            @Override
            public void error(ACException exception) {

            }
        });
    }

    public void COWarn() {
        ACMsg msg = new ACMsg();
        msg.setName("COWarn");
        msg.put("deviceId", mDevice.deviceId);
        msg.put("subDomain", mDevice.getSubDomain());

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                if (getActivity() == null) {
                    return;
                }
                String key = mDevice.deviceId + "_CO_great_0_1_dlg";
                // CO uses >=, so exactly 100 raises the alert.
                if (acMsg.getInt("min_co") >= 100) {//超标
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg alertDlg = new MsgDlg();
                        alertDlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内CO处于超标浓度，建议您保持室内通风或检查是否有其他异味来源", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }

            @Override
            public void error(ACException exception) {

            }
        });
    }

    /**
     * Copies Attributes fields into an ACObject under keys equal to the field names. Among the
     * fault flags only filter1FaultType1 is copied; the other fault, expired and sensor flags and
     * dAirPresure are left out.
     */
    private ACObject setACUserDeviceAttributes(Attributes attr) {
        ACObject obj = new ACObject();
        obj.put("autoMode", attr.autoMode);
        obj.put("childrenGuard", attr.childrenGuard);
        obj.put("configVersion", attr.configVersion);
        obj.put("detectSwitch", attr.detectSwitch);
        obj.put("deviceType", attr.deviceType);
        obj.put("displayStatus", attr.displayStatus);
        obj.put("filter1Fmh", attr.filter1Fmh);
        obj.put("filter1FmhPercent", attr.filter1FmhPercent);
        obj.put("filter1PM", attr.filter1PM);
        obj.put("filter1Percent", attr.filter1Percent);
        obj.put("filter1ResetCount", attr.filter1ResetCount);
        obj.put("filter1Type", attr.filter1Type);
        obj.put("filter2Fmh", attr.filter2Fmh);
        obj.put("filter2FmhPercent", attr.filter2FmhPercent);
        obj.put("filter2PM", attr.filter2PM);
        obj.put("filter2Percent", attr.filter2Percent);
        obj.put("filter2ResetCount", attr.filter2ResetCount);
        obj.put("filter2Type", attr.filter2Type);
        obj.put("filterReset", attr.filterReset);
        obj.put("filter1FaultType1", attr.filter1FaultType1);
        obj.put("formaldehyde", attr.formaldehyde);
        obj.put("hepa1Switch", attr.hepa1Switch);
        obj.put("hepa2Switch", attr.hepa2Switch);
        obj.put("humidity1", attr.humidity1);
        obj.put("hwVersion", attr.hwVersion);
        obj.put("ioncSwitch", attr.ioncSwitch);
        obj.put("ledPanelSwitch", attr.ledPanelSwitch);
        obj.put("ledSwitch", attr.ledSwitch);
        obj.put("light", attr.light);
        obj.put("manualMode", attr.manualMode);
        obj.put("modelType", attr.modelType);
        obj.put("motoTime", attr.motoTime);
        obj.put("orientation", attr.orientation);
        obj.put("pm10", attr.pm10);
        obj.put("pm100", attr.pm100);
        obj.put("pm25", attr.pm25);
        obj.put("polutionSwitch", attr.polutionSwitch);
        obj.put("powerMode", attr.powerMode);
        obj.put("runTime", attr.runTime);
        obj.put("silentMode", attr.silentMode);
        obj.put("sleepModeSwitch", attr.sleepModeSwitch);
        obj.put("soundSwitch", attr.soundSwitch);
        obj.put("strongWindMode", attr.strongWindMode);
        obj.put("swVersion", attr.swVersion);
        obj.put("temperature1", attr.temperature1);
        obj.put("totalFMH", attr.totalFMH);
        obj.put("totalPM25", attr.totalPM25);
        obj.put("tvoc", attr.tvoc);
        obj.put("windSpeed", attr.windSpeed);
        return obj;
    }

    /**
     * Field names match attribute keys read elsewhere in this class, such as autoMode, modelType,
     * polutionSwitch and powerMode.
     */
    private class Attributes {
        private boolean autoMode;
        private boolean childrenGuard;
        private boolean detectSwitch;
        private int deviceType;
        private int displayStatus;
        private int filter1Fmh;
        private int filter1FmhPercent;
        private long filter1PM;
        private int filter1Percent;
        private int filter1ResetCount;
        private int filter1Type;
        private int filter2Fmh;
        private int filter2FmhPercent;
        private long filter2PM;
        private int filter2Percent;
        private int filter2ResetCount;
        private int filter2Type;
        private boolean filterReset;
        private int formaldehyde;
        private boolean hepa1Switch;
        private boolean hepa2Switch;
        private int humidity1;
        private String hwVersion;
        private boolean ioncSwitch;
        private boolean ledPanelSwitch;
        private boolean ledSwitch;
        private int light;
        private boolean manualMode;
        private int modelType;
        private int motoTime;
        private boolean orientation;
        private int pm10;
        private int pm100;
        private int pm25;
        private boolean polutionSwitch;
        private boolean powerMode;
        private int runTime;
        private boolean silentMode;
        private boolean sleepModeSwitch;
        private boolean soundSwitch;
        private boolean strongWindMode;
        private String swVersion;
        private int temperature1;
        private long totalFMH;
        private long totalPM25;
        private int tvoc;
        private int windSpeed;
        private boolean filter2Expired;
        private boolean signalFault;
        private boolean filter1Expired;
        private boolean sensorTVOC;
        private boolean anionFault;
        private boolean filter1FaultType2;
        private boolean filter1FaultType3;
        private boolean sensorTemperature1;
        private int configVersion;
        private boolean filter2FaultType1;
        private boolean filter2FaultType2;
        private boolean filter2FaultType3;
        private boolean sensorPM25;
        private boolean detectorSlight;
        private int dAirPresure;
        private boolean wifiFault;
        private boolean filter1FaultType1;

    }

    /**
     * Filled by Gson from the service reply; either list is null when the reply lacks that key.
     */
    public class PM25HistoryModel {
        public List<PM25HistoryData> inside;
        public List<PM25HistoryData> outside;

        /**
         * Example: with now = 1000 and outside entries (400, 80) and (1300, 120), the distances
         * are 600 and 300, so 120 is returned. On a tie the earlier entry stays because the test
         * is strict. An empty list returns 0.
         */
        public int getNowOutPm25() {
            long curTime = System.currentTimeMillis();
            long disTime = Long.MAX_VALUE;
            int pm25 = 0;
            if (outside == null) {
                return 0;
            }
            // pick the outdoor value whose timestamp is closest to now
            for (PM25HistoryData data : outside) {
                long temp = Math.abs(data.timestamp - curTime);
                if (temp < disTime) {
                    disTime = temp;
                    pm25 = data.value;
                }
            }

            return pm25;
        }
    }

    public class PM25HistoryData {
        /**
         * Compared with System.currentTimeMillis, so it must be in epoch milliseconds for the
         * nearest pick to work.
         */
        public long timestamp;
        public int value;
    }

}
