/*
 * Lists the devices of one space in a slide-to-delete list and keeps the caller's space model in
 * step with deletions. The constructor registers a delete listener that reads the row index from
 * the clicked view's tag and calls deleteDevcie, which asks the cloud service to remove the device
 * from the space. Only a success reply removes the entry, from both mListData and the matching
 * list of the space model. The list is then redrawn and observers are notified.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.SpacialLinkageDeviceModel;
import com.galbemex.client.activity.fragment.model.SpacialLinkageModel;

import yx.com.common.model.MySlideSimpleAdaper;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;

public class SpacialLinkageDeviceAdapter extends MySlideSimpleAdaper<SpacialLinkageDeviceModel> {
    /**
     * Holds the caller's object; deletions change its powerOn, powerOff and offLine lists, and
     * that change is then pushed through AppObserverUtils.
     */
    private SpacialLinkageModel mSpaceModel;

    public SpacialLinkageDeviceAdapter(Context context, SpacialLinkageModel model){
        super(context, R.layout.item_spacial_linkage_device);
        mSpaceModel = model;
        setmDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete view's tag must hold the row position as text. A missing tag throws
                // NullPointerException, and text that isn't a number throws NumberFormatException.
                int idx = Integer.parseInt(view.getTag().toString());
                deleteDevcie(idx, model.spaceId);
            }
        });
    }

    private void deleteDevcie(final int idx, String spaceId){
        // The row model is read before the request is sent, so the device id sent is the one at
        // idx at tap time.
        SpacialLinkageDeviceModel devModel = mListData.get(idx);
        ACMsg msg = new ACMsg();
        msg.setName("spaceDeviceDelete");
        msg.put("spaceId", spaceId);
        msg.put("deviceId", devModel.deviceId);
        // On error only a toast is shown, and neither list is changed.
        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.showToast(mContext, R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                // list index runs over powerOn, then powerOff, then offLine
                int idxDev = idx;
                // The three lists are walked in order, taking each list's size off the index. For
                // example, with 3 on and 2 off, idx 4 skips powerOn (4-3=1) and removes
                // powerOff[1]. A null list is skipped without shifting the index, and if no list
                // matches, nothing is removed.
                if(mSpaceModel.powerOn != null) {
                    if (mSpaceModel.powerOn.size() > idxDev) {
                        mSpaceModel.powerOn.remove(idxDev);
                        // mListData is removed at the original idx, which relies on it being
                        // ordered as powerOn, powerOff and offLine joined together.
                        mListData.remove(idx);
                        notifyDataSetChanged();
                        // Observers get the updated space model after each single removal.
                        AppObserverUtils.notifyDataChange(5, null, mSpaceModel);
                        return;
                    }

                    idxDev -= mSpaceModel.powerOn.size();
                }

                if(mSpaceModel.powerOff != null){
                    if(mSpaceModel.powerOff.size() > idxDev){
                        mSpaceModel.powerOff.remove(idxDev);
                        mListData.remove(idx);
                        notifyDataSetChanged();
                        AppObserverUtils.notifyDataChange(5, null, mSpaceModel);
                        return;
                    }

                    idxDev -= mSpaceModel.powerOff.size();
                }

                if(mSpaceModel.offLine != null){
                    if(mSpaceModel.offLine.size() > idxDev){
                        mSpaceModel.offLine.remove(idxDev);
                        mListData.remove(idx);
                        notifyDataSetChanged();
                        AppObserverUtils.notifyDataChange(5, null, mSpaceModel);
                        return;
                    }
                }
            }
        });
    }

    @Override
    public boolean setViewValue(View view, SpacialLinkageDeviceModel data, int index) {
        if(view.getId() == R.id.tv_title)
            ((TextView)view).setText(data.name);
        else if(view.getId() == R.id.tv_pm25){
            // The status must not be null, or compareTo throws. The offline status hides the PM2.5
            // text.
            if(data.status.compareTo("已离线") == 0){
                view.setVisibility(View.GONE);
            } else{
                view.setVisibility(View.VISIBLE);
                ((TextView)view).setText("PM2.5:" + data.pm25);
            }
        } else if(view.getId() == R.id.tv_status) {
            ((TextView)view).setText(data.status);
            // Three status values map to green, orange and gray. Any other status keeps whatever
            // colour the recycled view last had.
            if(data.status.compareTo("已开机") == 0){
                ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.btn_text_green));
            } else if(data.status.compareTo("已关机") == 0){
                ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.color_orange));
            } else if(data.status.compareTo("已离线") == 0){
                ((TextView)view).setTextColor(mContext.getResources().getColor(R.color.color_gray));
            }
        }
        return false;
    }
}
