/*
 * Walks the user through binding a new air-purifier device to their account, one fragment per step
 * inside a single container. The flow starts at the Wi-Fi password step and then checks that the
 * phone is on Wi-Fi. It then runs a quick-link discovery and binding attempt with a 180-second
 * timeout. If that times out, it falls back to a hotspot (AP) mode guided by steps Four, Five and
 * Six, with a 60-second timeout that leads to the error page. Steps share static fields: the SSID
 * and password entered early are read by both link modes, and the bound device id and default name
 * are read by the final nickname step.
 */
package cn.alvatec.airpurifier.activity.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.ProductsModel;
import cn.alvatec.airpurifier.activity.main.model.NickNameInfo;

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

import java.util.List;
import java.util.Set;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.MyDialog;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

public class AddDeviceActivity extends BaseActivity {
    private static final String TAG = "AddDeviceActivity";
    private static final String AP_PWD = "123456789";
    public static final int FROM_DEVICE_DETAIL = 1;
    private static final int NEXT_CLICK = 2;
    /**
     * Written only by the password step's checkInput and read by both the quick-link and AP-link
     * steps, so that step must run before either link attempt.
     */
    private static String mWifiSSID;
    private static String mWifiPwd;
    /**
     * Set from the cloud response after a successful bind and sent as deviceId when the final step
     * renames the device.
     */
    private static long mBindDeviceId;
    /**
     * Holds the most recently created activity so static fragments can show dialogs and call
     * finish without their own activity reference.
     */
    private static Activity mActivity;
    /**
     * A single static instance shared by every activity instance; both link modes navigate to this
     * same fragment on success.
     */
    private static DeviceAddFragmentOk mDeviceAddOk = new DeviceAddFragmentOk();
    /**
     * Set by whichever bindDevice runs and used as the prefilled text of the nickname dialog on
     * the success page.
     */
    private static String mDefaultDeviceName;
    /**
     * Only DeviceTypeFragment assigns these values, storing the selected one in mDeviceTypeChosen.
     */
    private static final int TYPE_BAOMI_3 = 30;
    private static final int TYPE_BAOMI_3_5 = 35;

    private static int mDeviceTypeChosen;

    /**
     * The launching intent's extras, passed as arguments to the first fragment, which then
     * forwards them to each later step through changeFragment.
     */
    private Bundle mBundleData;
    /**
     * Each step is created once per activity, so navigating back to a step reuses the same
     * fragment object and any fields it holds.
     */
    private DeviceAddFragmentOne mDeviceAddStepOne = new DeviceAddFragmentOne();
    private DeviceAddFragmentTwo mDeviceAddStepTwo = new DeviceAddFragmentTwo();
    private DeviceAddFragmentThreePre mDeviceAddStepThreePre = new DeviceAddFragmentThreePre();
    private DeviceAddFragmentThree mDeviceAddStepThree = new DeviceAddFragmentThree();

