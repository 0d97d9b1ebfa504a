// Replacement for the wheel picker library com.lvfq.pickerview (no registry serves it): up to three
// NumberPickers of options added into the view the caller hands over.
package com.lvfq.pickerview.view;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

public class WheelOptions<T> {
    private final NumberPicker[] mWheels = new NumberPicker[3];
    private final String[] mLabels = new String[3];
    private ArrayList<T> mItems1;
    private ArrayList<ArrayList<T>> mItems2;
    private ArrayList<ArrayList<ArrayList<T>>> mItems3;
    private boolean mLinkage;

    public WheelOptions(View view) {
        for (int i = 0; i < 3; i++) {
            final boolean leading = i < 2;
            mWheels[i] = new NumberPicker(view.getContext());
            mWheels[i].setVisibility(View.GONE);
            mWheels[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (mLinkage && leading) {
                        refresh();
                    }
                }
            });
            ((ViewGroup) view).addView(mWheels[i]);
        }
    }

    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2, boolean linkage) {
        setPicker(options1, options2, null, linkage);
    }

    /**
     * Without linkage the second and third wheels show the first list of options2 / options3.
     */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3, boolean linkage) {
        mItems1 = options1;
        mItems2 = options2;
        mItems3 = options3;
        mLinkage = linkage;
        refresh();
    }

    private void refresh() {
        fill(0, mItems1);
        int first = mLinkage ? mWheels[0].getValue() : 0;
        fill(1, mItems2 == null ? null : mItems2.get(first));
        fill(2, mItems3 == null ? null : mItems3.get(first).get(mLinkage ? mWheels[1].getValue() : 0));
    }

    private void fill(int index, List<T> items) {
        NumberPicker wheel = mWheels[index];
        wheel.setVisibility(items == null ? View.GONE : View.VISIBLE);
        if (items == null) {
            return;
        }
        String[] texts = new String[items.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = items.get(i) + (mLabels[index] == null ? "" : mLabels[index]);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(texts.length - 1);
        wheel.setDisplayedValues(texts);
    }

    public void setCurrentItems(int option1, int option2, int option3) {
        mWheels[0].setValue(option1);
        refresh();
        mWheels[1].setValue(option2);
        refresh();
        mWheels[2].setValue(option3);
    }

    public int[] getCurrentItems() {
        return new int[]{mWheels[0].getValue(), mWheels[1].getValue(), mWheels[2].getValue()};
    }

    public void setCyclic(boolean cyclic) {
        setCyclic(cyclic, cyclic, cyclic);
    }

    public void setCyclic(boolean cyclic1, boolean cyclic2, boolean cyclic3) {
        mWheels[0].setWrapSelectorWheel(cyclic1);
        mWheels[1].setWrapSelectorWheel(cyclic2);
        mWheels[2].setWrapSelectorWheel(cyclic3);
    }

    public void setLabels(String label1, String label2, String label3) {
        mLabels[0] = label1;
        mLabels[1] = label2;
        mLabels[2] = label3;
        if (mItems1 != null) {
            refresh();
        }
    }

    public void setTextSize(float size) {
        for (NumberPicker wheel : mWheels) {
            wheel.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, wheel.getResources().getDisplayMetrics()));
        }
    }
}
