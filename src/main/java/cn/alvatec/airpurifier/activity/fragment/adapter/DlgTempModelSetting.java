/*
 * Shows a popup for choosing a device's target temperature, starting from its enjoytemp attribute
 * and showing its temperature1 attribute as the room temperature. The minus and plus buttons
 * change the target by one degree. OK sends it at once or, when it is more than 3 degrees from the
 * room value, first closes the popup and asks for confirmation in a yes/no dialog. Sending is two
 * chained device commands, the second only after the first succeeds.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.view.PopwindowBase;

public class DlgTempModelSetting extends PopwindowBase {
    private ACUserDevice mDevice;
    private TextView mTvTemp;
    /**
     * Whole degrees, changed by the buttons without bounds; sendCmdTemp caps values above 30.
     */
    private int mTargetTemp;
    private int mTemp = 0;

    public DlgTempModelSetting(@NonNull Context context, ACUserDevice device) {
        super((Activity) context, R.layout.dlg_temp_setting, null);
        mDevice = device;
        mTemp = mDevice.getAttributes().getInt("temperature1");
        // Integer division drops the tenth, so an enjoytemp of 235 becomes 23.
        mTargetTemp = mDevice.getAttributes().getInt("enjoytemp") / 10;
        mTvTemp = (TextView) mRootView.findViewById(R.id.tv_temp);
        mTvTemp.setText(String.valueOf(mTargetTemp));
        ((TextView) mRootView.findViewById(R.id.tv_indoor_temp)).setText("当前室内温度" + mTemp);
    }

    @Override
    public void onInit(View view) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_sub).setOnClickListener(this);
        view.findViewById(R.id.tv_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Example: a target of 26 against a room value of 22 differs by 4 and needs
            // confirmation, while 25 differs by 3 and is sent directly.
            if(Math.abs(mTargetTemp - mTemp) > 3 ){
                showWarnDlg(v);
            }else {
                sendCmdTemp(mTargetTemp);
            }
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sub) {
            mTargetTemp--;
            mTvTemp.setText(String.valueOf(mTargetTemp));
        } else if (v.getId() == R.id.tv_add) {
            mTargetTemp++;
            mTvTemp.setText(String.valueOf(mTargetTemp));
        }
    }

    private void showWarnDlg(View v) {
        // The popup is closed first, and the dialog's continue button then sends the current
        // target.
        dismiss();
        MsgDlg msgDlg = new MsgDlg();
        msgDlg.showYesNoDlg(mActivity, v, "提醒", "您输入的温度与当前室温相差过大，智能温控能让设备不影响室温，但不能调节室温。当前室温为" + mTemp + "，是否继续？", "继续设置", "取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCmdTemp(mTargetTemp);
            }
        });
    }

    /**
     * The temperature goes only in the 0x54 message built inside the first success callback, so a
     * failed 0x44 send stops the chain after one toast.
     */
    private void sendCmdTemp(int temp) {
        ACDeviceMsg deviceMsg = new ACDeviceMsg();
        deviceMsg.setCode(0x44);
        // command 0x44 first, then the target temperature (tenths of a degree, little endian)
        byte[] cmds = {0x01};
        deviceMsg.setContent(cmds);
        AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(),
                deviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        ACDeviceMsg deviceMsg = new ACDeviceMsg();
                        deviceMsg.setCode(0x54);
                        byte[] temps = new byte[2];
                        // Above 30 the payload is fixed at 44 + 1×256 = 300, that is 30.0 degrees;
                        // otherwise a target of 23 gives 230, sent as low byte 230 and high byte
                        // 0.
                        if(temp > 30){
                            temps[0] = 44;
                            temps[1] = 1;
                        }else {
                            temps[0] = (byte) ((temp * 10) % 256);
                            temps[1] = (byte) ((temp * 10) / 256);
                        }

                        deviceMsg.setContent(temps);
                        AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(),
                                deviceMsg, 2, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                        // The popup closes only after both commands have
                                        // succeeded.
                                        DlgUtils.showToastMessage(mActivity, "设置成功！");
                                        dismiss();
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        DlgUtils.showToastMessage(mActivity, "设置失败！" + e.getMessage());
                                    }
                                });
                    }

                    @Override
                    public void error(ACException e) {
                        DlgUtils.showToastMessage(mActivity, "设置失败！" + e.getMessage());
                    }
                });
    }

}
