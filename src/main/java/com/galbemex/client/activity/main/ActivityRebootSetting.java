/*
 * Shows whether automatic switch-on is active for a device and links to three threshold screens.
 * init reads the ACUserDevice from the Serializable "device" extra, hides the CO2 row for some
 * model types, and checks the switch when any relevant ext switch attribute is true. Each row
 * click starts its setting activity with the same device as the "device" extra.
 */
package com.galbemex.client.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;

import yx.com.common.view.BaseActivity;

public class ActivityRebootSetting extends BaseActivity {

    private Switch mSwitchStatus;
    private RelativeLayout mRltCo2;
    private ACUserDevice mDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reboot_setting);
        init();
    }

    private void init(){
        setTitle("自动开机");
        setBackBtnName("返回");

        mDevice = (ACUserDevice) getIntent().getSerializableExtra("device");//自定义数据类型必须设置 intnt.putExtra时 ACUserDevice类中必须实现 implements Serializable
        // If the "device" extra is missing, mDevice is null and this line throws.
        int modelType = mDevice.getAttributes().getInt("modelType");

        findViewById(R.id.rlt_ch2o).setOnClickListener(this);
        findViewById(R.id.rlt_co2).setOnClickListener(this);
        findViewById(R.id.rlt_pm25).setOnClickListener(this);
        mRltCo2 = (RelativeLayout) findViewById(R.id.rlt_co2);
        // The switch only reflects the device attributes; no listener is attached here, so
        // toggling it sends nothing.
        mSwitchStatus = (Switch) findViewById(R.id.sh_status);
        // modelType 49 和 50 没有 CO2 设置
        if(modelType == 49 || modelType == 50) {
            mRltCo2.setVisibility(View.GONE);

            // For these models only the formaldehyde and PM switches count: the status is on if
            // either is true, and co2extSwitch is ignored even if set.
            if(mDevice.getAttributes().getBoolean("fmhextSwitch") || mDevice.getAttributes().getBoolean("pmextSwitch"))
                mSwitchStatus.setChecked(true);
            else
                mSwitchStatus.setChecked(false);
        }
        else{
            // For other models co2extSwitch also counts; the status is on when at least one of the
            // three attributes is true.
            if(mDevice.getAttributes().getBoolean("fmhextSwitch") || mDevice.getAttributes().getBoolean("pmextSwitch") || mDevice.getAttributes().getBoolean("co2extSwitch"))
                mSwitchStatus.setChecked(true);
            else
                mSwitchStatus.setChecked(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Each row forwards mDevice as read in init, so a child screen sees the attribute values
        // from when this screen opened.
        if(v.getId() == R.id.rlt_ch2o){
            Intent intent = new Intent(ActivityRebootSetting.this,ActivitySettingCh2oMax.class);
            intent.putExtra("device",mDevice);//自定义数据类型必须设置 intnt.putExtra时 ACUserDevice类中必须实现 implements Serializable
            startActivity(intent);
        }else if(v.getId() == R.id.rlt_co2){
            Intent intent = new Intent(ActivityRebootSetting.this,ActivitySettingCo2Max.class);
            intent.putExtra("device",mDevice);
            startActivity(intent);
        }else if(v.getId() == R.id.rlt_pm25){
            Intent intent = new Intent(ActivityRebootSetting.this,ActivitySettingPm25Max.class);
            intent.putExtra("device",mDevice);
            startActivity(intent);
        }else {
            super.onClick(v);
        }

    }
}
