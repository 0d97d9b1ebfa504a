/*
 * Lets the user choose between two gender radio buttons and saves the choice to the cloud profile.
 * init preselects a button from the stored gender and wires both buttons and the save button to
 * onClick. saveGenderName sends the choice as 1 or 0. On success it stores the matching text label
 * locally before returning RESULT_OK.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyUserGenderActivity extends BaseActivity {
    private RadioButton mRbtnMan;
    private RadioButton mRbtnWeman;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_gender);
        init();
    }

    private void init() {
        setTitle(R.string.title_select_gender);
        setBackBtnName(R.string.back);
        showEdit(R.string.save);
        mRbtnMan = (RadioButton)findViewById(R.id.rbtn_man);
        mRbtnWeman = (RadioButton)findViewById(R.id.rbtn_weman);
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        String sex = MainApplication.getUserInfo(this).getGender();
        mRbtnMan.setOnClickListener(this);
        mRbtnWeman.setOnClickListener(this);
        // Only the stored label "女" selects the second button; an empty or any other value falls
        // back to the first.
        if(!TextUtils.isEmpty(sex)) {
            if(sex.compareTo("女") == 0) {
                mRbtnWeman.setChecked(true);
            } else {
                mRbtnMan.setChecked(true);
            }
        } else {
            mRbtnMan.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rbtn_man:
                // Each button unchecks the other by hand, so through these clicks the pair acts as
                // a single choice.
                mRbtnWeman.setChecked(false);
                mRbtnMan.setChecked(true);
                break;
            case R.id.rbtn_weman:
                mRbtnMan.setChecked(false);
                mRbtnWeman.setChecked(true);
                break;
            case R.id.tv_common_edit:
                saveGenderName();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    private void saveGenderName() {
        // The first button decides: checked sends 1, otherwise 0, so this save always has a value
        // and has no empty-choice prompt.
        final boolean gender = ((RadioButton)findViewById(R.id.rbtn_man)).isChecked();
        ACObject user = new ACObject();
        user.put("gender", gender ? 1 : 0);
        AC.accountMgr().setUserProfile(user, new VoidCallback() {
            @Override
            public void success() {
                // The server field is numeric while the local copies hold the text labels that
                // init compares against, so both forms must stay in step.
                PreferencesUtils.putString(VerifyUserGenderActivity.this,
                        "my_gender", gender ? "男" : "女");
                MainApplication.getUserInfo(VerifyUserGenderActivity.this).setGender(gender ? "男" : "女");
                VerifyUserGenderActivity.this.setResult(RESULT_OK);
                VerifyUserGenderActivity.this.finish();
            }

            @Override
            public void error(ACException e) {
                DlgUtils.showToast(VerifyUserGenderActivity.this, R.string.err_service_offline);
            }
        });
    }
}
