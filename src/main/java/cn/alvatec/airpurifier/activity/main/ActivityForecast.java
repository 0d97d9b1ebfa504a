/*
 * Fetches and shows the weather for one location. It reads latitude, longitude and a city name
 * from the intent, sends a "weather" request to the cloud service, and parses the reply with Gson
 * into the private Weatherinfo, RealTimeWeather and Weather classes. processWeatherInfo then sets
 * a background by AQI band, fills the current readings and fills three forecast days. Sky
 * condition codes are turned into Chinese text and drawable ids by two parallel if-chains, each
 * with its own fallback. initView looks up every view before calling getWeatherInfo, so the views
 * exist when the reply callback fills them.
 */
package cn.alvatec.airpurifier.activity.main;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.model.WeatherHelper;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.FormatUtils;
import yx.com.common.view.BaseActivity;

public class ActivityForecast extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ActivityForecast";

    public static final String INTENT_REFRESH = "intent_refresh";

    private TextView tvOutdoorTemp;
    private TextView tvOutdoorPM25;
    private TextView tvSuggestion;
    private TextView tvInstanceInfo;
    private TextView tvAirQuilityDesc;
    private TextView tvLocation;
    private TextView tvBackTitle;
    private TextView tvTitleLocation;
    private LinearLayout lytTitle;
    private ImageView imgWarning;
    private ImageView imgWeather;
    private RelativeLayout lytDeleteCurCityCode;


    //当日日期、温度、湿度、风速、PM2.5
    private TextView tvCurPM25;
    private TextView tvCurTemp;
    private TextView tvCurRainyRate;
    private TextView tvCurHumdity;
    private TextView tvCurWindSpeed;

    //天气情况
    private TextView tvDay1Temp;
    private TextView tvDay2Temp;
    private TextView tvDay3Temp;

    //星期
    private TextView tvDay2WeekDay;
    private TextView tvDay3WeekDay;

    //天气图标
    private ImageView imgDay1;
    private ImageView imgDay2;
    private ImageView imgDay3;

    private LinearLayout lytForecast;

    private String mCityName;
    private double mLan;
    private double mLon;

    private Drawable[] weatherImgArray;
    private String[] weekdayArray;
    private String[] aryWeatherDesc;
    private String[] windDirectArray;
    private String weatherAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forecast);
        initView();
    }

    private void initView() {
        hideHeadBar();
        findViewById(R.id.tv_back).setOnClickListener(this);
        // A missing extra falls back to 0.0, so the request is then sent for latitude 0 and
        // longitude 0.
        mLan = getIntent().getDoubleExtra("lat", 0.0);
        mLon = getIntent().getDoubleExtra("lon", 0.0);
        mCityName = getIntent().getStringExtra("city_name");
        tvLocation = (TextView) findViewById(R.id.tvLocation);
        // The city name is shown exactly as passed in; it is not part of the request, which uses
        // only the coordinates.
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

        //加载资源
        windDirectArray = getResources().getStringArray(R.array.array_weather_directions);
        weekdayArray = getResources().getStringArray(R.array.array_week_days);

        lytForecast = (LinearLayout) findViewById(R.id.linearLayout1);
        getWeatherInfo();
    }

    private void getWeatherInfo() {
        // The request is an ACMsg named "weather" carrying lon and lat, and the reply arrives in
        // one of the two callbacks below.
        ACMsg req = new ACMsg();
        req.setName("weather");
        req.put("lon", mLon);
        req.put("lat", mLan);
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {

            @Override
            public void error(ACException e) {
                // On failure only a toast is shown, and every view keeps the text it has from the
                // layout.
                DlgUtils.showToastMessage(ActivityForecast.this, "获取天气时发生错误，请重试！");
            }

            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();
                // Gson maps JSON keys to field names, so the reply text must use the keys realtime
                // and forecast and the field names of the classes below.
                Weatherinfo weatherinfo = gson.fromJson(acMsg.toString(), Weatherinfo.class);
                processWeatherInfo(weatherinfo);
            }

        });
    }

    private void processWeatherInfo(Weatherinfo weatherinfo) {
        // AQI picks one of three backgrounds: up to 75 gives bg_01, 76 to 150 gives bg_02, and
        // above 150 gives bg_03. For example, an AQI of 100 selects bg_02. Because aqi is an int,
        // every value falls into one branch.
        if (weatherinfo.realtime.aqi <= 75) {
            lytForecast.setBackgroundResource(R.drawable.weather_bg_01);
        } else if (weatherinfo.realtime.aqi > 75 && weatherinfo.realtime.aqi <= 150) {
            lytForecast.setBackgroundResource(R.drawable.weather_bg_02);
        } else if (weatherinfo.realtime.aqi > 150) {
            lytForecast.setBackgroundResource(R.drawable.weather_bg_03);
        }
        // The number and the grade text both come from pm25, not from aqi, so the background and
        // the grade text can describe different readings.
        tvOutdoorPM25.setText(weatherinfo.realtime.pm25 + "");
        tvAirQuilityDesc.setText(WeatherHelper.getGradeDesc(weatherinfo.realtime.pm25));
        imgWeather.setImageResource(getSkyconIcon(weatherinfo.realtime.skycon));
        // The temperature is followed by a space and the Chinese sky description; each number in
        // this method goes through FormatUtils.formatFloat with 0 as its second argument.
        tvOutdoorTemp.setText(FormatUtils.formatFloat(weatherinfo.realtime.temperature, 0) + " " + getSkyconChina(weatherinfo.realtime.skycon));

        tvCurTemp.setText(FormatUtils.formatFloat(weatherinfo.realtime.max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.realtime.min, 0) + "℃");
        // intensity and humidity are treated as fractions and scaled by 100 before formatting; a
        // humidity of 0.62 becomes 62.0 and is shown with a percent sign.
        tvCurRainyRate.setText(FormatUtils.formatFloat((weatherinfo.realtime.intensity * 100), 0) + "%");
        tvCurHumdity.setText(FormatUtils.formatFloat((weatherinfo.realtime.humidity * 100), 0) + "%");
        // The wind direction string is shown as received, after the speed and its unit text.
        tvCurWindSpeed.setText(FormatUtils.formatFloat(weatherinfo.realtime.speed, 0) + "公里/每小时 " + weatherinfo.realtime.direction);
        // The forecast list must hold at least three entries, because indices 0 to 2 are read
        // directly; a shorter list throws IndexOutOfBoundsException.
        tvDay1Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(0).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(0).min, 0) + "℃");
        tvDay2Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(1).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(1).min, 0) + "℃");
        tvDay3Temp.setText(FormatUtils.formatFloat(weatherinfo.forecast.get(2).max, 0) + "/" + FormatUtils.formatFloat(weatherinfo.forecast.get(2).min, 0) + "℃");
        imgDay1.setImageResource(getSkyconIcon(weatherinfo.forecast.get(0).value));
        imgDay2.setImageResource(getSkyconIcon(weatherinfo.forecast.get(1).value));
        imgDay3.setImageResource(getSkyconIcon(weatherinfo.forecast.get(2).value));
        // Only days two and three get a label, and it is the date string from the reply as
        // received; day one's label is left as it is.
        tvDay2WeekDay.setText(weatherinfo.forecast.get(1).date);
        tvDay3WeekDay.setText(weatherinfo.forecast.get(2).date);
    }

    /**
     * Maps a sky condition code to Chinese text by exact match (compareTo returning 0). Any
     * unmatched code keeps "未知天气", and both partly cloudy codes give the same text. skycon must
     * not be null, since calling compareTo on null throws.
     */
    private String getSkyconChina(String skycon) {
        String result = "未知天气";
        if (skycon.compareTo("CLEAR_DAY") == 0)
            result = "晴天";
        else if (skycon.compareTo("CLEAR_NIGHT") == 0)
            result = "晴夜";
        else if (skycon.compareTo("PARTLY_CLOUDY_DAY") == 0)
            result = "多云";
        else if (skycon.compareTo("PARTLY_CLOUDY_NIGHT") == 0)
            result = "多云";
        else if (skycon.compareTo("CLOUDY") == 0)
            result = "阴";
        else if (skycon.compareTo("RAIN") == 0)
            result = "雨";
        else if (skycon.compareTo("WIND") == 0)
            result = "风";
        else if (skycon.compareTo("FOG") == 0)
            result = "雾";
        else if (skycon.compareTo("HAZE") == 0)
            result = "霾";
        else if (skycon.compareTo("SNOW") == 0)
            result = "雪";
        else if (skycon.compareTo("SLEET") == 0)
            result = "冻雨";

        return result;
    }

    /**
     * Maps the same codes to drawable ids; any unmatched code falls back to weather_sunny. The
     * clear day and night codes share one icon, as do the two partly cloudy codes.
     */
    private int getSkyconIcon(String skycon) {
        int result = R.drawable.weather_sunny;
        if (skycon.compareTo("CLEAR_DAY") == 0)
            result = R.drawable.weather_sunny;
        else if (skycon.compareTo("CLEAR_NIGHT") == 0)
            result = R.drawable.weather_sunny;
        else if (skycon.compareTo("PARTLY_CLOUDY_DAY") == 0)
            result = R.drawable.weather_cloudy;
        else if (skycon.compareTo("PARTLY_CLOUDY_NIGHT") == 0)
            result = R.drawable.weather_cloudy;
        else if (skycon.compareTo("CLOUDY") == 0)
            result = R.drawable.weather_lightrain;
        else if (skycon.compareTo("RAIN") == 0)
            result = R.drawable.weather_rain;
        else if (skycon.compareTo("WIND") == 0)
            result = R.drawable.weather_typhoon;
        else if (skycon.compareTo("FOG") == 0)
            result = R.drawable.weather_fog;
        else if (skycon.compareTo("HAZE") == 0)
            result = R.drawable.weather_haze;
        else if (skycon.compareTo("SNOW") == 0)
            result = R.drawable.weather_snow;
        else if (skycon.compareTo("SLEET") == 0)
            result = R.drawable.weather_sleet;
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the back text is handled here; any other id is passed on to BaseActivity.
        if (v.getId() == R.id.tv_back) {
            finish();
        } else {
            super.onClick(v);
        }

    }

    /**
     * One forecast day filled by Gson: date is shown as the label, value is a sky code for
     * getSkyconIcon, and min and max form the temperature range.
     */
    private class Weather {
        public String date;
        public String value;
        public float avg;
        public float min;
        public float max;
    }


    /**
     * Current conditions: aqi picks the background, pm25 gives the number and grade, and skycon
     * gives the icon and text.
     */
    private class RealTimeWeather {
        public int aqi;
        public float avg;
        public String skycon;
        public float max;
        public float min;
        public String direction;
        public float speed;
        public float temperature;
        public float humidity;
        public float intensity;
        public int pm25;
    }


    /**
     * Root object of the parsed reply, holding the current conditions and the list of forecast
     * days.
     */
    private class Weatherinfo {
        public RealTimeWeather realtime;
        public List<Weather> forecast;
    }
}
