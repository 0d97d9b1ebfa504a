/*
 * Lets the user set a PM2.5 limit and turn a related device feature on or off, for the device
 * passed in the intent extra "device". It follows the same flow as the CO₂ screen, with its own
 * attributes, bounds and codes. The switch starts from "pmextSwitch" and sends code 103 with one
 * byte. The wheel starts from "pm25ext", clamped to 35–999, and its value is sent with code 83 as
 * two bytes before the screen closes. The device id and sub-domain are read once in init and
 * shared by every command.
 */
package com.galbemex.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.TuneWheel;

import yx.com.common.utils.ACCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class ActivitySettingPm25Max extends BaseActivity {
    private String mMac;
    private String mSubDomain;
    private TuneWheel mTuneWheel;
    private ACUserDevice mDevice;
    private Switch mSwitch;
    private int mModelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_pm25);
        init();
    }

    private void init() {
        setTitle("PM2.5");
        setBackBtnName("返回");

        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();
        mModelType = mDevice.getAttributes().getInt("modelType");

        int value =  mDevice.getAttributes().getInt("pm25ext");

        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The state is set before the listener is attached, so the initial state does not send a
        // command.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("pmextSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sendSwitch(b);
            }
        });
        mTuneWheel = (TuneWheel) findViewById(R.id.twl_pm25);
        // Keeps the starting value inside the 35–999 range: 20 becomes 35 and 1200 becomes 999.
        if(value < 35) {
            value = 35;
        }
        if(value > 999) {
            value = 999;
        }
        // Unlike the CO₂ screen, this uses the three-argument form, passing only the value and the
        // same bounds used in the clamp.
        mTuneWheel.initViewParam(value, 35, 999);
        findViewById(R.id.btn_setting).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // The setting button sends the wheel's current value as the new limit; any other click
        // goes to the base class.
        if(R.id.btn_setting == v.getId()) {
            sendLimitCmd((int) (mTuneWheel.getValue()));
        } else {
            super.onClick(v);
        }
    }

    private void sendCmd(int maxPm) {
        ACDeviceMsg msg = new ACDeviceMsg();
        msg.setCode(0x53);
        // low byte first
        byte[] curve = new byte[2];
        curve[1] = (byte) (maxPm / 256);
        curve[0] = (byte) (maxPm % 256);
        msg.setContent(curve);
        AC.bindMgr().sendToDeviceWithOption(mSubDomain, mMac,msg, 2, new PayloadCallback<ACDeviceMsg>() {
            public void success(ACDeviceMsg output) {

            }

            @Override
            public void error(ACException error) {

            }
        });
    }

    /**
     * Toggle handler that sends code 103 with payload 1 when on and 0 when off. Success and
     * failure only show a toast, the switch keeps the user's position either way, and the screen
     * stays open.
     */
    private void sendSwitch(boolean enable) {
        if(enable) {
            ACCmdUtils.sendCmd(mSubDomain, mMac,
                    103, new byte[]{0x01}, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                            DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                        }

                        @Override
                        public void error(ACException error) {
                            DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置失败！");
                        }
                    });
        } else {
            ACCmdUtils.sendCmd(mSubDomain, mMac,
                    103, new byte[]{0x00}, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                            DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                        }

                        @Override
                        public void error(ACException error) {
                            DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置失败！");
                        }
                    });
        }
    }

    private void sendLimitCmd(int limitValue) {
        byte[] content = new byte[2];
        // The payload is little-endian: 999 gives 999 % 256 = 231 and 999 / 256 = 3, so it is
        // {0xE7, 0x03}. Any value up to 65535 fits in the two bytes.
        content[0] = (byte) (limitValue % 256);
        content[1] = (byte) (limitValue / 256);
        ACCmdUtils.sendCmd(mSubDomain, mMac,
                83, content, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg output) {
                        DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                        // The screen finishes after either outcome, so a failed send also leaves
                        // the screen once the toast is shown.
                        ActivitySettingPm25Max.this.finish();
                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置失败！");
                        ActivitySettingPm25Max.this.finish();
                    }
                });
    }
}
