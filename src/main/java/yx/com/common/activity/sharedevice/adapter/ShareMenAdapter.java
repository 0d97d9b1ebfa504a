/*
 * On a successful unbind, the person is dropped from the list, the list is redrawn, and app-wide
 * observers are told with type 1 and the device id. On failure, a toast is shown and the list is
 * left as it was.
 */
package yx.com.common.activity.sharedevice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;

import yx.com.common.R;
import yx.com.common.activity.sharedevice.model.ShareMen;
import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;

/**
 * Rows of people a device is shared with; each row's delete button asks the cloud service to
 * unbind that person from mDeviceId.
 */
public class ShareMenAdapter extends MySimpleAdaper<ShareMen> {
    /**
     * Fixed at construction; every unbind request from this adapter names this device.
     */
    private long mDeviceId;
    public ShareMenAdapter(Context context,long deviceId) {
        super(context, R.layout.item_share_men);
        this.mDeviceId = deviceId;
    }

    @Override
    public boolean setViewValue(View view, final ShareMen dataSet, int position) {
        if (view.getId() == R.id.tv_name) {
            ((TextView) view).setText(dataSet.name);
        }else if(view.getId() == R.id.tv_del){
            // Set on each bind, so the captured dataSet is always the person shown in this row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An "unbindDevice" request to "baomiservice" version 1, carrying the device
                    // id and the person's id.
                    ACMsg tmpMsg = new ACMsg();
                    tmpMsg.setName("unbindDevice");
                    tmpMsg.put("deviceId", mDeviceId);
                    tmpMsg.put("userId", dataSet.id);
                    AC.sendToService("", "baomiservice", 1,tmpMsg, new PayloadCallback<ACMsg>() {
                        @Override
                        public void error(ACException e) {
                            // The row is kept, so the user can tap delete again.
                            DlgUtils.showToastMessage(mContext, "解绑设备时发生错误，服务器可能开小差了！");
                        }

                        @Override
                        public void success(ACMsg msg) {
                            //取消绑定返回
                            mListData.remove(dataSet);
                            notifyDataSetChanged();
                            // Observers receive type 1, no payload and the device id.
                            AppObserverUtils.notifyDataChange(1, null, mDeviceId);
                        }
                    });
                }
            });
        }
        return false;
    }
}
