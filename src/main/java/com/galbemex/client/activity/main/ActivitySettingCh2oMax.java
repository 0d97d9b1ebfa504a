/*
 * Lets the user set a formaldehyde threshold and its auto switch for one device. init reads the
 * device's physical id, subdomain and attributes, shows the stored threshold on a TuneWheel and
 * the stored switch state, and wires the switch to sendSwitch. Toggling sends command 101 with one
 * byte, 0x01 or 0x00. Pressing the setting button sends command 100 with the wheel value in
 * hundredths as one byte, then closes the screen whatever the result.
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

public class ActivitySettingCh2oMax extends BaseActivity {

    private TuneWheel mTuneWheel;
    private Switch mSwitch;
    private ACUserDevice mDevice;
    private String mMac;
    private String mSubDomain;

    private int mModelType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_ch2o);
        init();
    }

    private void init(){
        setTitle("甲醛");
        setBackBtnName("返回");



        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");//自定义数据类型必须设置 intnt.putExtra时 ACUserDevice类中必须实现 implements Serializable
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();
        mModelType = mDevice.getAttributes().getInt("modelType");
        // The stored attribute is in hundredths, so 150 becomes 1.5f on the wheel.
        float value = mDevice.getAttributes().getInt("fMHext")/100.0f;
        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The stored state is applied before the listener is attached, so showing it does not send
        // command 101 back to the device.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("fmhextSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSwitch(isChecked);
            }
        });
        mTuneWheel = (TuneWheel) findViewById(R.id.twl_ch2o);


        // Clamps the value into the wheel's 0.03 to 2 range: a stored 1 (0.01) shows as 0.03, and
        // 250 (2.5) shows as 2.
        if(value<0.03f)
            value = 0.03f;
        if(value>2)
            value = 2f;
        mTuneWheel.initViewParam(value, 0.03f, 2f, 0.01f, 2, 5);

        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(R.id.btn_setting == v.getId()){
            // The wheel value is scaled back to hundredths and rounded, so 0.456f * 100 = 45.6 is
            // sent as 46.
            sendLimitCmd( Math.round(mTuneWheel.getValue() * 100));
        } else {
            super.onClick(v);
        }
    }

    private void sendSwitch( boolean isChecked){
        // Both branches use identical callbacks and differ only in the payload byte. Unlike
        // sendLimitCmd, this keeps the screen open.
        if(isChecked){
            ACCmdUtils.sendCmd(mSubDomain, mMac, 101, new byte[]{0x01}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg out) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置成功！");
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置失败！");
                }
            });
        }else {
            ACCmdUtils.sendCmd(mSubDomain, mMac, 101, new byte[]{0x00}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg out) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置成功！");
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置失败！");
                }
            });
        }
    }

    private void sendLimitCmd( int mmLmt){
        byte[] data = new byte[1];
        // The cast keeps the low 8 bits, so values up to 2.00 fit: 200 is sent as 0xC8, which Java
        // reads as -56 but which equals 200 when read unsigned.
        data[0] = (byte) mmLmt;
        ACCmdUtils.sendCmd(mSubDomain, mMac, 100, data, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void error(ACException ex) {
                DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置失败！");
                // The screen closes on failure as well as on success, so the user returns to the
                // previous screen either way.
                ActivitySettingCh2oMax.this.finish();
            }

            @Override
            public void success(ACDeviceMsg out) {
                DlgUtils.showToastMessage(ActivitySettingCh2oMax.this,"设置成功！");
                ActivitySettingCh2oMax.this.finish();
            }
        });
    }
}
