/*
 * Builds a collapsible header that shows one connected device's state: power, wind mode, filter
 * life, indoor PM2.5, formaldehyde and outdoor PM2.5 text. Three inner managers split the work:
 * ControlViewManager runs the large power-off and power-on panels, ShowStatusViewManager runs the
 * card view, the small power button, the title and the divider, and BackgroundViewManager
 * crossfades the background by PM level. refreshStatus pushes the device and outdoor PM into all
 * three managers. setHeight clamps a height and requests layout, and onMeasure then passes that
 * height to two managers, which fade and move their views. Every click goes through onViewClick to
 * one IDeviceHeadClickListener as an integer action code.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.utils.CommonUtils;
import com.galbemex.client.activity.main.ActivityForecast;
import com.galbemex.client.activity.main.model.NickNameInfo;
import com.galbemex.client.model.DevicesSharePref;
import com.galbemex.client.model.WeatherHelper;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.DeviceAddInfoModel;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

/**
 * 设备头布局，控制滑动的View的宽高 view的状态
 *
 * 当设备动态注册的时候必须调用setDevice，在fragment的onResume() 和 onStop() 中调用 #onStart() & #onStop()
 */
public class DeviceHeadLayout extends FrameLayout {
    private static final String TAG = DeviceHeadLayout.class.getSimpleName();


    /**
     * Lower height bound in dp. setHeight clamps to it, and ShowStatusViewManager treats it as the
     * fully collapsed end of the card's move range.
     */
    private static final int MIN_HEIGHT_DP = 160;
    /**
     * Size in dp of the band just below full height where the power-off panel fades. It is fully
     * opaque at full height and transparent once the header has collapsed by this amount. It is
     * also the top offset of the small button.
     */
    private static final int BOTTOM_PADDING_MAX_DP = 70;
    /**
     * Extra collapse distance beyond mMidBottom over which the power-on panel fades from fully
     * visible to gone.
     */
    private static final int POWER_ON_VIEW_HIDE_DISTANCE_DP = 30;


    private Context mContext;
    private ControlViewManager mControlViewManager;
    private ShowStatusViewManager mShowStatusViewManager;
    private BackgroundViewManager mBackgroundViewManager;
    private ACUserDevice mDevice;
    private float mDensity;
    private IDeviceHeadClickListener mDeviceHeadClickListener;
    /**
     * Collapse distance in px, measured from MAX_HEIGHT, at which the card view starts moving and
     * the power-on panel peaks. It is set only by setLimitHeight and is 0 until then.
     */
    private int mMidBottom = 0;
    /**
     * Current header height in px. The value 0 means no height has been chosen yet, and onMeasure
     * then adopts MAX_HEIGHT.
     */
    private int mCurrentHeight = 0;
    /**
     * Full height, taken from the last non-zero height spec in onMeasure. It is 0 before the first
     * measure. At that point setHeight turns any height at or above the minimum into 0, which
     * onMeasure reads as "start at full height".
     */
    private int MAX_HEIGHT;
    /**
     * Last non-null outdoor PM2.5 string passed to refreshStatus. It drives the background level,
     * the power-off summary, the smoke estimate and the outdoor text, and it stays null until a
     * value arrives.
     */
    private String mOutdoorPm;

    public DeviceHeadLayout(Context context) {
        this(context, null);
    }

