/*
 * Shows the auto power-on menu for a device passed as the serializable "device" extra. The switch
 * shows on if any of the threshold switch attributes is true, and it is read once when the screen
 * opens. Each row opens the matching threshold screen and passes it the same device object. For
 * model types 49 and 50 the CO2 row is hidden and co2extSwitch is not considered.
 */
package cn.alvatec.airpurifier.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import cn.alvatec.airpurifier.R;

import com.accloud.service.ACUserDevice;

import yx.com.common.view.BaseActivity;

public class ActivityRebootSetting extends BaseActivity {

    private RelativeLayout mRltCo2;
    private Switch mSwitchStatus;

    private ACUserDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting);
        init();
    }

    private void init() {
        setTitle("自动开机");
        setBackBtnName("返回");
        // The device extra is required; without it mDevice is null and the next line throws.
        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");
        int modelType = mDevice.getAttributes().getInt("modelType");
        // The rows are registered with this activity as their click listener, which requires
        // BaseActivity to implement View.OnClickListener.
        findViewById(R.id.rlt_ch2o).setOnClickListener(this);
        findViewById(R.id.rlt_co2).setOnClickListener(this);
        findViewById(R.id.rlt_pm25).setOnClickListener(this);
        mRltCo2 = (RelativeLayout) findViewById(R.id.rlt_co2);
        mSwitchStatus = (Switch) findViewById(R.id.sh_status);
        //机器开机自启动设置状态
        if (modelType == 49 || modelType == 50) {
            mRltCo2.setVisibility(View.GONE);
            if (mDevice.getAttributes().getBoolean("fmhextSwitch") || mDevice.getAttributes().getBoolean("pmextSwitch")) {
                mSwitchStatus.setChecked(true);
            } else {
                mSwitchStatus.setChecked(false);
            }
        } else {
            // Every other model also counts the CO2 switch, so any one of the three being true
            // turns the switch on.
            if (mDevice.getAttributes().getBoolean("fmhextSwitch")
                    || mDevice.getAttributes().getBoolean("pmextSwitch")
                    || mDevice.getAttributes().getBoolean("co2extSwitch")) {
                mSwitchStatus.setChecked(true);
            } else {
                mSwitchStatus.setChecked(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // Each branch starts the matching threshold screen and passes the same device, since those
        // screens read their attributes from it.
        if (v.getId() == R.id.rlt_ch2o) {
            intent = new Intent(ActivityRebootSetting.this, ActivitySettingCh2oMax.class);
            intent.putExtra("device", mDevice);
            startActivity(intent);
        } else if (v.getId() == R.id.rlt_co2) {
            intent = new Intent(ActivityRebootSetting.this, ActivitySettingCo2Max.class);
            intent.putExtra("device", mDevice);
            startActivity(intent);
        } else if (v.getId() == R.id.rlt_pm25) {
            intent = new Intent(ActivityRebootSetting.this, ActivitySettingPm25Max.class);
            intent.putExtra("device", mDevice);
            startActivity(intent);
        } else {
            super.onClick(v);
        }

    }
}
