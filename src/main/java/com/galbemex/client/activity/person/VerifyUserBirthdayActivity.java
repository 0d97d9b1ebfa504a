/*
 * Lets the user pick a birth year and month on wheels, shows it as year-month text in a field, and
 * saves that text to the cloud user profile. init fills the field from the cached user info and
 * builds the wheels. Each wheel selection rewrites the field, and the save button reads the field
 * back and sends it. Once the server accepts the save, the value is also written to preferences
 * and the in-memory user info, a 30-point animation plays, and the screen closes three seconds
 * later.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.IntegralIncreaseAnimView;
import com.galbemex.client.activity.fragment.view.utils.ScoreUtils;
import com.lvfq.pickerview.TimePickerView;
import com.lvfq.pickerview.view.WheelTime;

import java.util.Calendar;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

/**
 * 修改生日
 *
 */
public class VerifyUserBirthdayActivity extends BaseActivity {
    private IntegralIncreaseAnimView mIntegralIncreaseAnimView ;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_person_birthday);
		init();
	}

	private void init() {
		setTitle(R.string.title_edit_birthday);
		setBackBtnName(R.string.back);
		showEdit(R.string.save, (TextView) findViewById(R.id.tv_birthday));
		mIntegralIncreaseAnimView = (IntegralIncreaseAnimView)findViewById(R.id.integral_view);
		// A cached birthday is shown exactly as stored, so the field starts in whatever format was
		// saved last.
		if(!TextUtils.isEmpty(MainApplication.getUserInfo(this).getBirthday())){
			((TextView)findViewById(R.id.tv_birthday)).setText(MainApplication.getUserInfo(this).getBirthday());
		}
		findViewById(R.id.tv_common_edit).setOnClickListener(this);
		initDate();
	}

	/**
	 * 选择生日
	 */
	private void initDate() {
		View view = findViewById(R.id.lin_wheels);
		// Only year and month wheels are shown. Day, hour and minute are still passed to
		// setPicker, but they always come from today.
		WheelTime timePickerView = new WheelTime(view, TimePickerView.Type.YEAR_MONTH);

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());

		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		// Selectable years run from 1950 up to the current year.
		timePickerView.setEndYear(year);
		timePickerView.setStartYear(1950);
		// A saved birthday such as 1990-07 moves the wheels there: year 1990 and month 6, because
		// Calendar months start at 0 while the stored month starts at 1. The string must have at
		// least two dash-separated numeric parts.
		if(!TextUtils.isEmpty(MainApplication.getUserInfo(this).getBirthday())){
			String[] date = MainApplication.getUserInfo(this).getBirthday().split("-");
			year = Integer.parseInt(date[0]);
			month = Integer.parseInt(date[1]) - 1;
		}
		timePickerView.setPicker(year, month, day, hours, minutes);
		timePickerView.setCyclic(false);

		timePickerView.setOnTimeSelectListener(new WheelTime.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(String time) {
				String date[] = time.split("-");
				// The month part is padded to two digits, so 1990-7 becomes 1990-07 and matches
				// the stored format. Any part after a second dash is dropped.
				if(date[1].length() == 2){
					((TextView) findViewById(R.id.tv_birthday)).setText(date[0] + "-" + date[1]);
				}else{
					((TextView) findViewById(R.id.tv_birthday)).setText(date[0] + "-0" + date[1]);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_common_edit:
			saveBirthday();
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	private void saveBirthday() {
		final String birthday = ((TextView)findViewById(R.id.tv_birthday)).getText().toString();
		// The field is empty only when neither a cached birthday nor a wheel selection has filled
		// it.
		if(TextUtils.isEmpty(birthday)){
			DlgUtils.showToastMessage(this, getString(R.string.choose_birthday));
			return;
		}
		ACObject userInDb = new ACObject();
		userInDb.put("birthDate",birthday);
		AC.accountMgr().setUserProfile(userInDb, new VoidCallback() {
			@Override
			public void success() {
				// Local copies are updated only after the server accepts the change, so a failed
				// save leaves them as they were.
				PreferencesUtils.putString(VerifyUserBirthdayActivity.this,"my_birthday",birthday);
				MainApplication.getUserInfo(VerifyUserBirthdayActivity.this).setBirthday(birthday);
				setResult(RESULT_OK);
				ScoreUtils.getInstance().startIntegralAnimatorSingle(mIntegralIncreaseAnimView,30,getString(R.string.congratulations));
				// The three-second delay lets the score animation play before the screen closes.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				},3000);
			}

			@Override
			public void error(ACException e) {
				DlgUtils.showToast(VerifyUserBirthdayActivity.this, R.string.err_service_offline);
			}

		});
	}
}
