/*
 * Supplies a fixed three-entry popup menu whose rows show only the entry name. The constructor
 * fills mListData, and setViewValue writes each name and hides the icon view.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.MenuModel;

import yx.com.common.model.MySimpleAdaper;

public class SpacePopMenuAdapter extends MySimpleAdaper<MenuModel> {


    public SpacePopMenuAdapter(Context mContext) {
        super(mContext, R.layout.menu_item);

        // Entries are appended in display order, so row positions 0, 1 and 2 are rename space,
        // delete space and add device.
        MenuModel model = new MenuModel();
        model.menuName = "空间重命名";
        model.imgId = R.drawable.ic_main_add_device;
        mListData.add(model);

        model = new MenuModel();
        model.menuName = "删除空间";
        model.imgId = R.drawable.ic_main_scan_qr;
        mListData.add(model);

        model = new MenuModel();
        model.menuName = "添加设备";
        model.imgId = R.drawable.ic_main_add_device;
        mListData.add(model);

    }

    @Override
    public boolean setViewValue(View view, MenuModel data, int index) {
        if(view.getId() == R.id.tv_menu_name)
            ((TextView)view).setText(data.menuName);
        else if(view.getId() == R.id.iv_menu_img){
            // The icon view is hidden on every row, so the imgId values set in the constructor are
            // not displayed by this adapter.
            view.setVisibility(View.GONE);
        }
        return true;
    }
}
