/*
 * Lets the user create a space from devices that are in no space, add such devices to an existing
 * space, or rename a space, the mode coming from the "opt_type" extra. On start it fetches the
 * unassigned devices from the cloud service into the adapter, and the save button sends one
 * request whose kind depends on the mode. A successful reply updates the passed-in space model
 * where relevant, broadcasts a numbered data-change event with it and finishes; a failed reply
 * only shows a toast. Selection lives in the isCheck flags of the adapter's items, which the
 * counter and both device-saving methods read.
 */
package cn.alvatec.airpurifier.activity.spacialLinkage;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageModel;
import cn.alvatec.airpurifier.activity.spacialLinkage.adapter.DeviceNoSpaceAdapter;
import cn.alvatec.airpurifier.activity.spacialLinkage.model.DeviceModel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

public class AddDevice2SpaceActivity extends BaseActivity {
    private ListView
        mListView;
    private DeviceNoSpaceAdapter
        mAdapter;
    private SpacialLinkageModel
        mModel;

    private int
        mOptType;//操作类型 0新增 1添加设备至原有空间 2修改空间名称

    private TextView
        mTvSelectNum;//已选择个数

    /**
     * Space name input; hidden in mode 1 and prefilled with the current name in mode 2.
     */
    private EditText mEtName;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_to_space);
        init();
    }

    private void init(){
        setTitle("添加空间");
        setBackBtnName(R.string.back);
        showEdit(R.string.save);

        // Any value other than 1 or 2 keeps the new-space layout, but onClick only acts on 0, 1 or
        // 2.
        mOptType = getIntent().getIntExtra("opt_type", 0);

        mTvSelectNum = (TextView)findViewById(R.id.tv_num_select);
        mListView = (ListView)findViewById(R.id.lsv_common);
        mEtName = (EditText)findViewById(R.id.et_name);
        // Mode 1 only needs a device selection, so the name input and its label are hidden.
        if(mOptType==1){
            mModel = (SpacialLinkageModel)getIntent().getSerializableExtra("model");
            setTitle("添加设备");
            findViewById(R.id.et_name).setVisibility(View.GONE);
            findViewById(R.id.tv_name_info).setVisibility(View.GONE);
        }else if(mOptType==2){
            setTitle("空间命名");
            mModel = (SpacialLinkageModel)getIntent().getSerializableExtra("model");
            mTvSelectNum.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            mEtName.setText(mModel.spaceName);
            // Selecting the whole current name lets the first keystroke replace it; for a name
            // "Hall" the selection runs from 0 to 4.
            mEtName.setSelection(0, mModel.spaceName.length());
        }

        mAdapter = new DeviceNoSpaceAdapter(this, this);
        mListView.setAdapter(mAdapter);

        getNoSpaceDevice();
    }

    private void getNoSpaceDevice(){
        // Asks the service for devices in no space; a successful reply replaces the adapter's
        // list.
        final ACMsg req = new ACMsg();
        req.setName("deviceNotInSpace");
        AC.sendToService(
            "",
            "baomiservice",
            1,
            req,
            new PayloadCallback<ACMsg>() {

                @Override
                public void error(ACException exception) {
                    DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
                }

                @Override
                public void success(ACMsg acMsg) {
                    Gson gson = new Gson();
                    // The reply's text form is parsed as JSON, and only its data array is kept, as
                    // DeviceModel items.
                    DeviceNoSpaceModel model = gson.fromJson(acMsg.toString(), DeviceNoSpaceModel.class);

                    mAdapter.mListData.clear();
                    // A missing data array leaves the list empty, which takes the hidden-list
                    // branch below.
                    if(model.data!=null)
                        mAdapter.mListData.addAll(model.data);

                    if(mAdapter.mListData.size()==0){
                        findViewById(R.id.lsv_common).setVisibility(View.GONE);
                        findViewById(R.id.tv_num_select).setVisibility(View.GONE);
                    }else{
                        // Freshly loaded items start unchecked, so the counter resets to zero.
                        mTvSelectNum.setText(String.format("已选择%d个设备", 0));
                    }

                    mAdapter.notifyDataSetChanged();
                }
            });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_common_edit){
            // The save action follows the mode read in init; any other mode value does nothing
            // here.
            if(mOptType==0)
                saveNewSpace();
            else if(mOptType==1)
                saveDeviceTospace();
            else if(mOptType==2)
                renameSpace();
        }else if(v.getId() == R.id.rbtn_select){
            // Recounts the isCheck flags from scratch on each toggle, so with 2 of 5 items checked
            // the label shows 已选择2个设备.
            int count = 0;
            for(int i=0; i<mAdapter.mListData.size(); i++){
                if(mAdapter.mListData.get(i).isCheck)
                    count++;
            }
            mTvSelectNum.setText(String.format("已选择%d个设备", count));
        }else{
            super.onClick(v);
        }
    }

    private void renameSpace(){
        final String spaceName = mEtName.getText().toString();
        // Only an empty field is rejected; a name made only of spaces is sent as it is.
        if(TextUtils.isEmpty(spaceName)){
            DlgUtils.showToast(this, R.string.tip_input_space_name);
            findViewById(R.id.et_name).requestFocus();
        }else{
            final ACMsg req = new ACMsg();
            req.setName("userSpaceUpdate");
            req.put("spaceName", spaceName);
            req.put("spaceId", mModel.spaceId);
            AC.sendToService(
                "",
                "baomiservice",
                1,
                req,
                new PayloadCallback<ACMsg>() {

                    @Override
                    public void error(ACException exception) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
                    }

                    @Override
                    public void success(ACMsg acMsg) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_update_space_suc);

                        // The caller receives the new name under "space_name", and the shared
                        // model is updated before event 5 passes it to observers.
                        Intent data = new Intent();
                        data.putExtra("space_name", spaceName);
                        mModel.spaceName = spaceName;
                        setResult(RESULT_OK, data);
                        AppObserverUtils.notifyDataChange(5, null, mModel);

                        finish();
                    }
                });
        }
    }

    private void saveDeviceTospace(){
        // Joins the checked ids with commas, e.g. checked ids 11 and 12 give "11,12," before the
        // trailing comma is cut below.
        String ids = "";
        for(int i=0; i<mAdapter.mListData.size(); i++){
            if(mAdapter.mListData.get(i).isCheck){
                ids += mAdapter.mListData.get(i).deviceId;
                ids += ",";
            }
        }

        // No trailing comma means nothing was checked, so the else branch asks for a selection
        // instead of sending.
        if(ids.endsWith(",")){
            ids = ids.substring(0, ids.length()-1);
            final ACMsg req = new ACMsg();
            req.setName("spaceDeviceAdd");
            req.put("spaceId", mModel.spaceId);
            req.put("deviceIds", ids);
            AC.sendToService(
                "",
                "baomiservice",
                1,
                req,
                new PayloadCallback<ACMsg>() {

                    @Override
                    public void error(ACException exception) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
                    }

                    @Override
                    public void success(ACMsg acMsg) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_space_add_device_suc);

                        // Files each checked device into the model's status lists by its online
                        // status, then its powerMode attribute, creating a list on first use.
                        // Events 8 and 9 are then raised.
                        ACUserDevice userDevice = null;
                        // The checks are read again when the reply arrives rather than reusing the
                        // sent id string.
                        for(int i=0; i<mAdapter.mListData.size(); i++){
                            if(mAdapter.mListData.get(i).isCheck){
                                userDevice = DeviceManager.findDevice(mAdapter.mListData.get(i).deviceId);

                                // Status 0 is filed as offline before powerMode is consulted, so
                                // an offline device never lands in powerOn or powerOff.
                                if(userDevice.getStatus() == 0){
                                    if(mModel.offLine==null)
                                        mModel.offLine = new ArrayList<Long>();
                                    mModel.offLine.add(userDevice.deviceId);
                                }else if(userDevice.getAttributes().getBoolean("powerMode")){
                                    if(mModel.powerOn==null)
                                        mModel.powerOn = new ArrayList<Long>();
                                    mModel.powerOn.add(userDevice.deviceId);
                                }else{
                                    if(mModel.powerOff==null)
                                        mModel.powerOff = new ArrayList<Long>();
                                    mModel.powerOff.add(userDevice.deviceId);
                                }
                            }

                        }
                        AppObserverUtils.notifyDataChange(8, null, mModel);
                        AppObserverUtils.notifyDataChange(9, null, mModel);
                        finish();
                    }
                });
        }else{
            DlgUtils.showToast(this, R.string.tip_select_device);
        }
    }

    private void saveNewSpace(){
        final String spaceName = mEtName.getText().toString();
        if(TextUtils.isEmpty(spaceName)){
            DlgUtils.showToast(this, R.string.tip_input_space_name);
            findViewById(R.id.et_name).requestFocus();
        }else{
            String ids = "";
            for(int i=0; i<mAdapter.mListData.size(); i++){
                if(mAdapter.mListData.get(i).isCheck){
                    ids += mAdapter.mListData.get(i).deviceId;
                    ids += ",";
                }
            }

            // When nothing is checked, an empty device list still lets the space be created with
            // an empty deviceIds value, while a non-empty list is rejected with a toast.
            if(ids.endsWith(",")){
                ids = ids.substring(0, ids.length()-1);
            } else if(mAdapter.mListData.size()!=0){
                DlgUtils.showToast(this, R.string.tip_select_device);
                return;
            }

            final ACMsg req = new ACMsg();
            req.setName("userSpaceAdd");
            req.put("spaceName", spaceName);
            req.put("deviceIds", ids);
            AC.sendToService(
                "",
                "baomiservice",
                1,
                req,
                new PayloadCallback<ACMsg>() {

                    @Override
                    public void error(ACException exception) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.err_service_offline);
                    }

                    @Override
                    public void success(ACMsg acMsg) {
                        DlgUtils.showToast(AddDevice2SpaceActivity.this, R.string.tip_add_space_suc);
                        // No result data is attached, and in mode 0 mModel is null, so event 6
                        // carries no model.
                        setResult(RESULT_OK);
                        AppObserverUtils.notifyDataChange(6, null, mModel);
                        finish();
                    }
                });
        }
    }

    /**
     * Gson target for the deviceNotInSpace reply; JSON keys other than data are ignored.
     */
    private class DeviceNoSpaceModel{
        public List<DeviceModel> data;
    }
}
