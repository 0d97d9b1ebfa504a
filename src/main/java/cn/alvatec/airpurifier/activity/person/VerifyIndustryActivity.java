/*
 * Lets the user pick an industry from a fixed list, save it to the cloud account profile, and
 * mirror it locally. init builds the list by filling the adapter's data before attaching the
 * adapter to the ListView. Tapping the save button runs saveIndustry, which reads the first
 * checked entry into mIndustry and sends it as the profile's "industry" field. Only when the cloud
 * call succeeds is the value written to preferences and the shared user info, after which the
 * activity returns RESULT_OK and closes.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.adapter.IndustryAdapter;
import cn.alvatec.airpurifier.activity.person.model.IndustrayModel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyIndustryActivity extends BaseActivity {
    private ListView mListView;
    private IndustryAdapter mAdapter;
    /**
     * Holds the chosen title between saveIndustry and its asynchronous success callback, which
     * reads it after the cloud call returns.
     */
    private String mIndustry;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_industry);
        init();
    }

    private void init() {
        setTitle(R.string.title_select_industry);
        setBackBtnName(R.string.back);
        showEdit(R.string.save);
        // The save button is routed through this activity's onClick, which maps its id to
        // saveIndustry.
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        mListView = (ListView)findViewById(R.id.lsv_common);
        mAdapter = new IndustryAdapter(this);
        // Filled before setAdapter, so the list already holds every entry when the ListView first
        // asks the adapter for them.
        initData();
        mListView.setAdapter(mAdapter);
    }

    public void initData() {
        // Entries appear in the order they are added here, and the title of the checked entry is
        // the exact string sent to the server.
        mAdapter.mListData.add(new IndustrayModel("互联网／软件"));
        mAdapter.mListData.add(new IndustrayModel("通讯／硬件"));
        mAdapter.mListData.add(new IndustrayModel("房地产/建筑"));
        mAdapter.mListData.add(new IndustrayModel("文化/传媒"));
        mAdapter.mListData.add(new IndustrayModel("金融类"));
        mAdapter.mListData.add(new IndustrayModel("消费品"));
        mAdapter.mListData.add(new IndustrayModel("汽车／机械"));
        mAdapter.mListData.add(new IndustrayModel("教育／翻译"));
        mAdapter.mListData.add(new IndustrayModel("贸易／物流"));
        mAdapter.mListData.add(new IndustrayModel("生物／医疗"));
        mAdapter.mListData.add(new IndustrayModel("能源／化工"));
        mAdapter.mListData.add(new IndustrayModel("政府／机构"));
        mAdapter.mListData.add(new IndustrayModel("服务业"));
        mAdapter.mListData.add(new IndustrayModel("其他行业"));
        mAdapter.mListData.add(new IndustrayModel("在校学生"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_edit:
                saveIndustry();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void saveIndustry() {
        // Reset first so a value left from an earlier tap can't be saved when nothing is checked
        // now; the loop then keeps only the first checked entry.
        mIndustry = null;
        for(IndustrayModel model : mAdapter.mListData) {
            if(model.isCheck) {
                mIndustry = model.title;
                break;
            }
        }
        if(TextUtils.isEmpty(mIndustry)) {
            DlgUtils.showToastMessage(this, "请选择您的职业！");
        } else {
            ACObject user = new ACObject();
            user.put("industry", mIndustry);
            AC.accountMgr().setUserProfile(user, new VoidCallback() {
                @Override
                public void success() {
                    // Local copies change only after the server accepts the value, so a failed
                    // call leaves preferences and user info untouched.
                    PreferencesUtils.putString(VerifyIndustryActivity.this,
                            "my_industry", mIndustry);
                    MainApplication.getUserInfo(VerifyIndustryActivity.this).setIndustray(mIndustry);
                    VerifyIndustryActivity.this.setResult(RESULT_OK);
                    VerifyIndustryActivity.this.finish();
                }

                @Override
                public void error(ACException e) {
                    // On failure the activity stays open with the selection intact, so the user
                    // can tap save again.
                    DlgUtils.showToast(VerifyIndustryActivity.this, R.string.err_service_offline);
                }
            });
        }
    }
}
