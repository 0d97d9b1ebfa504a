/*
 * Lists device firmware entries fetched from a cloud service and opens OTAmanagerActivity for a
 * tapped entry. The constructor stores the activity and the OTAcheck callback, then calls init at
 * once to send the "checkUpdateAll" request. The success handler parses the reply with Gson into
 * OTAmodelBean, appends its entries to mListData and hands the list to checkFinish. setUpdate
 * switches newly bound rows between clickable and inert.
 */
package cn.alvatec.airpurifier.activity.person.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.OTAmanagerActivity;
import cn.alvatec.airpurifier.activity.person.model.OTAmodel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.model.MySimpleAdaper;

public class OTAdapter extends MySimpleAdaper<OTAmodel> {
    private static final String TAG = "OTAdapter";
    private Activity mActivity;
    private OTAcheck mOTAcheck;
    public interface OTAcheck
    {
        void checkFinish(List<OTAmodel> data);
    }
    public OTAdapter(Activity context, OTAcheck check) {
        super(context,R.layout.item_person_cmd);
        mActivity = context;
        mOTAcheck = check;
        init();
    }
    /**
     * When true, rows get no click listener; nothing is redrawn here, so it only affects rows
     * bound after the change.
     */
    private boolean mIsUpdate = false;
    public void  setUpdate(boolean val)
    {
        mIsUpdate = val;
    }
    /**
     * Request code passed to startActivityForResult, so the hosting activity can tell this result
     * apart in onActivityResult.
     */
    private static final int REQUEST_VERIFY_PERSON = 1;
    //获取最新版本号
    private void init() {
        final ACMsg req = new ACMsg();
        //设置action
        req.setName("checkUpdateAll");
        // Asks the cloud service for update info on all devices with the "checkUpdateAll" action.
        // On error the failure is logged and checkFinish is called with the current list.
        AC.sendToService("","baomiservice"  , 1, req,new PayloadCallback<ACMsg>() {
            @Override
            public void success(final ACMsg msg){

                Gson gson = new Gson();
                Log.d(TAG, msg.toString());
                // The reply's string form is read as JSON with a top-level data array; a reply
                // without data adds nothing but still reaches checkFinish below.
                OTAmodelBean model = gson.fromJson(msg.toString(),OTAmodelBean.class);
                if(model != null && model.data != null) {
                    // Entries are appended to whatever mListData already holds, not swapped in.
                    mListData.addAll(model.data);
                    notifyDataSetChanged();
                }

                if (mOTAcheck != null) {
                    mOTAcheck.checkFinish(mListData);
                }
            }
            @Override
            public void error(ACException error) {
                Log.e(TAG, "checkUpdateAll failed", error);
                if (mOTAcheck != null) {
                    mOTAcheck.checkFinish(mListData);
                }
            }
        });
    }

    @Override
    public boolean setViewValue(View v, final OTAmodel dataSet, int position) {
        if (v.getId() == R.id.tv_title) {
            ((TextView)v).setText(dataSet.name);
        } else if (v.getId() == R.id.rl_root) {

            v.findViewById(R.id.iv_detail).setVisibility(View.VISIBLE);
            v.findViewById(R.id.tv_content).setVisibility(View.VISIBLE);

            if (mIsUpdate) {
                // Clearing the listener also removes one set when this view was bound earlier with
                // mIsUpdate false.
                v.setOnClickListener(null);
            } else {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //使用intent 传递当前版本号，目标版本号，名称，deviceid
                        Intent intent = new Intent(mActivity, OTAmanagerActivity.class);
                        intent.putExtra("now_version", dataSet.currentVersion);
                        intent.putExtra("target_version", dataSet.targetVersion);
                        intent.putExtra("device_name", dataSet.name);
                        intent.putExtra("device_id", dataSet.deviceId);
                        //当前版本和目标版本号如果不同，那么就是升级的详情
                        intent.putExtra("is_update", !dataSet.currentVersion.equals(dataSet.targetVersion));
                        intent.putExtra("update_log", dataSet.updateLog);
                        mActivity.startActivityForResult(intent, REQUEST_VERIFY_PERSON);
                    }
                });
            }

        } else if (v.getId() == R.id.tv_content) {
            ((TextView)v).setText(dataSet.targetVersion);


        } else if (v.getId() == R.id.iv_content) {
            // iv_content is hidden in every row; the target version is shown as text in tv_content
            // instead.
            v.setVisibility(View.GONE);
        }

        return true;
    }

    /**
     * Gson target for the service reply; only its data list is read.
     */
    private class OTAmodelBean{
        public List<OTAmodel> data;
    }
}
