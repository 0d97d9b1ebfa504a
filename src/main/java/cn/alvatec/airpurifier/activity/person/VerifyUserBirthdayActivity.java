/*
 * Edits the user's birthday as a year and month with a wheel picker, then saves it to the cloud
 * profile and locally. init shows any stored birthday in the text view, and initDate configures
 * the wheels. Each wheel change rewrites that text view as "yyyy-MM", so the text view is the
 * shared state that saveBirthday later reads. Saving sends the text as "birthDate". On success the
 * text is cached in preferences and the user info, and the activity finishes with RESULT_OK.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.utils.PreferencesUtils;
import com.lvfq.pickerview.TimePickerView;
import com.lvfq.pickerview.view.WheelTime;

import java.util.Calendar;

import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class VerifyUserBirthdayActivity extends BaseActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_person_birthday);
        init();
    }

    private void init() {
        setTitle(R.string.title_edit_birthday);
        setBackBtnName(R.string.back);
        showEdit(R.string.save, (TextView)findViewById(R.id.tv_birthday));
        // Shows the stored value as it is when one exists; otherwise the text view keeps whatever
        // the layout gives it until the wheels change.
        if(!TextUtils.isEmpty(MainApplication.getUserInfo(this).getBirthday())) {
            ((TextView)findViewById(R.id.tv_birthday)).setText(MainApplication.getUserInfo(this).getBirthday());
        }
        findViewById(R.id.tv_common_edit).setOnClickListener(this);
        initDate();
    }

    private void initDate() {
        View timepickerview = findViewById(R.id.lin_wheels);
        WheelTime wheelTime = new WheelTime(timepickerview, TimePickerView.Type.YEAR_MONTH);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hours = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // The end year is taken from today before year may be replaced by the stored birthday
        // below, so the range stays from 1950 to the current year.
        wheelTime.setEndYear(year);
        wheelTime.setStartYear(1950);

        // Stored birthday has the form "yyyy-MM"
        if(!TextUtils.isEmpty(MainApplication.getUserInfo(this).getBirthday())) {
            String[] str = MainApplication.getUserInfo(this).getBirthday().split("-");
            year = Integer.parseInt(str[0]);
            // Calendar months are zero-based, so a stored "1990-07" gives year 1990 and month 6,
            // matching what Calendar.MONTH supplies when nothing is stored.
            month = Integer.parseInt(str[1]) - 1;
        }
        // With no stored birthday the wheels start at the current year and month; day, hour and
        // minute always come from now.
        wheelTime.setPicker(year, month, day, hours, minute);
        wheelTime.setCyclic(false);
        wheelTime.setOnTimeSelectListener(new WheelTime.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                String[] str = date.split("-");
                // Pads one-digit months so the text keeps the "yyyy-MM" form: a selection giving
                // "2001-3" is shown as "2001-03", while "2001-11" is kept as is.
                if(str[1].length() == 2) {
                    ((TextView) findViewById(R.id.tv_birthday)).setText(str[0] + "-" + str[1]);
                } else {
                    ((TextView) findViewById(R.id.tv_birthday)).setText(str[0] + "-0" + str[1]);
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
        // An empty text view blocks the save with a prompt instead of sending a blank value.
        if(TextUtils.isEmpty(birthday)) {
            DlgUtils.showToastMessage(this, "请选择生日！");
        } else {
            ACObject user = new ACObject();
            user.put("birthDate", birthday);
            AC.accountMgr().setUserProfile(user, new VoidCallback() {
                @Override
                public void success() {
                    PreferencesUtils.putString(VerifyUserBirthdayActivity.this,
                            "my_birthday", birthday);
                    MainApplication.getUserInfo(VerifyUserBirthdayActivity.this).setBirthday(birthday);
                    VerifyUserBirthdayActivity.this.setResult(RESULT_OK);
                    VerifyUserBirthdayActivity.this.finish();
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToast(VerifyUserBirthdayActivity.this, R.string.err_service_offline);
                }
            });
        }
    }
}
