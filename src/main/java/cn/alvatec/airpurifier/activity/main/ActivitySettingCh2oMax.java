/*
 * Lets the user set the formaldehyde threshold and its on/off switch for one device. The starting
 * values come from the device's fMHext and fmhextSwitch attributes. Flipping the switch
 * immediately sends message code 101 with a single byte of 1 or 0. Pressing the setting button
 * sends message code 100 with the wheel value in hundredths, then closes the screen whether the
 * send succeeds or fails.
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

//甲醛阈值设置界面
public class ActivitySettingCh2oMax extends BaseActivity {

    private TuneWheel mTuneWheel;

    private Switch mSwitch;

    private int mModelType;
    private String mMac;
    private ACUserDevice mDevice;
    private String mSubDomain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_ch2o);
        init();
    }

    private void init() {
        setTitle("甲醛");
        setBackBtnName("返回");
        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();
        mModelType = mDevice.getAttributes().getInt("modelType");
        // fMHext is stored in hundredths, so a stored 25 becomes 0.25 here.
        float fmhext = mDevice.getAttributes().getInt("fMHext") / 100.0f;
        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The checked state is set before the listener is attached, so showing the stored value
        // does not send a command.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("fmhextSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSwitch(isChecked);
            }
        });
        mTuneWheel = (TuneWheel) findViewById(R.id.twl_ch2o);
        // The value is clamped to 0.03 to 2.0 so the wheel starts inside its range; a stored 0
        // becomes 0.03 and a stored 300 becomes 2.0.
        if (fmhext < 0.03f) {
            fmhext = 0.03f;
        }
        if (fmhext > 2.0f) {
            fmhext = 2.0f;
        }
        // The wheel receives the clamped value together with the same 0.03 and 2.0 bounds the
        // clamp uses.
        mTuneWheel.initViewParam(fmhext, 0.03f, 2.0f, 0.01f, 2, 5);
        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.btn_setting == v.getId()) {
            // The wheel value is converted back to hundredths with rounding, so 0.25 is sent as
            // 25.
            sendLimitCmd(Math.round(mTuneWheel.getValue() * 100.0f));
        } else {
            super.onClick(v);
        }

    }

    //发送开关
    private void sendSwitch(boolean check) {
        // The two branches differ only in the payload byte. A failed send leaves the switch in its
        // new position and shows a toast.
        if (check) {
            //打开开关
            ACCmdUtils.sendCmd(mSubDomain, mMac, 101, new byte[]{1}, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置成功！");
                }
            });
        } else {
            //关闭开关
            ACCmdUtils.sendCmd(mSubDomain, mMac, 101, new byte[]{0}, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置成功！");
                }
            });
        }
    }

    //发送设置
    private void sendLimitCmd(int value) {
        byte[] content = new byte[1];
        // Only the low 8 bits are sent. The top of the range, 2.0, is 200, which fits; it is
        // stored as the signed byte -56 with bits 0xC8. A value of 256 or more would wrap, so 300
        // would be sent as 44.
        content[0] = (byte) (value & 0x0ff);
        ACCmdUtils.sendCmd(mSubDomain, mMac, 100, content, new PayloadCallback<ACDeviceMsg>() {

            @Override
            public void error(ACException e) {
                DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置失败！");
                // The screen closes after a failure as well, so the user has to reopen it to try
                // again.
                finish();
            }

            @Override
            public void success(ACDeviceMsg acDeviceMsg) {
                DlgUtils.showToastMessage(ActivitySettingCh2oMax.this, "设置成功！");
                finish();
            }
        });
    }
}
