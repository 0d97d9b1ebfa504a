/*
 * Lets the user choose male or female with two radio buttons and saves the choice to the cloud
 * user profile as 1 for male and 0 for female. init checks a button based on the cached localized
 * gender name, and onClick keeps the two buttons exclusive and triggers the save. After the server
 * accepts the save, the localized word (not the number) goes to preferences and the in-memory user
 * info. A 30-point animation then plays and the screen closes three seconds later.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.IntegralIncreaseAnimView;
import com.galbemex.client.activity.fragment.view.utils.ScoreUtils;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyUserGenderActivity extends BaseActivity {

	private RadioButton mRbtnMan;
	private RadioButton mRbtnWeman;
	private IntegralIncreaseAnimView mIntegralIncreaseAnimView ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_gender);
		init();
	}

	private void init() {
		setTitle(R.string.title_select_gender);
		setBackBtnName(R.string.back);
		showEdit(R.string.save);
		mRbtnMan = (RadioButton) findViewById(R.id.rbtn_man);
		mRbtnWeman = (RadioButton) findViewById(R.id.rbtn_weman);
		mIntegralIncreaseAnimView = (IntegralIncreaseAnimView)findViewById(R.id.integral_view);
		findViewById(R.id.tv_common_edit).setOnClickListener(this);

		String genderDisplayName = MainApplication.getUserInfo(this).getGender();
		mRbtnMan.setOnClickListener(this);
		mRbtnWeman.setOnClickListener(this);
		if(!TextUtils.isEmpty(genderDisplayName)){
			// Only the localized female word checks the female button. Any other non-empty value
			// checks male, and so does an empty value.
			if(genderDisplayName.compareTo(getString(R.string.female)) == 0){
				mRbtnWeman.setChecked(true);
			}else{
				mRbtnMan.setChecked(true);
			}
		}else{
			mRbtnMan.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rbtn_man:
			// Each click unchecks the other button by hand, so exactly one button stays checked.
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
		// A checked male button gives 1; anything else gives 0.
		final int gender = ((RadioButton)findViewById(R.id.rbtn_man)).isChecked()?1:0;
		ACObject userInDb = new ACObject();
		userInDb.put("gender",gender);
		AC.accountMgr().setUserProfile(userInDb,new VoidCallback() {
			@Override
			public void success() {
				// Cached values hold the localized word, which is what init compares against
				// R.string.female on the next visit.
				PreferencesUtils.putString(VerifyUserGenderActivity.this, "my_gender", gender == 1 ? getResources().getString(R.string.male) : getResources().getString(R.string.female));
				MainApplication.getUserInfo(VerifyUserGenderActivity.this).setGender(gender == 1 ?getResources().getString(R.string.male) : getResources().getString(R.string.female));
				setResult(RESULT_OK);
				ScoreUtils.getInstance().startIntegralAnimatorSingle(mIntegralIncreaseAnimView,30,getString(R.string.congratulations));
				// The delay lets the animation play before the screen closes. On error the screen
				// stays open and only a toast is shown.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},3000);
			}

			@Override
			public void error(ACException e) {
				DlgUtils.showToast(VerifyUserGenderActivity.this, R.string.err_service_offline);
			}

		});
	}
}
