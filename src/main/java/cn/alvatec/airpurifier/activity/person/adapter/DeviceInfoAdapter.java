/*
 * Binds DeviceInfo items into the item_version_info row, writing title into tv_title and content
 * into tv_content; a view with any other id is left untouched.
 */
package cn.alvatec.airpurifier.activity.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.person.model.DeviceInfo;

import yx.com.common.model.MySimpleAdaper;

public class DeviceInfoAdapter extends MySimpleAdaper<DeviceInfo> {
    public DeviceInfoAdapter(Context context) {
        super(context, R.layout.item_version_info);
    }

    /**
     * Picks the text by the id of the view passed in, so each call fills at most one view of the
     * row.
     */
    @Override
    public boolean setViewValue(View v, final DeviceInfo dataSet, int position) {
        if (v.getId() == R.id.tv_title) {
            ((TextView) v).setText(dataSet.title);
        } else if (v.getId() == R.id.tv_content) {
            ((TextView) v).setText(dataSet.content);
        }

        return true;
    }
}
