/*
 * Fills a four-cell grid of today's readings for one device: a model-dependent main reading, then
 * CO or PM10, then temperature and humidity. The constructor creates the four cells with icon,
 * title, unit and empty content, chosen from the device's hwVersion, modelType and deviceType
 * attributes. refreshData later writes formatted values into those same cells by index and
 * redraws. It repeats the hwVersion and modelType tests to pick how the main value is formatted.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.model.TodayInfo;

import com.accloud.service.ACUserDevice;

import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.FormatUtils;

public class TodayInfoAdapter extends MySimpleAdaper<TodayInfo> {
    private ACUserDevice mDevice;
    /**
     * init reads the device's attributes here, so the device must already carry hwVersion, since
     * equals is called on that string.
     */
    public TodayInfoAdapter(Context context, ACUserDevice device) {
        super(context, R.layout.today_info_grid_item);
        mDevice = device;
        init();
    }
    /**
     * Always adds exactly four cells in a fixed order (main, second, temperature, humidity), which
     * refreshData relies on when it addresses them as indexes 0 to 3.
     */
    private void init(){
        //第一项：按机型显示异味、甲醛、空气清新度、PM1.0或CO₂
        TodayInfo todayInfo = new TodayInfo();
        if (mDevice.getAttributes().getString("hwVersion").equals("109")
                || mDevice.getAttributes().getString("hwVersion").equals("10a")) {
            todayInfo.imgId = R.drawable.air_smell;
            todayInfo.title ="异味";
            todayInfo.content = "";
        } else if (mDevice.getAttributes().getString("hwVersion").equals("10b")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("121")
                || mDevice.getAttributes().getString("hwVersion").equals("221")
                || (int)mDevice.getAttributes().getInt("modelType") == 49
                || (int)mDevice.getAttributes().getInt("modelType") == 50) {
            todayInfo.imgId = R.drawable.air_formaldehyde;
            todayInfo.title ="甲醛";
            todayInfo.content = "";
            todayInfo.unit = "mg/m\u00b3";
        } else if(mDevice.getAttributes().getString("hwVersion").equals("222")){
            todayInfo.imgId = R.drawable.air_fresh_degree;
            todayInfo.title ="空气清新度";
            todayInfo.content = "";
            todayInfo.unit = "%";
        }else if( mDevice.getAttributes().getString("hwVersion").equals("220")
                || mDevice.getAttributes().getString("hwVersion").equals("120")
                ){
            todayInfo.imgId = R.drawable.air_pm1;
            todayInfo.title ="PM1.0";
            todayInfo.content = "";
            todayInfo.unit = "\u03bcg/m\u00b3";
        } else {
            // When no hwVersion or modelType matches and deviceType is not 2, the first cell is
            // still added, with its fields left unset.
            if((int)mDevice.getAttributes().getInt("deviceType")== 2) {
                todayInfo.imgId = R.drawable.air_co2;
                todayInfo.title ="CO\u2082";
                todayInfo.content = "";
                todayInfo.unit = "ppm";
            }
        }
        mListData.add(todayInfo);
        //第二项：deviceType为2时显示CO，否则显示PM10
        TodayInfo todayInfo2 = new TodayInfo();
        // deviceType 2 selects CO in ppm for the second cell; any other value selects PM10.
        if((int)mDevice.getAttributes().getInt("deviceType")== 2) {
            todayInfo2.imgId = R.drawable.air_co;
            todayInfo2.title ="CO";
            todayInfo2.content = "";
            todayInfo2.unit = "ppm";
        } else {
            todayInfo2.imgId = R.drawable.air_pm101;
            todayInfo2.title ="PM10";
            todayInfo2.content = "";
            todayInfo2.unit = "\u03bcg/m\u00b3";
        }
        mListData.add(todayInfo2);
        //添加温度信息
        TodayInfo todayInfo3 = new TodayInfo();
        todayInfo3.imgId = R.drawable.air_temperature;
        todayInfo3.title ="温度";
        todayInfo3.content = "";
        todayInfo3.unit = "\u2103";
        mListData.add(todayInfo3);
        //添加湿度信息
        TodayInfo todayInfo4 = new TodayInfo();
        todayInfo4.imgId = R.drawable.air_humidity;
        todayInfo4.title ="湿度";
        todayInfo4.content = "";
        todayInfo4.unit = "%";
        mListData.add(todayInfo4);
    }

    /**
     * Takes raw integer readings. The size check only skips the update if fewer than four cells
     * exist, which cannot happen after construction.
     */
    public void refreshData(int mainValue,int secondValue,int temperature,int humidity){
        if(mListData.size()>=4){

            if (mDevice.getAttributes().getString("hwVersion").equals("109")
                    || mDevice.getAttributes().getString("hwVersion").equals("10a")) {
                // A level from 0 to 3 maps to a word and -1 maps to a detecting text. Any other
                // value keeps the initial "无".
                String TVOC = "无";
                int nTVOC  = mainValue;
                if (nTVOC == 0) {
                    TVOC = "无";
                } else if (nTVOC == 1) {
                    TVOC = "少量";
                } else if (nTVOC == 2) {
                    TVOC = "较多";
                } else if (nTVOC == 3) {
                    TVOC = "强烈";
                } else if (nTVOC == -1) {
                    TVOC = "检测中";
                }
                mListData.get(0).content = TVOC;
            }else if (mDevice.getAttributes().getString("hwVersion").equals("10b")
                    || mDevice.getAttributes().getString("hwVersion").equals("121")
                    || mDevice.getAttributes().getString("hwVersion").equals("121")
                    || mDevice.getAttributes().getString("hwVersion").equals("221")
                    || (int)mDevice.getAttributes().getInt("modelType") == 49
                    || (int)mDevice.getAttributes().getInt("modelType") == 50) {
                //目前支持甲醛的设备接受到是的真实值乘以100传上来的数值
                if(mainValue>=0&&mainValue!=65535) {
                    // For example, 123 is shown as FormatUtils.formatFloat(1.23f, 2). Anything
                    // above 999 is capped as the raw text "999" without dividing, and negative
                    // values or 65535 show "---".
                    if(mainValue>999) {
                        mListData.get(0).content = "999";
                    } else {
                        mListData.get(0).content = FormatUtils.formatFloat((float)mainValue/100.0f,2);
                    }
                } else {
                    mListData.get(0).content = "---";

                }
            } else if ( mDevice.getAttributes().getString("hwVersion").equals("120")
                    || mDevice.getAttributes().getString("hwVersion").equals("220")) {
                // The PM1.0 value is mainValue times 0.80 as a double, so 100 displays as "80.0".
                mListData.get(0).content = mainValue*0.80 +"";
            }else {
                // All other models, the CO₂ one included, show the raw integer.
                mListData.get(0).content = mainValue+"";
            }


            // Negative values and 65535 show "---", and values above 999 show 999.
            if(secondValue>=0&&secondValue!=65535) {
                if(secondValue>999) {
                    mListData.get(1).content = 999 + "";
                } else {
                    mListData.get(1).content = secondValue + "";
                }
            } else {
                mListData.get(1).content = "---";
            }

            // Temperature is shown as received, negatives included.
            mListData.get(2).content = temperature+"";
            // Humidity shows "---" for negative values or 255.
            if(humidity>=0&&humidity!=255) {
                mListData.get(3).content = humidity + "";
            } else {
                mListData.get(3).content = "---";
            }

            // Only a refresh that passes the size check redraws the grid.
            notifyDataSetChanged();
        }
    }

    @Override
    public boolean setViewValue(View v, TodayInfo dataSet, int position) {
        if(v.getId() == R.id.grid_item_ic){
            ((ImageView)v).setImageResource(dataSet.imgId);
        }else if(v.getId() == R.id.grid_item_title){
            ((TextView)v).setText(dataSet.title);
        }else if(v.getId() == R.id.grid_item_content){
            ((TextView)v).setText(dataSet.content);
        }else if(v.getId() == R.id.grid_item_unit){
            ((TextView)v).setText(dataSet.unit);
        }
        return true;
    }
}
