/*
 * Stacks a ListView of device cards under a DeviceHeadLayout drawn over it, and keeps the head's
 * height equal to the bottom of two transparent spacer headers, so that scrolling the list
 * collapses or expands the head. The second spacer's height depends on the device's power state,
 * tracked by mMarginBottom: refreshStatus either switches it at once or animates it, and every
 * height change goes through notifyHeadViewHeight. dispatchTouchEvent passes gestures that start
 * on the head to the list too, so a drag over the head scrolls the cards. setDevice must run
 * before the first layout pass and before refreshStatus, because onLayout and refreshStatus call
 * isPowerOn, which reads mDevice, and refreshStatus also uses mAdapter.
 */
package com.galbemex.client.activity.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.DeviceFragment;
import com.galbemex.client.activity.fragment.adapter.DeviceCardAdapter;
import com.galbemex.client.activity.fragment.event.RefreshUIEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;

/**
 * Head buttons report to onClick here, since init registers this wrapper as the head's click
 * listener.
 */
public class ListViewWrapper extends FrameLayout implements DeviceHeadLayout.IDeviceHeadClickListener {

    private static final String TAG = ListViewWrapper.class.getSimpleName();
    /**
     * When true, layout, alpha and footer-resize messages are logged; the other Log calls ignore
     * this flag.
     */
    private static final boolean DEG = true;

    /**
     * Used in every smoothScrollBy duration as |scrollY| * 100 / dip2px(100), which works out to 1
     * ms per dp; at density 2 a 400 px scroll takes 400 * 100 / 200 = 200 ms.
     */
    private static final int SCROLL_DURATION = 100;

    /**
     * Dp gap that sets the cards' top margin, the list's side padding and the footer's smallest
     * height.
     */
    private static final int DIVIDER = 8;
    /**
     * Background of the list, visible in the gaps left by the card margins and padding.
     */
    private static final int DIVIDER_COLOR = 0xffefefef;

    /**
     * onScroll tells the spacer headers and the footer apart from card rows by these tags.
     */
    private static final String HEADER_VIEW_ONE_TAG = "header_view_one";
    private static final String HEADER_VIEW_TWO_TAG = "header_view_two";
    private static final String FOOTER_VIEW_TAG = "footer_view";

    /**
     * Height in dp of the second spacer header; mMarginBottom moves between 0 and this value in
     * pixels.
     */
    public static final int POWER_ON_HEIGHT_OFFSET_DP = 206;
    /**
     * Extra dp added to the scroll distance for ACTION_FILTER_SUMMARY and, four times over, in
     * scrollToBottom.
     */
    public static final int POWER_ON_WIND_HEIGHT = 199;

    private Context mContext;

    private float mDensity;

    private DeviceHeadLayout mDeviceLayout;
    private TextView homeWeatherTv;

    private ListViewWithExpandableHeader mListView;

    private DeviceCardAdapter mAdapter;

    private View mHeaderOneView;
    private View mHeaderTwoView;

    /**
     * Smallest head height in pixels; onScroll never reports a head height below it, and it is
     * where the head's fade reaches zero.
     */
    private int mHeadViewMinHeight;

    /**
     * Set by onScrollStateChanged and true only while the list is idle, so head clicks are ignored
     * during a scroll or fling.
     */
    private boolean mIsClickEnable = true;

    private ValueAnimator mPowerOnAnimator;

    private ValueAnimator mPowerOffAnimator;


    private OnListViewScrollListener mOutScrollListener;

    /**
     * Set by refreshStatus when header two is switched without animation, and cleared on the next
     * onLayout.
     */
    private boolean requestAddHeaderView;

    /**
     * True once a drag that began on the head passes DRAG_THRESHOLD; the matching ACTION_UP is
     * then also sent to the list.
     */
    private boolean mIsMove;

    /**
     * Set by a drag from the head so that its ACTION_UP is not handed to the head's show view as a
     * tap.
     */
    private boolean mNotGiveActionUpToHoverView;

    /**
     * Y of the ACTION_DOWN that landed on the head, used to measure drag distance.
     */
    private float mInitialY;

    /**
     * Drag distance in raw pixels, not converted by dip2px.
     */
    private static final int DRAG_THRESHOLD = 30;

