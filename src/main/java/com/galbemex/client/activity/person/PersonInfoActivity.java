/*
 * Shows the user center: a list driven by CmdAdapter in its verify mode and a logout button.
 * Clicks other than logout go to BaseActivity's handler.
 */
package com.galbemex.client.activity.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.login.LoginActivity;
import com.galbemex.client.activity.person.fragment.adapter.CmdAdapter;

import yx.com.common.view.BaseActivity;

/**
 * 用户中心页面
 */
public class PersonInfoActivity extends BaseActivity {


    private CmdAdapter mAdapter;
    public ListView mPtrListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        init();
    }

    public void init() {
        setTitle(R.string.title_person_info);
        setBackBtnName(R.string.back);

        // The activity itself is the click listener, and onClick below picks out the logout view
        // by id.
        findViewById(R.id.tv_logout).setOnClickListener(this);

        mPtrListView = (ListView) findViewById(R.id.lsv_cmd);
        mAdapter = new CmdAdapter(this, CmdAdapter.TYPE_ACTIVITY_VERIFY);
        mPtrListView.setAdapter(mAdapter);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_logout:

                // Logs out of the cloud account, asks MainApplication to close the open
                // activities, then starts LoginActivity from this context.
                AC.accountMgr().logout();
                MainApplication.closeAllActivity();

                startActivity(new Intent(PersonInfoActivity.this, LoginActivity.class));

                break;
            default:
                super.onClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rebuilds the adapter so the list reloads after the page opened with REQUEST_VERIFY_PERSON
        // returns RESULT_OK.
        if (requestCode == CmdAdapter.REQUEST_VERIFY_PERSON && resultCode == RESULT_OK) {
            mAdapter = new CmdAdapter(this, CmdAdapter.TYPE_ACTIVITY_VERIFY);
            mPtrListView.setAdapter(mAdapter);
        }
    }

}
