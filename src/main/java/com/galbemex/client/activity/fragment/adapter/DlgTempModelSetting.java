/*
 * Popup for picking a target temperature. The constructor shows the device's indoor reading and
 * its stored target, the minus and plus views change the target by one, and OK sends it. If the
 * target differs from the indoor reading by more than 3, the popup closes and a yes/no dialog asks
 * first; only its confirm button sends. Sending is the two-step chain in sendCmdTemp.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.view.PopwindowBase;

public class DlgTempModelSetting extends PopwindowBase {
    private TextView mTvTemp;
    /**
     * Indoor reading from temperature1, used both for the warning threshold and in the displayed
     * texts.
     */
    private int mTemp = 0;
    public DlgTempModelSetting(Context context, ACUserDevice device) {
        super((Activity) context, R.layout.dlg_temp_setting, null);
        mDevice = device;
        mTemp = mDevice.getAttributes().getInt("temperature1");
        // The stored value is ten times the degrees, and integer division drops the remainder: 255
        // becomes 25.
        mTargetTemp = mDevice.getAttributes().getInt("enjoytemp") / 10;
        mTvTemp = mRootView.findViewById(R.id.tv_temp);
        mTvTemp.setText(String.valueOf(mTargetTemp));
        TextView tvIndoorTemp = mRootView.findViewById(R.id.tv_indoor_temp);
        tvIndoorTemp.setText("当前室内温度" + mTemp);
    }

    @Override
    public void onInit(View rootview) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        rootview.findViewById(R.id.tv_ok).setOnClickListener(this);
        rootview.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootview.findViewById(R.id.tv_sub).setOnClickListener(this);
        rootview.findViewById(R.id.tv_add).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // Indoor 25 with target 29 gives a difference of 4, so the warning is shown; target 28
            // gives 3 and sends straight away.
            if (Math.abs(mTargetTemp - mTemp) > 3) {
                showWarnDlg(v);
            } else {
                sendCmdTemp(mTargetTemp);
            }
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_sub) {
            // There is no range check here; targets above 30 are replaced when sent.
            mTargetTemp--;
            mTvTemp.setText(String.valueOf(mTargetTemp));
        } else if (v.getId() == R.id.tv_add) {
            mTargetTemp++;
            mTvTemp.setText(String.valueOf(mTargetTemp));
        }
    }

    private void showWarnDlg(View view) {
        // Closes this popup before the warning dialog opens, so the confirm button works from the
        // dialog alone.
        dismiss();
        new MsgDlg().showYesNoDlg(mActivity, view,"提醒", "您输入的温度与当前室温相差过大，智能温控能让设备不影响室温，但不能调节室温。当前室温为" + mTemp + "，是否继续？",
                "继续设置", "取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        sendCmdTemp(mTargetTemp);
                    }
                });
    }
    private ACUserDevice mDevice;
    private int mTargetTemp;
    /**
     * Sends in two steps: first code 0x44 with 1, and only after that succeeds, code 0x54 with the
     * target. An error in either step shows a failure message, and the success message and dismiss
     * happen only after both succeed.
     */
    private void sendCmdTemp(int targetTemp) {
        ACDeviceMsg msg = new ACDeviceMsg();
        msg.setCode(0x44);
        msg.setContent(new byte[]{0x01});
        AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(), msg, 2, new PayloadCallback<ACDeviceMsg>() {
            @Override
            public void success(ACDeviceMsg payload) {
                ACDeviceMsg msg = new ACDeviceMsg();
                msg.setCode(0x54);
                byte[] content = new byte[2];
                // Targets above 30 are replaced by a fixed two-byte value instead of being
                // encoded.
                if (targetTemp > 30) {
                    content[0] = 0x2c;
                    content[1] = 0x01;
                } else {
                    // Sends ten times the degrees as two bytes, low byte first: 25 gives 250, so
                    // the bytes are 0xFA and 0x00.
                    content[0] = (byte) ((10 * targetTemp) & 0xFF);
                    content[1] = (byte) ((10 * targetTemp) >> 8);
                }
                msg.setContent(content);
                AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(), msg, 2, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg payload) {
                        DlgUtils.showToastMessage(mActivity, "设置成功！");
                        dismiss();
                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToastMessage(mActivity, "设置失败！");
                    }
                });
            }

            @Override
            public void error(ACException error) {
                DlgUtils.showToastMessage(mActivity, "设置失败！");
            }
        });

    }
}
