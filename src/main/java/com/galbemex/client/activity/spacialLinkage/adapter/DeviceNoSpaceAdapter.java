/*
 * Binds a list of DeviceModel items to rows that each show a name label and a radio button. A
 * click flips the item's isCheck flag in the model itself, then passes the click to the listener
 * given at construction and refreshes the list. Each rebind reads the checked state back from the
 * model, so a reused row always shows its current item's state.
 */
package com.galbemex.client.activity.spacialLinkage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galbemex.client.R;
import com.galbemex.client.activity.spacialLinkage.model.DeviceModel;

import yx.com.common.model.MySimpleAdaper;

public class DeviceNoSpaceAdapter extends MySimpleAdaper<DeviceModel> {
    private View.OnClickListener mListen;

    public DeviceNoSpaceAdapter(Context context, View.OnClickListener listen) {
        super(context, R.layout.item_share_select);
        this.mListen = listen;
    }

    @Override
    public boolean setViewValue(View view, final DeviceModel dataSet, int position) {
        // Called per child view of a row; only the name label and the radio button are handled,
        // and any other view is left as it is.
        if (view.getId() == R.id.tv_name) {
            TextView tvName = (TextView) view;
            tvName.setText(dataSet.alias);
        } else if (view.getId() == R.id.rbtn_select) {
            ((RadioButton) view).setChecked(dataSet.isCheck);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The model flag and the button are flipped together, so a second click on a
                    // checked item clears it again.
                    if (dataSet.isCheck) {
                        ((RadioButton) view).setChecked(false);
                        dataSet.isCheck = false;
                    } else {
                        ((RadioButton) view).setChecked(true);
                        dataSet.isCheck = true;
                    }
                    if (mListen != null) {
                        mListen.onClick(view);
                    }
                    // Redraws every row from its model, so the buttons match the flags after the
                    // listener has run.
                    DeviceNoSpaceAdapter.this.notifyDataSetChanged();
                }
            });
        }
        return false;
    }
}
