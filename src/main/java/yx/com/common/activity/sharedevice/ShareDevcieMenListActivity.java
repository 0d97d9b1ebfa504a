/*
 * Lists the users a device is shared with, for the "device_id" and "device_name" extras. The list
 * starts empty and is filled when the cloud's listUsers reply arrives. Users of type 1 are left
 * out, and each remaining user is shown by name, or by phone when the name is empty. The add
 * button opens AddShareDevcieMenActivity for the same device.
 */
package yx.com.common.activity.sharedevice;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceUser;
import com.accloud.service.ACException;

import java.util.List;

import yx.com.common.R;
import yx.com.common.activity.sharedevice.adapter.ShareMenAdapter;
import yx.com.common.activity.sharedevice.model.ShareMen;
import yx.com.common.view.BaseActivity;

public class ShareDevcieMenListActivity extends BaseActivity {

    private ShareMenAdapter mAdapter;
    private ListView mListView;
    private long mDevcieId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_share_device_mens);
        init();
    }

    private void init() {
        setTitle(getIntent().getStringExtra("device_name"));
        setBackBtnName(R.string.back);
        mDevcieId = getIntent().getLongExtra("device_id", 0);
        findViewById(R.id.tv_add_share_men).setOnClickListener(this);
        mListView = findViewById(R.id.lsv_common);
        mAdapter = new ShareMenAdapter(this, mDevcieId);
        mListView.setAdapter(mAdapter);
        // Users are always requested under the fixed subdomain "aircleaner", whatever the device's
        // own subdomain.
        AC.bindMgr().listUsers("aircleaner", mDevcieId, new PayloadCallback<List<ACDeviceUser>>() {
            @Override
            public void success(List<ACDeviceUser> acDeviceUsers) {
                makeAdapter(acDeviceUsers);
            }

            @Override
            public void error(ACException e) {
                // Errors only show the exception message; the list stays empty.
                Toast.makeText(ShareDevcieMenListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            private void makeAdapter(List<ACDeviceUser> acDeviceUsers) {
                for (int i = 0, len = acDeviceUsers.size(); i < len; i++) {
                    // A user with an empty name is listed by phone; each row also keeps the user
                    // id.
                    if (acDeviceUsers.get(i).getUserType() != 1)  {
                        ShareMen shareMen = new ShareMen();
                        if (TextUtils.isEmpty(acDeviceUsers.get(i).getName())) {
                            shareMen.name = acDeviceUsers.get(i).getPhone();
                        } else  {
                            shareMen.name = acDeviceUsers.get(i).getName();
                        }
                        shareMen.id = acDeviceUsers.get(i).getUserId();
                        mAdapter.mListData.add(shareMen);
                    }
                }
                // The adapter is refreshed once after the whole reply is added, not per row.
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_add_share_men) {
            // Passes the same device id so the add screen shares this device.
            Intent intent = new Intent(ShareDevcieMenListActivity.this, AddShareDevcieMenActivity.class);
            intent.putExtra("device_id", mDevcieId);
            startActivity(intent);
        } else {
            super.onClick(view);
        }
    }
}
