/*
 * Lets the user set a CO₂ limit for one device and toggle a related switch, sending each change to
 * the device as a cloud command. init reads the ACUserDevice passed in the intent under "device".
 * It keeps that device's id and subdomain for every later send, and seeds the switch and the wheel
 * from the device's "co2extSwitch" and "co2ext" attributes. Toggling the switch sends a command at
 * once and only shows a toast with the result. Pressing the setting button sends the wheel's value
 * and then closes the screen, whether the call succeeds or fails.
 */
package cn.alvatec.airpurifier.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.view.TuneWheel;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import yx.com.common.utils.ACCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class ActivitySettingCo2Max extends BaseActivity {

    private TuneWheel mTuneWheel;
    private String mMac,mSubDomain;
    private ACUserDevice mDevice;
    private Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_co2);
        init();
    }

    private void init() {
        setTitle("CO\u2082");
        setBackBtnName("返回");

        // The intent must carry this extra, because the following lines dereference it directly.
        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();

        int votleValue = mDevice.getAttributes().getInt("co2ext");
        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The checked state is applied before the listener is attached, so seeding it from the
        // device does not send a command back to the device.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("co2extSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSwitch(isChecked);
            }
        });
        mTuneWheel = (TuneWheel)findViewById(R.id.twl_co2);

        // 初始化参数
        int curValue = votleValue;
        // The stored value is clamped into the wheel's 800–5000 range, so the wheel never opens
        // outside its bounds: a stored 600 opens at 800, and 6000 opens at 5000.
        if(curValue < 800) curValue = 800;
        if(curValue > 5000) curValue = 5000;
        mTuneWheel.initViewParam(curValue, 800, 5000,10,0,5);

        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Only the setting button is handled here; any other view id falls through to
        // BaseActivity's handler.
        switch(v.getId())
        {
            case R.id.btn_setting:
                sendLimitCmd( (int)mTuneWheel.getValue());
                break;

            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Sends command 102 with a one-byte payload, 1 when checked and 0 when not. Both branches
     * report only through a toast and leave the activity open.
     */
    private void sendSwitch(boolean check){
        if(check) {
            ACCmdUtils.sendCmd(mSubDomain, mMac, 102, new byte[]{1}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg arg0) {
                    DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                }
            });
        }else{
            ACCmdUtils.sendCmd(mSubDomain, mMac, 102, new byte[]{0}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg arg0) {
                    DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                }
            });
        }
    }

    /**
     * Packs the value low byte first. For example, 1200 gives 1200 % 256 = 176 (0xB0) and 1200 /
     * 256 = 4, so the payload is {0xB0, 0x04}. The wheel's 5000 ceiling gives a high byte of at
     * most 19.
     */
    private void sendLimitCmd(int value){
        byte[] content = new byte[2];
        content[0] = (byte) (value % 256);
        content[1] = (byte) (value / 256);

        ACCmdUtils.sendCmd(mSubDomain, mMac, 82, content, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToastMessage(ActivitySettingCo2Max.this,"设置失败！");
                // The screen closes on failure as well as on success, so trying again means
                // reopening it.
                ActivitySettingCo2Max.this.finish();
            }
            @Override
            public void success(ACDeviceMsg arg0) {
                DlgUtils.showToastMessage(ActivitySettingCo2Max.this, "设置成功！");
                ActivitySettingCo2Max.this.finish();
            }
        });
    }
}
