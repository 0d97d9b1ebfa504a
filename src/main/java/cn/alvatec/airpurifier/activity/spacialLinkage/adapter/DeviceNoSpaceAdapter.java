/*
 * Binds device rows in a selectable list, where each row shows the device alias and a radio button
 * that flips the row model's isCheck flag. The selection lives on the model rather than the view.
 * After each tap the adapter redraws, and the optional outside listener receives the same click so
 * it can react to the new selection.
 */
package cn.alvatec.airpurifier.activity.spacialLinkage.adapter;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.spacialLinkage.model.DeviceModel;

import yx.com.common.model.MySimpleAdaper;

public class DeviceNoSpaceAdapter extends MySimpleAdaper<DeviceModel> {

    private View.OnClickListener mListen;

    /**
     * The listener may be null, and the click handler checks for that before forwarding.
     */
    public DeviceNoSpaceAdapter(Context context,View.OnClickListener listen) {
        super(context, R.layout.item_share_select);
        mListen=listen;
    }

    @Override
    public boolean setViewValue(View view, final DeviceModel dataSet, int viewType) {
        // The view id decides the work: the name view gets the alias text, and the select button
        // gets a toggle listener.
        if(view.getId()==R.id.tv_name){
            ((TextView)view).setText(dataSet.alias);
        }else if(view.getId()==R.id.rbtn_select){
            //改变选中按钮
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toggle follows the model's stored flag, not the button's own state, and
                    // forces the button to match, so true becomes false and false becomes true.
                    if(dataSet.isCheck){
                        ((RadioButton)v).setChecked(false);
                        dataSet.isCheck=false;
                    }else {
                        ((RadioButton)v).setChecked(true);
                        dataSet.isCheck=true;
                    }
                    if(mListen!=null) {
                        mListen.onClick(v);
                    }
                    // Redraws the list so every row reflects the changed flags.
                    notifyDataSetChanged();
                }
            });
        }
        return false;
    }
}
