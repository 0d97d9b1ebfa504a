/*
 * Lists devices with their firmware versions, fetched once from a cloud service when the adapter
 * is built. The constructor sends a checkUpdateAll message, parses the JSON reply into
 * OTAmodelBean, appends its entries to the list, and hands the whole list to the OTAcheck
 * listener. Each row shows the device name and target version. Unless setUpdate(true) was called,
 * tapping a row opens OTAmanagerActivity with that device's versions, id, log and OTA type.
 */
package com.galbemex.client.activity.person.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.person.OTAmanagerActivity;
import com.galbemex.client.activity.person.model.OTAmodel;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.DlgUtils;

/**
 * 固件升级列表适配器
 */
public class OTAdapter extends MySimpleAdaper<OTAmodel> {

    /**
     * Request code for launching OTAmanagerActivity; the result is delivered to the owning
     * activity's onActivityResult.
     */
    private static final int REQUEST_VERIFY_PERSON= 1;
    private static final String TAG = "OTAdapter";
    private Activity mActivity;
    /**
     * This flag is read only while rows are bound, so a change takes effect when rows are next
     * rebound.
     */
    private boolean mIsUpdate=false;
    private OTAcheck mOTAcheck;

    public OTAdapter(Activity context,OTAcheck otAcheck) {
        super(context, R.layout.item_person_cmd);
        mActivity = context;
        mOTAcheck = otAcheck;
        init();
    }

    public void setUpdate(boolean isUpdate){
        mIsUpdate = isUpdate;
    }

    private void init() {
        final ACMsg acMsg = new ACMsg();
        acMsg.setName("checkUpdateAll"); //获取远端最新固件版本
        AC.sendToService("", "baomiservice", 1, acMsg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg msg) {
                        Gson gson = new Gson();
                        Log.d(TAG, msg.toString());
                        OTAmodelBean otAmodelBean = gson.fromJson(msg.toString(),OTAmodelBean.class);
                        if(otAmodelBean != null && otAmodelBean.data != null) {
                            // Entries are appended to whatever the list already holds. The view
                            // refreshes only when the reply had data.
                            mListData.addAll(otAmodelBean.data);
                            notifyDataSetChanged();
                        }

                        // The listener is called even when the reply had no data, and it receives
                        // the list as it currently stands.
                        if(mOTAcheck != null){
                            mOTAcheck.checkFinish(mListData);
                        }
                    }

                    // On error, nothing is added and the service-offline message is shown.
                    @Override
                    public void error(ACException e) {
                        DlgUtils.showToast(mActivity, R.string.err_service_offline);
                    }

                });
    }

    @Override
    public boolean setViewValue(View view, final OTAmodel dataSet, int position) {
        if (view.getId() == R.id.tv_title) {
            ((TextView)view).setText(dataSet.name);
        }else if (view.getId() == R.id.rl_root) {
            view.findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
            view.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);
            // The listener is cleared explicitly because a reused row may still carry one set by
            // an earlier bind.
            if (mIsUpdate) {
                view.setOnClickListener(null);
            }else {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mActivity, OTAmanagerActivity.class);
                        intent.putExtra("now_version",dataSet.currentVersion);
                        intent.putExtra("target_version",dataSet.targetVersion);
                        intent.putExtra("device_name",dataSet.name);
                        intent.putExtra("device_id",dataSet.deviceId);
                        // is_update is true when the version strings differ (for example, current
                        // 1.0.2 and target 1.0.3); equal strings give false.
                        intent.putExtra("is_update", !dataSet.currentVersion.equals(dataSet.targetVersion));
                        intent.putExtra("update_log", dataSet.updateLog);
                        intent.putExtra("otaType", dataSet.otaType);
                        mActivity.startActivityForResult(intent,REQUEST_VERIFY_PERSON);
                    }
                });
            }
        }else if (view.getId() == R.id.tv_content) {
            ((TextView)view).setText((dataSet.targetVersion));
        }else if (view.getId() == R.id.iv_content) {
            // This icon is hidden on every row.
            view.setVisibility(View.GONE);
        }
        return true;
    }

    /**
     * Callback run after the version check succeeds; it is not called when the request fails.
     */
    public interface OTAcheck{
        void checkFinish(List<OTAmodel> list);
    }

    /**
     * Shape of the service reply: a data array of OTAmodel entries.
     */
    public class OTAmodelBean{
        public List<OTAmodel> data;
    }


}
