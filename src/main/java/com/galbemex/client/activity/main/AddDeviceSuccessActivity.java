/*
 * Final step of adding a device: it asks the user for a name for the newly bound device and saves
 * it as the device alias. The bound id and a suggested name come from the intent. The button opens
 * an input dialog prefilled with the suggestion, and confirming sends a "deviceAliasUpdate"
 * request to "baomiservice". On success the new name is broadcast to observers under tag 2 and the
 * screen closes. On failure a toast is shown and the screen stays open so the user can try again.
 */
package com.galbemex.client.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.model.NickNameInfo;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.BaseActivity;

public class AddDeviceSuccessActivity extends BaseActivity {
    private String mDefaultDeviceName;
	private Button mButton;
    private long mBindDeviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_add_device_step_ok);
        setTitle(R.string.title_add_new_device);
        setBackBtnName(getString(R.string.Label_Common_Cancel));

        mDefaultDeviceName = getIntent().getStringExtra("device_default_name");
        // Defaults to 0 when the extra is absent, and that 0 is then sent as the device id.
        mBindDeviceId = getIntent().getLongExtra("bind_device_id", 0);
        mButton = (Button) findViewById(R.id.next_step);
		mButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MsgDlg msgDlg = new MsgDlg();
				msgDlg.showInputDlg(AddDeviceSuccessActivity.this, mButton,
						getString(R.string.create_remark),
						mDefaultDeviceName,
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The confirm callback expects the dialog to pass its EditText as
								// the view. The entered text is sent unchanged, including an empty
								// string.
								EditText et = (EditText)v;
								String value = et.getText().toString();
								modifyNickName(value);
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Cancelling closes the screen and leaves the alias unchanged.
								finish();
							}
						});
			}
		});
    }

    private void modifyNickName(final String nickName) {
        ACMsg msg = new ACMsg();
        msg.setName("deviceAliasUpdate");
        msg.put("deviceId", mBindDeviceId);
        msg.put("alias", nickName);
        AC.sendToService("", "baomiservice", 1, msg,
                new PayloadCallback<ACMsg>() {
                    @Override
                    public void success(ACMsg output) {
                        NickNameInfo info = new NickNameInfo();
                        info.deviceId = mBindDeviceId;
                        info.newNickName = nickName;
                        AppObserverUtils.notifyDataChange(2, null, info);
                        AddDeviceSuccessActivity.this.finish();

                    }

                    @Override
                    public void error(ACException error) {
                        DlgUtils.showToast(AddDeviceSuccessActivity.this, R.string.err_service_offline);
                    }
                });
    }
}
