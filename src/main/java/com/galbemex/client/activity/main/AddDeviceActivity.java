/*
 * Walks the user through a multi-step flow that puts a device on the phone's Wi-Fi and binds it to
 * the signed-in account, with each step held in its own fragment inside one container. The
 * password step stores the Wi-Fi name and password in static fields. The link-search and AP-link
 * steps read those fields to push the credentials to the device. Every discovered device is
 * checked and bound through the cloud bind manager, and a successful bind opens the success screen
 * and closes the wizard. All fragments reach the host through a static activity reference set in
 * onCreate, and they forward the launch extras to each other as fragment arguments.
 */
package com.galbemex.client.activity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACDeviceActivator;
import com.accloud.cloudservice.AbleLinkingFind;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACDeviceFind;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.accloud.service.ACWifiInfo;
import com.accloud.service.Receiver;
import com.accloud.utils.NetworkUtils;
import com.galbemex.client.R;
import com.galbemex.client.activity.Tools.WifiEngine;
import com.galbemex.client.activity.fragment.model.ProductsModel;

import java.util.List;
import java.util.Set;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.MyDialog;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

/**
 * This is a wizard of step fragments. The flow is two (password), one (Wi-Fi check), three (link
 * search, 60 s), then the AP fallback through four and five, and six (AP link, 90 s). The error
 * step follows a timeout or a failed bind in six.
 */
public class AddDeviceActivity extends BaseActivity {
    public static final int FROM_DEVICE_DETAIL = 1;
    private static final int NEXT_CLICK = 2;
    private static final String TAG = "AddDeviceActivity";

    /**
     * Overwritten by every onCreate, so it points to the newest wizard instance; fragments use it
     * for toasts, dialogs, title-bar views and finishing.
     */
    private static AddDeviceActivity mActivity;
    private static long mBindDeviceId;
    /**
     * Set from ProductsModel's default name for the device's sub-domain id just before a bind,
     * then sent to the success screen as the "device_default_name" extra.
     */
    private static String mDefaultDeviceName;
    /**
     * Written by the password step's checkInput and read by the link-search and AP-link steps;
     * being static, every fragment instance sees the same value.
     */
    private static String mWifiPwd;
    /**
     * First filled from WifiEngine when the password step builds its view, then replaced by the
     * label text in checkInput.
     */
    private static String mWifiSSID;

    /**
     * Launch extras, captured only on a fresh start; changeToFragment sets them as arguments and
     * changeFragment hands each step's arguments to the next.
     */
    private Bundle mBundleData;

