/*
 * Builds a four-cell grid of air readings for one device and fills in the values later. init runs
 * once from the constructor. It picks the first cell's icon, title and unit from the device's
 * hwVersion, modelType and deviceType attributes; the second cell is CO or PM10 depending on
 * deviceType, and temperature and humidity follow. refreshData writes raw readings into cells 0 to
 * 3 by position, with per-model formatting, no-reading values and clamping, then redraws. The same
 * attribute tests appear in both methods, so they must be changed together to keep cell 0's label
 * and value matched.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.model.TodayInfo;

import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.FormatUtils;

public class TodayInfoAdapter extends MySimpleAdaper<TodayInfo> {
    private ACUserDevice mDevice;

    public TodayInfoAdapter(Context context, ACUserDevice device) {
        super(context, R.layout.today_info_grid_item);
        // mDevice must be set before init runs, because init reads its attributes.
        mDevice = device;
        init();
    }

    private void init() {
        // first item depends on the hardware version / model type
        TodayInfo info = new TodayInfo();
        // Branch order matters: a device that matches an earlier hwVersion test never reaches the
        // modelType checks in a later branch.
        if (mDevice.getAttributes().getString("hwVersion").equals("109")
                || mDevice.getAttributes().getString("hwVersion").equals("10a")) {
            info.imgId = R.drawable.air_smell;
            info.title = mContext.getString(R.string.off_flavor);
            info.content = "";
        } else if (mDevice.getAttributes().getString("hwVersion").equals("10b")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("221")
                || (mDevice.getAttributes().getInt("modelType") == 49)
                || (mDevice.getAttributes().getInt("modelType") == 50)) {
            info.imgId = R.drawable.air_formaldehyde;
            info.title = mContext.getString(R.string.label_formaldehyde);
            info.content = "";
            info.unit = "mg/m³";
        } else if (mDevice.getAttributes().getString("hwVersion").equals("222")) {
            info.imgId = R.drawable.air_fresh_degree;
            info.title = mContext.getString(R.string.air_freshness);
            info.content = "";
            info.unit = "%";
        } else if (mDevice.getAttributes().getString("hwVersion").equals("220") ||
                mDevice.getAttributes().getString("hwVersion").equals("120")) {
            info.imgId = R.drawable.air_pm1;
            info.title = "PM1.0";
            info.content = "";
            info.unit = "μg/m³";
        } else {
            // If no branch matches and deviceType is not 2, the first cell keeps its default
            // fields but is still added, so init always leaves four cells.
            if (mDevice.getAttributes().getInt("deviceType") == 2) {
                info.imgId = R.drawable.air_co2;
                info.title = "CO₂";
                info.content = "";
                info.unit = "ppm";
            }
        }
        mListData.add(info);

        //PM10 / CO
        info = new TodayInfo();
        // deviceType 2 gets CO in the second cell and every other type gets PM10; refreshData
        // writes the pm10 argument into this cell in both cases.
        if (mDevice.getAttributes().getInt("deviceType") == 2) {
            info.imgId = R.drawable.air_co;
            info.title = "CO";
            info.content = "";
            info.unit = "ppm";
        } else {
            info.imgId = R.drawable.air_pm101;
            info.title = "PM10";
            info.content = "";
            info.unit = "μg/m³";
        }
        mListData.add(info);

        //temperature
        info = new TodayInfo();
        info.imgId = R.drawable.air_temperature;
        info.title = mContext.getString(R.string.temperature);
        info.content = "";
        info.unit = "℃";
        mListData.add(info);

        //humidity
        info = new TodayInfo();
        info.imgId = R.drawable.air_humidity;
        info.title = mContext.getString(R.string.humidity);
        info.content = "";
        info.unit = "%";
        mListData.add(info);
    }

    public void refreshData(int pm25, int pm10, int temp, int humi){
        // Cells 0 to 3 are written below, and this early return avoids IndexOutOfBoundsException
        // if fewer exist.
        if(mListData.size() < 4)
            return;

        if (mDevice.getAttributes().getString("hwVersion").equals("109")
                || mDevice.getAttributes().getString("hwVersion").equals("10a")){
            // For these versions pm25 carries a level code: 0 to 3, or -1, each mapped to a word.
            // Any other value keeps the initial R.string.none text.
            String strFlavor = mContext.getString(R.string.none);
            if(pm25 == 0){
                strFlavor = mContext.getString(R.string.none);
            } else if(pm25 == 1){
                strFlavor = mContext.getString(R.string.a_little);
            } else if(pm25 == 2){
                strFlavor = mContext.getString(R.string.more_z);
            } else if(pm25 == 3){
                strFlavor = mContext.getString(R.string.intensity);
            } else if(pm25 == -1){
                strFlavor = mContext.getString(R.string.testing);
            }

            mListData.get(0).content = strFlavor;
        } else if (mDevice.getAttributes().getString("hwVersion").equals("222")
                && mDevice.getAttributes().getInt("modelType") != 49
                && mDevice.getAttributes().getInt("modelType") != 50){
            // Shown as a plain percentage; for example, 87 gives "87%".
            mListData.get(0).content = pm25 + "%";
        } else if (mDevice.getAttributes().getString("hwVersion").equals("10b")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("221")
                || (mDevice.getAttributes().getInt("modelType") == 49)
                || (mDevice.getAttributes().getInt("modelType") == 50)) {
            // Negative values and 65535 show "---", and values above 999 show the text "999".
            // Otherwise the value is divided by 100 and formatted to 2 places, so 45 gives 0.45.
            if (pm25 >= 0 && pm25 != 65535) {
                if (pm25 > 999)
                    mListData.get(0).content = "999";
                else
                    mListData.get(0).content = FormatUtils.formatFloat(pm25 / 100.0f, 2);
            } else {
                mListData.get(0).content = "---";
            }
        } else {
            if (mDevice.getAttributes().getString("hwVersion").equals("120") ||
                    mDevice.getAttributes().getString("hwVersion").equals("220")) {
                // Scaled by 0.8 and formatted with no decimals; for example, 50 gives 40.
                float fPm = pm25 * 0.8f;
                mListData.get(0).content = FormatUtils.formatFloat(fPm, 0);
            } else {
                // Any other model shows the raw value as an integer string, with no no-reading
                // check.
                mListData.get(0).content = pm25 + "";
            }
        }

        //PM10 / CO
        if (pm10 >= 0 && pm10 != 65535) {
            // pm10 uses the same rules as the formaldehyde case, minus the scaling: negative
            // values or 65535 show "---", values above 999 show "999", and anything else is shown
            // as is.
            if (pm10 > 999)
                mListData.get(1).content = "999";
            else
                mListData.get(1).content = pm10 + "";
        } else {
            mListData.get(1).content = "---";
        }

        //temperature
        if (temp == 128 || temp == -128) {
            // 128 and -128 show "---"; other values are clamped to the range -10 to 60, so 72
            // shows 60.
            mListData.get(2).content = "---";
        } else if(temp < -10){
            mListData.get(2).content = "-10";
        } else if(temp > 60){
            mListData.get(2).content = "60";
        } else {
            mListData.get(2).content = "" + temp;
        }

        // 255 shows "---"; other values are clamped to the range 20 to 90, so 15 shows 20.
        if (humi == 255)
            mListData.get(3).content = "---";
        else if(humi < 20)
            mListData.get(3).content = "20";
        else if(humi > 90)
            mListData.get(3).content = "90";
        else
            mListData.get(3).content = humi + "";

        // Cells are changed in place, so this call is what makes the grid redraw.
        notifyDataSetChanged();
    }

    @Override
    public boolean setViewValue(View view, TodayInfo data, int index) {
        if(view.getId() == R.id.grid_item_ic)
            ((ImageView)view).setImageResource(data.imgId);
        else if(view.getId() == R.id.grid_item_title)
            ((TextView)view).setText(data.title);
        else if(view.getId() == R.id.grid_item_content)
            ((TextView)view).setText(data.content);
        else if(view.getId() == R.id.grid_item_unit)
            ((TextView)view).setText(data.unit);

        return true;
    }
}
