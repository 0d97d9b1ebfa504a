/*
 * Adapter for a three-entry popup menu of space actions: rename space, delete space and add
 * device, added in that list order by the constructor. Each entry is given an icon, but
 * setViewValue hides the image view of every row, so only the names appear.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.MenuModel;

import yx.com.common.model.MySimpleAdaper;

public class SpacePopMenuAdapter extends MySimpleAdaper<MenuModel> {
    public SpacePopMenuAdapter(Context c) {
        super(c, R.layout.menu_item);

        // Positions are 0 for rename, 1 for delete and 2 for add device.
        MenuModel menuModel = new MenuModel();
        menuModel.menuName = "空间重命名";
        menuModel.imgId = R.drawable.ic_main_add_device;
        mListData.add(menuModel);

        menuModel = new MenuModel();
        menuModel.menuName = "删除空间";
        menuModel.imgId = R.drawable.ic_main_scan_qr;
        mListData.add(menuModel);

        menuModel = new MenuModel();
        menuModel.menuName = "添加设备";
        menuModel.imgId = R.drawable.ic_main_add_device;
        mListData.add(menuModel);
    }

    @Override
    public boolean setViewValue(View view, MenuModel data, int position) {
        if (view.getId() == R.id.tv_menu_name) {
            ((TextView) view).setText(data.menuName);
        } else if (view.getId() == R.id.iv_menu_img) {
            // Hidden on every bind, so a recycled row cannot show an icon either.
            view.setVisibility(View.GONE);
        }
        return true;
    }
}
