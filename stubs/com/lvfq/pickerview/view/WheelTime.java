// Replacement for the wheel picker library com.lvfq.pickerview (no registry serves it): two NumberPickers
// (hour and minute, or year and month) added into the view the caller hands over.
package com.lvfq.pickerview.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.lvfq.pickerview.TimePickerView;

import java.util.Locale;

public class WheelTime {
    public interface OnTimeSelectListener {
        void onTimeSelect(String time);
    }

    private final boolean mYearMonth;
    private final NumberPicker mFirst;
    private final NumberPicker mSecond;
    private int mStartYear = 1900;
    private int mEndYear = 2100;
    private int mYear, mMonth, mDay, mHour, mMinute;
    private OnTimeSelectListener mListener;

    public WheelTime(View view, TimePickerView.Type type) {
        mYearMonth = type == TimePickerView.Type.YEAR_MONTH;
        mFirst = addWheel(view);
        mSecond = addWheel(view);
    }

    private NumberPicker addWheel(View view) {
        NumberPicker wheel = new NumberPicker(view.getContext());
        wheel.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int value) {
                return String.format(Locale.US, "%02d", value);
            }
        });
        wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (mListener != null) {
                    String time = getTime();
                    mListener.onTimeSelect(mYearMonth ? mYear + "-" + (mMonth + 1) : time);
                }
            }
        });
        ((ViewGroup) view).addView(wheel);
        return wheel;
    }

    public void setStartYear(int startYear) {
        mStartYear = startYear;
    }

    public void setEndYear(int endYear) {
        mEndYear = endYear;
    }

    public void setCyclic(boolean cyclic) {
        mFirst.setWrapSelectorWheel(cyclic);
        mSecond.setWrapSelectorWheel(cyclic);
    }

    public void setOnTimeSelectListener(OnTimeSelectListener listener) {
        mListener = listener;
    }

    /**
     * month is 0-based, as in Calendar.
     */
    public void setPicker(int year, int month, int day, int hour, int minute) {
        mYear = year;
        mMonth = month;
        mDay = day;
        mHour = hour;
        mMinute = minute;
        if (mYearMonth) {
            setRange(mFirst, mStartYear, mEndYear, year);
            setRange(mSecond, 1, 12, month + 1);
        } else {
            setRange(mFirst, 0, 23, hour);
            setRange(mSecond, 0, 59, minute);
        }
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setValue(value);
    }

    /**
     * The shown time as yyyy-MM-dd HH:mm:ss.
     */
    public String getTime() {
        if (mYearMonth) {
            mYear = mFirst.getValue();
            mMonth = mSecond.getValue() - 1;
        } else {
            mHour = mFirst.getValue();
            mMinute = mSecond.getValue();
        }
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:00", mYear, mMonth + 1, mDay, mHour, mMinute);
    }
}
