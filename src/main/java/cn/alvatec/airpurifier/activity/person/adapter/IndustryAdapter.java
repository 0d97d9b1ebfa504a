/*
 * Shows IndustrayModel items as a single-choice list in item_share_select, with a name label and a
 * radio button whose checked state mirrors each item's isCheck flag.
 */
package cn.alvatec.airpurifier.activity.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.model.IndustrayModel;

import yx.com.common.model.MySimpleAdaper;

public class IndustryAdapter extends MySimpleAdaper<IndustrayModel> {
    public IndustryAdapter(Context context) {
        super(context, R.layout.item_share_select);
    }

    @Override
    public boolean setViewValue(View v, final IndustrayModel dataSet, int position) {
        if (v.getId() == R.id.tv_name) {
            ((TextView)v).setText(dataSet.title);
        } else if (v.getId() == R.id.rbtn_select) {
            ((RadioButton)v).setChecked(dataSet.isCheck);
            // A click clears isCheck on every item in mListData, sets it on this row's item, then
            // redraws through notifyDataSetChanged, so exactly one item is checked after any click
            // and the button itself is never toggled directly.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (IndustrayModel industrayModel : mListData) {
                        industrayModel.isCheck = false;
                    }

                    dataSet.isCheck = true;
                    notifyDataSetChanged();
                }
            });
        }

        return false;
    }

}