    private DeviceAddFragmentFour mDeviceAddStepFour = new DeviceAddFragmentFour();
    private DeviceAddFragmentFive mDeviceAddStepFive = new DeviceAddFragmentFive();
    private DeviceAddFragmentSix mDeviceAddStepSix = new DeviceAddFragmentSix();
    private DeviceAddFragmentError mDeviceAddError = new DeviceAddFragmentError();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        // On recreation the fragment manager restores the existing fragments, so the first step is
        // added only on a fresh start to avoid stacking a duplicate.
        if (savedInstanceState == null) {

            mBundleData = getIntent().getExtras();

            // The flow opens on the Wi-Fi password page, not on step One or the device type page.
            changeToFragment(mDeviceAddStepTwo);

        }
        setTitle(R.string.title_add_new_device);
        setBackBtnName("取消");
        // Assigned after setup so the static fragments below reach this instance for dialogs and
        // finish.
        mActivity = this;
    }

    /**
     * Uses add with no back stack entry, so the first step is the base of the container and
     * pressing back cannot pop it.
     */
    private void changeToFragment(Fragment fragment) {
        fragment.setArguments(mBundleData);
        getSupportFragmentManager().beginTransaction().
                add(R.id.container, fragment, fragment.getClass().getName()).commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home presses are consumed and sent through onClick with mTvBack; when that view
        // has the id iv_common_back, the exit confirmation dialog shows instead of the default
        // handling.
        boolean flag = ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_HOME));
        if (flag) {
            onClick(mTvBack);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_common_back:
                // Asks for confirmation and finishes the whole activity only when the user agrees,
                // abandoning whatever step is showing.
                MsgDlg dlg = new MsgDlg();
                dlg.showYesNoDlg(this, v, "提示", "您将完全退出配网流程，并返回首页，\n确认是否继续？"
                        , new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                finish();
                            }
                        });
                break;

        }
    }

    /**
     * Base for every step: it inflates the layout given by the subclass and routes click events
     * from views to onClick(int) by view id. It also handles moving to the next step by replacing
     * the container content.
     */
    private static abstract class BaseAddDeviceFragment extends Fragment implements View.OnClickListener {

        protected View mRootView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Passing false lets the container own layout parameters while the fragment manager
            // does the actual attach.
            mRootView = inflater.inflate(getRootViewLayoutId(), container, false);

            initView(mRootView);

            return mRootView;
        }

        /**
         * Every step layout must contain a view with id next_step, since this lookup is used
         * without a null check.
         */
        protected void initView(View rootView) {
            mRootView.findViewById(R.id.next_step).setOnClickListener(this);
        }

        protected abstract int getRootViewLayoutId();

        /**
         * Goes through the activity's back handling, which pops the fragment back stack built by
         * changeFragment.
         */
        public void onBack() {
            getActivity().onBackPressed();
        }

        public void onBackActivity() {
            getActivity().finish();
        }

        /**
         * Subclasses override this to react to a click; the base ignores every id.
         */
        protected void onClick(int id) {

        }

        @Override
        public final void onClick(View v) {
            onClick(v.getId());
        }

        /**
         * Hands this fragment's arguments to the next step so the launching extras travel along
         * the whole flow.
         */
        protected final void changeFragment(Fragment fragment, int pageSource, int operation) {
            fragment.setArguments(getArguments());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            // Adding to the back stack lets the system back action return to the previous step
            // instead of leaving the activity.
            transaction.addToBackStack(null);
            transaction.commit();
        }

        protected AddDeviceActivity getDeviceAddActivity() {
            return (AddDeviceActivity) getActivity();
        }
    }


    /**
     * Lets the user pick one of two product types through two check boxes that behave like a radio
     * group, and then moves on to the Wi-Fi check step.
     */
    public static class DeviceTypeFragment extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_device_type;
        }

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);
            rootView.findViewById(R.id.ckb_baomi3_pro).setOnClickListener(this);
            rootView.findViewById(R.id.ckb_baomi3).setOnClickListener(this);
        }

        @Override
        public void onResume() {
            super.onResume();
        }


        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step: {
                    //跳转到下个界面
                    CheckBox chkBaomi3 = (CheckBox) mRootView.findViewById(R.id.ckb_baomi3);
                    // The plain model is checked first, so if both boxes were somehow checked,
                    // TYPE_BAOMI_3 wins; with neither checked, a toast is shown and the step stays
                    // put.
                    if (chkBaomi3.isChecked()) {
                        mDeviceTypeChosen = TYPE_BAOMI_3;
                    } else {
                        CheckBox chkBaomi3Pro = (CheckBox) mRootView.findViewById(R.id.ckb_baomi3_pro);
                        if (chkBaomi3Pro.isChecked()) {
                            mDeviceTypeChosen = TYPE_BAOMI_3_5;
                        } else {
                            //没有选中任何一个，提示产品类型
                            DlgUtils.showToastMessage(getContext(), "请选择产品类型！");
                            return;
                        }

                    }

                    // The choice is stored in a static field before leaving, so it outlives this
                    // fragment.
                    changeFragment(getDeviceAddActivity().mDeviceAddStepOne, FROM_DEVICE_DETAIL, NEXT_CLICK);

                    break;
                }

                // Clicking one box clears the other, which keeps at most one type selected.
                case R.id.ckb_baomi3: {
                    CheckBox chkBaomi3Pro = (CheckBox) mRootView.findViewById(R.id.ckb_baomi3_pro);
                    chkBaomi3Pro.setChecked(false);
                    break;
                }
                case R.id.ckb_baomi3_pro: {
                    CheckBox chkBaomi3 = (CheckBox) mRootView.findViewById(R.id.ckb_baomi3);
                    chkBaomi3.setChecked(false);
                    break;
                }


            }
        }
    }

    /**
     * 检查WIFI连接的界面
     */
    public static class DeviceAddFragmentOne extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_1;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step:
                    // Blocks moving on until the phone is on Wi-Fi, because the quick-link step
                    // sends the phone's network credentials to the device.
                    if (!NetworkUtils.isWifiConnected(getContext())) {
                        DlgUtils.showToastMessage(getActivity(), "请线连接WIFI,然后才能进行设备绑定");
                        return;
                    } else {
                        changeFragment(getDeviceAddActivity().mDeviceAddStepThree, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    }
                    break;
            }
        }
    }

    /**
     * 第一次进入，输入WIFI密码的界面
     */
    public static class DeviceAddFragmentTwo extends BaseAddDeviceFragment {
        TextView mTvChangeWifi;
        TextView mTvSSID;
        EditText mEtPwd;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_2;
        }

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);
            mEtPwd = (EditText) rootView.findViewById(R.id.et_wifi_pwd);
            mTvSSID = (TextView) rootView.findViewById(R.id.tv_wifi_ssid);
            mTvChangeWifi = (TextView) rootView.findViewById(R.id.tv_get_code);
            // Shows the SSID reported by the activator so the user only types the password; this
            // value is later stored as mWifiSSID.
            ACDeviceActivator deviceActivator = AC.deviceActivator(3);

            mTvSSID.setText(deviceActivator.getSSID());
            mTvChangeWifi.setOnClickListener(this);

        }

        /**
         * Refreshes the SSID when the user comes back from system Wi-Fi settings after switching
         * networks with the change link.
         */
        @Override
        public void onResume() {
            super.onResume();
            ACDeviceActivator deviceActivator = AC.deviceActivator(3);
            mTvSSID.setText(deviceActivator.getSSID());
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.tv_get_code:
                    startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    break;
                case R.id.next_step:
                    // Moves on only with a non-empty password; the SSID is not validated here.
                    if (checkInput()) {
                        changeFragment(getDeviceAddActivity().mDeviceAddStepOne, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    }
                    break;
            }
        }

        private boolean checkInput() {
            if (TextUtils.isEmpty(mEtPwd.getText().toString())) {
                mEtPwd.requestFocus();
                DlgUtils.showToast(getContext(), R.string.err_wifi_pwd);
                return false;
            }
            // Both values are stored only after validation, so the link steps never see an empty
            // password from this page.
            mWifiPwd = mEtPwd.getText().toString();
            mWifiSSID = mTvSSID.getText().toString();
            return true;
        }
    }

    /**
     * 预备指引
     */
    public static class DeviceAddFragmentThreePre extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_3_0;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step:
                    // Goes to the same quick-link step that step One leads to.
                    changeFragment(getDeviceAddActivity().mDeviceAddStepThree, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    break;
            }
        }
    }


    /**
     * 小连接进度界面
     */
    public static class DeviceAddFragmentThree extends BaseAddDeviceFragment {
        TextView mTvSecond;
        /**
         * Holds every device found during this attempt; it is used to skip repeats and to build
         * the owner query when the timer runs out.
         */
        private Set<ACDeviceFind> acDeviceFindSet = new ArraySet<>();
        private ACDeviceActivator mACDeviceActivator;
        private AbleLinkingFind mAbleLinkingFind;
        /**
         * Runs 180 seconds with one tick per second, the same duration given to the quick-link
         * broadcast and the discovery.
         */
        private CountDownTimer mCountDownTimer = new CountDownTimer(180000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Whole seconds left, truncated: for example 179500 ms remaining shows as "179s".
                mTvSecond.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // On timeout, asks the service who owns any devices found, so the user learns why
                // binding did not happen, then moves on to the AP-mode guide.
                showBindDevices();
                DlgUtils.showToastMessage(getContext(), "设备自动连接未完成，\n正在切换到兼容模式进行连接...");
                onClick(R.id.next_step);


            }
        };

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_3;
        }

        @Override
        protected void initView(View rootView) {
            // The timer starts before linking so the countdown shows from the first second; both
            // are stopped together in onDestroyView.
            super.initView(rootView);
            mTvSecond = (TextView) rootView.findViewById(R.id.tv_second);
            mCountDownTimer.start();
            startSmallLink();
        }

        @Override
        public void onDestroyView() {
            // Stops the countdown, discovery and link broadcast when this page leaves, so none of
            // them keep firing after the user moves on or goes back.
            mCountDownTimer.cancel();
            mAbleLinkingFind.cancel();
            mACDeviceActivator.stopAbleLink();
            acDeviceFindSet.clear();
            super.onDestroyView();
        }

        /**
         * Sends one DeviceOwn request listing every discovered device: MAC ids and their
         * subdomains as parallel comma-separated strings in set order. The callback shows each
         * owner that the service reports.
         */
        private void showBindDevices() {
            ACMsg req = new ACMsg();
            req.setName("DeviceOwn");
            String macs = "";
            String subDomains = "";
            for (ACDeviceFind deviceFind : acDeviceFindSet) {
                macs += deviceFind.getPhysicalDeviceId();
                macs += ",";
                subDomains += ProductsModel.getInstance().getSubDomain(deviceFind.getSubDomainId());
                subDomains += ",";
            }
            // Removes the trailing comma: two devices A and B give "A,B". With no devices found,
            // both strings stay empty and are sent as is.
            if (macs.endsWith(",")) {
                macs = macs.substring(0, macs.length() - 1);
                subDomains = subDomains.substring(0, subDomains.length() - 1);
            }

            req.put("mac", macs);
            req.put("subDomain", subDomains);

            // The reply is handled asynchronously; a failure is only logged, and the flow has
            // already moved on to step Four.
            AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>()
            {
                @Override
                public void error(ACException error)
                {
                    Log.e(TAG, "查询设备绑定者失败：" + error.getMessage());
                }

                @Override
                public void success(ACMsg response) {
                    String mobiles = response.getString("mobile");
                    String nickNames = response.getString("nick_name");
                    // A dialog appears only when at least one mobile number comes back; otherwise
                    // the timeout toast is all the user sees.
                    if (!TextUtils.isEmpty(mobiles)) {
                        String[] mobile = mobiles.split(",");
                        String[] nickName = nickNames.split(",");
                        String info = "";
                        for (int i = 0; i < mobile.length; i++) {
                            String phone = mobile[i];
                            // 隐藏手机号中间四位
                            if (phone.length() > 10) {
                                // Keeps the first three and the four digits from index 7:
                                // "12345678901" becomes "123****8901". Numbers of ten or fewer
                                // characters are shown unmasked.
                                phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                            }
                            // Names and numbers are paired by index; when there are fewer names
                            // than numbers, the extra numbers are reported without a name.
                            if (nickName.length > i) {
                                info += nickName[i] + "设备已经被" + phone + "绑定了 ";
                            } else {
                                info += "设备已经被" + phone + "绑定了 ";
                            }

                        }


                        MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                        builder.setTitle("提示");
                        builder.setMessage(info);
                        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }
                }
            });
        }

        private void startSmallLink() {
            // Broadcasts the home network's SSID and password for 180 seconds while discovery runs
            // alongside and reports devices as they join the network.
            mACDeviceActivator = AC.deviceActivator(3);
            mACDeviceActivator.startAbleLink(mWifiSSID, mWifiPwd, 180000);
            mAbleLinkingFind = new AbleLinkingFind(180000, 500, new Receiver<ACDeviceFind>() {
                @Override
                public void onReceive(ACDeviceFind acDeviceFind) {
                    // add returns false for an element the set already holds, so each discovered
                    // device is checked for binding only once per attempt.
                    if (acDeviceFindSet.add(acDeviceFind)) {
                        AC.bindMgr().isDeviceBound(acDeviceFind.getPhysicalDeviceId(), new PayloadCallback<Boolean>() {
                            @Override
                            public void success(Boolean isBind) {
                                // Only an unbound device is taken, and only while this page's view
                                // exists. Discovery and the broadcast stop before binding, so the
                                // first suitable device is the one bound.
                                if (!isBind && getView() != null) {
                                    mAbleLinkingFind.cancel();
                                    mACDeviceActivator.stopAbleLink();
                                    bindDevice(acDeviceFind);
                                    Log.i(TAG, "设备已经绑定！");
                                }
                            }

                            @Override
                            public void error(ACException error) {
                                // A failed bound-check cancels the countdown, so the automatic
                                // move to AP mode no longer happens and the user must tap next.
                                mCountDownTimer.cancel();
                            }
                        });

                    }
                }
            });
            // Starts the discovery defined above; an overall failure is only logged, and the
            // countdown still decides when to fall back.
            mAbleLinkingFind.execute(new VoidCallback() {
                @Override
                public void success() {
                }

                @Override
                public void error(ACException error) {
                    Log.e(TAG, "发现设备失败：" + error.getMessage());
                }
            });
        }


        private void bindDevice(ACDeviceFind acDeviceFind) {
            // Looks up the subdomain and default name for the device's subdomain id, keeps the
            // name for the success page, then asks the cloud to bind.
            String subDomain = ProductsModel.getInstance().getSubDomain(acDeviceFind.getSubDomainId());
            String defaultName = ProductsModel.getInstance().getDefaultName(acDeviceFind.getSubDomainId());
            mDefaultDeviceName = defaultName;

            AC.bindMgr().bindDevice(subDomain, acDeviceFind.getPhysicalDeviceId(), defaultName, new PayloadCallback<ACUserDevice>() {
                @Override
                public void success(ACUserDevice acUserDevice) {
                    // Notifies observers with code 7, keeps the new device id for renaming, and
                    // shows the success page.
                    AppObserverUtils.notifyDataChange(7, null, null);
                    mBindDeviceId = acUserDevice.deviceId;
                    changeFragment(mDeviceAddOk, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    // The countdown is cancelled so its onFinish cannot send the user to AP mode
                    // after a successful bind.
                    mCountDownTimer.cancel();
                }

                @Override
                public void error(ACException error) {
                    // Binding failure only logs and toasts; the countdown keeps running, so the
                    // flow still falls back to AP mode when it ends.
                    Log.i(TAG, acDeviceFind.getPhysicalDeviceId() + "    subDomain:" + subDomain + error.getMessage());
                    DlgUtils.showToastMessage(getContext(), "绑定设备失败：" + error.getMessage());
                }
            });
        }


        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step:
                    // Manual or timed move to the AP-mode instructions.
                    changeFragment(getDeviceAddActivity().mDeviceAddStepFour, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    break;
            }
        }
    }

    public static class DeviceAddFragmentFour extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_4;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    // Leads to the step that sends the user to system Wi-Fi settings.
                    changeFragment(getDeviceAddActivity().mDeviceAddStepFive, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    break;
            }
        }
    }

    /**
     * 指引 - 打开系统WIFI
     */
    public static class DeviceAddFragmentFive extends BaseAddDeviceFragment {
        /**
         * The first next tap opens system Wi-Fi settings and the second moves on. Because the same
         * fragment instance is reused, the flag stays false when the user returns to this page.
         */
        boolean isFirstAp = true;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_5;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:

                    // The first tap sends the user to join the device's hotspot; the AP link then
                    // starts on the next page.
                    if (isFirstAp) {
                        isFirstAp = false;
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    } else {
                        changeFragment(getDeviceAddActivity().mDeviceAddStepSix, FROM_DEVICE_DETAIL, NEXT_CLICK);

                    }
                    break;
            }
        }
    }

    public static class DeviceAddFragmentSix extends BaseAddDeviceFragment {
        private TextView mTvSecond;
        /**
         * Gives AP mode 60 seconds, matching the timeout passed to startApLink; on expiry the
         * error page is shown.
         */
        private CountDownTimer mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvSecond.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                // Reached only if bindDevice has not cancelled the timer, meaning no device
                // reported back in time.
                changeFragment(getDeviceAddActivity().mDeviceAddError, FROM_DEVICE_DETAIL, NEXT_CLICK);
            }
        };

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_6;
        }

        @Override
        protected void initView(View rootView) {
            super.initView(rootView);
            // Hides the activity's back control on this page so the user cannot leave through it
            // during the AP exchange.
            getActivity().findViewById(R.id.iv_common_back).setVisibility(View.GONE);
            mTvSecond = (TextView) rootView.findViewById(R.id.tv_secord);
            mCountDownTimer.start();
            startApLink();
        }

        @Override
        public void onResume() {
            super.onResume();
        }

        @Override
        public void onDestroyView() {
            // Cancelling here keeps onFinish from switching fragments after this page is gone.
            mCountDownTimer.cancel();
            super.onDestroyView();
        }

        private void startApLink() {
            // Runs the Wi-Fi search and link setup on a worker thread instead of the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ACDeviceActivator acDeviceActivator = AC.deviceActivator(-2);
                    // Gets a 3000 ms scan of available networks. AP linking goes ahead only when
                    // the result includes the network the user chose; otherwise nothing further
                    // happens until the timer ends.
                    acDeviceActivator.searchAvailableWifi(3000, new PayloadCallback<List<ACWifiInfo>>() {
                        @Override
                        public void success(final List<ACWifiInfo> acWifiInfos) {
                            for (ACWifiInfo wifiInfo : acWifiInfos) {
                                // String equality on the stored SSID, so the SSID read earlier
                                // must match the scan result exactly.
                                if (wifiInfo.getSsid().equals(mWifiSSID)) {
                                    acDeviceActivator.startApLink(mWifiSSID, mWifiPwd, 60000, new PayloadCallback<Boolean>() {
                                        @Override
                                        public void success(Boolean aBoolean) {
                                            // After the device takes the credentials, the phone is
                                            // pointed back at the home network with the same SSID
                                            // and password.
                                            NetworkUtils.configWPAWifi(mActivity, mWifiSSID, mWifiPwd);
                                        }

                                        @Override
                                        public void error(ACException error) {

                                        }
                                    }, new PayloadCallback<ACDeviceBind>() {
                                        @Override
                                        public void success(ACDeviceBind acDeviceBinds) {
                                            Log.i(TAG, acDeviceBinds.toString());
                                            // This second callback delivers the device's binding
                                            // details, which are handed to bindDevice below.
                                            bindDevice(acDeviceBinds);
                                        }

                                        @Override
                                        public void error(ACException error) {
                                            Log.i(TAG, error.toString());
                                        }
                                    });
                                    // Stops after the first matching network so startApLink is
                                    // called only once.
                                    return;
                                }
                            }


                        }

                        @Override
                        public void error(ACException error) {

                        }
                    });
                }
            }).start();
        }

        private void bindDevice(final ACDeviceBind acDeviceBinds) {
            // Cancelled first so the timeout cannot show the error page while binding is in
            // progress or after the checks below stop the flow.
            mCountDownTimer.cancel();
            String subDomain = ProductsModel.getInstance().getSubDomain(acDeviceBinds.getSubDomainId());
            mDefaultDeviceName = ProductsModel.getInstance().getDefaultName(acDeviceBinds.getSubDomainId());

            // Without a known subdomain or default name the bind request cannot be formed; the
            // user gets a toast and stays on this page.
            if (TextUtils.isEmpty(subDomain) || TextUtils.isEmpty(mDefaultDeviceName)) {
                DlgUtils.showToastMessage(getContext(), "设备硬件信息有误，请联系厂商");
                return;
            }


            AC.bindMgr().bindDevice(subDomain, acDeviceBinds.getPhysicalDeviceId(), mDefaultDeviceName, new PayloadCallback<ACUserDevice>() {
                @Override
                public void success(ACUserDevice acUserDevice) {
                    // Same success handling as the quick-link step: notify observers with code 7,
                    // keep the device id, and open the success page.
                    AppObserverUtils.notifyDataChange(7, null, null);
                    mBindDeviceId = acUserDevice.deviceId;
                    changeFragment(getDeviceAddActivity().mDeviceAddOk, FROM_DEVICE_DETAIL, NEXT_CLICK);
                }

                @Override
                public void error(ACException error) {
                    // 设备已被其他用户绑定，查询绑定者信息
                    if (error.getErrorCode() == 3811) {
                        // Looks up the current owner of the device so the dialog can say who bound
                        // it.
                        ACMsg req = new ACMsg();
                        req.setName("DeviceOwn");
                        req.put("mac", acDeviceBinds.getPhysicalDeviceId());
                        req.put("subDomain", subDomain);
                        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                            @Override
                            public void error(ACException error) {
                                MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                builder.setTitle("提示");
                                builder.setMessage("设备已经被其他人绑定了");
                                builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mActivity.finish();
                                    }
                                });
                                builder.create().show();
                            }

                            @Override
                            public void success(ACMsg response) {
                                // A mobile number is preferred, then a nickname, then a generic
                                // message. Every dialog finishes the activity when dismissed, and
                                // a failed lookup shows the generic message.
                                if (response != null && !TextUtils.isEmpty(response.getString("mobile"))) {
                                    String phone = response.getString("mobile");
                                    // 隐藏手机号中间四位
                                    if (phone.length() > 10) {
                                        phone = phone.substring(0, 3) + "****" + phone.substring(7, 11);
                                    }
                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle("提示");
                                    builder.setMessage("设备已经被" + phone + "绑定了！");
                                    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mActivity.finish();
                                        }
                                    });
                                    builder.create().show();
                                } else if (response != null && !TextUtils.isEmpty(response.getString("nick_name"))) {
                                    String nickName = response.getString("nick_name");
                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle("提示");
                                    builder.setMessage("设备已经被" + nickName + "绑定了！");
                                    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mActivity.finish();
                                        }
                                    });
                                    builder.create().show();
                                } else {
                                    MyDialog.Builder builder = new MyDialog.Builder(mActivity);
                                    builder.setTitle("提示");
                                    builder.setMessage("设备已经被其他人绑定了");
                                    builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            mActivity.finish();
                                        }
                                    });
                                    builder.create().show();
                                }
                            }
                        });
                    } else if (getView() != null) {
                        // Other bind failures go to the error page, but only while this page's
                        // view still exists.
                        DlgUtils.showToastMessage(getContext(), "绑定设备失败：" + error.getMessage());
                        changeFragment(getDeviceAddActivity().mDeviceAddError, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    }
                }
            });
        }


        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step:
                    // Lets the user skip straight to the success page.
                    changeFragment(getDeviceAddActivity().mDeviceAddOk, FROM_DEVICE_DETAIL, NEXT_CLICK);
                    break;
            }
        }
    }

    public static class DeviceAddFragmentOk extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_ok;
        }

        @Override
        public void onClick(int id) {
            switch (id) {

                case R.id.next_step:
                    MsgDlg dlg = new MsgDlg();
                    // Prefills the name field with the default device name; confirming renames the
                    // device and cancelling just leaves the flow.
                    dlg.showInputDlg(mActivity, mRootView, "自定义备注名"
                            , mDefaultDeviceName, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The confirm listener receives the input field itself, whose
                                    // text becomes the new alias.
                                    String nickName = ((EditText) v).getText().toString();
                                    modifyNickName(nickName);
                                }
                            }
                            , new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mActivity.finish();
                                }
                            });
                    break;

            }
        }

        /**
         * Asks the service to set the alias for the device bound earlier, identified by
         * mBindDeviceId.
         */
        private void modifyNickName(final String nickName) {
            ACMsg req = new ACMsg();
            req.setName("deviceAliasUpdate");
            req.put("deviceId", mBindDeviceId);
            req.put("alias", nickName);

            AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                @Override
                public void error(ACException error) {
                    // On failure the activity stays open, so the user can try renaming again.
                    DlgUtils.showToast(getContext(), R.string.err_service_offline);
                }

                @Override
                public void success(ACMsg output) {
                    // On success, observers get code 2 with the device id and new name so other
                    // screens can update, and the flow ends.
                    NickNameInfo nickNameInfo = new NickNameInfo();
                    nickNameInfo.deviceId = mBindDeviceId;
                    nickNameInfo.newNickName = nickName;
                    AppObserverUtils.notifyDataChange(2, null, nickNameInfo);
                    mActivity.finish();

                }
            });
        }
    }

    public static class DeviceAddFragmentError extends BaseAddDeviceFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_add_device_step_error;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.next_step:
                    //重新开始
                    mActivity.finish();
                    // Finishes this flow and opens a fresh one, which starts again at the password
                    // step; the static SSID and password keep their earlier values.
                    startActivity(new Intent(getContext(), AddDeviceActivity.class));
                    break;

            }
        }

    }
}
