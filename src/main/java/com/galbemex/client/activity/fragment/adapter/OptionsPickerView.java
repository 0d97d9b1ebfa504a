/*
 * Bottom picker of up to three option wheels that also carries a switch for the device's LED
 * panel. Flipping the switch sends the LED command at once and shows or hides the wheels. The
 * submit button reports the first wheel's index to the registered listener, sends that index plus
 * one as the display content, then closes. The setPicker, setSelectOptions and setLabels overloads
 * forward to one WheelOptions and fill levels that are not given with null or 0. Command errors
 * are shown as info dialogs anchored on the submit button.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.lvfq.pickerview.view.BasePickerView;
import com.lvfq.pickerview.view.WheelOptions;

import java.util.ArrayList;

import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.MsgDlg;

@SuppressWarnings("all") public class OptionsPickerView<T> extends BasePickerView implements View.OnClickListener {
    /**
     * Cast to Activity when an error dialog is shown, so the picker must be built from an Activity
     * context.
     */
    private Context context;
    WheelOptions wheelOptions;
    private View optionspicker;
    /**
     * Tags set on the two buttons; onClick itself branches on view ids.
     */
    private static final String TAG_SUBMIT = "submit";
    private static final String TAG_CANCEL = "cancel";
    private OnOptionsSelectListener optionsSelectListener;
    private Button btnSubmit, btnCancel;
    private TextView tvTitle;
    private Switch mSwitch;
    /**
     * Mirrors the switch and is passed with every listener call, so callers learn the LED state
     * along with the selection.
     */
    private boolean mIsChecked;
    private ACUserDevice mAcUserDevice;

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, boolean isChecked);
    }

    public OptionsPickerView(final Context context, final ACUserDevice acUserDevice) {
        super(context);
        this.context = context;
        mAcUserDevice = acUserDevice;
        // The view lookups below find ids from this layout, so they must come after the inflate.
        LayoutInflater.from(context).inflate(R.layout.pickerview_option_three, contentContainer);
        // -----确定和取消按钮
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        btnSubmit.setTag(TAG_SUBMIT);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setTag(TAG_CANCEL);
        btnSubmit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        //顶部标题
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        // ----转轮
        final View optionsPickerView = findViewById(R.id.optionspicker);
        optionspicker = optionsPickerView;
        mSwitch = (Switch) findViewById(R.id.sh_status);
        // Set before the listener is attached, so showing the stored state sends no command.
        mIsChecked = acUserDevice.getAttributes().getBoolean("ledPanelSwitch");
        mSwitch.setChecked(mIsChecked);
        if (mIsChecked) {
            optionspicker.setVisibility(View.VISIBLE);
        } else {
            optionspicker.setVisibility(View.GONE);
        }
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every change sends the LED command at once; the result only surfaces on error.
                mIsChecked = isChecked;
                SendDeviceMsg(isChecked, acUserDevice);
                if (isChecked) {
                    optionspicker.setVisibility(View.VISIBLE);
                } else {
                    optionspicker.setVisibility(View.GONE);
                }
            }
        });
        // ---滚动选项
        wheelOptions = new WheelOptions(optionsPickerView);
    }

    /**
     * The three listed sub-domains use the to-light variant of the LED command, and every other
     * sub-domain uses the plain one. Both report success silently.
     */
    private void SendDeviceMsg(boolean checked, final ACUserDevice acUserDevice) {
        if (mAcUserDevice.getSubDomain().equals("bmi400bg5s3162") || mAcUserDevice.getSubDomain().equals("bmi400bg53162") || mAcUserDevice.getSubDomain().equals("bmi450a3162")) {
            BaomiCmdUtils.sendLedDisplayToLight(mAcUserDevice, checked, new PayloadCallback<ACDeviceMsg>() {
                @Override public void success(ACDeviceMsg payload) {
                }

                @Override public void error(ACException error) {
                    new MsgDlg().showInfoDlg((Activity) context, btnSubmit, "提示", "服务器开小差了，请稍后再试！");
                }
            });
        } else {
            BaomiCmdUtils.sendLedDisplay(mAcUserDevice, checked, new PayloadCallback<ACDeviceMsg>() {
                @Override public void success(ACDeviceMsg payload) {
                }

                @Override public void error(ACException error) {
                    new MsgDlg().showInfoDlg((Activity) context, btnSubmit, "提示", "服务器开小差了，请稍后再试！");
                }
            });
        }
    }


    /**
     * Single-level form: the second and third levels are null and linkage is off.
     */
    public void setPicker(ArrayList<T> optionsItems) {
        wheelOptions.setPicker(optionsItems, null, null, false);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, boolean linkage) {
        wheelOptions.setPicker(options1Items, options2Items, null, linkage);
    }

    public void setPicker(ArrayList<T> options1Items, ArrayList<ArrayList<T>> options2Items, ArrayList<ArrayList<ArrayList<T>>> options3Items, boolean linkage) {
        wheelOptions.setPicker(options1Items, options2Items, options3Items, linkage);
    }

    /**
     * Levels that are not given are set to index 0.
     */
    public void setSelectOptions(int option1) {
        wheelOptions.setCurrentItems(option1, 0, 0);
    }

    public void setSelectOptions(int option1, int option2) {
        wheelOptions.setCurrentItems(option1, option2, 0);
    }

    public void setSelectOptions(int option1, int option2, int option3) {
        wheelOptions.setCurrentItems(option1, option2, option3);
    }


    public void setLabels(String label1) {
        wheelOptions.setLabels(label1, null, null);
    }

    public void setLabels(String label1, String label2) {
        wheelOptions.setLabels(label1, label2, null);
    }

    public void setLabels(String label1, String label2, String label3) {
        wheelOptions.setLabels(label1, label2, label3);
    }

    public void setCyclic(boolean cyclic) {
        wheelOptions.setCyclic(cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        wheelOptions.setCyclic(cyclic1, cyclic2, cyclic3);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Without a registered listener the tap does nothing: no command is sent and the
                // picker stays open.
                if (optionsSelectListener == null) {
                    return;
                }
                int[] optionsCurrentItems = wheelOptions.getCurrentItems();
                // Only the first wheel is reported; -100 marks the unused second and third
                // positions.
                optionsSelectListener.onOptionsSelect(optionsCurrentItems[0], -100, -100, mIsChecked);
                // 发指令设置数据
                BaomiCmdUtils.setShowContent(mAcUserDevice, (byte) (optionsCurrentItems[0] + 1), new PayloadCallback<ACDeviceMsg>() {
                    @Override public void success(ACDeviceMsg payload) {
                    }

                    @Override public void error(ACException error) {
                        new MsgDlg().showInfoDlg((Activity) context, btnSubmit, "设备离线", "净化器或App没有联网，请检查！");
                    }
                });
                dismiss();
                break;
            case R.id.btnCancel:
                // Cancel reports -100 for all three positions and sends no command.
                if (optionsSelectListener != null) {
                    optionsSelectListener.onOptionsSelect(-100, -100, -100, mIsChecked);
                }
                dismiss();
                break;
            default:
                // Any other click reports all three current wheel indexes and closes.
                if (optionsSelectListener != null) {
                    int[] currents = wheelOptions.getCurrentItems();
                    optionsSelectListener.onOptionsSelect(currents[0], currents[1], currents[2], mIsChecked);
                }
                dismiss();
                break;
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
        this.optionsSelectListener = optionsSelectListener;
    }

    /**
     * 设置选项的标题
     * @param title
     */
    public void setTitle(String title) {
        tvTitle.setText(title);
    }


    public void setTextSize(float textsize) {
        wheelOptions.setTextSize(textsize);
    }

}
