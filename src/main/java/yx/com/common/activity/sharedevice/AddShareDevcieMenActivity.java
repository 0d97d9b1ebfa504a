/*
 * Screen for choosing whom to share a device with, for the device id passed in the "device_id"
 * extra. On creation it fills its list once from contacts saved in preferences;
 * SearchShareDeviceMenActivity appends those contacts after each successful share. The search
 * button opens that search screen for the same device. The title-bar edit button, labelled with
 * the QR code string, asks the cloud for a share code and shows it in a QR dialog.
 */
package yx.com.common.activity.sharedevice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;

import yx.com.common.R;
import yx.com.common.activity.sharedevice.adapter.ShareMenAddAdapter;
import yx.com.common.activity.sharedevice.model.ShareMen;
import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.QRMsgDlg;
import yx.com.common.view.BaseActivity;

public class AddShareDevcieMenActivity extends BaseActivity {

    private ShareMenAddAdapter mAdapter;
    private ListView mListView;
    private long mDevcieId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_share_device_add);
        init();
    }

    private void init() {
        setTitle(getString(R.string.add_shared));
        showEdit(getString(R.string.qr_code));
        setBackBtnName(R.string.back);
        mTvBack.setVisibility(View.VISIBLE);
        // Without the extra the id is 0; the same id goes to the adapter, the search screen and
        // the share-code request.
        mDevcieId = getIntent().getLongExtra("device_id", 0);
        findViewById(R.id.tv_search_share_men).setOnClickListener(this);
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        mListView = findViewById(R.id.lsv_common);
        mAdapter = new ShareMenAddAdapter(this, mDevcieId);
        // Contacts are stored as "user_count" entries indexed from 0, with the name under
        // "user_name"+i and the phone under "user_id"+i; with a count of 2 this loads indices 0
        // and 1, each unchecked.
        int count = PreferencesUtils.getInt(AddShareDevcieMenActivity.this, "user_count");
        for (int i = 0; i < count; i++) {
            ShareMen shareMen = new ShareMen();
            shareMen.name = PreferencesUtils.getString(AddShareDevcieMenActivity.this, "user_name" + i);
            shareMen.phone = PreferencesUtils.getString(AddShareDevcieMenActivity.this, "user_id" + i);
            shareMen.isCheck = false;
            mAdapter.mListData.add(shareMen);
        }
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_search_share_men) {
            Intent intent = new Intent(AddShareDevcieMenActivity.this, SearchShareDeviceMenActivity.class);
            intent.putExtra("device_id", mDevcieId);
            startActivity(intent);
        } else if (view.getId() == R.id.tv_common_edit) {
            // If the id matches no known device the lookup gives null and the click does nothing.
            ACUserDevice userDevice = DeviceManager.findDevice(mDevcieId);
            if (userDevice != null) {
                // The code is requested under the device's own subdomain, and the dialog is
                // anchored on the edit button.
                AC.bindMgr().getShareCode(userDevice.getSubDomain(), mDevcieId, new PayloadCallback<String>() {
                    @Override
                    public void success(String code) {
                        QRMsgDlg qrMsgDlg = new QRMsgDlg();
                        qrMsgDlg.showShareDeviceQRDlg(AddShareDevcieMenActivity.this, mEdit, R.layout.dlg_share_device_qr, code, mDevcieId);
                    }

                    @Override
                    public void error(ACException e) {
                        // Any failure shows the same offline toast.
                        DlgUtils.showToast(AddShareDevcieMenActivity.this, R.string.err_service_offline);
                    }
                });
            }
        } else {
            // All other clicks go to BaseActivity's handling.
            super.onClick(view);
        }
    }
}
