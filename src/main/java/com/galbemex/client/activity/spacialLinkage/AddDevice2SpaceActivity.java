/*
 * Screen with three modes chosen by the "opt_type" intent extra: 0 creates a space from a typed
 * name and checked devices, 1 adds checked devices to the space passed as "model", and 2 renames
 * that space. On start it always asks the cloud service for devices not yet in any space and fills
 * the list adapter with them. The save button routes to the handler for the current mode. Each
 * handler sends one named ACMsg to "baomiservice", and on success it notifies app observers with a
 * numeric code and closes the screen.
 */
package com.galbemex.client.activity.spacialLinkage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.SpacialLinkageModel;
import com.galbemex.client.activity.spacialLinkage.adapter.DeviceNoSpaceAdapter;
import com.galbemex.client.activity.spacialLinkage.model.DeviceModel;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

/**
 * 添加设备到空间。
 */

public class AddDevice2SpaceActivity extends BaseActivity {

    private TextView mTvSelectNum;
    private EditText mEtName;
    private ListView mListView;
    private DeviceNoSpaceAdapter mAdapter;
    /**
     * Space passed in by the caller for modes 1 and 2; in mode 0 it stays null and is handed to
     * observers as null.
     */
    private SpacialLinkageModel mModel;
    /**
     * 0 means new space, 1 add devices, 2 rename; any other value sets up like mode 0 but saving
     * then does nothing.
     */
    private int mOptType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_device_to_space);

        init();
    }

    private void init() {
        setTitle("添加空间");
        setBackBtnName(R.string.back);
        showEdit(R.string.save);

        // A missing extra defaults to 0, the new-space mode.
        mOptType = getIntent().getIntExtra("opt_type", 0);
        mTvSelectNum = (TextView) findViewById(R.id.tv_num_select);
        mListView = (ListView) findViewById(R.id.lsv_common);
        mEtName = (EditText) findViewById(R.id.et_name);
        // Adding to an existing space needs no name, so the name input and its label are hidden.
        if (mOptType == 1) {
            mModel = (SpacialLinkageModel) getIntent().getSerializableExtra("model");
            setTitle("添加设备");
            findViewById(R.id.et_name).setVisibility(View.GONE);
            findViewById(R.id.tv_name_info).setVisibility(View.GONE);
        } else if (mOptType == 2) {
            setTitle("空间命名");
            mModel = (SpacialLinkageModel) getIntent().getSerializableExtra("model");

            mTvSelectNum.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);
            mEtName.setText(mModel.spaceName);
            // Selects the whole current name so typing replaces it.
            mEtName.setSelection(0, mModel.spaceName.length());
        }

        mAdapter = new DeviceNoSpaceAdapter(this, this);
        mListView.setAdapter(mAdapter);

        // Runs in every mode, including rename, where the list is hidden.
        getNoSpaceDevice();
    }

    //尚未分配到空间的设备
    private void getNoSpaceDevice() {
        ACMsg acMsg = new ACMsg();
        acMsg.setName("deviceNotInSpace");
        // An error only shows a toast and leaves the list as it was.
        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                // Parses the reply's string form as JSON, and only its "data" array is read.
                DeviceNoSpaceModel model = (new Gson()).fromJson(acMsg.toString(), DeviceNoSpaceModel.class);
                // Clearing first keeps a repeated fetch from duplicating rows.
                mAdapter.mListData.clear();
                if (model.data != null) {
                    mAdapter.mListData.addAll(model.data);
                }

                // With no free devices, the list and counter are hidden; otherwise the counter is
                // reset to zero selected.
                if (mAdapter.mListData.size() == 0) {
                    findViewById(R.id.lsv_common).setVisibility(View.GONE);
                    findViewById(R.id.tv_num_select).setVisibility(View.GONE);
                } else {
                    mTvSelectNum.setText(String.format("已选择%d个设备", 0));
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The title bar's save button runs the handler for the current mode.
        if (v.getId() == R.id.tv_common_edit) {
            if (mOptType == 0) {
                saveNewSpace();
            } else if (mOptType == 1) {
                saveDeviceTospace();
            } else if (mOptType == 2) {
                renameSpace();
            }
        } else if (v.getId() == R.id.rbtn_select) {
            // Recounts every checked row on each click, so both checking and unchecking keep the
            // counter right.
            int num = 0;
            for (int i = 0; i < mAdapter.mListData.size(); i++) {
                if (mAdapter.mListData.get(i).isCheck) {
                    num++;
                }
            }
            mTvSelectNum.setText(String.format("已选择%d个设备", num));
        } else {
            super.onClick(v);
        }
    }

    private void renameSpace() {
        final String spaceName = mEtName.getText().toString();
        // An empty name stops the request, shows a hint and moves focus to the name field.
        if (TextUtils.isEmpty(spaceName)) {
            DlgUtils.showToast(this, R.string.tip_input_space_name);
            findViewById(R.id.et_name).requestFocus();
            return;
        }

        ACMsg acMsg = new ACMsg();
        acMsg.setName("userSpaceUpdate");
        acMsg.put("spaceName", spaceName);
        acMsg.put("spaceId", mModel.spaceId);

        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_update_space_suc);
                Intent intent = new Intent();
                intent.putExtra("space_name", spaceName);

                // Updates the shared model in place, so the caller's result and observer code 5
                // both carry the new name.
                mModel.spaceName = spaceName;
                setResult(RESULT_OK, intent);

                AppObserverUtils.notifyDataChange(5, null, mModel);

                finish();
            }
        });
    }

    private void saveDeviceTospace() {
        //选择的设备重新保存到空间中去
        String deviceIds = "";
        // Builds a comma-separated id list; for example, checked ids 11 and 42 give "11,42," and
        // then "11,42".
        for (int i = 0; i < mAdapter.mListData.size(); i++) {
            if (mAdapter.mListData.get(i).isCheck) {
                deviceIds += mAdapter.mListData.get(i).deviceId;
                deviceIds += ",";
            }
        }
        // No trailing comma means no device was checked, so the user is asked to pick one and
        // nothing is sent.
        if (deviceIds.endsWith(",")) {
            deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
        } else {
            DlgUtils.showToast(

                    this, R.string.tip_select_device);
            return;
        }

        ACMsg acMsg = new ACMsg();
        acMsg.setName("spaceDeviceAdd");
        acMsg.put("spaceId", mModel.spaceId);
        acMsg.put("deviceIds", deviceIds);

        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_space_add_device_suc);
                //按照设备的当前状态分别将设备添加到不同的列表中
                for (int i = 0; i < mAdapter.mListData.size(); i++) {
                    if (mAdapter.mListData.get(i).isCheck) {
                        ACUserDevice device = DeviceManager.findDevice(mAdapter.mListData.get(i).deviceId);
                        if (device.getStatus() == 0) {
                            if (mModel.offLine == null) {
                                mModel.offLine = new ArrayList<>();
                            }
                            mModel.offLine.add(device.deviceId);
                        } else if (device.getAttributes().getBoolean("powerMode")) {
                            if (mModel.powerOn == null) {
                                mModel.powerOn = new ArrayList<>();
                            }
                            mModel.powerOn.add(device.deviceId);
                        } else {
                            if (mModel.powerOff == null) {
                                mModel.powerOff = new ArrayList<>();
                            }
                            mModel.powerOff.add(device.deviceId);
                        }
                    }
                }

                // Both observer codes 8 and 9 receive the same updated model.
                AppObserverUtils.notifyDataChange(8, null, mModel);
                AppObserverUtils.notifyDataChange(9, null, mModel);
                finish();
            }
        });
    }

    private void saveNewSpace() {
        String name = mEtName.getText().toString();
        // The name is required, but devices are optional here: with none checked, deviceIds is
        // sent as an empty string.
        if (TextUtils.isEmpty(name)) {
            DlgUtils.showToast(this, R.string.tip_input_space_name);
            findViewById(R.id.et_name).requestFocus();
            return;
        }

        String deviceIds = "";
        for (int i = 0; i < mAdapter.mListData.size(); i++) {
            if (mAdapter.mListData.get(i).isCheck) {
                deviceIds += mAdapter.mListData.get(i).deviceId;
                deviceIds += ",";
            }
        }

        // Removes the trailing comma only when at least one device was checked.
        if (deviceIds.endsWith(",")) {
            deviceIds = deviceIds.substring(0, deviceIds.length() - 1);
        }

        ACMsg acMsg = new ACMsg();
        acMsg.setName("userSpaceAdd");
        acMsg.put("spaceName", name);
        acMsg.put("deviceIds", deviceIds);

        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_add_space_suc);
                setResult(RESULT_OK);

                // In this mode mModel was never set, so observers receive null as the model.
                AppObserverUtils.notifyDataChange(6, null, mModel);
                finish();
            }
        });
    }

    /**
     * Gson target for the free-device reply; fields other than "data" are ignored.
     */
    private class DeviceNoSpaceModel {
        public List<DeviceModel> data;
    }
}
