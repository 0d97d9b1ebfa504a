/*
 * Edits the user's nickname from a text field and saves it through the account's nickname call
 * rather than a general profile update. The save button reaches saveNickName through onClick. An
 * empty field only shows a prompt, while a successful call caches the name in preferences and the
 * shared user info and closes the activity with RESULT_OK.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.utils.PreferencesUtils;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyUserNameActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_name);
        init();
    }

    private void init() {
        setTitle(R.string.title_edit_nick_name);
        setBackBtnName(R.string.back);
        showEdit(R.string.save, (EditText)findViewById(R.id.et_nick_name));
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_common_edit:
                saveNickName();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * Read once and kept final so the success callback stores exactly the text that was sent, even
     * if the field changes meanwhile.
     */
    private void saveNickName() {
        final String nickName = ((EditText)findViewById(R.id.et_nick_name)).getText().toString();
        if(TextUtils.isEmpty(nickName)) {
            DlgUtils.showToastMessage(this, "请输入昵称！");
        } else {
            AC.accountMgr().changeNickName(nickName, new VoidCallback() {
                @Override
                public void success() {
                    PreferencesUtils.putString(VerifyUserNameActivity.this, "my_nick_name", nickName);
                    MainApplication.getUserInfo(VerifyUserNameActivity.this).setName(nickName);
                    VerifyUserNameActivity.this.setResult(RESULT_OK);
                    VerifyUserNameActivity.this.finish();
                }

                @Override
                public void error(ACException e) {
                    // On failure the activity stays open with the typed text, so the user can
                    // retry.
                    DlgUtils.showToast(VerifyUserNameActivity.this, R.string.err_service_offline);
                }
            });
        }
    }
}
