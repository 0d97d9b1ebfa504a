/*
 * Shows three rows about the current device: a model name, its physical ID and a firmware version.
 * The rows are built at once from the device's attributes. An OTA check started just before may
 * later overwrite the third row with the version that service reports. The model name is first
 * chosen from the modelType attribute and then replaced when hwVersion matches one of the listed
 * values.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.person.adapter.DeviceInfoAdapter;
import com.galbemex.client.activity.person.model.DeviceInfo;

import yx.com.common.manager.DeviceManager;
import yx.com.common.view.BaseActivity;

public class DeviceInfoActivity extends BaseActivity {
    private DeviceInfoAdapter mAdapter;
    public ListView mPtrListView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        
        init();
    }

    public void init(){
        setTitle(R.string.title_device_info);

        mPtrListView = (ListView) findViewById(R.id.lsv_common);
        // This only starts the request. Its callback uses mAdapter and the third row, which the
        // rest of init creates.
        getServerData();

        // Every row below reads attributes of the device DeviceManager holds as current.
        ACUserDevice curDevice = DeviceManager.getCurDevice();
        mAdapter = new DeviceInfoAdapter(this);
        DeviceInfo info = new DeviceInfo();
        info.title = getString(R.string.equipment_type);                //设备类型判断
        int type = curDevice.getAttributes().getInt("modelType");       //设备类型
        // The placeholder stays only when neither modelType nor hwVersion matches a listed value.
        info.content = "未知";

        // Each recognised modelType maps to one model name. For example, modelType 50 gives
        // BMI1000A unless a later hwVersion check replaces it.
        if(type == 49){
            info.content = "BMI700A";
        }
        else if(type == 50){
            info.content = "BMI1000A";
        }
        else if(type == 17){
            info.content = "BMF160";
        }
        else if(type == 18){
            info.content = "BMF300";
        }

        // a known hardware version overrides the model type
        if(getHWVersion(curDevice, "109")){
            info.content = "CMI300A";
        }else if(getHWVersion(curDevice, "10a")){
            info.content = "CMI300B/C/D";
        }else if(getHWVersion(curDevice, "10b")){
            info.content = "CMI300E";
        }
        else if(getHWVersion(curDevice, "121")){
            info.content = "BMI400B";
        }
        else if(getHWVersion(curDevice, "121")){
            info.content = "BMI400B";
        }else if((getHWVersion(curDevice, "120")) ||
                (getHWVersion(curDevice, "220"))){
             info.content = "BMI450A";
        }

        else if(getHWVersion(curDevice, "221")){
            info.content = "BMI400B";
        }else if(getHWVersion(curDevice, "222")){
            info.content = "BMI400C";
        }



        // Add order matters: the firmware row must end up at index 2, the position the OTA
        // callback overwrites.
        mAdapter.mListData.add(info);
        DeviceInfo info1 = new DeviceInfo();
        info1.title = getString(R.string.mac_address);                  //设备Id判断
        info1.content = curDevice.getPhysicalDeviceId();
        mAdapter.mListData.add(info1);
        DeviceInfo info2 = new DeviceInfo();
        info2.title = getString(R.string.firmware_version);             //设备固件版本判断
        // Joins hardware and software versions with a hyphen, so hwVersion "10a" and swVersion "3"
        // display as "10a-3".
        info2.content = curDevice.getAttributes().getString("hwVersion")+"-"+curDevice.getAttributes().getString("swVersion");
        mAdapter.mListData.add(info2);

        mPtrListView.setAdapter(mAdapter);
    }

    public void getServerData(){
        // The check names the "aircleaner" product and passes the current device's deviceId.
        AC.otaMgr().checkUpdate("aircleaner", new ACOTACheckInfo(DeviceManager.getCurDevice().deviceId, 1), new PayloadCallback<ACOTAUpgradeInfo>() {
            @Override
            public void success(ACOTAUpgradeInfo acotaUpgradeInfo) {
                // show the firmware version reported by the OTA service
                if(mAdapter.mListData.size() >= 3 && acotaUpgradeInfo.getCurrentVersion() != null){
                    mAdapter.mListData.get(2).content = acotaUpgradeInfo.getCurrentVersion();
                    mAdapter.notifyDataSetChanged();
                }
            }

            // Errors are ignored, so the firmware row keeps the version built from attributes.
            @Override
            public void error(ACException e) {

            }
        });
    }

    /**
     * equals is called on the literal, so an attribute that comes back null gives false instead of
     * throwing.
     */
    private boolean getHWVersion(ACUserDevice device, String hw) {
        return  hw.equals(device.getAttributes().getString("hwVersion"));
    }

}
