/*
 * Lists the devices of one space as swipeable rows showing name, status and PM2.5, and lets a row
 * be removed from the space. A delete click reads the row index from the clicked view's tag and
 * sends a spaceDeviceDelete request, carrying the space id and device id, to the baomiservice
 * cloud service. Only on success is the device removed, both from the adapter's rows and from the
 * matching status list of the shared space model. The list is then redrawn and observers are
 * notified with that model. On error a service-offline toast is shown and nothing changes.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageDeviceModel;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageModel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;

import yx.com.common.model.MySlideSimpleAdaper;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;

public class SpacialLinkageDeviceAdapter extends MySlideSimpleAdaper<SpacialLinkageDeviceModel> {
    private SpacialLinkageModel mSpaceModel;
    /**
     * The same model object supplies spaceId and is kept as mSpaceModel, so its three status lists
     * are edited in place when a delete succeeds.
     */
    public SpacialLinkageDeviceAdapter(Context context,final SpacialLinkageModel model) {
        super(context, R.layout.item_spacial_linkage_device);
        mSpaceModel = model;
        setmDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clicked view's tag must hold the row index. Its toString() is parsed with
                // Integer.parseInt, so a null or non-numeric tag throws here.
                Object obj = v.getTag();
                int idx = Integer.parseInt(obj.toString());
                deleteDevcie(idx,model.spaceId);
            }
        });
    }

    private void deleteDevcie(final int idx, String spaceId){
        // The device is read before the request is sent, so idx must be a valid row at click time.
        SpacialLinkageDeviceModel model = mListData.get(idx);
        ACMsg req = new ACMsg();
        req.setName("spaceDeviceDelete");
        req.put("spaceId", spaceId);
        req.put("deviceId", model.deviceId);
        AC.sendToService("", "baomiservice", 1,
                req, new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg result) {
                        // 列表按开机、关机、离线顺序排列，依次换算出在各分组中的下标
                        int leftIdx = idx;
                        // For example, with 2 powered-on and 3 powered-off devices, idx 3 fails
                        // this check, leftIdx becomes 1, and powerOff item 1 is removed. A null
                        // group is skipped without shifting leftIdx.
                        if(mSpaceModel.powerOn != null){
                            if(mSpaceModel.powerOn.size() > leftIdx){
                                mSpaceModel.powerOn.remove(leftIdx);
                                mListData.remove(idx);
                                notifyDataSetChanged();
                                AppObserverUtils.notifyDataChange(5,null,mSpaceModel);
                                return;
                            }
                            leftIdx = idx - mSpaceModel.powerOn.size();
                        }
                        if(mSpaceModel.powerOff != null){
                            if(mSpaceModel.powerOff.size() > leftIdx){
                                mSpaceModel.powerOff.remove(leftIdx);
                                mListData.remove(idx);
                                notifyDataSetChanged();
                                AppObserverUtils.notifyDataChange(5,null,mSpaceModel);
                                return;
                            }
                            leftIdx = leftIdx - mSpaceModel.powerOff.size();
                        }
                        // If idx falls past all three groups, nothing is removed and no
                        // notification is sent.
                        if(mSpaceModel.offLine != null){
                            if(mSpaceModel.offLine.size() > leftIdx){
                                mSpaceModel.offLine.remove(leftIdx);
                                mListData.remove(idx);
                                notifyDataSetChanged();
                                AppObserverUtils.notifyDataChange(5,null,mSpaceModel);
                                return;
                            }
                        }
                    }
                    @Override
                    public void error(ACException e) {
                        DlgUtils.showToast(mContext,R.string.err_service_offline);
                    }
                });

    }
    @Override
    public boolean setViewValue(View v, SpacialLinkageDeviceModel dataSet, int position) {
        if(v.getId() == R.id.tv_title){
            ((TextView)v).setText(dataSet.name);
        }else if(v.getId() == R.id.tv_pm25){
            // Offline devices hide the PM2.5 line. status must be non-null, since compareTo is
            // called on it.
            if(dataSet.status.compareTo("已离线")==0){
                v.setVisibility(View.GONE);
            }else {
                v.setVisibility(View.VISIBLE);
                ((TextView) v).setText("PM2.5:" + dataSet.pm25);
            }
        }else if(v.getId() == R.id.tv_status){
            ((TextView)v).setText(dataSet.status);
            // Any other status text keeps the view's current text color.
            if(dataSet.status.compareTo("已开机") == 0){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.btn_text_green));
            }else if(dataSet.status.compareTo("已关机") == 0){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.color_orange));
            }else if(dataSet.status.compareTo("已离线") == 0){
                ((TextView)v).setTextColor(mContext.getResources().getColor(R.color.color_gray));
            }
        }
        return false;
    }
}
