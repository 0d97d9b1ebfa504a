/*
 * Fetches the weather for a latitude and longitude passed in the intent and fills a forecast
 * screen with it. initView reads the coordinates and city name, looks up the views and resource
 * arrays, then calls getWeatherInfo, which sends a "weather" message through AC.sendToService. On
 * success the reply is parsed by Gson into the private Weatherinfo, RealTimeWeather and Weather
 * classes, and processWeatherInfo writes current conditions and a three-day forecast into the
 * views. getSkyconChina and getSkyconIcon turn the service's skycon codes into a label and a
 * drawable.
 */
package com.galbemex.client.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.model.WeatherHelper;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.FormatUtils;
import yx.com.common.view.BaseActivity;

public class ActivityForecast extends BaseActivity implements View.OnClickListener {
    public static final String INTENT_REFRESH = "intent_refresh";
    private static final String TAG = "ActivityForecast";
    private String mCityName;
    private TextView tvTitleLocation;
    private TextView tvLocation;
    private RelativeLayout lytDeleteCurCityCode;
    /**
     * Latitude from the "lat" extra, while mLon holds the "lon" extra. Both default to 0 when the
     * extra is absent and are sent to the service unchanged.
     */
    private double mLan;
    private double mLon;

    private ImageView imgWarning;
    private TextView tvCurTemp; //当前最高/最低温度
    private TextView tvOutdoorTemp; //户外温度
    private TextView tvOutdoorPM25; //户外PM2.5数值
    private TextView tvAirQuilityDesc; //空气质量描述
    private TextView tvInstanceInfo;
    private TextView tvSuggestion; //  空气质量建议
    private TextView tvCurPM25; //户外PM2.5数值
    private TextView tvCurRainyRate; //降雨率
    private TextView tvCurHumdity; //湿度
    private TextView tvCurWindSpeed; //风速

    private TextView tvDay1Temp;
    private TextView tvDay2Temp;
    private TextView tvDay3Temp;
    private TextView tvDay3WeekDay; //星期几
    private TextView tvDay2WeekDay; //星期几
    private TextView tvBackTitle; //标题栏

    private ImageView imgDay1;
    private ImageView imgDay2;
    private ImageView imgDay3;
    private ImageView imgWeather;//天气图标

    //数组
    private String[] aryWeatherDesc;
    private String[] windDirectArray;
    private String[] weekdayArray;
    private Drawable[] weatherImgArray;
    private String weatherAlert;

