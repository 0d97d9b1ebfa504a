/*
 * Adapter for a two-entry popup menu, filled in its constructor with an add-new-device entry and a
 * scan entry, each with a name and an icon, which setViewValue copies into tv_menu_name and
 * iv_menu_img for each row.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.MenuModel;

import yx.com.common.model.MySimpleAdaper;

public class PopMenuAdapter extends MySimpleAdaper<MenuModel> {
    public PopMenuAdapter(Context c) {
        super(c, R.layout.menu_item);

        // Entries are added in list order, so add new device is position 0 and scan is position 1.
        MenuModel menuModel = new MenuModel();
        menuModel.menuName = "添加新设备";
        menuModel.imgId = R.drawable.ic_main_add_device;
        mListData.add(menuModel);

        menuModel = new MenuModel();
        menuModel.menuName = "扫一扫";
        menuModel.imgId = R.drawable.ic_main_scan_qr;
        mListData.add(menuModel);
    }

    @Override
    public boolean setViewValue(View view, MenuModel data, int position) {
        // Views with other ids are left untouched, but true is still returned.
        if (view.getId() == R.id.tv_menu_name) {
            ((TextView) view).setText(data.menuName);
        } else if (view.getId() == R.id.iv_menu_img) {
            ((ImageView) view).setImageResource(data.imgId);
        }
        return true;
    }
}
