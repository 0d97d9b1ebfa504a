/*
 * Shows candidate people, each with a radio button. Tapping the button asks the cloud service to
 * share the device with that person's phone number. A progress dialog is shown for the request and
 * closed on every outcome: early exit, error or success. A row's button shows its isCheck flag,
 * which only a successful reply sets.
 */
package yx.com.common.activity.sharedevice.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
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

public class ShareMenAddAdapter extends MySimpleAdaper<ShareMen> {
    /**
     * The device being shared; it is also checked against the local device list before each
     * request.
     */
    private long mDeviceId;

    public ShareMenAddAdapter(Context context,long deviceId) {
        super(context, R.layout.item_share_select);
        this.mDeviceId = deviceId;
    }

    @Override
    public boolean setViewValue(View view, final ShareMen dataSet, int position) {
        if (view.getId() == R.id.tv_name) {
            ((TextView) view).setText(dataSet.name);
        }else if (view.getId() == R.id.rbtn_select) {
            ((RadioButton) view).setChecked(dataSet.isCheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The mark is set only once the reply reports success; notifyDataSetChanged at
                    // the end redraws the row from the current mark without waiting for the reply.
                    DlgUtils.showMyProgressDlg(mContext, "正在添加");
                    // If the device is no longer known locally, no request is sent. The redraw
                    // puts the button back to its stored mark.
                    if(DeviceManager.findDevice(mDeviceId) == null ){
                        DlgUtils.dismissMyProgressDlg();
                        notifyDataSetChanged();
                        return;
                    }
                    ACMsg tmpMsg = new ACMsg();
                    // A "shareDevice" request to "baomiservice" version 1, with the device id and
                    // the person's phone as "mobile".
                    tmpMsg.setName("shareDevice");
                    tmpMsg.put("deviceId", mDeviceId);
                    tmpMsg.put("mobile", dataSet.phone);
                    AC.sendToService("", "baomiservice", 1,tmpMsg, new PayloadCallback<ACMsg>() {
                        @Override
                        public void error(ACException e) {
                            DlgUtils.dismissMyProgressDlg();
                            // isCheck is left false, so the row stays unchecked after the redraw.
                            DlgUtils.showToast(mContext, R.string.err_service_offline);
                        }

                        @Override
                        public void success(ACMsg msg) {
                            DlgUtils.dismissMyProgressDlg();
                            DlgUtils.showToastMessage(mContext, "添加成功！");
                            // The flag is set before the redraw, so the row shows as checked from
                            // now on.
                            dataSet.isCheck = true;
                            notifyDataSetChanged();
                        }
                    });
                    notifyDataSetChanged();
                }
            });
        }
        return false;
    }
}
