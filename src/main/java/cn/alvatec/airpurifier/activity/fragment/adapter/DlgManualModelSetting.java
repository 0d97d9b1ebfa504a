/*
 * Shows a popup for a device's manual settings: a seek bar for wind speed and switches that mirror
 * the device attributes APmodeSwitch, ValveSwitch and heaterSwitch, all preset from the
 * ACUserDevice passed in. onInit looks up the views and wires the listeners, and the constructor
 * body then fills them from the device state, so the fields it reads must already be set when
 * super returns. Moving the seek bar or tapping a switch sends one command at once through
 * sendManualCmd, each with a one-byte payload. The OK button resends the clear-mode state through
 * sendCmd, and results are reported with toasts.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.PopwindowBase;

public class DlgManualModelSetting extends PopwindowBase {
    /**
     * Its attributes preset the controls, and its sub-domain and physical id address every
     * command, since all sends go through sendManualCmd.
     */
    private ACUserDevice mDevice;
    private SeekBar mSeekBar;
    private Switch mOutMode;
    private Switch mClearMode;
    /**
     * Row holding the clear-mode switch; the constructor makes it visible only when modelType is
     * 0x12.
     */
    private LinearLayout mLlClearStatus;
    private LinearLayout mLlOut;
    /**
     * Spacer that the constructor hides in that same 0x12 case.
     */
    private View mEmptyView;
    private View mLine;
    /**
     * Heater row, hidden while the clear switch is checked and shown otherwise by the
     * checked-change listener in onInit; mTvHotDesc follows the same rule.
     */
    private LinearLayout mLlOutHot;
    private TextView mTvHotDesc;
    private TextView mTvDesc;
    private Switch mHotMode;

    public DlgManualModelSetting(@NonNull Context context, ACUserDevice device) {
        super((Activity) context, R.layout.dlg_manual_setting, null);
        mDevice = device;

        // Seek bar progress starts at zero while windSpeed does not: a windSpeed of 3 gives
        // progress 2, and onStopTrackingTouch adds the 1 back before sending, so the value
        // round-trips unchanged.
        mSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);
        // The clear and out rows, divider and description are shown, and the spacer removed, only
        // for modelType 0x12; other models keep the layout's defaults. setChecked here fires the
        // checked-change listener when it changes the state, so the heater row already follows
        // APmodeSwitch, but it does not call onClick, so no command is sent while the popup opens.
        if (mDevice.getAttributes().getInt("modelType") == 0x12) {
            mLlClearStatus.setVisibility(View.VISIBLE);
            mClearMode.setChecked(mDevice.getAttributes().getInt("APmodeSwitch") == 0x01);
            mLlOut.setVisibility(View.VISIBLE);
            mOutMode.setChecked(mDevice.getAttributes().getInt("ValveSwitch") == 0x01);
            mLine.setVisibility(View.VISIBLE);
            mTvDesc.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }

        // A heaterSwitch of 1 shows the heater switch itself; any other value hides it and shows
        // the tv_close_hot view instead, which onInit had hidden.
        mHotMode.setChecked(mDevice.getAttributes().getInt("heaterSwitch") == 1);

        if(mHotMode.isChecked()){
            mRootView.findViewById(R.id.sh_hot).setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);
        }else {
            mRootView.findViewById(R.id.sh_hot).setVisibility(View.GONE);
            mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Assigns every view field the constructor and onClick use, so it has to have run before the
     * constructor body reads mSeekBar and the switches.
     */
    @Override
    public void onInit(View view) {
        mLlClearStatus = (LinearLayout) view.findViewById(R.id.ll_clear_status);

        mLine = view.findViewById(R.id.view_line);
        mEmptyView = view.findViewById(R.id.view);
        mTvDesc = (TextView) view.findViewById(R.id.tv_desc);


        mLlOut = (LinearLayout) view.findViewById(R.id.ll_out);
        mLlOutHot = (LinearLayout) view.findViewById(R.id.ll_out_hot);
        mTvHotDesc = (TextView) view.findViewById(R.id.tv_hot_desc);
        mHotMode = (Switch) view.findViewById(R.id.sh_hot);
        mClearMode = (Switch) view.findViewById(R.id.sh_clear_status);
        // Only changes visibility: while clear mode is checked the heater row and its description
        // are hidden. Commands for this switch come from onClick, registered separately below.
        mClearMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mLlOutHot.setVisibility(View.GONE);
                    mTvHotDesc.setVisibility(View.GONE);
                } else {
                    mLlOutHot.setVisibility(View.VISIBLE);
                    mTvHotDesc.setVisibility(View.VISIBLE);
                }
            }
        });
        mOutMode = (Switch) view.findViewById(R.id.sh_out);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_ok).setOnClickListener(this);
        // The switches also get click listeners, so commands go out only on user taps and not on
        // the programmatic setChecked calls in the constructor.
        view.findViewById(R.id.sh_clear_status).setOnClickListener(this);
        view.findViewById(R.id.sh_out).setOnClickListener(this);
        view.findViewById(R.id.sh_hot).setOnClickListener(this);
        // Hidden by default; the constructor shows it again only when the heater is off.
        view.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);

        mSeekBar = (SeekBar) view.findViewById(R.id.dev_seekbar);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Wind speed is sent once, when the user lifts the finger, not on every progress
            // change: command 0x57 carries progress plus 1, so progress 0 sends 1.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                byte[] cmds = new byte[]{(byte) (seekBar.getProgress() + 1)};
                sendManualCmd(0x57, cmds, new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        DlgUtils.showToastMessage(mActivity, "设置成功！");
                    }

                    @Override
                    public void error(ACException e) {
                        DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                    }
                });
            }
        });

    }

    /**
     * A switch has already toggled when its click arrives, so each isChecked read here is the new
     * state, sent as 1 for on and 0 for off.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_ok) {
            // OK resends whatever the clear switch currently shows.
            boolean isClearOpen = ((Switch) mRootView.findViewById(R.id.sh_clear_status)).isChecked();
            sendCmd(isClearOpen);
        } else if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.sh_clear_status) {
            // Turning clear mode on disables the wind seek bar and the heater and out switches,
            // and turning it off enables them again, before command 0x68 is sent.
            boolean isChecked = ((Switch) mRootView.findViewById(R.id.sh_clear_status)).isChecked();
            setUiEnable(!isChecked);

            byte[] cmds = new byte[]{(byte) (mClearMode.isChecked() ? 1 : 0)};
            sendManualCmd(0x68, cmds, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                }
            });
        } else if (v.getId() == R.id.sh_out) {
            // The out switch uses command 0x50.
            byte[] cmds = new byte[]{(byte) (mOutMode.isChecked() ? 1 : 0)};
            sendManualCmd(0x50, cmds, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                }
            });

        } else if (v.getId() == R.id.sh_hot) {
            // Off swaps the heater switch for the tv_close_hot view, the same rule the constructor
            // applies, and then command 0x51 carries the new state.
            boolean isHotOpen = ((Switch) mRootView.findViewById(R.id.sh_hot)).isChecked();
            if(isHotOpen){
                mRootView.findViewById(R.id.sh_hot).setVisibility(View.VISIBLE);
                mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.GONE);
            }else {
                mRootView.findViewById(R.id.sh_hot).setVisibility(View.GONE);
                mRootView.findViewById(R.id.tv_close_hot).setVisibility(View.VISIBLE);
            }
            byte[] cmds = new byte[]{(byte) (mHotMode.isChecked() ? 1 : 0)};
            sendManualCmd(0x51, cmds, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                }
            });

        }
    }

    /**
     * Covers the controls that clear mode overrides; the clear switch itself is left enabled, so
     * it can still be turned back off.
     */
    private void setUiEnable(boolean enable) {
        mRootView.findViewById(R.id.dev_seekbar).setEnabled(enable);
        mRootView.findViewById(R.id.sh_hot).setEnabled(enable);
        mRootView.findViewById(R.id.sh_out).setEnabled(enable);
    }

    /**
     * Sends command 0x68 with 1 or 0 according to mode; in the 1 branch a successful reply shows a
     * toast and closes the popup, and an error in either branch shows its message.
     */
    private void sendCmd(boolean mode) {
        if (mode) {
            sendManualCmd(0x68, new byte[]{(byte) 0x01}, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    Switch switchHot = (Switch) mRootView.findViewById(R.id.sh_hot);
                    DlgUtils.showToastMessage(mActivity, "设置成功！");
                    dismiss();
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                }
            });
        } else {
            sendManualCmd(0x68, new byte[]{(byte) 0x00}, new PayloadCallback<ACDeviceMsg>() {

                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    SeekBar seekBar = (SeekBar) mRootView.findViewById(R.id.dev_seekbar);
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToastMessage(mActivity, "设备报错了：" + e.getMessage());
                }
            });
        }
    }

    /**
     * Wraps the code and payload in an ACDeviceMsg and sends it to the device given by mDevice's
     * sub-domain and physical id, passing 2 as the send option; the reply or error goes to the
     * given callback.
     */
    private void sendManualCmd(int ctrlCmd, byte[] cmds, PayloadCallback<ACDeviceMsg> acDeviceMsgPayloadCallback) {
        ACDeviceMsg deviceMsg = new ACDeviceMsg();
        deviceMsg.setCode(ctrlCmd);
        deviceMsg.setContent(cmds);
        AC.bindMgr().sendToDeviceWithOption(mDevice.getSubDomain(), mDevice.getPhysicalDeviceId(),
                deviceMsg, 2, acDeviceMsgPayloadCallback);
    }
}
