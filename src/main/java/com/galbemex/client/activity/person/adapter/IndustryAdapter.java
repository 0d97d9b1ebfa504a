/*
 * Binds industry entries to rows that have a name and a radio button. A tap on a row's radio
 * button makes that entry the only selected one in the whole list.
 */
package com.galbemex.client.activity.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbemex.client.R;
import com.galbemex.client.activity.person.model.IndustrayModel;

import yx.com.common.model.MySimpleAdaper;

/**
 * 行业适配器
 */
public class IndustryAdapter extends MySimpleAdaper<IndustrayModel> {
    public IndustryAdapter(Context context) {
        super(context, R.layout.item_share_select);

    }

    @Override
    public boolean setViewValue(View view, final IndustrayModel dataSet, int position) {
        if (view.getId() == R.id.tv_name) {
            ((TextView)view).setText(dataSet.title);
        }
        else if (view.getId() == R.id.rbtn_select) {
            ((RadioButton)view).setChecked(dataSet.isCheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing every entry first and then setting this one leaves exactly one
                    // entry selected. notifyDataSetChanged then redraws all rows so each button
                    // matches its flag.
                    for (IndustrayModel industryModel: mListData) {
                        industryModel.isCheck = false;
                    }
                    dataSet.isCheck = true;
                    notifyDataSetChanged();
                }
            });
        }
        // Returns false for every view, unlike the other adapters here.
        return false;
    }
}
