/*
 * Lets the user rename the current device, either by picking one of sixteen preset names from a
 * wheel or by typing a custom name. The preset names fill the wheel's first column and a fixed
 * localized suffix fills its second. The OK button joins the chosen preset with that suffix. Both
 * paths call modifyNickName, which sends a "deviceAliasUpdate" request for DeviceManager's current
 * device. On success it notifies observers under tag 2 with the new name and closes the screen.
 */
package com.galbemex.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.model.NickNameInfo;
import com.lvfq.pickerview.view.WheelOptions;

import java.util.ArrayList;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

public class ModifyNickNameActivity extends BaseActivity {
    private final static String TAG = "ModifyNickNameActivity";
    private String mOldName = "";
    private WheelOptions mWheelOptions;

    /**
     * The field is static, so every instance shares it; onCreate overwrites it with the localized
     * string each time the screen opens.
     */
    private static String OWER_INFO = "的空气净化器";

    ArrayList<String> mNickNames = new ArrayList<>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        // Must run before init, because initWheel and the OK handler both read this suffix;
        // setting it later would leave them with the earlier value.
        OWER_INFO = getString(R.string.air_cleaner);
        init();
    }

    private void init() {
        if(getIntent() != null) {
            // Null when the extra is missing; it is used only as the prefilled text of the
            // custom-name dialog.
            mOldName = getIntent().getStringExtra("nick_name");
        }
        setTitle(R.string.title_modify_nickname);

        findViewById(R.id.tv_customize).setOnClickListener(this);
        findViewById(R.id.btn_ok).setOnClickListener(this);

        initWheel();
    }

    private void initWheel() {
        View view = findViewById(R.id.lin_wheels);
        mWheelOptions = new WheelOptions(view);

        mNickNames.add(getString(R.string.item01));
        mNickNames.add(getString(R.string.item02));
        mNickNames.add(getString(R.string.item03));
        mNickNames.add(getString(R.string.item04));
        mNickNames.add(getString(R.string.item05));
        mNickNames.add(getString(R.string.item06));
        mNickNames.add(getString(R.string.item07));
        mNickNames.add(getString(R.string.item08));
        mNickNames.add(getString(R.string.item09));
        mNickNames.add(getString(R.string.item10));
        mNickNames.add(getString(R.string.item11));
        mNickNames.add(getString(R.string.item12));
        mNickNames.add(getString(R.string.item13));
        mNickNames.add(getString(R.string.item14));
        mNickNames.add(getString(R.string.item15));
        mNickNames.add(getString(R.string.item16));

        // The second column gets a single inner list that holds only the suffix.
        ArrayList<ArrayList<String>> items2 = new ArrayList<>();
        ArrayList<String> ower = new ArrayList<>();
        ower.add(OWER_INFO);
        items2.add(ower);

        mWheelOptions.setPicker(mNickNames,items2,false);
        mWheelOptions.setCyclic(false);
    }


    @Override
    public void onClick(View v) {
        if(R.id.tv_customize == v.getId()) {
            MsgDlg msgDlg = new MsgDlg();
            msgDlg.showInputDlg(ModifyNickNameActivity.this, findViewById(R.id.lin_wheels),
                    getString(R.string.create_remark),
                    mOldName,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditText et = (EditText)v;
                            String value = et.getText().toString();
                            // A typed name is sent as entered, without the suffix that the wheel
                            // path adds.
                            modifyNickName(value);
                        }
                    }
            );
        } else if (R.id.btn_ok == v.getId()) {
            // Index 0 is the first wheel's position in mNickNames; for example, position 2 sends
            // the third preset followed by the suffix.
            int nickNamePos[] = mWheelOptions.getCurrentItems();
            modifyNickName(mNickNames.get(nickNamePos[0]) + OWER_INFO);

        } else {
            super.onClick(v);
        }
    }
    private void modifyNickName(final String nickName) {
        ACMsg msg = new ACMsg();
        msg.setName("deviceAliasUpdate");
        // The alias applies to whatever DeviceManager reports as the current device; the success
        // handler reads it again to fill NickNameInfo.
        msg.put("deviceId", DeviceManager.getCurDevice().deviceId);
        msg.put("alias", nickName);
        AC.sendToService("", "baomiservice", 1, msg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg output) {
                        NickNameInfo info = new NickNameInfo();
                        info.deviceId = DeviceManager.getCurDevice().deviceId;
                        info.newNickName = nickName;
                        // Tag 2 is the same observer channel AddDeviceSuccessActivity uses for new
                        // aliases, so listeners treat renames from both screens alike.
                        AppObserverUtils.notifyDataChange(2, null, info);
                        ModifyNickNameActivity.this.finish();

                    }

                    @Override
                    public void error(ACException error) {
                        // On failure the screen stays open, so the user can pick or type again.
                        DlgUtils.showToast(ModifyNickNameActivity.this, R.string.err_service_offline);
                    }
                });
    }
    private void selectAllNickName() {
        ACMsg msg = new ACMsg();
        msg.setName("deviceAliasUpdate");
        AC.sendToService("aircleaner", "baomiservice", 1, msg,
                new PayloadCallback<ACMsg>() {
                    public void success(ACMsg output) {
                        ModifyNickNameActivity.this.finish();
                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToast(ModifyNickNameActivity.this, R.string.err_service_offline);
                    }
                });
    }
}
