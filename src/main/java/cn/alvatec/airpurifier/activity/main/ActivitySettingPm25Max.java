/*
 * Works the same way as the CO₂ screen, but for a PM2.5 limit. The ACUserDevice from the intent's
 * "device" extra supplies the id and subdomain used by every send. Its "pm25ext" and "pmextSwitch"
 * attributes seed the wheel and the switch, and its "modelType" attribute is read into a field
 * during init. Switch toggles go out as command 103 and only show a toast with the result. The
 * setting button sends the wheel's value as command 83 and then closes the screen, whether the
 * call succeeds or fails.
 */
package cn.alvatec.airpurifier.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.view.TuneWheel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import yx.com.common.utils.ACCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class ActivitySettingPm25Max extends BaseActivity {

    private TuneWheel mTuneWheel;
    private String mMac,mSubDomain;
    private ACUserDevice mDevice;
    private int mModelType;
    private Switch mSwitch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting_pm25);
        init();
    }

    private void init() {
        setTitle("PM2.5");
        setBackBtnName("返回");
        // The intent must carry this extra, because the following lines dereference it directly.
        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        mMac = mDevice.getPhysicalDeviceId();
        mSubDomain = mDevice.getSubDomain();
        mModelType = mDevice.getAttributes().getInt("modelType");

        int votleValue = mDevice.getAttributes().getInt("pm25ext");
        mSwitch = (Switch) findViewById(R.id.sh_status);
        // The checked state is applied before the listener exists, so opening the screen sends no
        // command.
        mSwitch.setChecked(mDevice.getAttributes().getBoolean("pmextSwitch"));
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sendSwitch(isChecked);
            }
        });
        mTuneWheel = (TuneWheel)findViewById(R.id.twl_pm25);

        // 初始化参数
        int curValue = votleValue;
        // The stored value is clamped to the wheel's 35–999 range: a stored 20 opens at 35, and
        // 1500 opens at 999.
        if(curValue < 35) curValue = 35;
        if(curValue > 999) curValue = 999;
        // Unlike the CO₂ screen, only the value, minimum and maximum are passed to the wheel.
        mTuneWheel.initViewParam(curValue, 35, 999);

        findViewById(R.id.btn_setting).setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // Only the setting button is handled here; any other view id goes to BaseActivity's
        // onClick.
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

    private void sendCmd(int value){
        ACDeviceMsg msg = new ACDeviceMsg();
        byte[] content = new byte[2];
        msg.setCode(0x0053);
        content[0] =(byte)(value % 256);
        content[1] = (byte)(value / 256);
        msg.setContent(content);
        AC.bindMgr().sendToDeviceWithOption(mSubDomain, mMac,msg,2,new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void error(ACException e) {
            }

            @Override
            public void success(ACDeviceMsg arg0) {
            }
        });
    }

    /**
     * Sends command 103 with a single byte, 1 for on and 0 for off. A failure only shows a toast,
     * and the screen stays open either way.
     */
    private void sendSwitch(boolean check){
        if(check) {
            ACCmdUtils.sendCmd(mSubDomain, mMac, 103, new byte[]{1}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg arg0) {
                    DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                }
            });
        }else{
            ACCmdUtils.sendCmd(mSubDomain, mMac, 103, new byte[]{0}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置失败！");
                }

                @Override
                public void success(ACDeviceMsg arg0) {
                    DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                }
            });
        }
    }

    /**
     * Packs the value low byte first, then high byte. The maximum 999 becomes 999 % 256 = 231
     * (0xE7) and 999 / 256 = 3, giving {0xE7, 0x03}. A value below 256, such as 35, has a zero
     * high byte.
     */
    private void sendLimitCmd(int value){
        byte[] content = new byte[2];
        content[0] = (byte) (value % 256);
        content[1] = (byte) (value / 256);

        ACCmdUtils.sendCmd(mSubDomain, mMac, 83, content, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToastMessage(ActivitySettingPm25Max.this,"设置失败！");
                // The activity finishes on error too, so the user leaves the screen after any
                // send.
                ActivitySettingPm25Max.this.finish();
            }
            @Override
            public void success(ACDeviceMsg arg0) {
                DlgUtils.showToastMessage(ActivitySettingPm25Max.this, "设置成功！");
                ActivitySettingPm25Max.this.finish();
            }
        });
    }
}
