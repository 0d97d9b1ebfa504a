/*
 * Lets the user set a CO₂ limit and turn a related device feature on or off, for the device passed
 * in the intent extra "device". init reads the device's physical id and sub-domain once, and every
 * command reuses them. It starts the switch from the "co2extSwitch" attribute and the wheel from
 * the "co2ext" attribute. Toggling the switch sends code 102 with a one-byte payload and leaves
 * the screen open. The setting button sends code 82 with the wheel's value as two bytes, then
 * closes the screen whatever the outcome.
 */
package com.galbemex.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.TuneWheel;

import yx.com.common.utils.ACCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class ActivitySettingCo2Max extends BaseActivity {
    private String mMac;
    private String mSubDomain;
    private TuneWheel mTuneWheel;
    private ACUserDevice mDevice;
    private Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_co2);
        init();
    }

    private void init() {
        setTitle("CO₂");
        setBackBtnName("返回");
        // The "device" extra must be present, since its id and sub-domain are read right away and
        // used by every later command.
        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();

        int value =  mDevice.getAttributes().getInt("co2ext");

        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The state is set before the listener is attached, so loading it from the attribute sends
        // no command.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("co2extSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                sendSwitch(b);
            }
        });
        mTuneWheel = (TuneWheel) findViewById(R.id.twl_co2);
        // Stored values outside 800–5000 are pulled into range before the wheel sees them, e.g.
        // 600 becomes 800 and 6000 becomes 5000.
        if(value < 800) {
            value = 800;
        }
        if(value > 5000) {
            value = 5000;
        }
        mTuneWheel.initViewParam(value, 800, 5000, 10, 0, 5);

        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(R.id.btn_setting == v.getId()) {
            sendLimitCmd((int) (mTuneWheel.getValue()));
        } else {
            super.onClick(v);
        }
    }

    /**
     * Both branches send code 102 and differ only in the payload byte, 1 when enabled and 0 when
     * disabled. The result is shown only as a toast, and the switch keeps the user's position even
     * if the send fails.
     */
    private void sendSwitch(boolean enable) {
        if(enable) {
            ACCmdUtils.sendCmd(mSubDomain, mMac,
                    102, new byte[]{0x01}, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                            DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                        }

                        @Override
                        public void error(ACException error) {
                            DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置失败！");
                        }
                    });
        } else {
            ACCmdUtils.sendCmd(mSubDomain, mMac,
                    102, new byte[]{0x00}, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                            DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                        }

                        @Override
                        public void error(ACException error) {
                            DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置失败！");
                        }
                    });
        }
    }

    private void sendLimitCmd(int limitValue) {
        byte[] content = new byte[2];
        // The value is sent low byte first: 1250 gives 1250 % 256 = 226 and 1250 / 256 = 4, so the
        // payload is {0xE2, 0x04}. The whole 800–5000 range fits in two bytes.
        content[0] = (byte) (limitValue % 256);
        content[1] = (byte) (limitValue / 256);
        // Both callbacks show a toast and then finish, so each visit allows one attempt.
        ACCmdUtils.sendCmd(mSubDomain, mMac,
                82, content, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg output) {
                        DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                        ActivitySettingCo2Max.this.finish();
                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置失败！");
                        ActivitySettingCo2Max.this.finish();
                    }
                });
    }
}
