/*
 * Shows the shared-device list through ShareDeviceAdapter, switching to an empty-state text when
 * the adapter has no rows.
 */
package yx.com.common.activity.sharedevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import yx.com.common.R;
import yx.com.common.activity.sharedevice.adapter.ShareDeviceAdapter;
import yx.com.common.view.BaseActivity;

public class ShareDevcieListActivity extends BaseActivity {

    private ShareDeviceAdapter mAdapter;
    private ListView mListView;
    private TextView mTextView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.common_list);
        init();
    }

    private void init() {
        setTitle(getString(R.string.device_share));
        setBackBtnName(getString(R.string.back));
        mListView = findViewById(R.id.lsv_common);
        mTextView = findViewById(R.id.tv_empty);
        mAdapter = new ShareDeviceAdapter(this);
        // The choice is made once, from the count right after the adapter is built, so later data
        // changes don't switch between the list and the empty text.
        if (mAdapter.getCount() == 0) {
            mTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        } else {
            mTextView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
        }
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View view) {
        // Clicks on tv_add_share_men are ignored here; every other click goes to BaseActivity.
        if (view.getId() != R.id.tv_add_share_men) {
            super.onClick(view);
        }
    }
}
