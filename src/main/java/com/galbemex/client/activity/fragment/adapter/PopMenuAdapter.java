/*
 * List adapter for a popup menu whose constructor adds two fixed entries, add-device and scan,
 * each with a text and an icon. For each row, setViewValue puts the name into tv_menu_name and the
 * icon into iv_menu_img.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.MenuModel;

import yx.com.common.model.MySimpleAdaper;

public class PopMenuAdapter extends MySimpleAdaper<MenuModel> {
    public PopMenuAdapter(Context context) {
        super(context, R.layout.menu_item);
        MenuModel m1 = new MenuModel();
        m1.menuName = context.getString(R.string.locat_device_list_title);
        m1.imgId = R.drawable.ic_main_add_device;
        mListData.add(m1);
        MenuModel m2 = new MenuModel();
        m2.menuName = context.getString(R.string.scan);
        m2.imgId = R.drawable.ic_main_scan_qr;
        mListData.add(m2);
    }

    @Override
    public boolean setViewValue(View view, MenuModel item, int position) {
        if (view.getId() == R.id.tv_menu_name) {
            TextView tv = (TextView) view;
            tv.setText(item.menuName);
        } else if (view.getId() == R.id.iv_menu_img) {
            ImageView iv = (ImageView) view;
            iv.setImageResource(item.imgId);
        }
        return true;
    }
}
