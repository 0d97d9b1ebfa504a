/*
 * Shows one cloud-connected purifier in a ListViewWrapper and keeps it current through the AC
 * cloud SDK. The host must give the device through setDevice before onCreate, or the saved state
 * must hold it, since init and every request read mDevice. While the fragment is started, a daemon
 * Timer ticks every five minutes: each tick asks baomiservice for three indoor-gas warnings, and
 * every sixth tick fetches the PM2.5 history, whose nearest outdoor reading becomes mOutDoorPm25.
 * Device updates arrive as EventBus MessageEvents on the main thread; each one replaces mDevice,
 * redraws the view with the last outdoor value and may switch the heavy-pollution mode.
 */
package cn.alvatec.airpurifier.activity.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.alvatec.airpurifier.activity.fragment.event.MessageEvent;
import cn.alvatec.airpurifier.activity.fragment.view.ListViewWrapper;
import cn.alvatec.airpurifier.model.DevicesSharePref;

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

public class DeviceFragment extends Fragment {

    /**
     * Timer period: 5 × 60 × 1000 = 300000 ms, so five minutes pass between ticks, and the PM2.5
     * history, fetched on every sixth tick, is refreshed about every 30 minutes.
     */
    private static final int GET_PM25_DELAY = 5 * 60 * 1000;
    private static final String TAG = DeviceFragment.class.getSimpleName();
    public ACUserDevice mDevice;
    public ListViewWrapper mListWrapper;
    @SuppressWarnings("unused")
    private final static boolean DEG = true;
    /**
     * True between onCreateView and onDestroyView.
     */
    private boolean isCreatedView;
    private Context mContext;
    private ACDeviceDataMgr.PropertyReceiver mPropertyReceiver;
    private ACDeviceDataMgr.OnlineStatusListener mOnLineStatusListener;
    private ACDeviceDataMgr.WarningReceiver mWarnReceiver;

