/*
 * Lets the user pick an industry from a fixed list and saves it to the cloud user profile. The
 * list is filled from string resources, and the title bar's save button runs saveIndustry, which
 * takes the first checked row. On success the choice is also stored in preferences and in the
 * cached user info, RESULT_OK is set, a score animation plays, and the page closes three seconds
 * later. On failure a toast appears and the page stays open.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.IntegralIncreaseAnimView;
import com.galbemex.client.activity.fragment.view.utils.ScoreUtils;
import com.galbemex.client.activity.person.adapter.IndustryAdapter;
import com.galbemex.client.activity.person.model.IndustrayModel;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

/**
 *
 * 选择行业页面
 */
public class VerifyIndustryActivity extends BaseActivity {

    //行业
    private String mIndustry;
    //行业列表
    private ListView mListView;
    private IndustryAdapter mAdapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_industry);
        init();
    }

    /**
     * Target view for the score animation played after a successful save.
     */
    private IntegralIncreaseAnimView mIntegralIncreaseAnimView;

    private void init() {
        setTitle(R.string.title_select_industry);
        setBackBtnName(R.string.back);
        // Shows the title bar's edit button labelled save; its click reaches onClick as
        // tv_common_edit.
        showEdit(R.string.save);
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        mIntegralIncreaseAnimView=findViewById(R.id.integral_view);
        mListView = (ListView) findViewById(R.id.lsv_common);
        mAdapter = new IndustryAdapter(this);
        initData();
        mListView.setAdapter(mAdapter);

    }

    /**
     * 填充行业列表数据
     */
    public void initData() {
        // Fifteen entries, shown in the order added. Each model's isCheck flag carries the
        // selection that saveIndustry reads.
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.internet_software)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.communication_hardware)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str3)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str4)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str5)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str6)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str7)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str8)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str9)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str10)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str11)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str12)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str14)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str13)));
        mAdapter.mListData.add(new IndustrayModel(getString(R.string.str15)));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_edit:
                saveIndustry();
                break;
            default:
                super.onClick(v);
        }
    }

    private void saveIndustry() {
        // Reset first, so a value from an earlier save is never reused when nothing is checked
        // now. Only the first checked row counts.
        mIndustry = null;
        for (IndustrayModel model : mAdapter.mListData) {
            if (model.isCheck) {
                mIndustry = model.title;
                break;
            }
        }

        // A null or empty title both mean no choice: a toast asks for one and nothing is sent.
        if (TextUtils.isEmpty(mIndustry)) {
            DlgUtils.showToastMessage(this, getString(R.string.choose_occupation));
            return;
        }

        ACObject acObject = new ACObject();
        acObject.put("industry", mIndustry);
        AC.accountMgr().setUserProfile(acObject, new VoidCallback() {
            @Override
            public void success() {
                // Local copies are updated only after the cloud accepts the profile: under the
                // preference key my_industry and in MainApplication's user info.
                PreferencesUtils.putString(VerifyIndustryActivity.this, "my_industry", mIndustry);
                MainApplication.getUserInfo(VerifyIndustryActivity.this).setIndustray(mIndustry);
                // Set before the delayed finish, so the caller receives RESULT_OK when the page
                // closes.
                setResult(RESULT_OK);
                ScoreUtils.getInstance().startIntegralAnimatorSingle(mIntegralIncreaseAnimView,30,getString(R.string.congratulations));
                // finish is delayed by 3000 ms, so the animation stays on screen until the page
                // closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                },3000);
            }

            @Override
            public void error(ACException e) {
                // On failure nothing is stored locally and the page stays open for another try.
                DlgUtils.showToast(VerifyIndustryActivity.this, R.string.err_service_offline);
            }
        });
    }


}