    public DeviceHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        // Inflating with attachToRoot true makes the layout's children children of this view, so
        // each manager can find its widgets in mainView.
        View mainView = LayoutInflater.from(context).inflate(R.layout.device_head_layout, this, true);
        // Caches the screen density that dp2Px multiplies by.
        initResource();
        // The managers are built while mDevice is still null, so nothing here may read device
        // attributes.
        initViewManager(mainView);
        setBackgroundColor(Color.WHITE);
    }

    private void initViewManager(final View mainView) {
        mControlViewManager = new ControlViewManager(mainView);
        mShowStatusViewManager = new ShowStatusViewManager(mainView);
        mBackgroundViewManager = new BackgroundViewManager(mainView);
        // The same tv_forecast view is held by ShowStatusViewManager as tvOutPM25. It shows the
        // outdoor air text, and tapping it opens the forecast screen.
        View forecast = mainView.findViewById(R.id.tv_forecast);
        forecast.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转
                DeviceAddInfoModel addInfo = DeviceManager.getDeviceAddInfo(mDevice.deviceId);
                // mDevice.deviceId is read without a null check, so the tap relies on setDevice or
                // refreshStatus having run. A null addInfo means no location is stored for the
                // device, and a toast asks the user to set a city instead.
                if (addInfo != null) {
                    // The forecast screen receives the stored city name and its latitude and
                    // longitude as extras.
                    Intent forecastIntent = new Intent(mContext, ActivityForecast.class);
                    forecastIntent.putExtra("city_name", addInfo.location);
                    forecastIntent.putExtra("lat", addInfo.lat);
                    forecastIntent.putExtra("lon", addInfo.lon);
                    mContext.startActivity(forecastIntent);
                } else {
                    DlgUtils.showToastMessage(mContext, getResources().getString(R.string.set_city));
                }
            }
        });

    }

    private void initResource() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }


    /**
     * Replaces the device on each call. A null outdoorPm25 keeps the previous outdoor value rather
     * than clearing it. The flag reaches both managers as their initial parameter. When it is
     * true, the background is set at once; when it is false, the background crossfades from the
     * old level.
     */
    public void refreshStatus(ACUserDevice device, String outdoorPm25, boolean animated) {
        mDevice = device;
        if (null != outdoorPm25) {
            mOutdoorPm = outdoorPm25;
        }
        // The control panels are redrawn first. This also removes any pending runnable held by
        // ControlViewManager and re-enables the power-off button.
        mControlViewManager.refresh();
        mShowStatusViewManager.refresh(animated);
        mBackgroundViewManager.refresh(animated);
    }

    /**
     * For example, at density 2.0 this returns 320.
     */
    public int getMinHeightPx() {
        return dp2Px(MIN_HEIGHT_DP);
    }

    /**
     * Clamps to the range from the minimum to MAX_HEIGHT. It returns true only when the height
     * actually changed and a new layout pass was requested. Example at density 2 with MAX_HEIGHT
     * 900: 100 becomes 320, 1000 becomes 900, and asking for 900 again returns false.
     */
    public boolean setHeight(int newHeight) {
        if (newHeight < dp2Px(MIN_HEIGHT_DP)) {
            newHeight = dp2Px(MIN_HEIGHT_DP);
        } else if (newHeight > MAX_HEIGHT) {
            newHeight = MAX_HEIGHT;
        }
        if (mCurrentHeight != newHeight) {
            mCurrentHeight = newHeight;
            requestLayout();
            return true;
        } else {
            return false;
        }

    }

    /**
     * 设置中心点
     *
     * @param pivotY
     */
    public void setLimitHeight(int pivotY) {
        // Stored only; it takes effect in the next onMeasure, where both refreshHeight methods
        // read it.
        this.mMidBottom = pivotY;
    }

    /**
     * Does not call super, so the frame's own clickable flag is left unchanged. Only the small
     * status button and the four control views are toggled.
     */
    @Override
    public void setClickable(boolean clickable) {
        mShowStatusViewManager.setClickable(clickable);
        mControlViewManager.setClickable(clickable);
    }

    /**
     * Unlike setClickable, this toggles only the small status button.
     */
    public void setPowerEnable(boolean Enabled) {
        mShowStatusViewManager.setClickable(Enabled);
    }

    /**
     * Forwards the host's lifecycle to the card view, which ShowStatusViewManager owns.
     */
    public void onStart() {
        mShowStatusViewManager.onStart();
    }

    public void onStop() {
        mShowStatusViewManager.onStop();
    }

    /**
     * 每次调用setHeight 后 setMeasundDimenision
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the children have measured heights.
        // powerOffLayout.getMeasuredHeight and button.getMeasuredHeight in the refreshHeight
        // methods depend on this.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure " + mCurrentHeight + " measureHeight " + measureHeight);
        // A zero size in the spec keeps the previous MAX_HEIGHT instead of collapsing the range to
        // 0.
        if (measureHeight != 0) {
            MAX_HEIGHT = measureHeight;
        }
        // On the first pass, or after setHeight produced 0, the header opens at full height.
        if (mCurrentHeight == 0) {
            mCurrentHeight = MAX_HEIGHT;
        }
        // Visibility, alpha and margins of the children are recomputed on every measure, so each
        // setHeight that returns true redraws the fade state.
        refreshAllViews(mCurrentHeight);
        // The measured height is one dp taller than mCurrentHeight. The divider that
        // ShowStatusViewManager places at top margin mCurrentHeight therefore falls inside that
        // extra dp.
        setMeasuredDimension(width, mCurrentHeight + dp2Px(1));

    }

    private void refreshAllViews(int currentHeight) {
        mShowStatusViewManager.refreshHeight(currentHeight);
        mControlViewManager.refreshHeight(currentHeight);
    }


    /**
     * Truncates toward zero. For example, 70 dp at density 1.5 gives 105 px.
     */
    private int dp2Px(int dp) {
        return (int) (dp * mDensity);
    }


    /**
     * The indoor pm25 attribute is used only when a device is set and powered on. If that
     * attribute is not numeric, or the device is off or absent, the outdoor string decides the
     * level.
     */
    private WeatherHelper.PM_LEVEL getPmLevel() {
        WeatherHelper.PM_LEVEL pmLevel;
        if (mDevice != null && isPowerOn()) {
            try {
                int pm = mDevice.getAttributes().getInt("pm25");
                pmLevel = WeatherHelper.getPmLevelEnum(pm);
            } catch (NumberFormatException e) {
                pmLevel = WeatherHelper.getPmLevelEnum(mOutdoorPm);
            }
        } else {
            pmLevel = WeatherHelper.getPmLevelEnum(mOutdoorPm);

        }
        return pmLevel;
    }


    public void setDeviceHeadClickListener(IDeviceHeadClickListener deviceHeadClickListener) {
        this.mDeviceHeadClickListener = deviceHeadClickListener;
    }

    public void onViewClick(int item) {
        Log.d(TAG, "onViewClick " + item);
        if (null != mDeviceHeadClickListener) {
            mDeviceHeadClickListener.onClick(item);
        }
    }

    public void setDevice(ACUserDevice device) {
        this.mDevice = device;
    }

    public void setOutPM25(int outPm25) {
        if (null != mShowStatusViewManager.tvOutPM25) {
            String[] pmLevels = getResources().getStringArray(R.array.array_pm_level);
            mShowStatusViewManager.tvOutPM25.setText(getResources().getString(R.string.out_door_air) + WeatherHelper.getGradeDesc(outPm25, pmLevels));
        }
    }

    /**
     * Crossfades between two stacked views. The top view keeps the old background and fades out,
     * while the bottom view takes the new one and fades in.
     */
    private class BackgroundViewManager implements Animation.AnimationListener {
        final long DURATION_TIME = 1000;
        private View bg_shape_top;
        private View bg_shape_bottom;

        /**
         * Holds 0 until the first refresh has chosen a drawable.
         */
        private int mCurrentBgResId;
        private AlphaAnimation mAlphaToShowAnimation;
        private AlphaAnimation mAlphaToHideAnimation;

        private BackgroundViewManager(View mainView) {
            bg_shape_top = CommonUtils.getView(mainView, R.id.device_head_background_top);
            bg_shape_bottom = CommonUtils.getView(mainView, R.id.device_head_background_bottom);

            // fillAfter keeps the final alpha after each one-second fade ends.
            mAlphaToShowAnimation = new AlphaAnimation(0.0f, 1.0f);
            mAlphaToShowAnimation.setDuration(DURATION_TIME);
            mAlphaToShowAnimation.setFillAfter(true);

            mAlphaToHideAnimation = new AlphaAnimation(1.0f, 0.0f);
            mAlphaToHideAnimation.setDuration(DURATION_TIME);
            mAlphaToHideAnimation.setFillAfter(true);
            // Both animations report to this same listener, and onAnimationEnd tells them apart by
            // identity.
            mAlphaToHideAnimation.setAnimationListener(this);

            mAlphaToShowAnimation.setAnimationListener(this);
        }

        /**
         * NONE and GREAT share one background, and MODERATE, SEVERE and SERIOUS share the red one.
         */
        public void refresh(boolean initial) {
            int lastBgResId = mCurrentBgResId;
            WeatherHelper.PM_LEVEL pmLevel = getPmLevel();
            switch (pmLevel) {
                case NONE:
                case GREAT:
                    mCurrentBgResId = R.drawable.bg_shape_blue;
                    break;
                case GOOD:
                    mCurrentBgResId = R.drawable.bg_shape_deep_blue;
                    break;
                case MILD:
                    mCurrentBgResId = R.drawable.bg_shape_yellow;
                    break;
                case MODERATE:
                case SEVERE:
                case SERIOUS:
                    mCurrentBgResId = R.drawable.bg_shape_red;
                    break;
            }
            // An initial refresh sets the bottom view directly and updates the filter point color
            // at once. Otherwise the point color waits until the fade-in ends.
            if (initial) {
                bg_shape_bottom.setBackgroundResource(mCurrentBgResId);
                mControlViewManager.updatePointColorByBg(mCurrentBgResId == R.drawable.bg_shape_red);
            } else {
                startShapeAnimation(lastBgResId, mCurrentBgResId);
            }
        }

        private void startShapeAnimation(int lastBgResId, int currentBgResId) {
            // Nothing animates when the level is unchanged. On a first non-initial refresh
            // lastBgResId is 0, which clears the top view's background, so the new color fades in
            // from no background.
            if (lastBgResId != currentBgResId) {
                bg_shape_top.setBackgroundResource(lastBgResId);
                bg_shape_top.setVisibility(View.VISIBLE);
                bg_shape_bottom.setBackgroundResource(currentBgResId);
                bg_shape_top.startAnimation(mAlphaToHideAnimation);
                bg_shape_bottom.startAnimation(mAlphaToShowAnimation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {
            //nothing to do
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // The point color follows the background that has just become fully visible.
            if (animation == mAlphaToShowAnimation) {
                mControlViewManager.updatePointColorByBg(mCurrentBgResId == R.drawable.bg_shape_red);
            } else if (animation == mAlphaToHideAnimation) {
                // The faded top view is removed so it does not cover the bottom view until the
                // next change.
                bg_shape_top.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            //nothing to do
        }
    }

    private boolean isPowerOn() {
        // A status of 0 means off whatever powerMode reports. Otherwise the powerMode attribute
        // decides. mDevice must be non-null here.
        if (mDevice.getStatus() == 0) {
            return false;
        } else {
            return mDevice.getAttributes().getBoolean("powerMode");
        }
    }

    /**
     * Drives the two large control panels. The power-off panel offers power-on with an outdoor air
     * summary, and the power-on panel shows wind mode, filter life and a power-off button. It also
     * fades both panels as the header collapses.
     */
    private class ControlViewManager implements View.OnClickListener {

        private View powerOffLayout;
        private View powerOnLayout;
        private TextView powerOffSummary;
        private TextView powerOffButton;
        private TextView powerOnFilterSummary;
        private TextView powerOnWindMode;
        private TextView powerOnButton;
        private Runnable mOnPowerOffFailedRunnable;
        private ImageView powerOnFilterAlterPoint;
        /**
         * The wind drawables are created on first use with their bounds set, then reused on later
         * refreshes.
         */
        private Drawable windAutoDrawable;
        private Drawable windQuietDrawable;
        private Drawable windSleepDrawable;
        private Drawable windTempDrawable;
        private Drawable windSpeedDrawable;
        private Drawable windStrongDrawable;
        private Drawable windJCDrawable;
        private Drawable mFilterAlertDrawable;
        private Drawable mFilterDrawable;

        public void refreshHeight(int currentHeight) {
            // differValue is how far the header has collapsed from full height.
            int differValue = MAX_HEIGHT - currentHeight;
            boolean hasStateOff = false;
            // The power-off panel shows within the top band whatever the power state, and then the
            // power-on panel is hidden.
            if (differValue <= dp2Px(BOTTOM_PADDING_MAX_DP)) {
                powerOffLayout.setVisibility(View.VISIBLE);
                // Example at density 2 (band of 140 px): a collapse of 70 px gives an alpha of
                // 0.5, and a collapse of 0 gives 1.
                float alphaOff = 1.0f - (float) (differValue) / (float) (dp2Px(BOTTOM_PADDING_MAX_DP));
                ((LayoutParams) (powerOffLayout.getLayoutParams())).topMargin = MAX_HEIGHT - dp2Px(BOTTOM_PADDING_MAX_DP) - powerOffLayout.getMeasuredHeight();
                // Its top margin pins the panel's bottom edge to BOTTOM_PADDING_MAX_DP above
                // MAX_HEIGHT.
                powerOffLayout.setAlpha(alphaOff);
                hasStateOff = true;
            } else {
                powerOffLayout.setVisibility(View.INVISIBLE);
            }

            //处在开机状态
            if (!hasStateOff && (mDevice == null || isPowerOn())) {
                // The power-on panel is handled only outside the off band and when there is no
                // device or the device is on. Its alpha rises from the band edge up to mMidBottom,
                // then falls to 0 over POWER_ON_VIEW_HIDE_DISTANCE_DP.
                if (differValue <= mMidBottom + dp2Px(POWER_ON_VIEW_HIDE_DISTANCE_DP)) {
                    if (differValue <= mMidBottom) {
                        // Example with mMidBottom 400 and a band of 140: a collapse of 270 gives
                        // (270-140)/(400-140), which is 0.5.
                        float alphaOn = (differValue - dp2Px(BOTTOM_PADDING_MAX_DP)) / ((float) ((mMidBottom - dp2Px(BOTTOM_PADDING_MAX_DP))));
                        powerOnLayout.setVisibility(View.VISIBLE);
                        powerOnLayout.setAlpha(alphaOn);
                    } else {
                        // Example with mMidBottom 400 and a hide distance of 60 px: a collapse of
                        // 430 gives 1 - 30/60, which is 0.5.
                        float alphaOn = 1.0f - (differValue - mMidBottom) / ((float) dp2Px(POWER_ON_VIEW_HIDE_DISTANCE_DP));
                        // At exactly the far edge the alpha is 0, and the panel is made GONE
                        // instead of drawn transparent.
                        if (alphaOn == 0) {
                            powerOnLayout.setVisibility(View.GONE);
                        } else {
                            powerOnLayout.setVisibility(View.VISIBLE);
                            powerOnLayout.setAlpha(alphaOn);
                        }
                    }
                } else {
                    powerOnLayout.setVisibility(View.GONE);
                }
            } else {
                powerOnLayout.setVisibility(View.GONE);
            }
        }

        public void refresh() {
            // A null device is only logged. updateUI still runs and reads mDevice through
            // isPowerOn.
            if (mDevice == null) {
                Log.e(TAG, "refreshStatus mDevice == null");
            }
            // Any runnable stored here is removed from this view's queue before the redraw, and
            // the field is cleared.
            if (mOnPowerOffFailedRunnable != null) {
                removeCallbacks(mOnPowerOffFailedRunnable);
                mOnPowerOffFailedRunnable = null;
            }
            powerOffButton.setEnabled(true);
            updateUI();

        }

        /**
         * A red background gets the yellow point, and any other background gets the red point.
         */
        public void updatePointColorByBg(boolean isRed) {
            if (isRed) {
                powerOnFilterAlterPoint.setImageResource(R.drawable.filter_alert_point_yellow);
            } else {
                powerOnFilterAlterPoint.setImageResource(R.drawable.filter_alert_point_red);
            }
        }

        /**
         * The alert point starts hidden, and the power-on panel starts INVISIBLE until updateUI or
         * refreshHeight sets it. The two filter drawables are made here because checkFilterAlert
         * uses them without null checks.
         */
        private ControlViewManager(View mainView) {
            powerOffLayout = CommonUtils.getView(mainView, R.id.device_head_control_power_off_layout);
            powerOffSummary = (TextView) CommonUtils.getView(mainView, R.id.device_head_control_power_off_summary);
            powerOffButton = (TextView) CommonUtils.getView(mainView, R.id.device_head_control_power_off_button);
            powerOffButton.setOnClickListener(this);

            powerOnLayout = CommonUtils.getView(mainView, R.id.device_head_control_power_on_layout);
            powerOnFilterSummary = (TextView) CommonUtils.getView(mainView, R.id.device_head_control_power_on_filter_summary);
            powerOnFilterSummary.setOnClickListener(this);
            powerOnFilterAlterPoint = (ImageView) CommonUtils.getView(mainView, R.id.device_head_control_power_on_filter_alert_point);
            powerOnFilterAlterPoint.setVisibility(GONE);
            powerOnWindMode = (TextView) CommonUtils.getView(mainView, R.id.device_head_control_power_on_wind_summary);
            powerOnWindMode.setOnClickListener(this);

            powerOnButton = (TextView) CommonUtils.getView(mainView, R.id.device_head_control_power_on_button);
            powerOnButton.setOnClickListener(this);
            mFilterAlertDrawable = getBoundDrawable(R.drawable.filter_alert);
            mFilterDrawable = getBoundDrawable(R.drawable.selector_filter_btn);
            powerOnLayout.setVisibility(View.INVISIBLE);
        }

        private void updateUI() {
            // The mode flags are checked in a fixed order, and the first true one wins: auto,
            // silent, strong wind, sleep, temperature, detect, then manual. The monitoring and
            // unknown cases share windJCDrawable.
            if (isPowerOn()) {
                powerOffLayout.setVisibility(GONE);
                powerOnLayout.setVisibility(VISIBLE);
                if (mDevice.getAttributes().getBoolean("autoMode")) {
                    powerOnWindMode.setText(R.string.smart_mode);
                    if (windAutoDrawable == null) {
                        windAutoDrawable = getBoundDrawable(R.drawable.text_drawable_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windAutoDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("silentMode")) {
                    powerOnWindMode.setText(R.string.silent_mode);
                    if (windQuietDrawable == null) {
                        windQuietDrawable = getBoundDrawable(R.drawable.text_drawable_wind_quiet);
                    }
                    powerOnWindMode.setCompoundDrawables(windQuietDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("strongWindMode")) {
                    powerOnWindMode.setText(R.string.strong_wind_model);
                    if (windStrongDrawable == null) {
                        windStrongDrawable = getBoundDrawable(R.drawable.text_drawable_wind_strong);
                    }
                    powerOnWindMode.setCompoundDrawables(windStrongDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("sleepMode")) {
                    powerOnWindMode.setText(R.string.sleeping_mode);
                    if (windSleepDrawable == null) {
                        windSleepDrawable = getBoundDrawable(R.drawable.text_drawable_sleep_model);
                    }
                    powerOnWindMode.setCompoundDrawables(windSleepDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("tempMode")) {
                    powerOnWindMode.setText(R.string.temperature_mode);
                    if (windTempDrawable == null) {
                        windTempDrawable = getBoundDrawable(R.drawable.text_drawable_temp_model);
                    }
                    powerOnWindMode.setCompoundDrawables(windTempDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("detectSwitch")) {
                    powerOnWindMode.setText(R.string.monitoring_mode);
                    if (windJCDrawable == null) {
                        windJCDrawable = getBoundDrawable(R.drawable.text_drawable_wind_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windJCDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("manualMode")) {
                    int wind = mDevice.getAttributes().getInt("windSpeed");
                    // The manual label joins the manual string, the numeric windSpeed attribute
                    // and the grade string.
                    powerOnWindMode.setText(getResources().getString(R.string.manual) + wind + getResources().getString(R.string.grade));
                    if (windSpeedDrawable == null) {
                        windSpeedDrawable = getBoundDrawable(R.drawable.wind);
                    }
                    powerOnWindMode.setCompoundDrawables(windSpeedDrawable, null, null, null);
                } else {
                    powerOnWindMode.setText(R.string.unknown_mode);
                    if (windJCDrawable == null) {
                        windJCDrawable = getBoundDrawable(R.drawable.text_drawable_wind_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windJCDrawable, null, null, null);
                }
                // The filter1Percent attribute decides the filter text, icon and alert point.
                int filter1Percent = mDevice.getAttributes().getInt("filter1Percent");
                checkFilterAlert(filter1Percent);
                // The power-on button color follows the indoor pm25 attribute. GOOD and GREAT
                // share one color. NONE matches no case and keeps the previous color.
                WeatherHelper.PM_LEVEL pmlevel = WeatherHelper.getPmLevelEnum(mDevice.getAttributes().getInt("pm25"));
                switch (pmlevel) {
                    case GOOD:
                    case GREAT:
                        powerOnButton.setTextColor(Color.parseColor("#3992EA"));
                        break;
                    case MILD:
                        powerOnButton.setTextColor(Color.parseColor("#d57520"));
                        break;
                    case MODERATE:
                    case SERIOUS:
                    case SEVERE:
                        powerOnButton.setTextColor(Color.parseColor("#da533b"));
                        break;
                }
            } else {
                // The button text defaults to button_1 and switches to button_2 for the levels
                // from GOOD to SEVERE. The summary text depends on the outdoor level alone.
                String positiveStr = getResources().getString(R.string.device_head_control_power_button_1);
                String summaryStr = "";
                WeatherHelper.PM_LEVEL pmLevelEnum = WeatherHelper.getPmLevelEnum(mOutdoorPm);
                switch (pmLevelEnum) {
                    case GREAT:
                        summaryStr = getResources().getString(R.string.out_door_good_indoor_bad);
                        break;
                    case GOOD:
                    case MILD:
                    case MODERATE:
                    case SERIOUS:
                    case SEVERE:
                        // The smoking text is formatted with getSmokeByPm applied to the outdoor
                        // string.
                        summaryStr = String.format(getResources().getString(R.string.equivalent_to_smoking), getSmokeByPm(mOutdoorPm));
                        positiveStr = getResources().getString(R.string.device_head_control_power_button_2);
                        break;
                    case NONE:
                        summaryStr = getResources().getString(R.string.open_filter_clean_air);
                        break;
                }
                // The level is recomputed for the button color. NONE keeps whatever color was set
                // before.
                switch (WeatherHelper.getPmLevelEnum(mOutdoorPm)) {
                    case GOOD:
                    case GREAT:
                        powerOffButton.setTextColor(Color.parseColor("#3992EA"));
                        break;
                    case MILD:
                        powerOffButton.setTextColor(Color.parseColor("#d57520"));
                        break;
                    case MODERATE:
                    case SERIOUS:
                    case SEVERE:
                        powerOffButton.setTextColor(Color.parseColor("#da533b"));
                        break;
                }
                powerOffSummary.setText(summaryStr);
                powerOffButton.setText(positiveStr);
            }
        }

        private boolean getBAOMI3() {
            // Returns true only when the modelType attribute is 49 or 50.
            return mDevice.getAttributes().getInt("modelType") == 49 || mDevice.getAttributes().getInt("modelType") == 50;
        }

        private void checkFilterAlert(int filter1Percent) {
            // The fault flag on those models wins over any percentage. After it, 0 or below and 5
            // or below show alert styling, and anything higher shows the normal white text.
            if (getBAOMI3() && mDevice.getAttributes().getInt("filter1FaultType1") == 1) {
                powerOnFilterSummary.setText(R.string.unknown_filter);
                powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
            } else if (filter1Percent <= 0) {
                powerOnFilterSummary.setText(R.string.filter_unuseless);
                powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
                // The per-device preference defaults to true, so the point appears until it is
                // dismissed. The tag is set only when the point was hidden, so a point that is
                // already visible keeps the key it was shown with.
                if (DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).getBoolean("filter_alert_point_0", true)) {
                    if (powerOnFilterAlterPoint.getVisibility() != View.VISIBLE) {
                        powerOnFilterAlterPoint.setVisibility(VISIBLE);
                        powerOnFilterAlterPoint.setTag("filter_alert_point_0");
                    }
                } else {
                    powerOnFilterAlterPoint.setVisibility(GONE);
                }
            } else if (filter1Percent <= 5) {
                // Example: a value of 3 shows the left string followed by "3%".
                powerOnFilterSummary.setText(getResources().getString(R.string.left) + filter1Percent + "%");
                powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
                if (DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).getBoolean("filter_alert_point_5", true)) {
                    if (powerOnFilterAlterPoint.getVisibility() != VISIBLE) {
                        powerOnFilterAlterPoint.setVisibility(VISIBLE);
                        powerOnFilterAlterPoint.setTag("filter_alert_point_5");
                    }
                } else {
                    powerOnFilterAlterPoint.setVisibility(GONE);
                }
            } else {
                powerOnFilterSummary.setText(getResources().getString(R.string.left) + filter1Percent + "%");
                powerOnFilterSummary.setTextColor(getResources().getColor(R.color.color_white));
                powerOnFilterSummary.setCompoundDrawables(mFilterDrawable, null, null, null);
                // Above 5% the point is always hidden, but the dismissal preferences are left as
                // they are.
                powerOnFilterAlterPoint.setVisibility(GONE);
            }
        }


        private Drawable getBoundDrawable(int drawabelResId) {
            // Bounds are needed because setCompoundDrawables draws the drawable within its own
            // bounds, unlike the variant that applies intrinsic bounds.
            Drawable drawable = getResources().getDrawable(drawabelResId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The button in the power-off panel requests power-on, and the button in the
                // power-on panel requests power-off.
                case R.id.device_head_control_power_off_button:
                    onViewClick(IDeviceHeadClickListener.ACTION_POWER_ON);
                    break;
                case R.id.device_head_control_power_on_button:
                    onViewClick(IDeviceHeadClickListener.ACTION_POWER_OFF);
                    break;
                case R.id.device_head_control_power_on_wind_summary:
                    onViewClick(IDeviceHeadClickListener.ACTION_WIND_SUMMARY);
                    break;
                case R.id.device_head_control_power_on_filter_summary:
                    // Tapping the filter summary dismisses a visible point and stores that choice.
                    // Dismissing the 0% point also silences the 5% point, while dismissing the 5%
                    // point silences only that one.
                    if (powerOnFilterAlterPoint.getVisibility() == VISIBLE) {
                        powerOnFilterAlterPoint.setVisibility(GONE);
                        // A null tag becomes the string "null", which matches neither key, so
                        // nothing is stored.
                        String tag = String.valueOf(powerOnFilterAlterPoint.getTag());
                        if ("filter_alert_point_0".equals(tag)) {
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_0", false);
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_5", false);
                        } else if ("filter_alert_point_5".equals(tag)) {
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_5", false);
                        }
                    }
                    // The filter action is reported whether or not a point was showing.
                    onViewClick(IDeviceHeadClickListener.ACTION_FILTER_SUMMARY);
                    break;
                default:
                    break;
            }
        }

        private int getSmokeByPm(String pmData) {
            // The estimate is pm times 4, divided by 100 in integer arithmetic, with a floor of 1.
            // For example, "60" gives 2 and "20" gives 0, which is raised to 1. A null or
            // non-numeric string also gives 1.
            int smoke = 1;
            try {
                smoke = (Integer.parseInt(pmData) * 4) / 100;
            } catch (Exception e) {
            }
            return smoke > 0 ? smoke : 1;
        }

        /**
         * These are the four views setClickable on the outer layout reaches.
         */
        public void setClickable(boolean clickable) {
            powerOffButton.setClickable(clickable);
            powerOnButton.setClickable(clickable);
            powerOnWindMode.setClickable(clickable);
            powerOnFilterSummary.setClickable(clickable);
        }

        /**
         * Only the two large power buttons are toggled; the wind and filter views are left as they
         * are.
         */
        public void setPowerClickable(boolean clickable) {
            powerOffButton.setClickable(clickable);
            powerOnButton.setClickable(clickable);
        }
    }

    /**
     * Drives the card view, the small power button, the device title, the divider line and the
     * outdoor PM text.
     */
    private class ShowStatusViewManager {
        private MotorCardView motorCardView;
        private TextView button;
        private TextView title;
        private View divideLine;
        private TextView tvOutPM25;

        public void refreshHeight(int currentHeight) {
            ((LayoutParams) (motorCardView.getLayoutParams())).height = MAX_HEIGHT - mMidBottom;
            // The card's height is reset to MAX_HEIGHT minus mMidBottom on every pass.
            int differValue = MAX_HEIGHT - currentHeight;
            // Past mMidBottom, percent runs from 0 at mMidBottom to 1 at the minimum height.
            // Example with MAX_HEIGHT 900, mMidBottom 400 and a minimum of 320: the range is 180,
            // so a collapse of 535 gives 0.75.
            if (differValue >= mMidBottom) {
                float percent = (float) (differValue - mMidBottom) / (float) (MAX_HEIGHT - mMidBottom - dp2Px(MIN_HEIGHT_DP));
                motorCardView.setMoveProgress(percent, 0);
                // The alpha is 2·percent − 1, so the button appears only once percent passes 0.52.
                // A percent of 0.75 gives an alpha of 0.5.
                float alphaOff = 2.0f * percent - 1f;
                if (alphaOff > 0.04) {
                    button.setVisibility(View.VISIBLE);
                    button.setAlpha(alphaOff);
                } else {
                    button.setVisibility(View.GONE);
                }
                ((LayoutParams) (button.getLayoutParams())).topMargin = (dp2Px(90) - button.getMeasuredHeight()) / 2 + dp2Px(BOTTOM_PADDING_MAX_DP);

            } else {
                // Before mMidBottom the progress stays at 0, and the remaining distance divided by
                // 8 is passed as the second argument. Example: a collapse of 0 with mMidBottom 400
                // gives 50.
                int rotateAlpha = (mMidBottom - differValue) / 8;
                button.setVisibility(View.GONE);
                motorCardView.setMoveProgress(0f, rotateAlpha);
            }
            //分割线的位置
            if (mCurrentHeight == MAX_HEIGHT) {
                // This reads the field mCurrentHeight, which onMeasure keeps equal to the
                // parameter. At full height the divider is hidden.
                divideLine.setVisibility(GONE);
            } else {
                ((ViewGroup.MarginLayoutParams) divideLine.getLayoutParams()).topMargin = mCurrentHeight;
                // When collapsed, the divider's top margin follows the current height.
                divideLine.setVisibility(VISIBLE);
            }
        }

        public void refresh(boolean initial) {
            MotorCardView.POWER_STATE powerState;
            // Here the indoor level is read from the pm25 attribute as a string. NONE keeps the
            // previous text color.
            if (isPowerOn()) {
                powerState = MotorCardView.POWER_STATE.POWER_ON;
                button.setBackgroundResource(R.drawable.device_head_power_off_small_button_selector);
                WeatherHelper.PM_LEVEL pmlevel = WeatherHelper.getPmLevelEnum(mDevice.getAttributes().getString("pm25"));
                switch (pmlevel) {
                    case GOOD:
                    case GREAT:
                        button.setTextColor(Color.parseColor("#3992EA"));
                        break;
                    case MILD:
                        button.setTextColor(Color.parseColor("#d57520"));
                        break;
                    case MODERATE:
                    case SERIOUS:
                    case SEVERE:
                        button.setTextColor(Color.parseColor("#da533b"));
                        break;
                }
                button.setText(getResources().getString(R.string.device_head_control_power_button_3));
            } else {
                powerState = MotorCardView.POWER_STATE.POWER_OFF;
                // This text is replaced by button_2 a few lines below, so a powered-off device
                // shows button_2.
                button.setText(getResources().getString(R.string.device_head_control_power_button_1));
                button.setBackgroundResource(R.drawable.device_head_power_on_small_button_selector);
                WeatherHelper.PM_LEVEL pmLevelEnum = WeatherHelper.getPmLevelEnum(mOutdoorPm);
                switch (pmLevelEnum) {
                    case GOOD:
                    case GREAT:
                        button.setTextColor(Color.parseColor("#3992EA"));
                        break;
                    case MILD:
                        button.setTextColor(Color.parseColor("#d57520"));
                        break;
                    case MODERATE:
                    case SERIOUS:
                    case SEVERE:
                        button.setTextColor(Color.parseColor("#da533b"));
                        break;
                }
                button.setText(getResources().getString(R.string.device_head_control_power_button_2));
            }
            // Negative values and 65535 display as "---", and anything above 999 displays as
            // "999". A non-numeric string is shown unchanged.
            String pmStr = mDevice.getAttributes().getString("pm25");
            try {
                int pm25 = Integer.parseInt(pmStr);
                if (pm25 < 0 || pm25 == 65535) {
                    pmStr = "---";
                } else if (pm25 > 999) {
                    pmStr = "999";
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With detectSwitch on, the wind speed is passed as 0. The second argument is false
            // for the listed hwVersion strings. Formaldehyde is divided by 100.
            if (mDevice.getAttributes().getBoolean("detectSwitch")) {
                motorCardView.setDeviceState(powerState, !"120".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"220".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"109".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"10a".equals(mDevice.getAttributes().getString("hwVersion"))
                        , mDevice.getAttributes().getFloat("formaldehyde") / 100f, pmStr, mOutdoorPm, 0, initial);
            } else {
                motorCardView.setDeviceState(powerState, !"120".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"220".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"109".equals(mDevice.getAttributes().getString("hwVersion"))
                        && !"10a".equals(mDevice.getAttributes().getString("hwVersion"))
                        , mDevice.getAttributes().getFloat("formaldehyde") / 100f, pmStr, mOutdoorPm, mDevice.getAttributes().getInt("windSpeed"), initial);
            }


            // The title comes from the nickname that DeviceManager stores for this device id.
            title.setText(DeviceManager.getDeviceNickName(mDevice.deviceId));
            try {
                // A null or non-numeric outdoor value leaves the previous outdoor text in place.
                setOutPM25(Integer.parseInt(mOutdoorPm));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // 2: nickname change notification
            AppObserverUtils.registerObserver(2, new ObserverListener() {
                @Override
                public void notifyChange(Bundle action, Object moduleMessage) {
                    // The message is cast to NickNameInfo, so observer 2 must deliver that type.
                    NickNameInfo nickNameInfo = (NickNameInfo) moduleMessage;
                    // Only the current device's title changes, and the new name is written back to
                    // DeviceManager so later refreshes read it.
                    if (mDevice.deviceId == nickNameInfo.deviceId) {
                        title.setText(nickNameInfo.newNickName);
                        DeviceManager.setDeviceNickName(mDevice.deviceId, nickNameInfo.newNickName);
                    }
                }
            });
        }


        public void setClickable(boolean clickable) {
            button.setClickable(clickable);
        }

        /**
         * tvOutPM25 is the same tv_forecast view that the outer layout uses for the forecast
         * click.
         */
        private ShowStatusViewManager(View mainView) {
            title = (TextView) CommonUtils.getView(mainView, R.id.device_head_show_title);
            button = (TextView) CommonUtils.getView(mainView, R.id.device_head_show_button);
            divideLine = CommonUtils.getView(mainView, R.id.device_head_divide_line);
            tvOutPM25 = (TextView) CommonUtils.getView(mainView, R.id.tv_forecast);
            // The outer constructor builds this manager before any device is set, so this branch
            // does not run from there.
            if (mDevice != null) {
                title.setText(DeviceManager.getDeviceNickName(mDevice.deviceId));
            }
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action is chosen by comparing the shown text with the string resources.
                    // button_3 requests power-off, button_2 requests power-on, and any other text,
                    // such as the layout's initial text, reports the small-control action.
                    if (mDevice != null) {
                        if (button.getText().toString().equals(getResources().getString(R.string.device_head_control_power_button_3))) {
                            onViewClick(IDeviceHeadClickListener.ACTION_POWER_OFF);
                        } else if (button.getText().toString().equals(getResources().getString(R.string.device_head_control_power_button_2))) {
                            onViewClick(IDeviceHeadClickListener.ACTION_POWER_ON);
                        } else {
                            onViewClick(IDeviceHeadClickListener.ACTION_SMALL_CONTROL_BUTTON);
                        }
                    }
                }
            });

            motorCardView = (MotorCardView) CommonUtils.getView(mainView, R.id.device_head_show_view);
            // The card's up and down touch positions map to the motor actions; any other position
            // is ignored.
            motorCardView.setClickListener(new MotorCardView.IClickListener() {
                @Override
                public void onClick(CLICK_POSITION position) {
                    switch (position) {
                        case UP:
                            onViewClick(IDeviceHeadClickListener.ACTION_MOTOR_UP);
                            break;
                        case DOWN:
                            onViewClick(IDeviceHeadClickListener.ACTION_MOTOR_DOWN);
                            break;
                    }
                }
            });
        }

        public void onStart() {
            motorCardView.onStart();
        }

        public void onStop() {
            motorCardView.onStop();
        }
    }

    /**
     * onViewClick delivers one of these integer codes to onClick.
     */
    public interface IDeviceHeadClickListener {
        int ACTION_MOTOR_UP = 1;
        int ACTION_MOTOR_DOWN = 2;
        int ACTION_POWER_ON = 3;
        int ACTION_POWER_OFF = 4;
        int ACTION_FILTER_SUMMARY = 5;
        int ACTION_WIND_SUMMARY = 6;
        int ACTION_SMALL_CONTROL_BUTTON = 7;

        void onClick(int tag);
    }


}
