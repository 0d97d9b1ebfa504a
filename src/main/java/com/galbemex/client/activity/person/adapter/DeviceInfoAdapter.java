/*
 * Binds each DeviceInfo to a version-info row, putting its title and content into two text views.
 */
package com.galbemex.client.activity.person.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbemex.client.R;
import com.galbemex.client.activity.person.model.DeviceInfo;

import yx.com.common.model.MySimpleAdaper;

public class DeviceInfoAdapter extends MySimpleAdaper<DeviceInfo> {
    public DeviceInfoAdapter(Context context) {
        super(context, R.layout.item_version_info);

    }

    @Override
    public boolean setViewValue(View view, DeviceInfo deviceInfo, int position) {
        if (view.getId() == R.id.tv_title) {
            ((TextView)view).setText(deviceInfo.title);
        }else if (view.getId() == R.id.tv_content) {
            ((TextView)view).setText(deviceInfo.content);

        }
        // Returns true for every view, including ids it does not fill.
        return true;
    }
}