    private boolean mActionDownOnHoverView;

    /**
     * Current head height in pixels, which is the bottom of the lowest visible spacer header;
     * touches with y at or above this line count as on the head.
     */
    private int mHoverViewHeight;

    /**
     * Posted by setWaitStateAndUpdateUI with a 3500 ms delay; refreshStatus removes it when a
     * status arrives first.
     */
    private Runnable mOnPowerOffFailedRunnable;

    /**
     * Wrapper height from the first layout pass; it is only set while 0, so later size changes do
     * not update it.
     */
    private int mMaxHeight;

    /**
     * 0 when powered off and the POWER_ON_HEIGHT_OFFSET_DP pixel value when on, with values in
     * between while an animator runs; header two's smallest height is always that pixel value
     * minus this.
     */
    private int mMarginBottom;

    private ACUserDevice mDevice;

    private boolean isShow = false;

    public ListViewWrapper(Context context) {
        super(context);
        init(context);
    }

    public ListViewWrapper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ListViewWrapper(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initDensity() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
    }

    /**
     * Truncates toward zero: at density 2.75, 8 dp gives 22 px.
     */
    private int dip2px(float dip) {
        return (int) (mDensity * dip);
    }

    /**
     * Updates head and cards, re-enables the power button and drops the pending timeout, then
     * moves the spacer layout only if the power state implies a different mMarginBottom.
     */
    public void refreshStatus(String weather, boolean pm25CalState) {
        mDeviceLayout.refreshStatus(mDevice, weather, pm25CalState);

        mAdapter.refreshDeviceStatus(pm25CalState);

        mDeviceLayout.setPowerEnable(true);

        if (mOnPowerOffFailedRunnable != null) {
            removeCallbacks(mOnPowerOffFailedRunnable);
            mOnPowerOffFailedRunnable = null;
        }
        // Target margin for the current power state; an equal value means the layout already
        // matches and nothing below runs.
        int tempMarginBottom = isPowerOn() ? dip2px(POWER_ON_HEIGHT_OFFSET_DP) : 0;
        if (mMarginBottom != tempMarginBottom) {
            // Switches at once when pm25CalState is set or the head is already above its resting
            // height, and animates otherwise. At density 2 with mMaxHeight 1600 the resting height
            // is 1600 - 412 = 1188, so a head at 900 switches without animation.
            if (pm25CalState || mHoverViewHeight < (mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP))) {
                if (isPowerOn()) {
                    // Power on: header two is dropped at once and its height reset, matching the
                    // end state of startPowerOnAnimator.
                    mListView.removeHeaderView(mHeaderTwoView);
                    mMarginBottom = dip2px(POWER_ON_HEIGHT_OFFSET_DP);
                    mHeaderTwoView.setMinimumHeight(0);
                    requestAddHeaderView = !pm25CalState;
                } else {
                    // A null parent means header two is not in the list; the check stops it from
                    // being added twice.
                    if (mHeaderTwoView.getParent() == null) {
                        mListView.addHeaderView(mHeaderTwoView);
                        mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));
                        requestAddHeaderView = !pm25CalState;
                    }

                    mMarginBottom = 0;
                }
            } else {
                if (isPowerOn()) {
                    startPowerOnAnimator();
                } else {
                    startPowerOffAnimator();
                }
            }
        }
    }

    /**
     * A null model is ignored and leaves the head and cards as they are.
     */
    public void setHistoryWeatherPm25(DeviceFragment.PM25HistoryModel pm25HistoryModel) {
        if (pm25HistoryModel != null) {
            mDeviceLayout.setOutPM25(pm25HistoryModel.getNowOutPm25());
            mAdapter.setHistoryWeatherPm25(pm25HistoryModel);
            mAdapter.refreshDeviceStatus(false);
        }
    }

    /**
     * Replaces the adapter for the new device. Each card view is wrapped once in a FrameLayout
     * that supplies the top margin, and map keeps card-to-wrapper pairs so a card is never wrapped
     * twice.
     */
    public void setDevice(ACUserDevice device) {
        this.mDevice = device;
        mDeviceLayout.setDevice(device);
        mAdapter = new DeviceCardAdapter(mContext, device) {
            private Map<View, View> map = new HashMap<>();

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A null parent is passed, so the card is built without this list as its parent.
                View tempView = super.getView(position, convertView, null);

                View resultView;
                // A card view that already has a parent was wrapped on an earlier call; its
                // wrapper is looked up rather than wrapped again, as addView throws for a view
                // that already has a parent.
                if (tempView.getParent() != null) {
                    resultView = map.get(tempView);
                } else {
                    FrameLayout layout = new FrameLayout(mContext);
                    LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    params.topMargin = dip2px(DIVIDER);
                    // The first card gets 3 dp more: at density 2 its top margin is 16 + 6 = 22
                    // px.
                    if (position == 0) {
                        params.topMargin = params.topMargin + dip2px(3);
                    }
                    layout.addView(tempView, params);
                    resultView = layout;
                    map.put(tempView, resultView);
                }

                return resultView;
            }

            @Override
            public boolean isEnabled(int position) {
                return false;
            }

            @Override
            public void notifyDataSetChanged() {
                super.notifyDataSetChanged();
            }
        };
        // Device status is loaded into the adapter before the list is given it.
        mAdapter.refreshDeviceStatus(true);
        mListView.setAdapter(mAdapter);
    }

    /**
     * Sets only the head's height to its minimum and does not scroll the list; posted so it runs
     * after pending layout.
     */
    public void goToFilterView() {
        post(new Runnable() {
            @Override
            public void run() {
                notifyHeadViewHeight(mHeadViewMinHeight);
            }
        });
    }

    /**
     * Builds the view tree. The list is added before the head, so the head draws over the list's
     * top, where the spacer headers leave room for it.
     */
    private void init(Context context) {
        this.mContext = context;
        initDensity();

        mListView = new ListViewWithExpandableHeader(context);
        mDeviceLayout = new DeviceHeadLayout(context);
        mDeviceLayout.setDeviceHeadClickListener(this);

        // Caps the head using the same pixel height that header two and mMarginBottom use.
        mDeviceLayout.setLimitHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));
        mHeadViewMinHeight = mDeviceLayout.getMinHeightPx();

        mHeaderOneView = new View(mContext);
        mHeaderOneView.setTag(HEADER_VIEW_ONE_TAG);

        mHeaderTwoView = new View(mContext);
        mHeaderTwoView.setTag(HEADER_VIEW_TWO_TAG);
        // Header two starts at its full height, the power-off layout; onLayout and refreshStatus
        // adjust it once the device state is known.
        mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));

        View view = new View(mContext);
        view.setTag(FOOTER_VIEW_TAG);
        view.setMinimumHeight(dip2px(DIVIDER));

        // Order matters: onScroll expects header one as child 0 and header two as child 1 when
        // both are on screen.
        mListView.addHeaderView(mHeaderOneView);
        mListView.addHeaderView(mHeaderTwoView);

        mListView.setFooterView(view);

        addView(mListView);
        addView(mDeviceLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mListView.setDivider(null);
        mListView.setBackgroundColor(DIVIDER_COLOR);
        int padding = dip2px(DIVIDER);
        mListView.setPadding(padding, 0, padding, 0);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setFastScrollEnabled(false);
        // Transparent selector, so no highlight is drawn on touch.
        mListView.setSelector(new ColorDrawable(0));
        mListView.setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Scales the drawable's bounds by the two ratios; a 40 x 20 drawable with ratios 0.5 and 1
     * gets bounds 20 x 20. A null drawable is returned unchanged.
     */
    private Drawable getBoundDrawable(int resId, float widthRatio, float heightRatio) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, (int) (widthRatio * drawable.getIntrinsicWidth()),
                    (int) (heightRatio * drawable.getIntrinsicHeight()));
        }
        return drawable;
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (DEG) Log.d(TAG, "onLayout");
        super.onLayout(changed, left, top, right, bottom);

        // Runs only on the first pass. With height 1600 at density 2, header one becomes 1600 -
        // 412 = 1188 px, and the head takes that height when powered on or the full 1600 when off.
        if (mMaxHeight == 0) {
            mMaxHeight = getMeasuredHeight();
            mHeaderOneView.getLayoutParams().height = mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP);
            mHeaderOneView.requestLayout();
            if (isPowerOn()) {
                notifyHeadViewHeight(mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP));
                // The head's relayout is posted so it runs after the current layout pass rather
                // than during it.
                post(new Runnable() {
                    @Override
                    public void run() {
                        mDeviceLayout.requestLayout();
                    }
                });
            } else {
                mHoverViewHeight = mMaxHeight;
            }
        }

        if (requestAddHeaderView) {
            requestAddHeaderView = false;
        }
    }

    public void onStart() {
        mDeviceLayout.onStart();
    }

    public void onStop() {
        mDeviceLayout.onStop();
    }

    private void uploadShow() {
        if (!isShow) {
            isShow = true;
        }
    }

    /**
     * Animates mMarginBottom from its current value to the full offset over 200 ms, shrinking
     * header two and the head together, then takes header two out of the list.
     */
    private void startPowerOnAnimator() {
        Log.d(TAG, "lgy startPowerOnAnimator On " + (mPowerOnAnimator != null && mPowerOnAnimator.isRunning()));
        if (mPowerOffAnimator != null && mPowerOffAnimator.isRunning()) {
            mPowerOffAnimator.cancel();
        }

        // A run already in progress is left alone, so repeated power-on refreshes do not restart
        // it.
        if (mPowerOnAnimator != null && mPowerOnAnimator.isRunning()) {
            return;
        }

        // Starting from the current mMarginBottom lets a reversal continue from where a cancelled
        // power-off run stopped.
        mPowerOnAnimator = ValueAnimator.ofInt(mMarginBottom, dip2px(POWER_ON_HEIGHT_OFFSET_DP));
        mPowerOnAnimator.setDuration(200);
        mPowerOnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mMarginBottom = (int) valueAnimator.getAnimatedValue();
                // Halfway at density 2, mMarginBottom is 206, so header two is 412 - 206 = 206 px
                // and the head is mMaxHeight - 206.
                mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mMarginBottom);
                Log.d(TAG, "lgy onAnimationUpdate On " + (mMaxHeight - mMarginBottom) + " " + mMarginBottom + " " + valueAnimator);
                notifyHeadViewHeight(mMaxHeight - mMarginBottom);
                mHeaderTwoView.requestLayout();
            }
        });
        mPowerOnAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                // onAnimationEnd also fires when the run is cancelled, so header two is removed in
                // that case too.
                mListView.removeHeaderView(mHeaderTwoView);
            }
        });
        mPowerOnAnimator.start();
    }

    /**
     * Mirror of startPowerOnAnimator: puts header two back if needed, then grows it and the head
     * as mMarginBottom goes back to 0. There is no end listener, so header two stays in the list.
     */
    private void startPowerOffAnimator() {
        Log.d(TAG, "lgy startPowerOnAnimator Off " + (mPowerOffAnimator != null && mPowerOffAnimator.isRunning()));
        // Cancelling the power-on animator fires its onAnimationEnd, which removes header two. The
        // header-count check below must come after the cancel so the header is put back.
        if (mPowerOnAnimator != null && mPowerOnAnimator.isRunning()) {
            mPowerOnAnimator.cancel();
        }

        if (mPowerOffAnimator != null && mPowerOffAnimator.isRunning()) {
            return;
        }

        // Fewer than two headers means header two was removed at power on.
        if (mListView.getHeaderViewsCount() < 2) {
            mListView.addHeaderView(mHeaderTwoView);
        }

        mPowerOffAnimator = ValueAnimator.ofInt(mMarginBottom, 0);
        mPowerOffAnimator.setDuration(200);
        mPowerOffAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                mMarginBottom = (int) valueAnimator.getAnimatedValue();
                mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mMarginBottom);
                Log.d(TAG, "lgy onAnimationUpdate Off " + (mMaxHeight - mMarginBottom) + " " + mMarginBottom + " " + valueAnimator);
                notifyHeadViewHeight(mMaxHeight - mMarginBottom);
                mHeaderTwoView.requestLayout();
            }
        });
        mPowerOffAnimator.start();
    }

    /**
     * Single point where the head height changes: stores it, resizes the head if it exists and
     * updates the weather text's alpha.
     */
    private void notifyHeadViewHeight(int height) {
        mHoverViewHeight = height;
        if (mDeviceLayout != null) {
            mDeviceLayout.setHeight(height);
        }
        changeWeatherAlpha();
    }

    /**
     * Fades the weather text as the head collapses. With mMaxHeight 1600, offset 412 px, min 300
     * and height 744: offset = 1600 - 412 - 744 = 444, range = 888, alpha = 0.5. At 1188 alpha is
     * 1, at 300 it is 0, and heights above 1188 give an alpha above 1, which setHomeWeatherAlpha
     * clamps.
     */
    private void changeWeatherAlpha() {
        if (mHoverViewHeight != 0) {
            if (mHoverViewHeight < (mMaxHeight - mMarginBottom)) {
                float offset = (float) ((mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mHoverViewHeight));
                float range = (mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mHeadViewMinHeight);
                float fraction = offset / range;
                setHomeWeatherAlpha(1f - fraction);
            } else {
                setHomeWeatherAlpha(1f);
            }
        }
    }

    /**
     * Clamps alpha to 0 to 1 and scales it by 0.8, so fully shown text is 80% opaque and text at 0
     * is set to GONE. Does nothing while homeWeatherTv is null.
     */
    private void setHomeWeatherAlpha(float alpha) {
        if (DEG) {
            Log.d(TAG, "setHomeWeatherAlpha(" + alpha + ")");
        }
        if (alpha < 0) {
            alpha = 0;
        } else if (alpha > 1) {
            alpha = 1;
        }
        if (homeWeatherTv != null) {
            homeWeatherTv.setAlpha(0.8f * alpha);
            if (alpha > 0f) {
                if (homeWeatherTv.getVisibility() != View.VISIBLE) {
                    homeWeatherTv.setVisibility(View.VISIBLE);
                }
            } else {
                if (homeWeatherTv.getVisibility() != View.GONE) {
                    homeWeatherTv.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Routes gestures that start on the head (y at or above mHoverViewHeight) to the list as well,
     * so dragging the head scrolls the cards, while a short tap still reaches the head.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getY() > mHoverViewHeight) {
                    mActionDownOnHoverView = false;
                } else {
                    mActionDownOnHoverView = true;
                    mInitialY = event.getY();
                }
                // ACTION_DOWN goes through normal dispatch and then straight to the list, so the
                // list has a started gesture even if the head took the down; returning true keeps
                // the rest of the gesture coming here.
                super.dispatchTouchEvent(event);
                mListView.dispatchTouchEvent(event);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves from gestures that started below the head, or within 30 px of the down
                // point, go through normal dispatch.
                if (!mActionDownOnHoverView || Math.abs((mInitialY - event.getY())) <= DRAG_THRESHOLD) {
                    break;
                }
                mNotGiveActionUpToHoverView = true;
                // The list must get the move before the event is changed in place to
                // ACTION_CANCEL, which then ends the head's own handling of the gesture; returning
                // true keeps normal dispatch from seeing the move.
                mListView.dispatchTouchEvent(event);
                event.setAction(MotionEvent.ACTION_CANCEL);
                mDeviceLayout.dispatchTouchEvent(event);
                mIsMove = true;
                // dispatch moves
                return true;
            case MotionEvent.ACTION_UP:
                mActionDownOnHoverView = false;
                // A lift on the head with no drag is handed straight to the head's show view as a
                // tap.
                if (!mNotGiveActionUpToHoverView && event.getY() < mHoverViewHeight) {
                    mDeviceLayout.findViewById(R.id.device_head_show_view).onTouchEvent(event);
                }
                mNotGiveActionUpToHoverView = false;
                if (mIsMove) {
                    // After a drag from the head, the list also gets the up so its scroll or fling
                    // ends properly.
                    mListView.dispatchTouchEvent(event);
                    mIsMove = false;
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Handles head actions only while the list is idle. The scrolls are posted so they read head
     * height and card positions after pending layout.
     */
    @Override
    public void onClick(int action) {
        if (mIsClickEnable) {
            Log.d(TAG, "onClick action = " + action);
            switch (action) {
                case ACTION_FILTER_SUMMARY:
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // At density 2 with head 1188 and min 300: 1188 - 300 + 398 = 1286 px,
                            // taking 1286 * 100 / 200 = 643 ms; a wind-mode card position above 0
                            // adds 412 px more.
                            int scrollY = mHoverViewHeight - mHeadViewMinHeight + dip2px(POWER_ON_WIND_HEIGHT);
                            // When the wind-mode card's position is positive, the scroll goes a further offset.
                            if (mAdapter.getCardPos(DeviceCardAdapter.HOME_CARD_WIND_MODE) > 0) {
                                scrollY = scrollY + dip2px(POWER_ON_HEIGHT_OFFSET_DP);
                            }
                            mListView.smoothScrollBy(scrollY, Math.abs(scrollY) * SCROLL_DURATION / dip2px(SCROLL_DURATION));
                        }
                    });
                    break;
                case ACTION_WIND_SUMMARY:
                    post(new Runnable() {
                        @Override
                        public void run() {

                            // Scrolls just far enough to collapse the head to its minimum, plus
                            // the offset when the wind-mode card position is above 0.
                            int scrollY = mHoverViewHeight - mHeadViewMinHeight;
                            if (mAdapter.getCardPos(DeviceCardAdapter.HOME_CARD_WIND_MODE) > 0) {
                                scrollY = scrollY + dip2px(POWER_ON_HEIGHT_OFFSET_DP);
                            }
                            mListView.smoothScrollBy(scrollY, Math.abs(scrollY) * SCROLL_DURATION / dip2px(SCROLL_DURATION));
                        }
                    });
                    break;
                case ACTION_MOTOR_UP:
                    scrollToBottom();
                    break;
                case ACTION_POWER_OFF:
                    doPowerAction(false);
                    break;
                case ACTION_POWER_ON:
                    doPowerAction(true);
                    break;
                // The small control button sends the same power-on command as ACTION_POWER_ON.
                case ACTION_SMALL_CONTROL_BUTTON:
                    doPowerAction(true);
                    break;
            }
        } else {
            Log.w(TAG, "onClick mIsClickEnable false ");
        }
    }

    /**
     * After 100 ms, collapses the head and, when powered on, scrolls a further four
     * POWER_ON_WIND_HEIGHT dp less 150 px; when off it only collapses the head.
     */
    private void scrollToBottom() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPowerOn()) {
                    int scrollY = mHoverViewHeight - mHeadViewMinHeight + dip2px(POWER_ON_WIND_HEIGHT) * 4 - 150;
                    mListView.smoothScrollBy(scrollY, Math.abs(scrollY) * SCROLL_DURATION / dip2px(SCROLL_DURATION));
                } else {
                    int scrollY = mHoverViewHeight - mHeadViewMinHeight;
                    mListView.smoothScrollBy(scrollY, Math.abs(scrollY) * SCROLL_DURATION / dip2px(SCROLL_DURATION));
                }
            }
        }, 100);
    }

    /**
     * Sends the open or close command for mDevice. Success posts a RefreshUIEvent carrying the
     * requested state; any error shows the offline message. The layout itself is not changed here.
     */
    private void doPowerAction(boolean powerOn) {
        if (powerOn) {
            BaomiCmdUtils.sendOpenDevice(mDevice, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg output) {
                    //开机。刷新界面
                    EventBus.getDefault().post(new RefreshUIEvent(mDevice, true));
                    Log.e(",,,,,,", "" + output);
                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(getContext(), getContext().getString(R.string.offline));
                    Log.e(",,,,,,", "" + error);

                }
            });
        } else {
            BaomiCmdUtils.sendCloseDevice(mDevice, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg output) {
                    //关机。刷新界面
                    EventBus.getDefault().post(new RefreshUIEvent(mDevice, false));

                    Log.e(",,,,,,", "" + output);

                }

                @Override
                public void error(ACException error) {
                    DlgUtils.showToastMessage(getContext(), getContext().getString(R.string.offline));
                    Log.e(",,,,,,", "" + error);

                }
            });
        }
    }

    /**
     * Disables the power button and, after 3500 ms unless refreshStatus cancels it first,
     * re-enables it and refreshes the layout if the device reads as powered on. The same runnable
     * object is reused across calls.
     */
    private void setWaitStateAndUpdateUI() {
        mDeviceLayout.setPowerEnable(false);
        if (mOnPowerOffFailedRunnable == null) {
            mOnPowerOffFailedRunnable = new Runnable() {
                @Override
                public void run() {
                    mDeviceLayout.setPowerEnable(true);
                    if (isPowerOn()) {
                        refreshStatus(null, false);
                    }
                }
            };
        }
        postDelayed(mOnPowerOffFailedRunnable,3500);

    }

    //设备首页上下滑监听
    public void setOnListViewScrollListener(OnListViewScrollListener listener) {
        // One listener at a time; a new one replaces the old, and null stops forwarding. It gets
        // each scroll callback before the adapter does.
        this.mOutScrollListener = listener;
    }

    private class ListViewWithExpandableHeader extends ListView {

        private boolean isTouch;

        public ListViewWithExpandableHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ListViewWithExpandableHeader(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        /**
         * Only this constructor installs the scroll listener, and it is the one init uses.
         */
        public ListViewWithExpandableHeader(Context context) {
            super(context);
            initListViewEvent();
        }

        /**
         * A null footer is ignored.
         */
        public void setFooterView(View view) {
            if (view != null) {
                addFooterView(view);
            }
        }

        /**
         * Scroll logic for the head. isDown records whether the head last grew, mTempTop the last
         * header bottom, and tempScrollState and limitTime the previous state and when it was
         * seen.
         */
        private void initListViewEvent() {
            this.setOnScrollListener(new OnScrollListener() {
                private boolean isDown;
                private int mTempTop;
                private int tempScrollState = -1;
                private long limitTime = 0;

                @Override
                public void onScrollStateChanged(final AbsListView view, int scrollState) {
                    if (mOutScrollListener != null) {
                        mOutScrollListener.onScrollStateChanged(view, scrollState);
                    }
                    if (mAdapter != null) {
                        mAdapter.onScrollStateChanged(view, scrollState);
                    }
                    Log.d(TAG, "scrollState " + scrollState);
                    // Clicks on the head are allowed only in the idle state.
                    mIsClickEnable = scrollState == SCROLL_STATE_IDLE;
                    // Snaps a half-open head when scrolling settles into a fling or idle state
                    // with the head strictly between its minimum and full height, provided more
                    // than 5 ms passed since the last state change or the last state was a touch
                    // scroll.
                    if ((System.currentTimeMillis() - limitTime > 5 || tempScrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) && (scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE) && mHoverViewHeight > mHeadViewMinHeight && mHoverViewHeight < (mMaxHeight - mMarginBottom)) {
                        view.post(new Runnable() {
                            @Override
                            public void run() {
                                int scrollY;
                                // A growing head snaps open, a shrinking one closes. With head
                                // 700, mMaxHeight 1600 and margin 0, opening scrolls by 700 - 1600
                                // = -900, and the duration uses the absolute value.
                                if (isDown) {
                                    scrollY = mHoverViewHeight - (mMaxHeight - mMarginBottom);
                                } else {
                                    scrollY = mHoverViewHeight - mHeadViewMinHeight;
                                }
                                smoothScrollBy(scrollY, Math.abs(scrollY) * SCROLL_DURATION / dip2px(SCROLL_DURATION));
                            }
                        });
                    }
                    tempScrollState = scrollState;
                    limitTime = System.currentTimeMillis();
                }

                @Override
                public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, int totalItemCount) {

                    if (isTouch) {
                        int headHeight = mHoverViewHeight;
                        int closeHeight = mHeadViewMinHeight;
                    }

                    if (mOutScrollListener != null) {
                        mOutScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                    if (mAdapter != null) {
                        mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                    View headerView = null;
                    if (getChildAt(0) != null && getChildAt(0).getTag() != null && getChildAt(0).getTag().equals(HEADER_VIEW_ONE_TAG)) {
                        // A header one with bottom 0 ends the call here, so the footer check below
                        // is skipped too.
                        if (getChildAt(0).getBottom() == 0) {
                            return;
                        }
                        headerView = getChildAt(0);
                        if (getChildAt(1) != null && getChildAt(1).getTag() != null && getChildAt(1).getTag().equals(HEADER_VIEW_TWO_TAG)) {
                            headerView = getChildAt(1);
                        }
                    } else if (getChildAt(0) != null && getChildAt(0).getTag() != null && getChildAt(0).getTag().equals(HEADER_VIEW_TWO_TAG)) {
                        headerView = getChildAt(0);
                    }
                    if (headerView != null) {
                        final int headBottom = headerView.getBottom();
                        if (headBottom > mHeadViewMinHeight) {
                            notifyHeadViewHeight(headBottom);
                        } else {
                            notifyHeadViewHeight(mHeadViewMinHeight);
                        }
                        // No direction is set from the first sample, when mTempTop is still 0;
                        // afterwards a rising bottom sets isDown and a falling one clears it.
                        if (mTempTop != 0) {
                            if (!isDown && headBottom > mTempTop) {
                                isDown = true;
                            } else if (isDown && headBottom < mTempTop) {
                                isDown = false;
                            }
                        }
                        mTempTop = headBottom;
                    }

                    // When the footer's bottom reaches exactly mMaxHeight, the footer grows by the
                    // header bottom minus the minimum head height (900 - 300 adds 600) so the list
                    // has room to scroll the head shut; growth is kept only when the result is
                    // above the divider height. With no spacer on screen, the footer shrinks back
                    // to that height.
                    View footView = getChildAt(ListViewWithExpandableHeader.this.getChildCount() - 1);
                    if (footView != null && footView.getTag() != null && footView.getTag().equals(FOOTER_VIEW_TAG) && footView.getBottom() == mMaxHeight) {
                        if (DEG) Log.d(TAG, "footView reSize");
                        if (headerView != null) {
                            int bottom = headerView.getBottom();
                            if (bottom != mHeadViewMinHeight) {
                                int newHeight = footView.getLayoutParams().height + bottom - mHeadViewMinHeight;
                                if (newHeight > dip2px(DIVIDER)) {
                                    footView.getLayoutParams().height = newHeight;
                                }
                                footView.requestLayout();
                            }
                        } else if (footView.getLayoutParams().height > dip2px(DIVIDER)) {
                            footView.getLayoutParams().height = dip2px(DIVIDER);
                            footView.requestLayout();
                        }
                    }
                }
            });
        }

        /**
         * Time of the last accepted ACTION_DOWN. The wrapper can deliver the same down to this
         * list twice; a second down within 1 ms is swallowed and reported as handled.
         */
        private long downTime;

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            boolean handle = false;
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    boolean isRepeat = (System.currentTimeMillis() - downTime < 1);
                    Log.d(TAG, "listview  MotionEvent.ACTION_DOWN " + isRepeat + " " + (System.currentTimeMillis() - downTime));
                    if (isRepeat) {
                        return true;
                    } else {
                        downTime = System.currentTimeMillis();
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    Log.d(TAG, "listview  MotionEvent.ACTION_MOVE");
                    break;
                case MotionEvent.ACTION_UP:
                    // Up and cancel reset the time so the next gesture's down is always accepted.
                    downTime = 0;
                    Log.d(TAG, "listview  MotionEvent.ACTION_UP");
                    break;
                case MotionEvent.ACTION_CANCEL:
                    downTime = 0;
                    Log.d(TAG, "listview  MotionEvent.ACTION_CANCEL");
                    break;
            }
            handle = super.dispatchTouchEvent(ev);
            return handle;
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            isTouch = true;
            return super.onTouchEvent(ev);
        }
    }

    /**
     * A status of 0 means off whatever the attributes say; otherwise the "powerMode" boolean
     * attribute decides. mDevice must be set.
     */
    private boolean isPowerOn() {
        if (mDevice.getStatus() == 0) {
            return false;
        }
        return mDevice.getAttributes().getBoolean("powerMode");
    }

    /**
     * Same two callbacks as AbsListView.OnScrollListener, passed on from the inner list's scroll
     * listener.
     */
    public interface OnListViewScrollListener {
        void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        void onScrollStateChanged(AbsListView view, int scrollState);
    }

}
