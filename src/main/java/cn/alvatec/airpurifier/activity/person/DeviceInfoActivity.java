/*
 * Shows a three-row list describing the current device: its model name, its physical device id and
 * its firmware version. init builds the rows at once from the device's cached attributes.
 * getServerData asks the cloud OTA service for the device's current version, and its reply
 * replaces the text of the third row. Both paths write to the adapter's mListData, which holds the
 * rows in display order.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.widget.ListView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.adapter.DeviceInfoAdapter;
import cn.alvatec.airpurifier.activity.person.model.DeviceInfo;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAMgr;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;

import yx.com.common.manager.DeviceManager;
import yx.com.common.view.BaseActivity;

public class DeviceInfoActivity extends BaseActivity {
    public ListView mPtrListView;
    private DeviceInfoAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_list);
        init();
    }

    public void init() {
        setTitle(R.string.title_device_info);
        mPtrListView = (ListView) findViewById(R.id.lsv_common);
        getServerData();
        ACUserDevice device = DeviceManager.getCurDevice();
        mAdapter = new DeviceInfoAdapter(this);
        DeviceInfo info = new DeviceInfo();
        info.title = "设备型号";
        // The modelType attribute picks a name from a fixed table; any value outside the table
        // leaves the row at the unknown placeholder set on the next line.
        int modeType = device.getAttributes().getInt("modelType");
        info.content = "未知";
        if (modeType == 0x31) {
            info.content = "BMI700A";
        } else if (modeType == 0x32) {
            info.content = "BMI1000A";
        } else if (modeType == 0x11) {
            info.content = "BMF160";
        } else if (modeType == 0x12) {
            info.content = "BMF300";
        }
        // A matching hwVersion overrides the modelType result. For example, a device whose
        // modelType matches a table entry but whose hwVersion is "222" shows the last name in this
        // chain.
        if (getHWVersion(device, "109")) {
            info.content = "CMI300A";
        } else if (getHWVersion(device, "10a")) {
            info.content = "CMI300B/C/D";
        } else if (getHWVersion(device, "10b")) {
            info.content = "CMI300E";
        } else if (getHWVersion(device, "121")) {
            info.content = "BMI400B";
        } else if (getHWVersion(device, "121")) {
            info.content = "BMI400B";
        } else if (getHWVersion(device, "120") || getHWVersion(device, "220")) {
            info.content = "BMI450A";
        } else if (getHWVersion(device, "221")) {
            info.content = "BMI400B";
        } else if (getHWVersion(device, "222")) {
            info.content = "BMI400C";
        }

        mAdapter.mListData.add(info);
        info = new DeviceInfo();
        info.title = "MAC地址";
        info.content = device.getPhysicalDeviceId();
        mAdapter.mListData.add(info);
        info = new DeviceInfo();
        info.title = "固件版本";
        // Until the server replies, the firmware row joins the hwVersion and swVersion attributes
        // with a dash.
        info.content = device.getAttributes().getString("hwVersion") + "-" + device.getAttributes().getString("swVersion");
        mAdapter.mListData.add(info);
        mPtrListView.setAdapter(mAdapter);
    }

    public void getServerData() {
        // Type 1 and the "aircleaner" string form the OTA check request for the current device.
        // Only success is handled, so a failed check leaves the locally built firmware row as it
        // is.
        int type = 1;
        String version = "aircleaner";
        AC.otaMgr().checkUpdate(version, new ACOTACheckInfo(DeviceManager.getCurDevice().deviceId, type),
                new PayloadCallback<ACOTAUpgradeInfo>() {
                    @Override
                    public void success(ACOTAUpgradeInfo acotaUpgradeInfo) {
                        // Index 2 is the firmware row, which init adds last; with fewer than three
                        // rows the reply is not applied.
                        if (mAdapter.mListData.size() >= 3) {
                            mAdapter.mListData.get(2).content = acotaUpgradeInfo.getCurrentVersion();
                            mAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void error(ACException e) {
                    }
                });
    }

    /**
     * Compares the exact hwVersion attribute string, so spelling and case must match; a null
     * attribute never matches.
     */
    private boolean getHWVersion(ACUserDevice device, String hwversion) {
        return hwversion.equals(device.getAttributes().getString("hwVersion"));
    }
}
