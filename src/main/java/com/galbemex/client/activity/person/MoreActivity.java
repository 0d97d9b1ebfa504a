/*
 * Screen that lists the "more" commands of the person section through a CmdAdapter in its
 * person-more mode. Clicks on the edit view are routed to saveIndustry; all other clicks go to the
 * base activity.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galbemex.client.R;
import com.galbemex.client.activity.person.fragment.adapter.CmdAdapter;

import yx.com.common.view.BaseActivity;

public class MoreActivity extends BaseActivity{
    private ListView mListView;
    private CmdAdapter mAdapter;
    private String mIndustry;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);

        init();
    }

    private void init(){
        setTitle(R.string.title_more);
        setBackBtnName(R.string.back);

        mListView = (ListView) findViewById(R.id.lsv_common);
        mAdapter = new CmdAdapter(this, CmdAdapter.TYPE_PERSON_MORE);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        // Only tv_common_edit is handled here. Any other id is passed to BaseActivity, so its own
        // click handling, such as the back button, still applies.
        switch (v.getId()){
            case R.id.tv_common_edit:
                saveIndustry();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void saveIndustry() {
    }
}
