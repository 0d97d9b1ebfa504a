/*
 * Renders the collapsible header of an air-purifier device screen and turns taps on it into
 * numeric actions for a listener. The outer layout owns the shared state: the current device, the
 * outdoor PM2.5 string, the measured maximum height, the current height and a middle threshold.
 * Three inner managers read that state directly: one cross-fades a coloured background by PM
 * level, one drives the status card and its small power button, and one shows either the power-off
 * prompt or the power-on mode and filter summary. refreshStatus pushes new device data into all
 * three. onMeasure feeds the clamped current height to the status and control managers so their
 * alpha, visibility and margins follow the collapse. A device must be set before refreshStatus or
 * any click handler that reads it runs, and the fade ranges are measured from the mMidBottom value
 * that setLimitHeight sets and that starts at 0.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.view.utils.CommonUtils;
import cn.alvatec.airpurifier.activity.main.ActivityForecast;
import cn.alvatec.airpurifier.activity.main.model.NickNameInfo;
import cn.alvatec.airpurifier.model.DevicesSharePref;
import cn.alvatec.airpurifier.model.WeatherHelper;
import cn.alvatec.airpurifier.model.WeatherHelper.PM_LEVEL;

import com.accloud.service.ACUserDevice;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.DeviceAddInfoModel;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

public class DeviceHeadLayout extends FrameLayout {

    private static final String TAG = DeviceHeadLayout.class.getSimpleName();
    /**
     * Lower bound in dp for the header height; setHeight clamps to it and the status card progress
     * reaches 1 when the header is collapsed to it.
     */
    private static final int MIN_HEIGHT_DP = 160;
    /**
     * Collapse distance in dp past mMidBottom over which the power-on row fades out; with density
     * 1 and mMidBottom 200px its alpha drops from 1 at 200px of collapse to 0 at 230px.
     */
    private static final int POWER_ON_VIEW_HIDE_DISTANCE_DP = 30;
    /**
     * Collapse distance in dp over which the power-off prompt fades from 1 to 0; it is also the
     * top offset of the small status button's band and the gap kept under the power-off layout.
     */
    private static final int BOTTOM_PADDING_MAX_DP = 70;
    private Context mContext;
    /**
     * Largest header height in px, copied from the height measure spec whenever that is non-zero;
     * it stays 0 until the first measure pass.
     */
    private int MAX_HEIGHT;
    /**
     * Collapse threshold in px set by setLimitHeight; below it the power-on row fades in, and from
     * it onward the status card starts its move progress.
     */
    private int mMidBottom = 0;
    private float mDensity;
    private ACUserDevice mDevice;
    private String mOutdoorPm;
    private BackgroundViewManager mBackgroundViewManager;
    private ControlViewManager mControlViewManager;
    private ShowStatusViewManager mShowStatusViewManager;
    private IDeviceHeadClickListener mDeviceHeadClickListener;
    /**
     * Height in px the header reports; 0 means not yet measured, and onMeasure then starts it at
     * MAX_HEIGHT, fully expanded.
     */
    private int mCurrentHeight = 0;

    public DeviceHeadLayout(Context context) {
        this(context, null);
    }

    public DeviceHeadLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflating with attachToRoot true makes this FrameLayout the parent of the layout's views,
     * and the managers built next look up their children in that root.
     */
    public DeviceHeadLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.device_head_layout, this, true);
        initResource();
        initViewManager(rootView);
        setBackgroundColor(Color.WHITE);
    }

    private void initViewManager(View rootView) {
        mControlViewManager = new ControlViewManager(rootView);
        mShowStatusViewManager = new ShowStatusViewManager(rootView);
        mBackgroundViewManager = new BackgroundViewManager(rootView);

        // The forecast label also shows the outdoor grade (setOutPM25 writes into the same view).
        // Tapping it looks up the saved location for mDevice and opens the forecast screen with
        // city name, latitude and longitude, or shows a toast asking for the device city when no
        // location is stored; mDevice must be non-null by then.
        rootView.findViewById(R.id.tv_forecast).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DeviceAddInfoModel model = DeviceManager.getDeviceAddInfo(mDevice.deviceId);
                if (model != null) {

                    Intent intent = new Intent(mContext, ActivityForecast.class);
                    intent.putExtra("city_name", model.location);
                    intent.putExtra("lat", model.lat);
                    intent.putExtra("lon", model.lon);
                    mContext.startActivity(intent);
                } else {
                    DlgUtils.showToastMessage(mContext, "请先设置设备所在的城市！");
                }
            }
        });
    }

    private void initResource() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * A null outdoorPm keeps the previous outdoor value. The device must be non-null because each
     * manager reads its status and attributes. isInit reaches the status and background managers:
     * true applies the background at once, false cross-fades it.
     */
    public void refreshStatus(ACUserDevice device, String outdoorPm, boolean isInit) {
        mDevice = device;
        if (outdoorPm != null) {
            mOutdoorPm = outdoorPm;
        }
        mControlViewManager.refresh();
        mShowStatusViewManager.refresh(isInit);
        mBackgroundViewManager.refresh(isInit);
    }

    public int getMinHeightPx() {
        return dp2Px(MIN_HEIGHT_DP);
    }

    /**
     * Clamps to the range from the minimum to MAX_HEIGHT and relayouts only on change, returning
     * false when the clamped value equals the current one. With density 2 the minimum is 320px, so
     * a request of 100 becomes 320, and with MAX_HEIGHT 800 a request of 900 becomes 800. Before
     * the first measure MAX_HEIGHT is 0, so any request at or above the minimum clamps to 0, which
     * onMeasure then turns back into MAX_HEIGHT.
     */
    public boolean setHeight(int height) {
        if (height < dp2Px(MIN_HEIGHT_DP)) {
            height = dp2Px(MIN_HEIGHT_DP);
        } else if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        if (mCurrentHeight == height) {
            return false;
        }

        mCurrentHeight = height;
        requestLayout();
        return true;
    }

    /**
     * Stores the threshold as mMidBottom; both refreshHeight methods compare it against the
     * collapse distance MAX_HEIGHT minus the current height, not against the height itself.
     */
    public void setLimitHeight(int midHeight) {
        mMidBottom = midHeight;
    }

    /**
     * Does not call super, so this layout's own clickable flag is left as it was; only the status
     * button and the four control views change.
     */
    @Override
    public void setClickable(boolean clickable) {
        mShowStatusViewManager.setClickable(clickable);
        mControlViewManager.setClickable(clickable);
    }

    /**
     * Toggles only the small status-card button; the power buttons in the control area keep their
     * state.
     */
    public void setPowerEnable(boolean clickable){
        mShowStatusViewManager.setClickable(clickable);
    }

    public void onStart() {
        mShowStatusViewManager.onStart();
    }

    public void onStop() {
        mShowStatusViewManager.onStop();
    }

    /**
     * Children are measured by super first, then the managers adjust their layout params for the
     * current height. The reported height is the current height plus 1dp: with density 2 and a
     * current height of 500px the measured height is 502px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = MeasureSpec.getSize(heightMeasureSpec);
        Log.d(TAG, "onMeasure " + mCurrentHeight + " measureHeight " + measureHeight);

        // A spec size of 0 keeps the previous MAX_HEIGHT rather than setting the maximum to 0.
        if (measureHeight != 0) {
            MAX_HEIGHT = measureHeight;
        }
        if (mCurrentHeight == 0) {
            mCurrentHeight = MAX_HEIGHT;
        }
        refreshAllViews(mCurrentHeight);
        setMeasuredDimension(measureWidth, mCurrentHeight + dp2Px(1));
    }

    private void refreshAllViews(int currentHeight) {
        mShowStatusViewManager.refreshHeight(currentHeight);
        mControlViewManager.refreshHeight(currentHeight);
    }


    /**
     * Truncates toward zero: 30dp at density 1.75 is 52.5 and becomes 52px.
     */
    private int dp2Px(int dp) {
        return (int) (dp * mDensity);
    }

    /**
     * Uses the device's own pm25 reading only while it is powered on. It falls back to the outdoor
     * string when the device is off or unset, or when reading pm25 as an int throws
     * NumberFormatException.
     */
    private PM_LEVEL getPmLevel() {
        if (mDevice != null && isPowerOn()) {
            try {
                return WeatherHelper.getPmLevelEnum(mDevice.getAttributes().getInt("pm25"));
            } catch (NumberFormatException e) {
                //fall through
            }

        }
        return WeatherHelper.getPmLevelEnum(mOutdoorPm);
    }

    public void setDeviceHeadClickListener(IDeviceHeadClickListener listener) {
        mDeviceHeadClickListener = listener;
    }

    /**
     * Every click action from the managers passes through here; with no listener registered the
     * action is only logged.
     */
    public void onViewClick(int action) {
        Log.d(TAG, "onViewClick " + action);
        if (mDeviceHeadClickListener != null) {
            mDeviceHeadClickListener.onClick(action);
        }
    }

    public void setDevice(ACUserDevice device) {
        mDevice = device;
    }

    /**
     * Writes the outdoor air grade text into the forecast label, so the same view shows the grade
     * and opens the forecast.
     */
    public void setOutPM25(int outPM25info) {
        if (mShowStatusViewManager.tvOutPM25 != null) {
            mShowStatusViewManager.tvOutPM25.setText("室外空气:" + WeatherHelper.getGradeDesc(outPM25info));
        }
    }

    /**
     * Action codes passed to onClick, sent from the status card, its small button and the control
     * area.
     */
    public interface IDeviceHeadClickListener {
        int ACTION_MOTOR_UP = 1;
        int ACTION_MOTOR_DOWN = 2;
        int ACTION_POWER_ON = 3;
        int ACTION_POWER_OFF = 4;
        int ACTION_FILTER_SUMMARY = 5;
        int ACTION_WIND_SUMMARY = 6;
        int ACTION_SMALL_CONTROL_BUTTON = 7;

        public void onClick(int action);
    }

    /**
     * Two stacked views hold the old and new backgrounds. The top one shows the previous shape and
     * fades out while the bottom one takes the new shape and fades in over one second. When the
     * fade-in ends, the filter alert dot colour is matched to the background; when the fade-out
     * ends, the top view is hidden.
     */
    private class BackgroundViewManager implements Animation.AnimationListener {

        final long DURATION_TIME = 1000;

        private View bg_shape_top;
        private View bg_shape_bottom;

        /**
         * 0 until the first refresh, so the first cross-fade starts from a top view with no
         * background.
         */
        private int mCurrentBgResId;

        private AlphaAnimation mAlphaToHideAnimation;
        private AlphaAnimation mAlphaToShowAnimation;


        private BackgroundViewManager(View rootView) {
            bg_shape_top = CommonUtils.getView(rootView, R.id.device_head_background_top);
            bg_shape_bottom = CommonUtils.getView(rootView, R.id.device_head_background_bottom);
            mAlphaToShowAnimation = new AlphaAnimation(0F, 1F);
            mAlphaToShowAnimation.setDuration(DURATION_TIME);
            // setFillAfter keeps the final alpha applied once each animation ends, so the faded-in
            // bottom view stays opaque and the faded-out top view stays transparent.
            mAlphaToShowAnimation.setFillAfter(true);
            mAlphaToHideAnimation = new AlphaAnimation(1F, 0F);
            mAlphaToHideAnimation.setDuration(DURATION_TIME);
            mAlphaToHideAnimation.setFillAfter(true);

            mAlphaToHideAnimation.setAnimationListener(this);
            mAlphaToShowAnimation.setAnimationListener(this);
        }

        /**
         * Maps the level from getPmLevel to one of four shapes: GREAT and NONE give blue, GOOD
         * gives deep blue, MILD gives yellow, and MODERATE, SEVERE and SERIOUS give red. cacheID
         * keeps the previous shape so startShapeAnimation can fade from it.
         */
        public void refresh(boolean isInit) {
            int cacheID = mCurrentBgResId;

            PM_LEVEL level = getPmLevel();

            switch (level) {
                case GREAT:
                case NONE:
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


            // On init the bottom view gets the new shape and the alert dot colour is set directly,
            // without waiting for an animation to end.
            if (isInit) {
                bg_shape_bottom.setBackgroundResource(mCurrentBgResId);
                mControlViewManager.updatePointColorByBg(mCurrentBgResId == R.drawable.bg_shape_red);
            } else {
                startShapeAnimation(cacheID, mCurrentBgResId);
            }


            // This call runs after both branches. startShapeAnimation does nothing when the ids
            // match. On the first refresh cacheID is still 0, so the top view gets background 0
            // (none) while the bottom view fades in the new shape.
            startShapeAnimation(cacheID, mCurrentBgResId);
        }

        /**
         * Acts only when the shape changes: resIdNow goes on the now-visible top view and
         * resIdBeing on the bottom view, then both animations start together and onAnimationEnd
         * finishes the swap.
         */
        private void startShapeAnimation(int resIdNow, int resIdBeing) {

            if (resIdNow != resIdBeing) {
                bg_shape_top.setBackgroundResource(resIdNow);
                bg_shape_top.setVisibility(VISIBLE);
                bg_shape_bottom.setBackgroundResource(resIdBeing);
                bg_shape_top.startAnimation(mAlphaToHideAnimation);
                bg_shape_bottom.startAnimation(mAlphaToShowAnimation);
            }
        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        /**
         * One listener serves both animations, so the ended one is identified by reference.
         */
        @Override
        public void onAnimationEnd(Animation animation) {
            if (animation == mAlphaToShowAnimation) {
                mControlViewManager.updatePointColorByBg(mCurrentBgResId == R.drawable.bg_shape_red);
            } else if (animation == mAlphaToHideAnimation) {
                bg_shape_top.setVisibility(GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    }

    /**
     * Drives the status card, title, small power button and divider line, and moves them as the
     * header collapses.
     */
    private class ShowStatusViewManager {

        private MotorCardView motorCardView;

        private TextView title;
        private TextView button;
        private View divideLine;
        private TextView tvOutPM25;

        private ShowStatusViewManager(View rootView) {
            title = (TextView) CommonUtils.getView(rootView, R.id.device_head_show_title);
            button = (TextView) CommonUtils.getView(rootView, R.id.device_head_show_button);
            divideLine = CommonUtils.getView(rootView, R.id.device_head_divide_line);
            tvOutPM25 = (TextView) CommonUtils.getView(rootView, R.id.tv_forecast);
            if (mDevice != null) {
                title.setText(DeviceManager.getDeviceNickName(mDevice.deviceId));
            }

            // The action comes from the button's current text: the first literal sends
            // ACTION_POWER_OFF, the second sends ACTION_POWER_ON, and any other text sends
            // ACTION_SMALL_CONTROL_BUTTON. The result therefore depends on the string resources
            // that refresh writes matching those literals. Nothing is sent while mDevice is null.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDevice != null) {
                        if (button.getText().toString().equals("停止净化")) {
                            onViewClick(IDeviceHeadClickListener.ACTION_POWER_OFF);
                        } else if (button.getText().toString().equals("立即净化")) {
                            onViewClick(IDeviceHeadClickListener.ACTION_POWER_ON);
                        } else {
                            onViewClick(IDeviceHeadClickListener.ACTION_SMALL_CONTROL_BUTTON);
                        }
                    }

                }
            });


            motorCardView = (MotorCardView) CommonUtils.getView(rootView, R.id.device_head_show_view);
            // Up and down taps on the card become ACTION_MOTOR_UP and ACTION_MOTOR_DOWN; any other
            // position sends nothing.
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

        /**
         * Sizes the card to MAX_HEIGHT minus mMidBottom and splits on the collapse distance
         * bottomValue, which is MAX_HEIGHT minus currentHeight.
         */
        public void refreshHeight(int currentHeight) {
            FrameLayout.LayoutParams lp = (LayoutParams) motorCardView.getLayoutParams();
            lp.height = MAX_HEIGHT - mMidBottom;

            int bottomValue = MAX_HEIGHT - currentHeight;
            if (bottomValue >= mMidBottom) {
                // Progress runs from 0 at mMidBottom to 1 at full collapse. With density 1,
                // MAX_HEIGHT 600 and mMidBottom 200, the range is 600-200-160 = 240. A height of
                // 160 then gives (440-200)/240 = 1, and a height of 280 gives 0.5.
                float alpha = (float) (bottomValue - mMidBottom) / (float) (MAX_HEIGHT - mMidBottom - getMinHeightPx());
                motorCardView.setMoveProgress(alpha,0);

                // Remaps progress to -1..1 so the button appears only in the second half. At
                // progress 0.5, v is 0 and the button is gone; at 0.75, v is 0.5 and the button
                // shows at half alpha.
                float v = alpha * 2 - 1;

                if (v > 0.04) {
                    button.setVisibility(View.VISIBLE);
                    button.setAlpha(v);
                } else {
                    button.setVisibility(View.GONE);
                }

                FrameLayout.LayoutParams lp2 = (LayoutParams) button.getLayoutParams();
                // Centres the button inside a 90dp band that starts BOTTOM_PADDING_MAX_DP from the
                // top; with density 1 and a 30px tall button the margin is 30 + 70 = 100px.
                lp2.topMargin = (dp2Px(90) - button.getMeasuredHeight()) / 2 + dp2Px(BOTTOM_PADDING_MAX_DP);


            } else {

                // Before the threshold the card gets zero progress and an offset of one eighth of
                // the remaining distance, using integer division; at full height with mMidBottom
                // 200 that offset is 25.
                motorCardView.setMoveProgress((float) 0, (mMidBottom - bottomValue) / 8);

                button.setVisibility(GONE);
            }

            // At full height the divider is hidden; otherwise its top margin pins it to the
            // current bottom edge of the header.
            if (mCurrentHeight == MAX_HEIGHT) {
                divideLine.setVisibility(GONE);
            } else {
                FrameLayout.MarginLayoutParams marginLayoutParams = (FrameLayout.MarginLayoutParams) divideLine.getLayoutParams();
                marginLayoutParams.topMargin = mCurrentHeight;
                divideLine.setVisibility(VISIBLE);

            }
        }

        /**
         * When powered on, the button gets the power-off style. When powered off, it gets the
         * power-on style, with a second text whenever the outdoor level is anything but NONE or
         * GREAT.
         */
        public void refresh(boolean isInit) {

            MotorCardView.POWER_STATE powerState;
            if (isPowerOn()) {
                powerState = MotorCardView.POWER_STATE.POWER_ON;
                button.setText(getResources().getString(R.string.device_head_control_power_button_3));
                button.setBackgroundResource(R.drawable.device_head_power_off_small_button_selector);
                button.setTextColor(getResources().getColor(R.color.color_btn_power_off));

            } else {
                powerState = MotorCardView.POWER_STATE.POWER_OFF;
                button.setText(getResources().getString(R.string.device_head_control_power_button_1));
                button.setBackgroundResource(R.drawable.device_head_power_on_small_button_selector);
                button.setTextColor(getResources().getColor(R.color.color_green));

                switch (WeatherHelper.getPmLevelEnum(mOutdoorPm)) {
                    case NONE:
                    case GREAT:
                        break;
                    case GOOD:
                    case MILD:
                    case MODERATE:
                    case SEVERE:
                    case SERIOUS:
                        button.setText(getResources().getString(R.string.device_head_control_power_button_2));
                        break;
                }
            }


            // The pm25 string is capped at 999 and replaced by a placeholder when negative or
            // equal to 65535; a value that does not parse is passed on unchanged. For example,
            // 1200 becomes 999 and -1 becomes the placeholder.
            ACUserDevice device = mDevice;
            String pm25Str = mDevice.getAttributes().getString("pm25");

            try {
                int pm25 = Integer.parseInt(pm25Str);
                if (pm25 >= 0 && pm25 != 65535) {

                    if (pm25 > 999) {
                        pm25Str = "999";
                    }
                } else {
                    pm25Str = "---";
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }

            // Both branches flag the four listed hwVersion values and pass the negated flag to the
            // card, with formaldehyde divided by 100 (a reading of 8 becomes 0.08). With
            // detectSwitch on, the wind speed is sent as 0 instead of the device's windSpeed.
            if (mDevice.getAttributes().getBoolean("detectSwitch")) {
                boolean isPes = false;
                if ("120".equals(mDevice.getAttributes().getString("hwVersion")) || "220".equals(mDevice.getAttributes().getString("hwVersion"))
                        || "109".equals(mDevice.getAttributes().getString("hwVersion")) || "10a".equals(mDevice.getAttributes().getString("hwVersion"))) {
                    isPes = true;
                }
                motorCardView.setDeviceState(powerState,!isPes, device.getAttributes().getFloat("formaldehyde") / 100, pm25Str, mOutdoorPm, 0, isInit);
            } else {
                boolean isPes = false;
                if ("120".equals(mDevice.getAttributes().getString("hwVersion")) || "220".equals(mDevice.getAttributes().getString("hwVersion"))
                        || "109".equals(mDevice.getAttributes().getString("hwVersion")) || "10a".equals(mDevice.getAttributes().getString("hwVersion"))) {
                    isPes = true;
                }
                motorCardView.setDeviceState(powerState, !isPes, device.getAttributes().getFloat("formaldehyde") / 100, pm25Str, mOutdoorPm, mDevice.getAttributes().getInt("windSpeed"), isInit);
            }

            title.setText(DeviceManager.getDeviceNickName(mDevice.deviceId));

            // A null or non-numeric mOutdoorPm leaves the outdoor label as it was.
            try {
                setOutPM25(Integer.parseInt(mOutdoorPm));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

            // Listens on observer channel 2 for nickname changes, with the event object expected
            // to be a NickNameInfo. When its device id matches the current device, the title is
            // updated and the new name is saved through DeviceManager.
            AppObserverUtils.registerObserver(2, new ObserverListener() {
                @Override
                public void notifyChange(Bundle event, Object object) {
                    NickNameInfo nickNameInfo = (NickNameInfo) object;
                    if (mDevice.deviceId == nickNameInfo.deviceId){
                        title.setText(nickNameInfo.newNickName);
                        DeviceManager.setDeviceNickName(mDevice.deviceId, nickNameInfo.newNickName);
                    }
                }
            });
        }

        public void setClickable(boolean clickable) {
            button.setClickable(clickable);
        }

        public void onStart() {
            motorCardView.onStart();
        }

        public void onStop() {
            motorCardView.onStop();
        }
    }

    /**
     * Shows either the power-off prompt with its button or the power-on row with wind mode, filter
     * summary and power-off button, and turns taps on them into actions.
     */
    private class ControlViewManager implements OnClickListener {

        private View powerOffLayout;
        private TextView powerOffSummary;
        private TextView powerOffButton;

        private View powerOnLayout;
        private TextView powerOnFilterSummary;
        private ImageView powerOnFilterAlterPoint;
        private TextView powerOnWindMode;
        private TextView powerOnButton;

        private Drawable mFilterAlertDrawable;
        private Drawable mFilterDrawable;

        /**
         * Mode label icons, each created and bounded in updateUI on first use and reused
         * afterwards; windJCDrawable serves both detect mode and the unknown-mode fallback.
         */
        private Drawable windAutoDrawable;
        private Drawable windSpeedDrawable;
        private Drawable windStrongDrawable;
        private Drawable windSleepDrawable;
        private Drawable windTempDrawable;
        private Drawable windQuietDrawable;
        private Drawable windJCDrawable;

        /**
         * The power-on row starts INVISIBLE and the alert dot GONE; updateUI and refreshHeight set
         * them later. The filter icons are bounded once here because setCompoundDrawables draws
         * them at their existing bounds.
         */
        private ControlViewManager(View rootView) {
            powerOffLayout = CommonUtils.getView(rootView, R.id.device_head_control_power_off_layout);
            powerOffSummary = (TextView) CommonUtils.getView(rootView, R.id.device_head_control_power_off_summary);
            powerOffButton = (TextView) CommonUtils.getView(rootView, R.id.device_head_control_power_off_button);
            powerOffButton.setOnClickListener(this);

            powerOnLayout = CommonUtils.getView(rootView, R.id.device_head_control_power_on_layout);
            powerOnFilterSummary = (TextView) CommonUtils.getView(rootView, R.id.device_head_control_power_on_filter_summary);
            powerOnFilterSummary.setOnClickListener(this);
            powerOnFilterAlterPoint = (ImageView) CommonUtils.getView(rootView, R.id.device_head_control_power_on_filter_alert_point);
            powerOnFilterAlterPoint.setVisibility(GONE);
            powerOnWindMode = (TextView) CommonUtils.getView(rootView, R.id.device_head_control_power_on_wind_summary);
            powerOnWindMode.setOnClickListener(this);
            powerOnButton = (TextView) CommonUtils.getView(rootView, R.id.device_head_control_power_on_button);
            powerOnButton.setOnClickListener(this);

            mFilterAlertDrawable = getBoundDrawable(R.drawable.filter_alert);
            mFilterDrawable = getBoundDrawable(R.drawable.selector_filter_btn);

            powerOnLayout.setVisibility(INVISIBLE);
        }

        /**
         * Works on the collapse distance i, which is MAX_HEIGHT minus currentHeight. Within the
         * first BOTTOM_PADDING_MAX_DP the power-off layout is shown and fades from 1 to 0, so 35dp
         * of collapse gives alpha 0.5. Its top margin keeps its bottom BOTTOM_PADDING_MAX_DP above
         * the expanded bottom. While it is shown, the power-on row is hidden.
         */
        public void refreshHeight(int currentHeight) {

            boolean hide = false;

            float i = MAX_HEIGHT - currentHeight;


            if (i <= dp2Px(BOTTOM_PADDING_MAX_DP)) {
                powerOffLayout.setVisibility(View.VISIBLE);

                float alpha = 1f - (i / dp2Px(BOTTOM_PADDING_MAX_DP));

                LayoutParams lp = (LayoutParams) powerOffLayout.getLayoutParams();
                lp.topMargin = MAX_HEIGHT - dp2Px(BOTTOM_PADDING_MAX_DP) - powerOffLayout.getMeasuredHeight();
                powerOffLayout.setAlpha(alpha);

                hide = true;
            } else {
                powerOffLayout.setVisibility(INVISIBLE);
            }

            // The power-on row is considered only when the device is on or not yet set. It fades
            // in between BOTTOM_PADDING_MAX_DP and mMidBottom, then fades out over the next
            // POWER_ON_VIEW_HIDE_DISTANCE_DP. With density 1 and mMidBottom 200, a distance of 135
            // gives (135-70)/130 = 0.5, and 215 gives 1 - 15/30 = 0.5.
            if (!hide && (mDevice == null || isPowerOn())) {
                if (i <= mMidBottom + dp2Px(POWER_ON_VIEW_HIDE_DISTANCE_DP)) {

                    if (i <= mMidBottom) {
                        float alpha = (i - dp2Px(BOTTOM_PADDING_MAX_DP)) / (mMidBottom - dp2Px(BOTTOM_PADDING_MAX_DP));
                        powerOnLayout.setVisibility(VISIBLE);
                        powerOnLayout.setAlpha(alpha);
                    } else {
                        float alpha = 1 - ((i - mMidBottom) / dp2Px(POWER_ON_VIEW_HIDE_DISTANCE_DP));
                        // The alpha reaches exactly 0 only at mMidBottom plus the hide distance;
                        // that point and anything past it leave the row GONE.
                        if (alpha == 0) {
                            powerOnLayout.setVisibility(GONE);
                        } else {
                            powerOnLayout.setVisibility(VISIBLE);
                            powerOnLayout.setAlpha(alpha);
                        }
                    }

                } else {
                    powerOnLayout.setVisibility(GONE);
                }
            } else {
                powerOnLayout.setVisibility(GONE);
            }

        }

        /**
         * Cancels any pending power-off-failed runnable, re-enables the power-off button and
         * redraws from the device; a null device is only logged here.
         */
        public void refresh() {
            if (mDevice == null) {
                Log.e(TAG, "refreshStatus mDevice == null");
            }

            if (mOnPowerOffFailedRunnable != null) {
                removeCallbacks(mOnPowerOffFailedRunnable);
                mOnPowerOffFailedRunnable = null;
            }
            powerOffButton.setEnabled(true);

            updateUI();
        }

        /**
         * A red background gets the yellow dot and every other background gets the red dot.
         */
        public void updatePointColorByBg(boolean isRedBg) {

            if (isRedBg) {
                powerOnFilterAlterPoint.setImageResource(R.drawable.filter_alert_point_yellow);
            } else {
                powerOnFilterAlterPoint.setImageResource(R.drawable.filter_alert_point_red);
            }
        }

        private Runnable mOnPowerOffFailedRunnable;

        /**
         * The button in the power-off layout sends ACTION_POWER_ON and the one in the power-on row
         * sends ACTION_POWER_OFF.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.device_head_control_power_off_button:
                    onViewClick(IDeviceHeadClickListener.ACTION_POWER_ON);
                    break;
                case R.id.device_head_control_power_on_filter_summary:
                    // Dismissing a visible dot saves the dismissal by its tag. The 0% tag clears
                    // both the 0% and 5% flags, so checkFilterAlert shows neither dot again for
                    // that device; the 5% tag clears only its own flag. The filter action is sent
                    // whether or not a dot was shown.
                    if (powerOnFilterAlterPoint.getVisibility() == View.VISIBLE) {
                        powerOnFilterAlterPoint.setVisibility(GONE);
                        String strFlag = String.valueOf(powerOnFilterAlterPoint.getTag());
                        if ("filter_alert_point_0".equals(strFlag)) {
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_0", false);
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_5", false);
                        } else if ("filter_alert_point_5".equals(strFlag)) {
                            DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).putBoolean("filter_alert_point_5", false);
                        }
                    }
                    onViewClick(IDeviceHeadClickListener.ACTION_FILTER_SUMMARY);
                    break;
                case R.id.device_head_control_power_on_button:
                    onViewClick(IDeviceHeadClickListener.ACTION_POWER_OFF);
                    break;
                case R.id.device_head_control_power_on_wind_summary:

                    onViewClick(IDeviceHeadClickListener.ACTION_WIND_SUMMARY);
                    break;
            }
        }

        public void setClickable(boolean clickable) {
            powerOffButton.setClickable(clickable);
            powerOnButton.setClickable(clickable);
            powerOnWindMode.setClickable(clickable);
            powerOnFilterSummary.setClickable(clickable);
        }

        public void setPowerClickable(boolean clickable){
            powerOffButton.setClickable(clickable);
            powerOnButton.setClickable(clickable);
        }

        /**
         * When on, the first true mode attribute picks the label and icon, in the order auto,
         * silent, strong wind, sleep, temperature, detect, manual, with unknown mode as the
         * fallback. Manual mode puts the windSpeed value in its label. The filter percentage then
         * sets the filter summary.
         */
        private void updateUI() {
            if (isPowerOn()) {
                powerOffLayout.setVisibility(View.GONE);
                powerOnLayout.setVisibility(View.VISIBLE);

                if (mDevice.getAttributes().getBoolean("autoMode")) {
                    powerOnWindMode.setText("智能模式");
                    if (windAutoDrawable == null) {
                        windAutoDrawable = getBoundDrawable(R.drawable.text_drawable_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windAutoDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("silentMode")) {
                    powerOnWindMode.setText("静音模式");
                    if (windQuietDrawable == null) {
                        windQuietDrawable = getBoundDrawable(R.drawable.text_drawable_wind_quiet);
                    }
                    powerOnWindMode.setCompoundDrawables(windQuietDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("strongWindMode")) {
                    powerOnWindMode.setText("强风模式");
                    if (windStrongDrawable == null) {
                        windStrongDrawable = getBoundDrawable(R.drawable.text_drawable_wind_strong);
                    }
                    powerOnWindMode.setCompoundDrawables(windStrongDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("sleepMode")) {
                    powerOnWindMode.setText("睡眠模式");
                    if (windSleepDrawable == null) {
                        windSleepDrawable = getBoundDrawable(R.drawable.text_drawable_sleep_model);
                    }
                    powerOnWindMode.setCompoundDrawables(windSleepDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("tempMode")) {
                    powerOnWindMode.setText("温度模式");
                    if (windTempDrawable == null) {
                        windTempDrawable = getBoundDrawable(R.drawable.text_drawable_temp_model);
                    }
                    powerOnWindMode.setCompoundDrawables(windTempDrawable, null, null, null);
                } else if (mDevice.getAttributes().getBoolean("detectSwitch")) {
                    powerOnWindMode.setText("监测模式");
                    if (windJCDrawable == null) {
                        windJCDrawable = getBoundDrawable(R.drawable.text_drawable_wind_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windJCDrawable, null, null, null);
                }  else if (mDevice.getAttributes().getBoolean("manualMode")) {
                    int windSpeed = mDevice.getAttributes().getInt("windSpeed");
                    powerOnWindMode.setText("手动" + windSpeed + "档");
                    if (windSpeedDrawable == null) {
                        windSpeedDrawable = getBoundDrawable(R.drawable.wind);
                    }
                    powerOnWindMode.setCompoundDrawables(windSpeedDrawable, null, null, null);
                } else {
                    powerOnWindMode.setText("未知模式");
                    if (windJCDrawable == null) {
                        windJCDrawable = getBoundDrawable(R.drawable.text_drawable_wind_auto);
                    }
                    powerOnWindMode.setCompoundDrawables(windJCDrawable, null, null, null);
                }

                int filterPrecent = mDevice.getAttributes().getInt("filter1Percent");
                checkFilterAlert(filterPrecent);
            } else {
                // When off, the summary and button text come from the outdoor level. NONE and
                // GREAT keep the default button text; every other listed level shows the estimated
                // cigarette count and the second button text.
                String summary = "";
                String buttonText = getResources().getString(R.string.device_head_control_power_button_1);

                PM_LEVEL level = WeatherHelper.getPmLevelEnum(mOutdoorPm);

                switch (level) {
                    case NONE:
                        summary = "开启净化器检测室内空气质量";
                        break;
                    case GREAT:
                        summary = "室外空气优，室内呢？立即开机检测";
                        break;
                    case GOOD:
                    case MILD:
                    case MODERATE:
                    case SEVERE:
                    case SERIOUS:
                        summary = String.format("呼吸这样的空气，相当于每天多吸%1$d根烟", getSmokeByPm(mOutdoorPm));
                        buttonText = getResources().getString(R.string.device_head_control_power_button_2);
                        break;
                }

                powerOffSummary.setText(summary);
                powerOffButton.setText(buttonText);
            }
        }

        /**
         * True only for modelType 49 or 50.
         */
        private boolean getBAOMI3(){
            if(mDevice.getAttributes().getInt("modelType") == 49 ||mDevice.getAttributes().getInt("modelType") == 50 )
                return true;
            return false;
        }

        /**
         * For those model types, a filter fault type of 1 shows the unknown-filter text in alert
         * style and leaves the dot as it is. Otherwise, 0 or below shows the expired text, 1 to 5
         * shows the percentage in alert style, and above 5 shows it in white with the normal icon
         * and hides the dot.
         */
        private void checkFilterAlert(int precent) {
            if(getBAOMI3() && mDevice.getAttributes().getInt("filter1FaultType1") == 1){
                powerOnFilterSummary.setText("未知滤网");
                powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
            }else {
                if (precent <= 0) {
                    powerOnFilterSummary.setText("滤网已失效");
                    powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                    powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
                    // The dot shows only while the stored flag for that level is still true, which
                    // is the default. The tag is set only when the dot turns visible, so a dot
                    // that is already shown keeps its earlier tag.
                    if(DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).getBoolean("filter_alert_point_0", true)){
                        if(powerOnFilterAlterPoint.getVisibility() != View.VISIBLE) {
                            powerOnFilterAlterPoint.setVisibility(View.VISIBLE);
                            powerOnFilterAlterPoint.setTag("filter_alert_point_0");
                        }
                    } else
                        powerOnFilterAlterPoint.setVisibility(View.GONE);
                } else if (precent <= 5) {
                    powerOnFilterSummary.setText("剩余" + precent + "%");
                    powerOnFilterSummary.setTextColor(getResources().getColor(R.color.text_filter_alert));
                    powerOnFilterSummary.setCompoundDrawables(mFilterAlertDrawable, null, null, null);
                    if(DevicesSharePref.getInstance(mDevice.getPhysicalDeviceId()).getBoolean("filter_alert_point_5", true)){
                        if(powerOnFilterAlterPoint.getVisibility() != View.VISIBLE) {
                            powerOnFilterAlterPoint.setVisibility(View.VISIBLE);
                            powerOnFilterAlterPoint.setTag("filter_alert_point_5");
                        }
                    } else
                        powerOnFilterAlterPoint.setVisibility(View.GONE);
                } else {
                    powerOnFilterSummary.setText("剩余" + precent + "%");
                    powerOnFilterSummary.setTextColor(getResources().getColor(R.color.color_white));
                    powerOnFilterSummary.setCompoundDrawables(mFilterDrawable, null, null, null);

                    powerOnFilterAlterPoint.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Gives the drawable its intrinsic size as bounds, which setCompoundDrawables needs
         * because it draws at the drawable's existing bounds rather than measuring it.
         */
        private Drawable getBoundDrawable(int resId) {
            Drawable drawable = getResources().getDrawable(resId);
            if (drawable != null) {
                drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            }
            return drawable;
        }

        /**
         * Four cigarettes per 100 units, with integer division and a floor of 1. A value of 75
         * gives 300/100 = 3, 20 gives 0 and is raised to 1, and null or non-numeric text stays at
         * 1.
         */
        private int getSmokeByPm(String mOutdoorPm) {
            int av = 1;
            try {
                av = 4 * Integer.parseInt(mOutdoorPm) / 100;
            } catch (Exception e) {

            }
            if (av <= 0) {
                av = 1;
            }
            return av;
        }

    }

    /**
     * Status 0 counts as off whatever powerMode says; any other status defers to the powerMode
     * attribute. mDevice must be non-null.
     */
    private boolean isPowerOn() {
        return mDevice.getStatus() == 0 ? false : mDevice.getAttributes().getBoolean("powerMode");
    }
}