    private Timer mTimer;
    private TimerTask mTask;
    /**
     * Tick counter for the PM2.5 fetch. Starting at 6 makes the first tick fetch at once (6
     * becomes 7, which reaches 6) and reset to 0; later ticks raise it to 1..5, and the sixth
     * reaches 6 again. A failed fetch sets it back to 6 so the next tick retries. onStart does not
     * reset it, so the count carries over a stop and start.
     */
    private int mTimeCount = 6;
    /**
     * Last outdoor PM2.5 from the service. It stays 0 until a fetch succeeds, and the
     * heavy-pollution logic sends nothing until then.
     */
    private int mOutDoorPm25 = 0;
    /**
     * Tells a fetched reading of 0 apart from the initial 0; only the success callback of
     * getCurPm25History sets it, and nothing clears it.
     */
    private boolean mOutDoorPm25Known = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
        // A fragment that the system recreates gets its device back from its saved state.
        if (mDevice == null && savedInstanceState != null) {
            mDevice = (ACUserDevice) savedInstanceState.getSerializable("device");
        }
        init();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as a Serializable under the same "device" key that onCreate reads back.
        outState.putSerializable("device", mDevice);
    }

    /**
     * Asks the cloud for faster data reports from this device, with 5 as the interval argument;
     * both callbacks only log. onCreate and every onResume call it, so a first start requests it
     * twice.
     */
    private void init() {
        // The fast report turned on here is turned off in onPause and turned back on in onResume.
        AC.deviceDataMgr().enableDeviceFastReport(mDevice.getSubDomain(), mDevice.deviceId, 5, new VoidCallback() {
            @Override
            public void success() {
                Log.e(".............", "打开快速上报成功");
            }

            @Override
            public void error(ACException e) {
                Log.e(".............", "打开快速上报失败");

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The wrapper is the fragment's whole view, and it gets the device before its first
        // refresh.
        mListWrapper = new ListViewWrapper(mContext);
        DevicesSharePref.createInstance(getContext());
        mListWrapper.setDevice(mDevice);

        isCreatedView = true;
        // Registered with each view and unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        if (mListWrapper != null) {
            // The first draw passes outdoor PM2.5 "0" with the flag true; every later refresh
            // passes the stored value with false.
            mListWrapper.refreshStatus("0", true);
        }
        super.onCreateView(inflater, container, savedInstanceState);
        return mListWrapper;
    }

    /**
     * Only events for the shown device are applied. The event's device replaces mDevice wholesale,
     * so later reads of autoMode, polutionSwitch and modelType see the new values. The redraw uses
     * the last fetched outdoor value, and the heavy-pollution check runs on every matching event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void refreshData(MessageEvent messageEvent) {
        if (mDevice.deviceId == messageEvent.acUserDevice.getDeviceId()) {

            mDevice = messageEvent.acUserDevice;
            if (mListWrapper != null) {
                mListWrapper.refreshStatus(Integer.toString(mOutDoorPm25), false);
            }
            sendHeavyPullutionCmd();
        }
    }


    /**
     * Keeps the device's heavy-pollution switch in line with outdoor PM2.5, but only for modelType
     * 49 or 50 in auto mode. With the switch on and outdoor at most 200 it sends the close
     * command; with the switch off and outdoor above 200 it sends the open command; the other two
     * cases send nothing. Example: outdoor 230 with the switch off opens it; outdoor 200 with it
     * on closes it, since 200 is not above 200. Command results are ignored.
     */
    private void sendHeavyPullutionCmd() {
        if (!mOutDoorPm25Known) {
            return;
        }
        if (getBAOMI3() && mDevice.getAttributes().getBoolean("autoMode")) {
            if (mDevice.getAttributes().getBoolean("polutionSwitch")) {
                if (mOutDoorPm25 <= 200) {
                    BaomiCmdUtils.sendCloseHeavyPollutionCmd(mDevice, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg acDeviceMsg) {

                        }

                        @Override
                        public void error(ACException e) {

                        }
                    });
                }
            } else if (mOutDoorPm25 > 200) {
                BaomiCmdUtils.sendOpenHeavyPollutionCmd(mDevice, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {

                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
            }
        }
    }

    /**
     * True when the device attribute modelType is 49 or 50.
     */
    private boolean getBAOMI3() {
        return mDevice.getAttributes().getInt("modelType") == 49 || mDevice.getAttributes().getInt("modelType") == 50;
    }

    /**
     * The timer and task are built only when the view exists. The task first runs 2 s after start
     * and then every GET_PM25_DELAY, on the Timer's own daemon thread, which cannot keep the
     * process alive.
     */
    @Override
    public void onStart() {
        super.onStart();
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
                    // The three warning requests go out on every tick, whatever the PM2.5 counter
                    // is.
                    CH2OWarn();
                    CO2Warn();
                    COWarn();
                }
            };
            mTimer.schedule(mTask, 2000, GET_PM25_DELAY);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mListWrapper != null) {
            mListWrapper.onStop();
        }
        // A cancelled Timer cannot be scheduled again, which is why onStart creates a fresh Timer
        // and task each time.
        mTimer.cancel();
        mTask.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns off the fast report that init requested; both callbacks do nothing.
        AC.deviceDataMgr().disableDeviceFastReport(mDevice.getSubDomain(), mDevice.deviceId, new VoidCallback() {
            @Override
            public void success() {

            }

            @Override
            public void error(ACException e) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreatedView = false;
        // Goes with the EventBus registration made in onCreateView, so MessageEvents stop once the
        // view is gone.
        DeviceManager.unsubscribe(mDevice.deviceId, mOnLineStatusListener, mPropertyReceiver, mWarnReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Must be called before the fragment's onCreate, which uses the device at once.
     */
    public void setDevice(ACUserDevice device) {
        mDevice = device;
    }


    public ACUserDevice getDevice() {
        return mDevice;
    }

    /**
     * Sends pm25CurveData to baomiservice with the device id, the sub-domain and the location
     * stored for the device. Without stored add-info it sends nothing and mTimeCount stays 0, so
     * the next try waits a full six ticks. On success, Gson parses the reply text into
     * PM25HistoryModel, the wrapper gets the history, and the outdoor value nearest to now becomes
     * mOutDoorPm25 and is drawn. On error, mTimeCount goes back to 6, so the next tick fetches
     * again.
     */
    public void getCurPm25History() {
        final ACMsg req = new ACMsg();
        req.setName("pm25CurveData");
        final DeviceAddInfoModel addInfoModel = DeviceManager.getDeviceAddInfo(mDevice.deviceId);
        if (addInfoModel != null) {
            req.put("deviceId", mDevice.deviceId);
            req.put("lon", addInfoModel.lon);
            req.put("subDomain", mDevice.getSubDomain());
            req.put("lat", addInfoModel.lat);
            AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                @Override
                public void error(ACException e) {
                    Log.e(TAG, "当前信息：" + mDevice.deviceId + addInfoModel.lon + addInfoModel.lat);
                    Log.e(TAG, e.toString());
                    mTimeCount = 6;
                }

                @Override
                public void success(ACMsg acMsg) {
                    Gson gson = new Gson();
                    Log.d(TAG, acMsg.toString());
                    PM25HistoryModel pm25Model = gson.fromJson(acMsg.toString(), PM25HistoryModel.class);
                    mListWrapper.setHistoryWeatherPm25(pm25Model);
                    mOutDoorPm25 = pm25Model.getNowOutPm25();
                    mOutDoorPm25Known = true;
                    mListWrapper.refreshStatus(Integer.toString(mOutDoorPm25), false);
                }
            });
        }
    }

    /**
     * Asks baomiservice for the CH2OWarn result and shows a dialog when min_ch2o is above 10,
     * suggesting ventilation. A preferences flag under a per-device key records that the dialog
     * was shown, so it appears once per episode, even across restarts; any reading of 10 or less
     * clears the flag. Example: readings 12, 15, 8, 11 show the dialog on 12, stay quiet on 15,
     * clear the flag on 8 and show it again on 11. Errors are ignored.
     */
    public void CH2OWarn() {
        final ACMsg req = new ACMsg();
        req.setName("CH2OWarn");
        req.put("deviceId", mDevice.deviceId);
        req.put("subDomain", mDevice.getSubDomain());
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                int min = acMsg.getInt("min_ch2o");
                String key = mDevice.deviceId + "_ch2o_great_0_1_dlg";
                if (min > 10) {
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg dlg = new MsgDlg();
                        dlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内甲醛处于超标浓度，建议您保持室内通风", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }
        });
    }

    /**
     * Same one-time dialog scheme as CH2OWarn, with min_co2 and its own key; here the limit is
     * inclusive, so 5000 already shows the dialog and 4999 clears the flag.
     */
    public void CO2Warn() {
        final ACMsg req = new ACMsg();
        req.setName("CO2Warn");
        req.put("deviceId", mDevice.deviceId);
        req.put("subDomain", mDevice.getSubDomain());
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                int min = acMsg.getInt("min_co2");
                String key = mDevice.deviceId + "_CO2_great_0_1_dlg";
                if (min >= 5000) {
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg dlg = new MsgDlg();
                        dlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内CO2处于超标浓度，建议您保持室内通风", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }
        });
    }

    /**
     * Same scheme for min_co, inclusive at 100: a reading of 100 shows the dialog once and 99
     * re-arms it. Its message also suggests checking for other odour sources.
     */
    public void COWarn() {
        final ACMsg req = new ACMsg();
        req.setName("COWarn");
        req.put("deviceId", mDevice.deviceId);
        req.put("subDomain", mDevice.getSubDomain());
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACMsg acMsg) {
                int min = acMsg.getInt("min_co");
                String key = mDevice.deviceId + "_CO_great_0_1_dlg";
                if (min >= 100) {
                    if (!PreferencesUtils.getBoolean(getActivity(), key, false)) {
                        MsgDlg dlg = new MsgDlg();
                        dlg.showInfoDlg(getActivity(), mListWrapper, "提示", DeviceManager.getDeviceNickName(mDevice.deviceId) + "检测到您室内CO处于超标浓度，建议您保持室内通风或检查是否有其他异味来源", "知道了");
                        PreferencesUtils.putBoolean(getActivity(), key, true);
                    }
                } else {
                    PreferencesUtils.putBoolean(getActivity(), key, false);
                }
            }
        });
    }

    /**
     * Builds an ACObject that holds Attributes fields under keys equal to the field names. Only
     * part of Attributes is copied: the two expiry flags, the sensor flags, dAirPresure and every
     * fault flag except filter1FaultType1 are left out.
     */
    private ACObject setACUserDeviceAttributes(Attributes attribute) {
        ACObject acObject = new ACObject();
        acObject.put("autoMode", attribute.autoMode);
        acObject.put("childrenGuard", attribute.childrenGuard);
        acObject.put("configVersion", attribute.configVersion);
        acObject.put("detectSwitch", attribute.detectSwitch);
        acObject.put("deviceType", attribute.deviceType);
        acObject.put("displayStatus", attribute.displayStatus);
        acObject.put("filter1Fmh", attribute.filter1Fmh);
        acObject.put("filter1FmhPercent", attribute.filter1FmhPercent);
        acObject.put("filter1PM", attribute.filter1PM);
        acObject.put("filter1Percent", attribute.filter1Percent);
        acObject.put("filter1ResetCount", attribute.filter1ResetCount);
        acObject.put("filter1Type", attribute.filter1Type);
        acObject.put("filter2Fmh", attribute.filter2Fmh);
        acObject.put("filter2FmhPercent", attribute.filter2FmhPercent);
        acObject.put("filter2PM", attribute.filter2PM);
        acObject.put("filter2Percent", attribute.filter2Percent);
        acObject.put("filter2ResetCount", attribute.filter2ResetCount);
        acObject.put("filter2Type", attribute.filter2Type);
        acObject.put("filterReset", attribute.filterReset);
        acObject.put("filter1FaultType1", attribute.filter1FaultType1);
        acObject.put("formaldehyde", attribute.formaldehyde);
        acObject.put("hepa1Switch", attribute.hepa1Switch);
        acObject.put("hepa2Switch", attribute.hepa2Switch);
        acObject.put("humidity1", attribute.humidity1);
        acObject.put("hwVersion", attribute.hwVersion);
        acObject.put("ioncSwitch", attribute.ioncSwitch);
        acObject.put("ledPanelSwitch", attribute.ledPanelSwitch);
        acObject.put("ledSwitch", attribute.ledSwitch);
        acObject.put("light", attribute.light);
        acObject.put("manualMode", attribute.manualMode);
        acObject.put("modelType", attribute.modelType);
        acObject.put("motoTime", attribute.motoTime);
        acObject.put("orientation", attribute.orientation);
        acObject.put("pm10", attribute.pm10);
        acObject.put("pm100", attribute.pm100);
        acObject.put("pm25", attribute.pm25);
        acObject.put("polutionSwitch", attribute.polutionSwitch);
        acObject.put("powerMode", attribute.powerMode);
        acObject.put("runTime", attribute.runTime);
        acObject.put("silentMode", attribute.silentMode);
        acObject.put("sleepModeSwitch", attribute.sleepModeSwitch);
        acObject.put("soundSwitch", attribute.soundSwitch);
        acObject.put("strongWindMode", attribute.strongWindMode);
        acObject.put("swVersion", attribute.swVersion);
        acObject.put("temperature1", attribute.temperature1);
        acObject.put("totalFMH", attribute.totalFMH);
        acObject.put("totalPM25", attribute.totalPM25);
        acObject.put("tvoc", attribute.tvoc);
        acObject.put("windSpeed", attribute.windSpeed);
        return acObject;
    }


    /**
     * Field names match the attribute keys used in setACUserDeviceAttributes and read from
     * mDevice.getAttributes(), such as autoMode, polutionSwitch and modelType.
     */
    private class Attributes {
        private boolean autoMode;
        private boolean childrenGuard;
        private int configVersion;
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
        private boolean filter1Expired;
        private boolean filter2Expired;
        private boolean filter1FaultType1;
        private boolean filter2FaultType1;
        private boolean filter1FaultType2;
        private boolean filter2FaultType2;
        private boolean filter1FaultType3;
        private boolean filter2FaultType3;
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
        private boolean sensorPM25;
        private boolean sensorTemperature1;
        private boolean sensorTVOC;
        private boolean wifiFault;
        private boolean detectorSlight;
        private boolean anionFault;
        private boolean signalFault;
        private int dAirPresure;
    }

    /**
     * Shape of the pm25CurveData reply as Gson parses it: two lists, inside and outside, whose
     * names must match the reply's JSON keys.
     */
    public class PM25HistoryModel {
        public List<PM25HistoryData> inside;
        public List<PM25HistoryData> outside;

        // Outdoor value whose timestamp is closest to the current time
        public int getNowOutPm25() {
            long now = System.currentTimeMillis();
            int pm = 0;
            // A linear scan keeps the value with the smallest absolute distance to now, so future
            // timestamps count as well as past ones, and ties keep the earlier entry because the
            // test is strict. Example: now 1000 with entries (400, 30) and (1200, 50) gives
            // distances 600 and 200, so 50 is returned. An empty list returns 0.
            long minTime = Long.MAX_VALUE;
            for (PM25HistoryData dt : outside) {
                long interval = Math.abs(dt.timestamp - now);
                if (interval < minTime) {
                    minTime = interval;
                    pm = dt.value;
                }
            }
            return pm;
        }
    }

    /**
     * One curve point; getNowOutPm25 compares timestamp directly with System.currentTimeMillis().
     */
    public class PM25HistoryData {
        public long timestamp;
        public int value;
    }
}