    private LinearLayout lytForecast;
    private LinearLayout lytTitle;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);

        initView();
    }

    private void initView() {

        hideHeadBar();

        findViewById(R.id.tv_back).setOnClickListener(this);

        mLan = getIntent().getDoubleExtra("lat", 0);
        mLon = getIntent().getDoubleExtra("lon", 0);
        mCityName = getIntent().getStringExtra("city_name");
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        tvLocation.setText(mCityName);

        tvOutdoorTemp = (TextView) findViewById(R.id.tvOutdoorTemp);
        tvOutdoorPM25 = (TextView) findViewById(R.id.tvOutdoorPM25);
        tvSuggestion = (TextView) findViewById(R.id.tvSuggestion);
        tvAirQuilityDesc = (TextView) findViewById(R.id.tvAirQuilityDesc);
        tvInstanceInfo = (TextView) findViewById(R.id.tvInstanceInfo);
        imgWarning = (ImageView) findViewById(R.id.imgWarning);
        imgWeather = (ImageView) findViewById(R.id.imgWeatherIcon);

        tvCurPM25 = (TextView) findViewById(R.id.txtCurrentPM25);
        tvCurTemp = (TextView) findViewById(R.id.txtCurrentTemp);
        tvCurRainyRate = (TextView) findViewById(R.id.txtCurRainyRate);
        tvCurHumdity = (TextView) findViewById(R.id.txtCurrentHumdity);
        tvCurWindSpeed = (TextView) findViewById(R.id.txtCurrentWindSpeed);

        tvDay1Temp = (TextView) findViewById(R.id.txtDay1Temp);
        tvDay2Temp = (TextView) findViewById(R.id.txtDay2Temp);
        tvDay3Temp = (TextView) findViewById(R.id.txtDay3Temp);

        tvDay3WeekDay = (TextView) findViewById(R.id.txtDay3);
        tvDay2WeekDay = (TextView) findViewById(R.id.txtDay2);

        imgDay1 = (ImageView) findViewById(R.id.imgDay1);
        imgDay2 = (ImageView) findViewById(R.id.imgDay2);
        imgDay3 = (ImageView) findViewById(R.id.imgDay3);

        windDirectArray = getResources().getStringArray(R.array.array_weather_directions);
        weekdayArray = getResources().getStringArray(R.array.array_week_days);

        lytForecast = (LinearLayout) findViewById(R.id.linearLayout1);

        // The request is sent once, from onCreate. The views keep their layout defaults until the
        // reply arrives, and keep them if the call fails.
        getWeatherInfo();

    }

    private void getWeatherInfo() {
        // The message name selects the operation, and the "lon" and "lat" keys carry mLon and mLan
        // as doubles.
        ACMsg acMsg = new ACMsg();
        acMsg.setName("weather");
        acMsg.put("lon", mLon);
        acMsg.put("lat", mLan);

        AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                // A failure only shows a toast asking the user to retry; no retry is scheduled.
                DlgUtils.showToastMessage(ActivityForecast.this, "获取天气时发生错误，请重试！");
            }

            @Override
            public void success(ACMsg payload) {
                Gson gson = new Gson();
                // The reply is turned into text with toString() and parsed by Gson, so JSON keys
                // must match the field names of Weatherinfo and its nested classes; a missing key
                // leaves that field at null or 0.
                Weatherinfo weatherinfo = gson.fromJson(payload.toString(), Weatherinfo.class);
                processWeatherInfo(weatherinfo);

            }
        });
    }

    /**
     * Requires realtime to be present and forecast to hold at least three entries. Indexes 0 to 2
     * are read directly, so a shorter list throws IndexOutOfBoundsException and a null realtime
     * throws NullPointerException.
     */
    private void processWeatherInfo(Weatherinfo weatherinfo) {

        // The background follows AQI in three bands: up to 75, 76 to 150, and above 150. For
        // example, aqi 100 fails the first test and passes the second, selecting weather_bg_02;
        // aqi 151 reaches the third.
        if (weatherinfo.realtime.aqi <= 75)
            lytForecast.setBackgroundResource(R.drawable.weather_bg_01);
        else if (weatherinfo.realtime.aqi > 75 && weatherinfo.realtime.aqi <= 150)
            lytForecast.setBackgroundResource(R.drawable.weather_bg_02);
        else if (weatherinfo.realtime.aqi > 150)
            lytForecast.setBackgroundResource(R.drawable.weather_bg_03);


        tvOutdoorPM25.setText(weatherinfo.realtime.pm25 + "");
        String[] pmLevel = getResources().getStringArray(R.array.array_pm_level);
        // The grade wording comes from the array_pm_level strings, chosen by
        // WeatherHelper.getGradeDesc from the PM2.5 value.
        tvAirQuilityDesc.setText(WeatherHelper.getGradeDesc(weatherinfo.realtime.pm25, pmLevel));
        imgWeather.setImageResource(getSkyconIcon(weatherinfo.realtime.skycon));

        // The temperature is followed by the Chinese skycon label, so skycon "RAIN" makes the text
        // end in " 雨".
        tvOutdoorTemp.setText(FormatUtils.formatFloat(weatherinfo.realtime.temperature, 0) + " " + getSkyconChina(weatherinfo.realtime.skycon));

        tvCurTemp.setText(FormatUtils.formatFloat(weatherinfo.realtime.max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.realtime.min, 0) + "℃");
        // Intensity and humidity are multiplied by 100 before "%" is appended, so intensity 0.35
        // gives 35 followed by "%".
        tvCurRainyRate.setText(FormatUtils.formatFloat(weatherinfo.realtime.intensity * 100, 0) + "%");
        tvCurHumdity.setText(FormatUtils.formatFloat(weatherinfo.realtime.humidity * 100, 0) + "%");
        // The direction string is shown exactly as the service returns it, after the speed and
        // unit text.
        tvCurWindSpeed.setText(FormatUtils.formatFloat(weatherinfo.realtime.speed, 0) + "公里/每小时" + " " + weatherinfo.realtime.direction);

        tvDay1Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(0).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(0).min, 0) + "℃");
        tvDay2Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(1).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(1).min, 0) + "℃");
        tvDay3Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(2).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(2).min, 0) + "℃");
        imgDay1.setImageResource(getSkyconIcon(weatherinfo.forecast.get(0).value));
        imgDay2.setImageResource(getSkyconIcon(weatherinfo.forecast.get(1).value));
        imgDay3.setImageResource(getSkyconIcon(weatherinfo.forecast.get(2).value));
        // Only days 2 and 3 get date text, taken directly from the service's date field.
        tvDay2WeekDay.setText(weatherinfo.forecast.get(1).date);
        tvDay3WeekDay.setText(weatherinfo.forecast.get(2).date);
    }


    /**
     * Maps a skycon code to a Chinese label by exact match, where compareTo(...) == 0 behaves like
     * equals. The day and night partly cloudy codes share one label, and any unknown code gives
     * "未知天气". A null skycon throws NullPointerException.
     */
    private String getSkyconChina(String skycon) {
        if (skycon.compareTo("CLEAR_DAY") == 0) {//晴天
            return "晴天";
        } else if (skycon.compareTo("CLEAR_NIGHT") == 0) {//晴夜
            return "晴夜";
        } else if (skycon.compareTo("PARTLY_CLOUDY_DAY") == 0) {//多云
            return "多云";
        } else if (skycon.compareTo("PARTLY_CLOUDY_NIGHT") == 0) {//多云
            return "多云";
        } else if (skycon.compareTo("CLOUDY") == 0) {//阴
            return "阴";
        } else if (skycon.compareTo("RAIN") == 0) {//雨
            return "雨";
        } else if (skycon.compareTo("WIND") == 0) {//风
            return "风";
        } else if (skycon.compareTo("FOG") == 0) {//雾
            return "雾";
        } else if (skycon.compareTo("HAZE") == 0) {//霾
            return "霾";
        } else if (skycon.compareTo("SNOW") == 0) {//雪
            return "雪";
        } else if (skycon.compareTo("SLEET") == 0) {//冻雨
            return "冻雨";
        }
        return "未知天气";
    }

    /**
     * Maps the same codes to drawables. Both clear codes use weather_sunny, both partly cloudy
     * codes use weather_cloudy, and CLOUDY uses weather_lightrain. Unknown codes fall back to
     * weather_sunny, so they look like clear weather.
     */
    private int getSkyconIcon(String skycon) {
        if (skycon.compareTo("CLEAR_DAY") == 0) {//晴天
            return R.drawable.weather_sunny;
        } else if (skycon.compareTo("CLEAR_NIGHT") == 0) {//晴夜
            return R.drawable.weather_sunny;
        } else if (skycon.compareTo("PARTLY_CLOUDY_DAY") == 0) {//多云
            return R.drawable.weather_cloudy;
        } else if (skycon.compareTo("PARTLY_CLOUDY_NIGHT") == 0) {//多云
            return R.drawable.weather_cloudy;
        } else if (skycon.compareTo("CLOUDY") == 0) {//阴
            return R.drawable.weather_lightrain;
        } else if (skycon.compareTo("RAIN") == 0) {//雨
            return R.drawable.weather_rain;
        } else if (skycon.compareTo("WIND") == 0) {//风
            return R.drawable.weather_typhoon;
        } else if (skycon.compareTo("FOG") == 0) {//雾
            return R.drawable.weather_fog;
        } else if (skycon.compareTo("HAZE") == 0) {//霾
            return R.drawable.weather_haze;
        } else if (skycon.compareTo("SNOW") == 0) {//雪
            return R.drawable.weather_snow;
        } else if (skycon.compareTo("SLEET") == 0) {//冻雨
            return R.drawable.weather_sleet;
        }
        return R.drawable.weather_sunny;
    }

    @Override
    public void onClick(View v) {
        // Only the back text view is handled here; every other click goes to BaseActivity.
        if (v.getId() == R.id.tv_back) {
            finish();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Gson target for the whole reply: realtime holds current conditions and forecast the daily
     * list, read from index 0.
     */
    private class Weatherinfo {
        public RealTimeWeather realtime;
        public List<Weather> forecast;
    }

    /**
     * One forecast day. processWeatherInfo uses max, min, date and value, and value holds a skycon
     * code for getSkyconIcon.
     */
    private class Weather {
        public float max;
        public float min;
        public float avg;
        public String date;
        public String value;
    }

    /**
     * Current conditions. aqi picks the background band, and pm25 supplies both the number and the
     * grade text.
     */
    private class RealTimeWeather {
        public float intensity; //降雨率
        public float temperature; //现在气温
        public float max;
        public float min;
        public float avg;
        public float humidity;//湿度
        public float speed;//风速
        public String direction; //风向
        public String skycon; //天气状况
        public int aqi; //当前大气指数
        public int pm25; // PM2.5 数值
    }

}