    /**
     * One instance per step lives as long as the activity and is reused whenever the flow returns
     * to that step, so per-step state such as timers and flags carries over between visits.
     */
    private DeviceAddFragmentOne mDeviceAddStepOne = new DeviceAddFragmentOne();
    private DeviceAddFragmentTwo mDeviceAddStepTwo = new DeviceAddFragmentTwo();
    private DeviceAddFragmentThree mDeviceAddStepThree = new DeviceAddFragmentThree();
    private DeviceAddFragmentFour mDeviceAddStepFour = new DeviceAddFragmentFour();
    private DeviceAddFragmentFive mDeviceAddStepFive = new DeviceAddFragmentFive();
    private DeviceAddFragmentSix mDeviceAddStepSix = new DeviceAddFragmentSix();
    private DeviceAddFragmentError mDeviceAddError = new DeviceAddFragmentError();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // After recreation the fragment manager restores the step fragments itself, so adding the
        // first step again here would stack a second copy in the container.
        if (savedInstanceState == null) {
            mBundleData = getIntent().getExtras();
            changeToFragment(mDeviceAddStepTwo);
        }
        // commit() only schedules the transaction, so this assignment runs before the first
        // fragment builds its view and reads mActivity.
        mActivity = this;
        init();
    }


    private static int checkWifiType() {
        WifiManager wifiManager = (WifiManager) mActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<ScanResult> lsit = wifiManager.getScanResults();
        for (int i = 0; i < lsit.size(); i++) {
            String currentBSSID = NetworkUtils.getBSSID(mActivity);
            if (!TextUtils.isEmpty(currentBSSID) && currentBSSID.equalsIgnoreCase(lsit.get(i).BSSID)) {
                if (lsit.get(i).frequency >= 5000) {
                    return 2;
                } else {
                    return 1;
                }

            }
        }
        return 1;
    }


    private void init() {
        setTitle(R.string.title_add_new_device);
        setBackBtnName(getString(R.string.Label_Common_Cancel));
    }

    /**
     * Adds rather than replaces and skips the back stack, so a fragment added here covers whatever
     * is already in the container.
     */
    private void changeToFragment(Fragment baseFragment) {
        baseFragment.setArguments(mBundleData);
        getSupportFragmentManager().beginTransaction().add(R.id.container, baseFragment, baseFragment.getClass().getName()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and home presses are consumed and passed to onClick with the title bar's back view,
        // so they get the same handling as a tap on that view instead of default navigation.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            onClick(mTvBack);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Back shows a yes/no dialog; only the confirming button finishes the wizard, and
        // dismissing it keeps the current step.
        if (v.getId() == R.id.iv_common_back) {
            new MsgDlg().showYesNoDlg(AddDeviceActivity.this, v, getString(R.string.prompt), getString(R.string.out_of_continue), new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else if (v.getId() == R.id.tv_common_edit) {
            // Adds the AP-guide step over the container and hides the AP action so it can't be
            // pressed twice.
            changeToFragment(mDeviceAddStepFour);
            mActivity.findViewById(R.id.tv_common_edit).setVisibility(View.GONE);
        }
    }

    /**
     * Base for every step: the subclass supplies a layout id, initView wires the views, and clicks
     * arrive as view ids in onClick(int). Subclasses are public static with the default
     * constructor, which the framework needs to re-create them.
     */
    private abstract static class BaseAddDeviceFragment extends Fragment implements View.OnClickListener {

        protected View mRootView;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
            initView(mRootView);
            return mRootView;
        }

        protected abstract int getRootViewLayoutId();

        /**
         * 绑定监听
         */
        protected void initView(View rootView) {
            // Each step layout must contain a view with the next_step id; without one,
            // findViewById returns null and this call throws.
            mRootView.findViewById(R.id.next_step).setOnClickListener(this);
        }

        public void onBack() {
            mActivity.onBackPressed();
        }

        /**
         * Closes the whole wizard directly, without the confirmation dialog that the activity's
         * back handler shows.
         */
        public void onBackActivity() {
            mActivity.finish();
        }

        @Override
        public final void onClick(View v) {
            // Registered views all share this listener, so a subclass tells them apart only by id;
            // the base onClick(int) ignores every id.
            onClick(v.getId());
        }

        protected void onClick(int id) {

        }

        /**
         * Replaces the container content and adds the move to the back stack, so a back press
         * returns to the previous step. commitAllowingStateLoss lets timer and network callbacks
         * switch steps even after the activity has saved its state, where commit() would throw.
         */
        protected final void changeFragment(Fragment destFragment, int start, int end) {
            destFragment.setArguments(getArguments());
            FragmentTransaction mTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            mTransaction.replace(R.id.container, destFragment, destFragment.getClass().getName());
            mTransaction.addToBackStack(null);
            mTransaction.commitAllowingStateLoss();
        }

        protected AddDeviceActivity getDeviceAddActivity() {
            return mActivity;
        }

    }

    /**
     * Wi-Fi check step: continues to the link search only while the phone is on Wi-Fi.
     */
    public static class DeviceAddFragmentOne extends BaseAddDeviceFragment {

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_1;
        }

        @Override
        public void onClick(int id) {
            if (id == R.id.next_step) {
                if (!NetworkUtils.isWifiConnected(mActivity)) {
                    DlgUtils.showToastMessage(mActivity, getString(R.string.adddevice_wifi));
                } else {
                    changeFragment(getDeviceAddActivity().mDeviceAddStepThree, 1, 2);
                }
            }
        }

    }

    /**
     * Password step: shows the current network name, lets the user open system Wi-Fi settings, and
     * stores the name and password for the later steps.
     */
    public static class DeviceAddFragmentTwo extends BaseAddDeviceFragment {

        EditText mEtPwd;

        TextView mTvSSID;
        TextView mTvChangeWifi;

        String ssid1,ssid2,ssid3;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_2;
        }

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);

            mEtPwd = rootView.findViewById(R.id.et_wifi_pwd);
            mTvSSID = rootView.findViewById(R.id.tv_wifi_ssid);
            mTvChangeWifi = rootView.findViewById(R.id.tv_get_code);

            AC.deviceActivator(3);
            if (!WifiEngine.isWifiConnect(getContext())) {
                Toast.makeText(getContext(), getString(R.string.not_link_wifi), Toast.LENGTH_SHORT).show();
            }
            // Read once when the view is built; checkInput later overwrites it with whatever the
            // label shows.
            mWifiSSID = WifiEngine.GetSSID();
            showSSID(mWifiSSID);
            mTvChangeWifi.setOnClickListener(this);
        }

        private void showSSID(String ssid) {
            // An empty name or the "<unknown ssid>" placeholder shows the not_link_wifi text
            // instead of a network name.
            if (!TextUtils.isEmpty(ssid) && !"<unknown ssid>".equals(ssid)) {
                mTvSSID.setText(ssid);
            } else {
                mTvSSID.setText(R.string.not_link_wifi);
            }
        }

        @Override
        public void onResume() {
            super.onResume();
            AC.deviceActivator(3);
            showSSID(WifiEngine.GetSSID());
        }

        private String getSsid() {
            String ssid = "";
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) { //  8.1
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                    ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo info = connectivityManager.getActiveNetworkInfo();
                    if (info != null && info.isConnected() && info.getExtraInfo() != null) {
                        ssid = info.getExtraInfo().replace("\"", "");
                    }
                }
            } else {
                ssid = AC.deviceActivator(3).getSSID();
            }
            return ssid;
        }


        @Override
        public void onClick(int id) {
            if (R.id.next_step == id) {
                // Moves to the Wi-Fi check step only after the password passes checkInput, which
                // also saves both credentials.
                if (checkInput()) {
                    changeFragment(getDeviceAddActivity().mDeviceAddStepOne, 1, 2);
                }
            } else if (id == R.id.tv_get_code) {
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        }


        /**
         * An empty password blocks the step. The password is stored exactly as typed. The SSID is
         * whatever the label currently shows.
         */
        private boolean checkInput() {
            if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                mEtPwd.requestFocus();
                DlgUtils.showToast(mActivity, R.string.err_wifi_pwd);
                return false;
            }
            mWifiPwd = mEtPwd.getText().toString();
            mWifiSSID = mTvSSID.getText().toString();
            return true;
        }

    }


    /**
     * Link-search step: broadcasts the credentials, listens for devices that join, binds the first
     * one not yet owned, and after 60 s moves to the AP fallback. The title-bar AP action lets the
     * user skip ahead early.
     */
    public static class DeviceAddFragmentThree extends BaseAddDeviceFragment {

        /**
         * Worked example: 2 drops to 1 on the first search failure, which restarts the search; a
         * second failure drops it to 0 and nothing restarts.
         */
        private int mSearchTriesLeft = 2;

        private ACDeviceActivator mACDeviceActivator;
        private AbleLinkingFind mAbleLinkingFind;

        /**
         * Every device seen during this search, kept so duplicate reports are ignored and so the
         * timeout can ask who owns them.
         */
        private Set<ACDeviceFind> acDeviceFindSet = new ArraySet<>();

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_3;
        }

        TextView mTvSecond;

        /**
         * Started from initView; cancelled by bindDevice, by the AP action and by onDestroyView.
         */
        private CountDownTimer mCountDownTimer = new CountDownTimer(60000L,1000) {
            @Override
            public void onTick(long l) {
                // Shows whole seconds left, e.g. 42500 ms remaining displays "42s".
                mTvSecond.setText((l / 1000) + "s");
            }

            @Override
            public void onFinish() {
                // If any device was found but none bound, the service is asked for their owners.
                // Then a toast is shown and the step advances through the same path as the next
                // button.
                if (acDeviceFindSet.size() > 0){
                    showBindDevices();
                }
                DlgUtils.showToastMessage(mActivity,DeviceAddFragmentThree.this.getString(R.string.not_completed) +"\n"+ DeviceAddFragmentThree.this.getString(R.string.compatible));
                onClick(R.id.next_step);
            }
        };

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);

            mTvSecond = rootView.findViewById(R.id.tv_second);

            mCountDownTimer.start();

            // Shows the title-bar edit view labelled with the AP text and routes its clicks to
            // this fragment, so onClick(int) receives tv_common_edit while this step is shown.
            mActivity.findViewById(R.id.tv_common_edit).setVisibility(View.VISIBLE);
            ((TextView)mActivity.findViewById(R.id.tv_common_edit)).setText(R.string.ap);
            mActivity.findViewById(R.id.tv_common_edit).setOnClickListener(this);
            // Started after the timer so the on-screen countdown and the search begin together.
            startSmallLink();

        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Stops the countdown so its onFinish can't switch steps after this view is gone.
            mCountDownTimer.cancel();
        }

        @Override
        public void onPause() {
            super.onPause();
            if (mAbleLinkingFind != null) {
                mAbleLinkingFind.cancel();
            }
            if (mACDeviceActivator != null) {
                mACDeviceActivator.stopAbleLink();
            }
        }


        /**
         * Sends every found device to the "baomiservice" service as a "DeviceOwn" message and
         * shows who already holds them. The "mac" and "subDomain" lists are comma-joined in the
         * same order, so entry i of each refers to the same device.
         */
        private void showBindDevices() {

            ACMsg acMsg = new ACMsg();
            acMsg.setName("DeviceOwn");

            String macStr = "";
            String subDomianStr = "";

            for (ACDeviceFind acDeviceFind : acDeviceFindSet) {
                macStr += acDeviceFind.getPhysicalDeviceId();
                macStr += ",";

                subDomianStr += ProductsModel.getInstance().getSubDomain(acDeviceFind.getSubDomainId());
                subDomianStr += ",";
            }

            // Drops the trailing comma from both lists; e.g. devices A (x) and B (y) give "A,B"
            // and "x,y". An empty set leaves both strings empty.
            if (macStr.endsWith(",")){
                macStr = macStr.substring(0, macStr.length() - 1);
                subDomianStr = subDomianStr.substring(0, subDomianStr.length() - 1);
            }

            acMsg.put("mac", macStr);
            acMsg.put("subDomain", subDomianStr);

            AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {

                @Override
                public void success(ACMsg acMsg) {

                    // The reply holds comma-joined "mobile" and "nick_name" lists; an empty mobile
                    // list means no owner is reported, and nothing is shown.
                    String mobileList = acMsg.getString("mobile");
                    String nickName = acMsg.getString("nick_name");

                    if (TextUtils.isEmpty(mobileList)){
                        return;
                    }

                    // Phone numbers and nicknames are paired by position; a missing nick_name
                    // gives an empty array so every entry uses the phone-only message.
                    String[] mobiles = mobileList.split(",");
                    String[] nickArray = TextUtils.isEmpty(nickName) ? new String[0] : nickName.split(",");

                    String showMgs = "";
                    for (int i=0;i<mobiles.length;i++) {
                        String mobile = mobiles[i];
                        // Numbers longer than 10 characters keep the first three and characters 7
                        // to 10 around four stars, e.g. "abcdefghijk" becomes "abc****hijk"; any
                        // characters past the eleventh are dropped.
                        if (mobile.length() > 10) {
                            mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                        }
                        // Entries are joined with no separator, so each message text must carry
                        // its own spacing or punctuation.
                        if (nickArray.length > i){
                            showMgs += nickArray[i] + DeviceAddFragmentThree.this.getString(R.string.device_has) + mobile + DeviceAddFragmentThree.this.getString(R.string.be_bind);
                        }else {
                            showMgs += DeviceAddFragmentThree.this.getString(R.string.device_has) + mobile + DeviceAddFragmentThree.this.getString(R.string.be_bind);
                        }

                    }


                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(showMgs);
                    builder.setNegativeButton(getString(R.string.know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }

                @Override
                public void error(ACException e) {
                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                    builder.setTitle(R.string.prompt);
                    builder.setMessage(R.string.bind_device_fail);
                    builder.setNegativeButton(getString(R.string.know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    builder.create().show();
                }
            });

        }


        /**
         * Pushes the credentials for 60 s and runs a finder that hands each discovered device to
         * onReceive. Also called again from the finder's error path, which replaces both objects.
         */
        private void startSmallLink() {
            mACDeviceActivator = AC.deviceActivator(3);
            mACDeviceActivator.startAbleLink(mWifiSSID, mWifiPwd, 60 * 1000);

            mAbleLinkingFind = new AbleLinkingFind(60000, 500, new Receiver<ACDeviceFind>() {

                @Override
                public void onReceive(final ACDeviceFind acDeviceFind) {

                    // Set.add returns false for a device already recorded, so each device triggers
                    // only one bound-check even if the finder reports it repeatedly.
                    boolean isNew = acDeviceFindSet.add(acDeviceFind);
                    if (!isNew) {
                        return;
                    }

                    AC.bindMgr().isDeviceBound(acDeviceFind.getPhysicalDeviceId(), new PayloadCallback<Boolean>() {
                        @Override
                        public void success(Boolean aBoolean) {
                            Log.i("devlog", "aBoolean = " + aBoolean);
                            // Binds only devices no account owns, and only while this fragment
                            // still has a view; after that both the broadcast and the finder stop,
                            // so a single device is bound per search. Owned devices stay in the
                            // set for the timeout's owner lookup.
                            if (!aBoolean && getView() != null) {
                                bindDevice(acDeviceFind);
                                mACDeviceActivator.stopAbleLink();
                                mAbleLinkingFind.cancel();
                            }
                        }

                        @Override
                        public void error(ACException e) {
                            Log.i("devlog", "e1 = " + e.toString());
                            // A failed bound-check shows a toast that ends with the cloud error
                            // code in parentheses; the device stays in the set and is not checked
                            // again.
                            DlgUtils.showToastMessage(mActivity, "已发现设备，绑定关系异常" + "(" + "错误码：" + e.getErrorCode() + ")");
                        }
                    });

                }
            });
            mAbleLinkingFind.execute(new VoidCallback() {
                @Override
                public void success() {
                }

                @Override
                public void error(ACException e) {
                    Log.i("devlog", "e2 = " + e.toString());
                    // restart the search once after the first failure
                    mSearchTriesLeft--;
                    if (mSearchTriesLeft == 1) {
                        mAbleLinkingFind.cancel();
                        mACDeviceActivator.stopAbleLink();
                        // The set is cleared before the restart so devices seen in the failed run
                        // are checked again.
                        acDeviceFindSet.clear();
                        startSmallLink();

                    }

                }
            });
        }


        /**
         * Binds one found device under its sub-domain and default name from ProductsModel; the
         * countdown is cancelled first so the timeout can't move to the AP steps while the bind is
         * pending.
         */
        private void bindDevice(ACDeviceFind acDeviceFind) {
            final String subDomain = ProductsModel.getInstance().getSubDomain(acDeviceFind.getSubDomainId());
            final String defaultName = ProductsModel.getInstance().getDefaultName(acDeviceFind.getSubDomainId());
            mDefaultDeviceName = defaultName;
            mCountDownTimer.cancel();
            AC.bindMgr().bindDevice(subDomain, acDeviceFind.getPhysicalDeviceId(), defaultName, new PayloadCallback<ACUserDevice>() {
                @Override
                public void success(ACUserDevice acUserDevice) {
                    // Notifies global observers (event 7) that the device list changed, then opens
                    // the success screen with the name and new device id and closes the wizard.
                    AppObserverUtils.notifyDataChange(7, null, null);
                    mBindDeviceId = acUserDevice.deviceId;
                    Intent intent = new Intent(getActivity(), AddDeviceSuccessActivity.class);
                    intent.putExtra("device_default_name", mDefaultDeviceName);
                    intent.putExtra("bind_device_id", acUserDevice.deviceId);
                    startActivity(intent);
                    getActivity().finish();
                }

                @Override
                public void error(ACException e) {
                    // Failure shows a toast with the error code and logs the device id and
                    // sub-domain.
                    DlgUtils.showToastMessage(mActivity, "绑定失败" + "(" + "错误码：" + e.getErrorCode() + ")");
                    Log.i(TAG, acDeviceFind.getPhysicalDeviceId() + "    subDomain:" + subDomain + e.getMessage());
                }
            });

        }

        @Override
        public void onClick(int id) {
            // Reached from the next button and from the timeout; both go to the AP guide and hide
            // the AP action.
            if (id == R.id.next_step) {
                changeFragment(getDeviceAddActivity().mDeviceAddStepFour, 1, 2);
                mActivity.findViewById(R.id.tv_common_edit).setVisibility(View.GONE);
            }else if (id == R.id.tv_common_edit){
                changeFragment(getDeviceAddActivity().mDeviceAddStepFour, 1, 2);
                mAbleLinkingFind.cancel();
                mACDeviceActivator.stopAbleLink();
                acDeviceFindSet.clear();
                mCountDownTimer.cancel();
                mActivity.findViewById(R.id.tv_common_edit).setVisibility(View.GONE);
            }
        }

    }


    /**
     * AP guide step: the next button moves on to the step that sends the user to Wi-Fi settings.
     */
    public static class DeviceAddFragmentFour extends BaseAddDeviceFragment {

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_4;
        }

        @Override
        public void onClick(int id) {
            if (id == R.id.next_step) {
                changeFragment(getDeviceAddActivity().mDeviceAddStepFive, 1, 2);
            }else if (id == R.id.iv_common_back){
                onBackActivity();
            }
        }

    }


    /**
     * Needs two presses of next: the first opens system Wi-Fi settings and relabels the button,
     * the second moves to the AP-link step.
     */
    public static class DeviceAddFragmentFive extends BaseAddDeviceFragment {

        /**
         * Lives on the reused fragment instance, so once cleared, later visits go straight to the
         * AP-link step on the first press.
         */
        boolean isFirstAp = true;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_5;
        }

        @Override
        public void onClick(int id) {
            if (id == R.id.next_step) {
                if (isFirstAp) {
                    isFirstAp = false;
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));

                    TextView textView1 = mRootView.findViewById(R.id.next_step);
                    textView1.setText(getString(R.string.start_ap_internet));
                } else {
                    changeFragment(getDeviceAddActivity().mDeviceAddStepSix, 1, 2);
                }
            } else if (id == R.id.iv_common_back) {
                onBackActivity();
            }
        }

    }


    /**
     * AP-link step: finds the saved home network through the device, sends it the credentials,
     * then binds the device that reports in, all within a 90 s limit.
     */
    public static class DeviceAddFragmentSix extends BaseAddDeviceFragment {

        /**
         * Created on the worker thread in startApLink; onDestroy and every bind or link failure
         * stop it.
         */
        private ACDeviceActivator mAcDeviceActivator;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_6;
        }

        private TextView mTvSecond;

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);

            // Hides the title-bar back view for the length of the AP link.
            mActivity.findViewById(R.id.iv_common_back).setVisibility(View.GONE);
            mTvSecond = rootView.findViewById(R.id.tv_secord);
            mCountDownTimer.start();
            startApLink();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            mCountDownTimer.cancel();
            if (mAcDeviceActivator != null) {
                mAcDeviceActivator.stopAbleLink();
            }
        }

        /**
         * After 90 s without a bind this moves to the error step. bindDevice and onDestroy cancel it.
         */
        private CountDownTimer mCountDownTimer = new CountDownTimer(90000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Writes whole seconds left into tv_secord, e.g. 75300 ms shows "75s".
                mTvSecond.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                changeFragment(getDeviceAddActivity().mDeviceAddError, 1, 2);
            }
        };

        /**
         * Runs the setup on a new thread: searches for networks (3000 as the timeout) and, if one
         * matches the saved name, starts the AP link with the saved credentials for 60 s. When
         * nothing matches or the search fails, nothing more happens here and the 90 s timer leads
         * to the error step.
         */
        private void startApLink() {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    mAcDeviceActivator = AC.deviceActivator(-2);
                    mAcDeviceActivator.searchAvailableWifi(3000, new PayloadCallback<List<ACWifiInfo>>() {
                        @Override
                        public void success(List<ACWifiInfo> list) {
                            for (ACWifiInfo wifiInfo : list) {
                                // The match is exact and case-sensitive against the name saved by
                                // the password step.
                                if (wifiInfo.getSsid().equals(mWifiSSID)) {
                                    mAcDeviceActivator.startApLink(mWifiSSID, mWifiPwd, 60000, new PayloadCallback<Boolean>() {
                                        @Override
                                        public void success(Boolean aBoolean) {
                                            // Once the credentials are delivered, the phone is
                                            // told to rejoin the saved WPA network so it can reach
                                            // the cloud for the bind.
                                            NetworkUtils.configWPAWifi(mActivity, mWifiSSID, mWifiPwd);
                                        }

                                        @Override
                                        public void error(ACException e) {
                                            mAcDeviceActivator.stopAbleLink();
                                        }
                                    }, new PayloadCallback<ACDeviceBind>() {
                                        @Override
                                        public void success(ACDeviceBind acDeviceBind) {
                                            Log.i(TAG, acDeviceBind.toString());
                                            // The device's bind report carries its physical id and
                                            // sub-domain id, which bindDevice turns into a cloud
                                            // bind.
                                            bindDevice(acDeviceBind);
                                        }

                                        @Override
                                        public void error(ACException e) {
                                            mAcDeviceActivator.stopAbleLink();
                                            Log.i(TAG, e.toString());
                                        }
                                    });
                                    // Only the first matching network starts a link.
                                    break;
                                }
                            }
                        }

                        @Override
                        public void error(ACException e) {
                        }
                    });
                }
            });
            thread.start();
        }

        /**
         * Binds the device that reported in. Without a sub-domain or default name for its
         * sub-domain id, it shows a toast and returns without binding.
         */
        private void bindDevice(final ACDeviceBind acDeviceBind) {

            // Cancelled first so the 90 s timeout can't switch to the error step while the bind
            // request is in flight.
            mCountDownTimer.cancel();

            String subDomain = ProductsModel.getInstance().getSubDomain(acDeviceBind.getSubDomainId());
            mDefaultDeviceName = ProductsModel.getInstance().getDefaultName(acDeviceBind.getSubDomainId());

            if (TextUtils.isEmpty(subDomain) || TextUtils.isEmpty(mDefaultDeviceName)){
                DlgUtils.showToastMessage(mActivity,"设备硬件信息有误，请联系厂商");
                return;
            }

            // On success, same as the link-search step, plus stopping the activator before the
            // wizard closes.
            AC.bindMgr().bindDevice(subDomain, acDeviceBind.getPhysicalDeviceId(), mDefaultDeviceName, new PayloadCallback<ACUserDevice>() {
                @Override
                public void success(ACUserDevice acUserDevice) {
                    AppObserverUtils.notifyDataChange(7, null, null);
                    mBindDeviceId = acUserDevice.deviceId;
                    Intent intent = new Intent(getActivity(), AddDeviceSuccessActivity.class);
                    intent.putExtra("device_default_name", mDefaultDeviceName);
                    intent.putExtra("bind_device_id", acUserDevice.deviceId);
                    startActivity(intent);
                    mAcDeviceActivator.stopAbleLink();
                    getActivity().finish();
                }

                @Override
                public void error(ACException e) {
                    // The activator is stopped on every bind error before the error code is
                    // examined.
                    mAcDeviceActivator.stopAbleLink();
                    // Only error code 3811 triggers the owner lookup. Any other bind error stops
                    // the activator and moves to the error step.
                    if (e.getErrorCode() == 3811){
                        ACMsg acMsg = new ACMsg();
                        acMsg.setName("DeviceOwn");

                        acMsg.put("mac", acDeviceBind.getPhysicalDeviceId());
                        acMsg.put("subDomain", subDomain);

                        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {

                            @Override
                            public void success(ACMsg acMsg) {
                                // A reported phone number wins and is masked as in the link-search
                                // step; otherwise a nickname is shown, and with neither the
                                // generic failure text is shown. Each dialog's button also closes
                                // the wizard.
                                if (acMsg != null && !TextUtils.isEmpty(acMsg.getString("mobile"))) {
                                    String mobile = acMsg.getString("mobile");
                                    if (mobile.length() > 10) {
                                        mobile = mobile.substring(0, 3) + "****" + mobile.substring(7, 11);
                                    }

                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle(R.string.prompt);
                                    builder.setMessage(getString(R.string.device_has) + mobile + getString(R.string.be_bind));
                                    builder.setNegativeButton(getString(R.string.know),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    mActivity.finish();
                                                }
                                            });
                                    builder.create().show();
                                }else if (acMsg != null && !TextUtils.isEmpty(acMsg.getString("nick_name"))){
                                    String nickName = acMsg.getString("nick_name");
                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle(R.string.prompt);
                                    builder.setMessage(getString(R.string.device_has) + nickName + getString(R.string.be_bind));
                                    builder.setNegativeButton(getString(R.string.know),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    mActivity.finish();
                                                }
                                            });
                                    builder.create().show();
                                }else {
                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle(R.string.prompt);
                                    builder.setMessage(R.string.bind_device_fail);
                                    builder.setNegativeButton(getString(R.string.know),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    mActivity.finish();
                                                }
                                            });
                                    builder.create().show();
                                }
                            }

                            @Override
                            public void error(ACException e) {
                                MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                builder.setTitle(R.string.prompt);
                                builder.setMessage(R.string.bind_device_fail);
                                builder.setNegativeButton(getString(R.string.know),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mActivity.finish();
                                            }
                                        });
                                builder.create().show();
                            }
                        });
                    } else if (getActivity() != null) {
                        // Only switches while the fragment is still attached, because
                        // changeFragment needs getActivity().
                        changeFragment(getDeviceAddActivity().mDeviceAddError, 1, 2);
                    }
                }
            });
        }

    }


    /**
     * Error step: the next button restarts the whole wizard.
     */
    public static class DeviceAddFragmentError extends BaseAddDeviceFragment {

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_error;
        }

        @Override
        public void onClick(int id) {
            if (id == R.id.next_step) {
                mActivity.finish();
                // The fresh activity starts at the password step with no extras, so its steps get
                // null arguments.
                startActivity(new Intent(mActivity,AddDeviceActivity.class));
            }
        }


    }
}
