/*
 * Builds one row for each device the current user owns, where owner equals the stored "my_uuid"
 * value. Each row's info text is filled in later from the cloud's list of users bound to that
 * device. Rows are added to the list at once with no info. Each successful listUsers reply writes
 * the row's info and redraws the list. Tapping a row opens the share-member screen with that
 * device's id and name.
 */
package yx.com.common.activity.sharedevice.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceUser;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;

import java.util.List;

import yx.com.common.R;
import yx.com.common.activity.sharedevice.ShareDevcieMenListActivity;
import yx.com.common.activity.sharedevice.model.ShareDevice;
import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;

public class ShareDeviceAdapter extends MySimpleAdaper<ShareDevice> {

    public ShareDeviceAdapter(Context context) {
        super(context, R.layout.item_share_device);
        initAdapter();
    }

    /**
     * Called from the constructor, so the rows exist before the adapter is first attached.
     */
    private void initAdapter() {
        List<ACUserDevice> tempList = DeviceManager.get().getDevices();
        for (int i = 0; i < tempList.size(); i++) {
            // Devices shared to this user by someone else fail this test and get no row.
            if(tempList.get(i).getOwner() == PreferencesUtils.getLong(mContext,"my_uuid")){
                final ShareDevice shareDevice = new ShareDevice();
                shareDevice.device_name = DeviceManager.getDeviceNickName(tempList.get(i).deviceId);
                shareDevice.deviceId = tempList.get(i).deviceId;
                // The row is added below before this reply arrives. Until then info is unset, and
                // it stays unset if the request fails, since error does nothing.
                AC.bindMgr().listUsers("aircleaner", shareDevice.deviceId, new PayloadCallback<List<ACDeviceUser>>() {
                    @Override
                    public void success(List<ACDeviceUser> acDeviceUsers) {
                        // The list includes the owner, so fewer than two users means nobody else
                        // has the device.
                        if(acDeviceUsers == null || acDeviceUsers.size() < 2){
                            shareDevice.info = mContext.getString(R.string.not_shared);
                        }else{
                            // With exactly two users, the name shown is that of the one whose id
                            // is not the stored user id.
                            if(acDeviceUsers.size() == 2){
                                if(acDeviceUsers.get(0).getUserId() != PreferencesUtils.getLong(mContext,"my_uuid")){
                                    shareDevice.info = mContext.getString(R.string.shared_to) + acDeviceUsers.get(0).getName();
                                }else{
                                    shareDevice.info = mContext.getString(R.string.shared_to) + acDeviceUsers.get(1).getName();
                                }
                            }else{
                                // With three or more users the owner is left out of the count. For
                                // example, four users gives the shared text, then 3, then the
                                // people text.
                                shareDevice.info = mContext.getString(R.string.shared) + (acDeviceUsers.size() -1) + mContext.getString(R.string.people);
                            }
                        }
                        // Replies arrive one by one per device, so each reply redraws the whole
                        // list.
                        notifyDataSetChanged();
                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
                // Rows follow the order of the device list, not the order in which replies come
                // back.
                mListData.add(shareDevice);
            }
        }
    }

    @Override
    public boolean setViewValue(View view, final ShareDevice dataSet, int position) {
        if (view.getId() == R.id.tv_name) {
            ((TextView) view).setText(dataSet.device_name);
        } else if (view.getId() == R.id.rlt_root) {
            // The listener is set again on every bind, so a recycled row view opens the device
            // currently bound to it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ShareDevcieMenListActivity.class);
                    intent.putExtra("device_id", dataSet.deviceId);
                    intent.putExtra("device_name", dataSet.device_name);
                    mContext.startActivity(intent);
                }
            });
        } else if (view.getId() == R.id.tv_info) {
            ((TextView) view).setText(dataSet.info);
        }
        return false;
    }
}
