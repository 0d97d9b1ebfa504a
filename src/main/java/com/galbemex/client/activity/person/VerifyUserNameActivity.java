/*
 * Lets the user type a new nickname and sends it to the cloud account with changeNickName. The
 * save button checks that the field is not empty. Only after the server accepts the name is it
 * copied into preferences and the in-memory user info, and the screen then closes with RESULT_OK.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.MainApplication;
import com.galbemex.client.R;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyUserNameActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_name);
		init();
	}

	private void init() {
		setTitle(R.string.title_edit_nick_name);
		setBackBtnName(R.string.back);
		showEdit(R.string.save, (EditText) findViewById(R.id.et_nick_name));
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

	private void saveNickName() {
		final String nickName = ((EditText)findViewById(R.id.et_nick_name)).getText().toString();
		// An empty field stops here with a toast, and nothing is sent.
		if(TextUtils.isEmpty(nickName)){
			DlgUtils.showToastMessage(this, getString(R.string.nickname2));
			return;
		}
		AC.accountMgr().changeNickName(nickName, new VoidCallback() {
			@Override
			public void success() {

				PreferencesUtils.putString(VerifyUserNameActivity.this,"my_nick_name",nickName);
				MainApplication.getUserInfo(VerifyUserNameActivity.this).setName(nickName);
				setResult(RESULT_OK);
				// The screen closes at once; no score animation is played here.
				finish();
			}

			@Override
			public void error(ACException e) {
				// On failure the screen stays open with the typed name still in the field, so the
				// user can try again.
				DlgUtils.showToast(VerifyUserNameActivity.this, R.string.err_service_offline);
			}

		});
	}
}
