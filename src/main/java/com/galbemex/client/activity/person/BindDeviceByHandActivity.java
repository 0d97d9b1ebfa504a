/*
 * Screen that binds a device using four typed-in values: device ID, phone number, subdomain and
 * subdomain ID. Tapping the commit view first validates the fields. It then parses the subdomain
 * ID as a number to look up a default device name. Finally it sends a bindDevice message to a
 * cloud service and shows a toast with either success or the returned error code.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.ProductsModel;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class BindDeviceByHandActivity extends BaseActivity {
    private EditText mDeviceId;
    private EditText mPhoneNum;
    private EditText mSubdomain;
    private EditText mSubdomainId;
    private TextView mCommit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bind_device_by_hand_activity);

        setTitle("手动绑定");
        setBackBtnName("返回");

        // Must follow setContentView, because setupView looks up the field views in that layout.
        setupView();
    }

    private void setupView() {
        mDeviceId = (EditText) findViewById(R.id.ed_device_id);
        mPhoneNum = (EditText) findViewById(R.id.ed_phone_num);
        mSubdomain = (EditText) findViewById(R.id.ed_subdomain);
        mSubdomainId = (EditText) findViewById(R.id.ed_subdomain_id);
        mCommit = (TextView) findViewById(R.id.tv_commit);
        mCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindDevice();
            }
        });
    }

    private void bindDevice() {
        // Stops without sending anything when any field is blank; checkData has already shown the
        // reason.
        if(!checkData())
            return;

        long sub;
        try {
            // The field is non-blank at this point, so a parse failure here means a non-numeric
            // value such as "12a" or one beyond the long range, and the user sees the same prompt
            // as for an empty field.
            sub = Long.valueOf(mSubdomainId.getText().toString().trim());
        } catch (NumberFormatException e) {
            DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "请输入设备子域ID");
            return;
        }
        // The device name sent to the service is derived from the parsed subdomain ID, not typed
        // by the user.
        String name = ProductsModel.getInstance().getDefaultName(sub);
        
        ACMsg acMsg = new ACMsg();
        acMsg.setName("bindDevice");
        acMsg.put("mac", mDeviceId.getText().toString().trim());
        acMsg.put("subDomain", mSubdomain.getText().toString().trim());
        acMsg.put("mobile", mPhoneNum.getText().toString().trim());
        acMsg.put("deviceName", name);
        // The callbacks only show toasts; the screen stays open and the fields keep their values
        // either way.
        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg o) {
                DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "绑定成功");
            }

            @Override
            public void error(ACException error) {
                DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "绑定失败，错误码：" + error.getErrorCode());
            }
        });
    }

    /**
     * Checks run in field order and return at the first blank one, so only one toast appears per
     * tap. Because of trim, input made only of spaces also counts as blank.
     */
    private boolean checkData() {
        if(TextUtils.isEmpty(mDeviceId.getText().toString().trim())) {
            DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "请输入设备物理ID");
            return false;
        }

        if(TextUtils.isEmpty(mPhoneNum.getText().toString().trim())) {
            DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "请输入手机号");
            return false;
        }

        if (TextUtils.isEmpty(mSubdomain.getText().toString().trim())) {
            DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "请输入设备子域");
            return false;
        }

        if (TextUtils.isEmpty(mSubdomainId.getText().toString().trim())) {
            DlgUtils.showToastMessage(BindDeviceByHandActivity.this, "请输入设备子域ID");
            return false;
        }

        return true;
    }
}
