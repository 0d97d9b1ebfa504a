/*
 * Popup that edits a device's manual settings and sends each change straight to the device as a
 * one-byte command through sendManualCmd. The constructor reads the device attributes into the
 * seek bar and switches, and onInit binds the views and listeners. onClick and the seek bar's
 * stop-tracking handler each send a command code with a 0/1 or speed byte. Results come back
 * through PayloadCallback and mostly just show a toast; the heater switch reverts itself on error,
 * and the OK button's enable path also closes the popup. The clear switch gates the other controls
 * through setUiEnable.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.PopwindowBase;

/**手动设置风速
 */
public class DlgManualModelSetting extends PopwindowBase {
    /**
     * Holds a 0-based position, while the device's windSpeed is 1-based, so values are shifted by
     * one both when read and when sent.
     */
    private SeekBar mSeekBar;
    private Switch mClearMode;
    private TextView mTvDesc, mTvHotDesc;
    private Switch mHotMode;
    private Switch mOutMode;
    private LinearLayout mLlOut, mLlOutHot;
    private LinearLayout mLlClearStatus;
    private View mLine;
    private View mEmptyView;

    public DlgManualModelSetting(Context context, ACUserDevice device) {
        super((Activity) context, R.layout.dlg_manual_setting, null);
        mDevice = device;
        // The fields used here are assigned only in onInit, so those views must already be bound
        // when this line runs. A windSpeed of 3 puts the bar at progress 2.
        mSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);
        // Only for modelType 18 are the clear row, out row, divider and description shown and the
        // spacer hidden; other models keep the layout's defaults for these views.
        if (mDevice.getAttributes().getInt("modelType") == 18) {
            mLlClearStatus.setVisibility(View.VISIBLE);
            // When this changes the switch state, the checked-change listener set in onInit also
            // fires and hides or shows the out/hot row.
            mClearMode.setChecked(mDevice.getAttributes().getInt("APmodeSwitch")==1);
            // With clear mode on, the seek bar, heater and out switches start disabled.
            setUiEnable(!mClearMode.isChecked());
            mLlOut.setVisibility(View.VISIBLE);
            mOutMode.setChecked(mDevice.getAttributes().getInt("ValveSwitch")==1);
            mLine.setVisibility(View.VISIBLE);
            mTvDesc.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
        // A heaterSwitch value of 1 means on; any other value leaves the switch off.
        mHotMode.setChecked(mDevice.getAttributes().getInt("heaterSwitch")==1);
        // While the heater is on, the switch itself is shown; while it is off, the switch is
        // swapped for the tv_close_hot view. onClick and the heater error path keep the same
        // pairing.
        if (mHotMode.isChecked()) {
            mRootView.findViewById(R.id.sh_hot).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);
        } else {
            mRootView.findViewById(R.id.sh_hot).setVisibility(View.GONE);
            mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onInit(View rootview) {
        mLlClearStatus = (LinearLayout) rootview.findViewById(R.id.ll_clear_status);
        mLine = rootview.findViewById(R.id.view_line);
        mEmptyView = rootview.findViewById(R.id.view);
        mTvDesc = (TextView) rootview.findViewById(R.id.tv_desc);
        mLlOut = (LinearLayout) rootview.findViewById(R.id.ll_out);
        mLlOutHot = (LinearLayout) rootview.findViewById(R.id.ll_out_hot);
        mTvHotDesc = (TextView) rootview.findViewById(R.id.tv_hot_desc);
        mHotMode = (Switch) rootview.findViewById(R.id.sh_hot);
        mClearMode = (Switch) rootview.findViewById(R.id.sh_clear_status);
        // Only toggles the visibility of the out/hot row and its description; the command for this
        // switch is sent from onClick.
        mClearMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLlOutHot.setVisibility(View.GONE);
                    mTvHotDesc.setVisibility(View.GONE);
                }
                else {
                    mLlOutHot.setVisibility(View.VISIBLE);
                    mTvHotDesc.setVisibility(View.VISIBLE);
                }
            }
        });
        mOutMode = (Switch) rootview.findViewById(R.id.sh_out);
        rootview.findViewById(R.id.tv_cancel).setOnClickListener(this);
        rootview.findViewById(R.id.tv_ok).setOnClickListener(this);
        // The switches use click listeners, so commands go out only on a user tap and not on the
        // setChecked calls in the constructor.
        rootview.findViewById(R.id.sh_clear_status).setOnClickListener(this);
        rootview.findViewById(R.id.sh_out).setOnClickListener(this);
        rootview.findViewById(R.id.sh_hot).setOnClickListener(this);
        // Starts hidden; the constructor then picks which of this view and the heater switch is
        // visible.
        rootview.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);
        mSeekBar = (SeekBar) rootview.findViewById(R.id.dev_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Sends only when the user lets go of the bar, so one drag sends one command. Progress
            // 2 goes out as byte 3 under code 0x57.
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] content = new byte[1];
                content[0] = (byte) (seekBar.getProgress() + 1);
                sendManualCmd(0x57, content, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg payload) {
                        DlgUtils.showToastMessage(mActivity, "设置成功！");
                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // OK sends the clear state again via sendCmd; the switches and seek bar have already sent
        // their own commands when they changed.
        if (v.getId() == R.id.tv_ok) {
            boolean clear = mClearMode.isChecked();
            sendCmd(clear);
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.sh_clear_status) {
            // Reads the state after the tap has toggled it, so when clear mode was just turned on,
            // the controls are disabled and 1 is sent.
            boolean clear = mClearMode.isChecked();
            setUiEnable(!clear);
            sendManualCmd(0x68, new byte[]{mClearMode.isChecked()?(byte)0x01:0x00}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg payload) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                }
            });
        } else if (v.getId() == R.id.sh_out) {
            sendManualCmd(0x50, new byte[]{mOutMode.isChecked()?(byte)0x01:0x00}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg payload) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                }
            });
        } else if (v.getId() == R.id.sh_hot) {
            // Same swap as in the constructor, based on the state the tap just produced.
            if (((Switch) mRootView.findViewById(R.id.sh_hot)).isChecked()) {
                mRootView.findViewById(R.id.sh_hot).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);
            } else {
                mRootView.findViewById(R.id.sh_hot).setVisibility(View.GONE);
                mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.VISIBLE);
            }
            // Captured so the error callback can restore the state from before the tap. If turning
            // on fails, the switch is unchecked and hidden, and tv_close_hot is shown again.
            final boolean hotOn = mHotMode.isChecked();
            sendManualCmd(0x51, new byte[]{mHotMode.isChecked()?(byte)0x01:0x00}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg payload) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException error) {
                    mHotMode.setChecked(!hotOn);
                    mRootView.findViewById(R.id.sh_hot).setVisibility(!hotOn ? View.VISIBLE : View.GONE);
                    mRootView.findViewById(R.id.tv_close_hot).setVisibility(!hotOn ? View.GONE : View.VISIBLE);
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                }
            });
        }
    }

    /**
     * Enables or disables the seek bar, heater and out switches together; the clear switch itself
     * stays usable.
     */
    private void setUiEnable(boolean enable) {
        mRootView.findViewById(R.id.dev_seekbar).setEnabled(enable);
        mRootView.findViewById(R.id.sh_hot).setEnabled(enable);
        mRootView.findViewById(R.id.sh_out).setEnabled(enable);
    }

    /**
     * Sends code 0x68 with 1 or 0. Only the enable path shows a message and closes the dialog;
     * with clear off the dialog stays open and only an error is shown.
     */
    private void sendCmd(boolean clear) {
        if (clear) {
            sendManualCmd(0x68, new byte[]{1}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg payload) {
                    Switch s = (Switch) mRootView.findViewById(R.id.sh_hot);
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                    dismiss();
                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                }
            });
        } else {
            sendManualCmd(0x68, new byte[]{0}, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg payload) {
                    SeekBar s = (SeekBar) mRootView.findViewById(R.id.dev_seekbar);
                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + error.getMessage());
                }
            });
        }
    }

    private ACUserDevice mDevice;
    /**
     * Wraps the code and content in an ACDeviceMsg and sends it to the device named by mDevice's
     * sub-domain and physical id, with option 2. The result arrives only through callBack.
     */
    private void sendManualCmd(int msgCode, byte[] content, PayloadCallback<ACDeviceMsg> callBack) {
        ACDeviceMsg msg = new ACDeviceMsg();
        msg.setCode(msgCode);
        msg.setContent(content);
        AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(), msg, 2, callBack);
    }
}
