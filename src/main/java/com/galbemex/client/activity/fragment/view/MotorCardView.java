/*
 * Custom view that draws a card with two counter-rotating ring drawables, a central indoor
 * reading, a divider, a rounded bottom label and drifting haze sprites; as scroll progress rises
 * it fades all that out and fades in a compact control panel. Callers push readings and power
 * state through setDeviceState, scroll through setMoveProgress and lifecycle through
 * onStart/onStop. An endless rotation animator writes mDegrees and accumulates mRingDegrees,
 * scaled by mSpeedValue (ramped by the start and stop animators) and mSpeedLevel. onDraw reads all
 * this shared state on each frame. Taps inside the circle are reported as UP or DOWN relative to
 * the divider.
 */
package com.galbemex.client.activity.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.galbemex.client.R;

import java.util.Random;

/**
 * Only the two- and three-argument constructors exist, so the view has to be created with an
 * AttributeSet, as layout inflation does.
 */
public class MotorCardView extends View {

    /**
     * 风扇加速时间
     */
    private static final int ACCELERATE_TIME = 3000;
    /**
     * 外环drawable宽度占视图宽度的标准比例，用于计算整体绘制比例。
     */
    private static final float STANDARD_WIDTH_SCALE = 0.683333333f;
    private static final String TAG = MotorCardView.class.getSimpleName();

    /**
     * Together with MARGIN_TOP_DP this sets the vertical band whose midpoint becomes mCenterY in
     * onMeasure.
     */
    public static final int MARGIN_BOTTOM_DP = 45;
    public static final int MARGIN_TOP_DP = 70;

    /**
     * Scales every alpha applied to the haze drawable, so haze is never more opaque than 60% of
     * the card.
     */
    private static final float HAZE_ALPHA = 0.6f;
    /**
     * Pixels each haze block moves toward the centre per rotation frame at full speed and speed
     * level 1.
     */
    private static final float HAZE_MOVE_SPEED = 2f;
    private static final float SPEED = 0.036f;

    /**
     * Each haze block uses three consecutive floats: x, y (relative to the drawn centre) and a
     * size value 0..6.
     */
    private static final int ARRAY_LENGTH_EACH = 3;
    /**
     * The divider sits 0.3 radius below the centre; taps below that height are reported as DOWN.
     */
    private static final float DIVIDE_RATIO_DOWN = 0.3f;
    /**
     * Fraction of the circle's chord kept for the divider. With radius 200, h = 60, chord =
     * 2*sqrt(40000-3600) ≈ 381.6, so the line is about 313 px.
     */
    private static final float DIVIDE_WIDTH = 0.82f;

    /**
     * mHazePosition is sized for this maximum; refreshHazeCount picks 600, 300, 150 or 0 and
     * halves it when powered on.
     */
    private static final int HAZE_MAX_COUNT = 600;
    private static final int HAZE_COUNT_NORMAL = 300;
    private static final int HAZE_COUNT_LOW = 150;
    // 内部pm2.5值大小，Y轴
    private static final float INDOOR_PM = -0.4f;
    // 描述文字，Y轴
    private static final float INDOOR_DESCRIBE = 0.12f;
    // 控制面板高度
    public static final int CONTROL_PANEL_HEIGHT_DP = 90;
    /**
     * Vertical centre of the bottom label, 0.52 radius below the drawn centre.
     */
    private static final float BOTTOM_TEXT = .52f;
    // 底部文字背景的最小宽度，与半径的比例
    private static final float TEXT_CONTENT_MIN = .9f;

    private static final int CONTROL_PANEL_MARGIN_LEFT_DP = 32;
    /**
     * Gap between the panel's number or icon and its description and unit text.
     */
    private static final int CONTROL_PANEL_NUM_MARGIN_RIGHT_DP = 5;
    /**
     * 开关机动画
     */
    private ValueAnimator mStartAnimator, mStopAnimator;
    /**
     * Loading icons, rotated while there is no indoor value to show.
     */
    private Drawable mWaitingDrawable, mWaitingBigDrawable;
    /**
     * 旋转动画
     */
    private ValueAnimator mRotationAnimator;

    /**
     * Eases scroll progress into the vertical squash factor mAllScale.
     */
    private Interpolator mInterpolator;
    // 内部，外部，雾霾资源
    private Drawable mInsideDrawable, mOutSideDrawable, mHazeDrawable;
    // 问号，感叹号图标
    private Drawable mQuestionMarkBigDrawable, mQuestionMarkDrawable, mExclamationBigMarkDrawable, mExclamationMarkDrawable;

    /**
     * These three strings are loaded once in initResource.
     */
    private String UNKNOWN;
    private String DETECTING;
    private String UNIT_PM;
    private Paint mTextThinPaint;
    private Paint mTextLightPaint;
    private Paint mRectPaint;
    private Paint mLinePaint;
    private Random mRandom;
    private Context mContext;
    /**
     * 外环转动的角度
     */
    private float mRingDegrees = 0;
    /**
     * Previous animator value, kept so each update can turn the raw value into a step.
     */
    private float mLastDegrees = 0;
    /**
     * Raw rotation animator value; it also spins the loading icons at five times its rate.
     */
    private float mDegrees = 0;
    /**
     * 当前转速值，范围为【0，1】，0停止，1为全速
     */
    private float mSpeedValue = 0;

    /**
     * Ring speed multiplier set by refreshWindSpeed (0 to 2.2); speeds outside 0..24 leave the
     * previous value, so the constructor's -1 keeps 1.
     */
    private float mSpeedLevel = 1f;
    /**
     * 中心x轴
     */
    private int mCenterX;
    /**
     * 中心点y轴，和下移距离无关
     */
    private int mCenterY;
    /**
     * 绘制坐标中心点，y轴，和下移距离有关，draw时使用
     */
    private int mDrawCenterY;

    /**
     * 雾块位置，每块依次存放x、y、大小
     */
    private float[] mHazePosition;
    private float mDensity;

    /**
     * How many haze entries drawHaze walks, never above HAZE_MAX_COUNT.
     */
    private int mHazeCount;

    /**
     * Set by onStop; while true, power-state changes are recorded in mState but no animator is
     * started.
     */
    private boolean mIsStop;

    /**
     * 旋转动画是否已更新，用于移动雾霾
     */
    private boolean mIsAnimatorMove;
    /**
     * notification 移动上限进度
     */
    private float mMoveProgress = 255;
    /**
     * notification 移动高度
     */
    private int mMoveHeight;
    /**
     * 是否在补间动画中，准备结束
     */
    private boolean mIsPrepareStop;

    /**
     * 第一阶段alpha值，圆环部分
     */
    private int mAlphaStep1 = 255;
    /**
     * 第二阶段alpha值，控制面板。
     */
    private int mAlphaStep2;
    /**
     * 整体缩放值
     */
    private float mAllScale;
    /**
     * 按视图宽度的标准缩放值
     */
    private float mStandardScale = 1f;

    private POWER_STATE mState = POWER_STATE.POWER_OFF;

    /**
     * 问号
     */
    private String QUESTION_MARK = "?";
    /**
     * 感叹号
     */
    private String EXCLAMATION_MARK = "!";

    /**
     * getLevel can return mPmLevelNum.length, so indexing mPmLevelStr and mPmLevelColor with its
     * result assumes they hold one entry more than the threshold array.
     */
    private String[] mPmLevelStr;
    private int[] mPmLevelNum;
    private int[] mPmLevelColor;
    private String mIndoorDescribe;
    private String mBottomText;
    /**
     * 底部文字背景透明度，甲醛检测前和检测中用低透明度
     */
    private float mBottomTextAlpha;
    /**
     * Either a numeric string, "?" or "!" (drawn as icons), or empty/null, which draws the
     * spinning loading icon.
     */
    private String mIndoorNum;
    /**
     * Indexed by getCh2oLevel, which returns 0 to 4.
     */
    private String[] mCh2oLevelStr;
    private int[] mCh2oColor;
    /**
     * Half the inner drawable's intrinsic width; text positions, the divider and the tap area are
     * all fractions of it.
     */
    private int mRadius;

    /**
     * 触摸与点击
     */
    private IClickListener mClickListener;
    private GestureDetector mGestureDetector;
    private GestureDetector.SimpleOnGestureListener mSimpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mClickListener != null) {
                // Distance from the tap to the drawn centre, which includes the mMoveHeight shift.
                double distance = Math.sqrt(
                        (e.getX() - mCenterX) * (e.getX() - mCenterX) + (e.getY() - mDrawCenterY) * (e.getY() - mDrawCenterY));
                // Uses the same 10% threshold as onDraw so the hit circle matches the size
                // actually drawn.
                final float scale = Math.abs(mStandardScale - 1) > 0.1 ? mStandardScale : 1f;
                if (distance <= mRadius * scale) {
                    if (e.getY() > mDrawCenterY + mRadius * DIVIDE_RATIO_DOWN * scale) {
                        mClickListener.onClick(IClickListener.CLICK_POSITION.DOWN);
                    } else {
                        mClickListener.onClick(IClickListener.CLICK_POSITION.UP);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Order matters: initResource sets mDensity and the level arrays, and initPaint must run
     * before setDeviceState because refreshPmNum colours mRectPaint. The final call shows the
     * powered-off state with an unparseable outdoor value, so the centre shows "?" and the label
     * reads unknown.
     */
    public MotorCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        setClickable(false);
        initOther();
        initResource();
        initView();
        initDrawable();
        initHaze();
        initPaint();
        setDeviceState(POWER_STATE.POWER_OFF, false, 0, null, "——", -1, true);
    }

    public MotorCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * With init true the speed jumps straight to 0 or 1; otherwise power changes are ramped over
     * up to ACCELERATE_TIME, and only when the state actually differs.
     */
    public void setDeviceState(POWER_STATE state, boolean isCh20, float ch20,
                               String indoorPm, String outSidePm, int speed, boolean init) {
        refreshPmNum(state, isCh20, ch20, indoorPm, outSidePm);
        refreshWindSpeed(speed);
        if (init) {
            initPowerState(state);
        } else {
            refreshPowerState(state);
        }
        postInvalidate();
    }

    /**
     * scrollRange 0 gives ring alpha 255, panel alpha -255 (hidden) and scale 1; 0.5 gives ring
     * alpha 63, panel alpha 0 and scale 1 - 0.5*0.68 = 0.66; 1 gives ring alpha -127 and panel
     * alpha 255.
     */
    public void setMoveProgress(float scrollRange, int moveHeight) {
        if (mMoveProgress != scrollRange || mMoveHeight != moveHeight) {
            mMoveProgress = scrollRange;
            mMoveHeight = moveHeight;
            mAlphaStep1 = (int) ((1 - 3 * scrollRange / 2f) * 255);
            // Near-invisible ring (scrollRange about 0.65 or more) flags the rotation listener to
            // cancel the animators on its next frame.
            if (mAlphaStep1 <= 10) {
                mIsPrepareStop = true;
            } else {
                mIsPrepareStop = false;
                // Coming back into view re-arms the animators; startRotationAnimator returns early
                // if rotation is already running.
                initPowerState(mState);
            }
            mAlphaStep2 = (int) ((2 * scrollRange - 1) * 255);
            mAllScale = 1 - mInterpolator.getInterpolation(scrollRange) * 0.68f;
            postInvalidate();
        }
    }

    /**
     * Only acts after onStop, and restores speed directly (0 or 1) rather than ramping.
     */
    public void onStart() {
        Log.d(TAG, "onStart ");
        if (!mIsStop) {
            return;
        }
        mIsStop = false;
        initPowerState(mState);
    }

    /**
     * Cancelling the stop animator fires its end listener, which also cancels rotation.
     */
    public void onStop() {
        Log.d(TAG, "onStop " + mIsStop);
        if (mIsStop) {
            return;
        }
        mIsStop = true;
        cancelAnimator();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int specWidth = MeasureSpec.getSize(widthMeasureSpec);
        int specHeight = MeasureSpec.getSize(heightMeasureSpec);
        mCenterX = specWidth / 2;
        // Midpoint of the band between the margins. At density 2 and height 1000: 140 + (1000 -
        // 140 - 90) / 2 = 525.
        mCenterY = dp2Px(MARGIN_TOP_DP) + (specHeight - dp2Px(MARGIN_TOP_DP) - dp2Px(MARGIN_BOTTOM_DP)) / 2;
        // Scales the card so the outer drawable spans about 68% of the width. An outer drawable
        // 600 px wide in a 1080 px view gives 0.6833 * 1.8 ≈ 1.23.
        mStandardScale = STANDARD_WIDTH_SCALE / (mOutSideDrawable.getIntrinsicWidth() / (float) specWidth);
        Log.d(TAG, "mStandardScale: " + mStandardScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Scroll pushes the card down by mMoveHeight; every draw and hit-test uses this shifted
        // centre.
        mDrawCenterY = mCenterY + mMoveHeight;
        // Scaling is skipped within 10% of 1 to avoid resampling the drawables for small
        // differences.
        final boolean standardWidthScale = Math.abs(mStandardScale - 1) > 0.1;
        if (standardWidthScale) {
            canvas.save();
            canvas.scale(mStandardScale, mStandardScale, mCenterX, mDrawCenterY);
        }
        if (mAlphaStep1 > 0) {
            // The drawables and paints are shared with the panel, so each pass must set its own
            // alpha before drawing.
            setAlpha(mAlphaStep1);
            canvas.save();
            // Squashes only vertically, pivoting on the inner ring's top edge, so the card
            // collapses upward toward it.
            canvas.scale(1f, mAllScale, mCenterX, mDrawCenterY - mInsideDrawable.getIntrinsicHeight() / 2);
            drawOnNumText(canvas, mIndoorNum, mIndoorDescribe, mDegrees);
            drawDividingLine(canvas);
            drawBottomText(canvas, mBottomText);
            drawRing(canvas, mRingDegrees);
            canvas.restore();
            // Haze appears only at near-full opacity, i.e. scroll progress below about 0.013, and
            // it is drawn outside the squash.
            if (mAlphaStep1 > 250) {
                drawHaze(canvas, mRingDegrees);
            }
        }
        if (standardWidthScale) {
            canvas.restore();
        }
        // The panel is drawn after restoring the width scale, so its dp layout is unscaled.
        if (mAlphaStep2 > 0) {
            setAlpha(mAlphaStep2);
            drawControlPanel(canvas, mIndoorNum, mIndoorDescribe, mDegrees);
        }
        super.onDraw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.d("ListViewWrapper", "motor ACTION_DOWN ");
                break;
            case MotionEvent.ACTION_UP:
                Log.d("ListViewWrapper", "motor ACTION_UP ");
                break;
        }

        // 绘制控制面板时，移动后alpha为0，不作用
        if (mAlphaStep1 <= 0) {
            return false;
        }
        return mGestureDetector.onTouchEvent(event);
    }

    private void initView() {
        mGestureDetector = new GestureDetector(mContext, mSimpleOnGestureListener);
    }

    private void initDrawable() {
        mInsideDrawable = getResources().getDrawable(R.drawable.motor_inside);
        mOutSideDrawable = getResources().getDrawable(R.drawable.motor_outside);
        mWaitingBigDrawable = getResources().getDrawable(R.drawable.num_loading_big);
        mWaitingDrawable = getResources().getDrawable(R.drawable.num_loading);

        mQuestionMarkBigDrawable = getResources().getDrawable(R.drawable.question_mark_big);
        mQuestionMarkDrawable = getResources().getDrawable(R.drawable.question_mark);
        mExclamationBigMarkDrawable = getResources().getDrawable(R.drawable.exclamation_mark_big);
        mExclamationMarkDrawable = getResources().getDrawable(R.drawable.exclamation_mark);
        mHazeDrawable = getResources().getDrawable(R.drawable.motor_haze);

        // 255 * 0.6 = 153.
        mHazeDrawable.setAlpha((int) (255 * MotorCardView.HAZE_ALPHA));
        Log.d(TAG, "--------" + mHazeDrawable.getIntrinsicWidth() * 0.5);

        // Radius is taken from the inner drawable, not the outer one.
        mRadius = mInsideDrawable.getIntrinsicWidth() / 2;
    }

    private void initOther() {
        mRandom = new Random();
        mInterpolator = new AccelerateDecelerateInterpolator();
    }

    private void initResource() {
        UNKNOWN = mContext.getString(R.string.unknown);
        DETECTING = mContext.getString(R.string.detecting);
        UNIT_PM = mContext.getString(R.string.label_unit_pm2_5);

        mDensity = mContext.getResources().getDisplayMetrics().density;

        mPmLevelStr = mContext.getResources().getStringArray(R.array.array_pm_level_str);
        mPmLevelNum = mContext.getResources().getIntArray(R.array.array_pm_level_num);
        mPmLevelColor = mContext.getResources().getIntArray(R.array.array_pm_level_color);
        mCh2oLevelStr = mContext.getResources().getStringArray(R.array.array_ch2o_level_str);
        mCh2oColor = mContext.getResources().getIntArray(R.array.array_ch2o_level_color);
    }

    /**
     * The line paint keeps about 15% opacity; setAlpha later rescales it as alpha * 38 / 255.
     */
    private void initPaint() {
        mTextThinPaint = new Paint();
        mTextThinPaint.setColor(Color.WHITE);
        mTextThinPaint.setAntiAlias(true);
        mTextThinPaint.setTextAlign(Paint.Align.LEFT);

        mTextLightPaint = new Paint();
        mTextLightPaint.setColor(Color.WHITE);
        mTextLightPaint.setAntiAlias(true);
        mTextLightPaint.setTextAlign(Paint.Align.LEFT);

        mLinePaint = new Paint();
        mLinePaint.setColor(0x26000000);
        mLinePaint.setStrokeWidth(mDensity);
        mLinePaint.setAlpha(38);

        mRectPaint = new Paint();
    }

    /**
     * Float.MAX_VALUE marks a slot as unplaced; drawHaze places it lazily once the view has a
     * measured size.
     */
    private void initHaze() {
        mHazePosition = new float[MotorCardView.HAZE_MAX_COUNT * ARRAY_LENGTH_EACH];
        for (int i = 0; i < mHazePosition.length; i += ARRAY_LENGTH_EACH) {
            mHazePosition[i + 1] = Float.MAX_VALUE;
            mHazePosition[i] = Float.MAX_VALUE;
        }
    }

    /**
     * Stores the state first so that onStart can later apply it, then sets the speed instantly
     * without a ramp.
     */
    private void initPowerState(POWER_STATE state) {
        mState = state;
        if (mIsStop) {
            return;
        }
        switch (mState) {
            case POWER_ON:
                mSpeedValue = 1;
                startRotationAnimator();
                break;
            case POWER_OFF:
                if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                    mRotationAnimator.cancel();
                }
                mSpeedValue = 0;
                break;
        }
    }

    /**
     * State is stored before the mIsStop check, so a change made while stopped is applied by
     * onStart.
     */
    private void refreshPowerState(POWER_STATE state) {
        if (mState == state) {
            return;
        } else {
            mState = state;
        }
        if (mIsStop) {
            return;
        }
        switch (mState) {
            case POWER_ON:
                startPowerOnAnimator();
                break;
            case POWER_OFF:
                startPowerOffAnimator();
                break;
        }
    }

    private void cancelAnimator() {
        if (mStartAnimator != null && mStartAnimator.isRunning()) {
            mStartAnimator.cancel();
        }
        if (mStopAnimator != null && mStopAnimator.isRunning()) {
            mStopAnimator.cancel();
        }
        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }
    }

    /**
     * With alpha 200: haze 120, bottom pill 60 when mBottomTextAlpha is 0.3, divider 200*38/255 =
     * 29.
     */
    private void setAlpha(int alpha) {
        mInsideDrawable.setAlpha(alpha);
        mOutSideDrawable.setAlpha(alpha);
        mQuestionMarkBigDrawable.setAlpha(alpha);
        mQuestionMarkDrawable.setAlpha(alpha);
        mWaitingBigDrawable.setAlpha(alpha);
        mWaitingDrawable.setAlpha(alpha);
        mExclamationBigMarkDrawable.setAlpha(alpha);
        mExclamationMarkDrawable.setAlpha(alpha);
        mHazeDrawable.setAlpha((int) (HAZE_ALPHA * alpha));
        mRectPaint.setAlpha((int) (alpha * mBottomTextAlpha));
        mTextLightPaint.setAlpha(alpha);
        mTextThinPaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha * 38 / 255);
    }

    /**
     * Runs 3600 degrees per 100 s (36°/s) forever, starting from the current mDegrees so the
     * loading icon does not jump when it restarts.
     */
    private void startRotationAnimator() {
        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            return;
        }
        mRotationAnimator = ValueAnimator.ofFloat(mDegrees, mDegrees + 3600);
        mRotationAnimator.setDuration(100000);
        mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mRotationAnimator.setInterpolator(new LinearInterpolator());
        mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDegrees = (float) animation.getAnimatedValue();
                float step = mDegrees - mLastDegrees;
                // On each repeat the value wraps back by 3600; the step stays forward.
                if (step < 0) {
                    // Starting at 0: the last value is 3599.5 and the new one 0.3, so the step is
                    // -3599.2 + 3600 = 0.8.
                    step += 3600;
                }
                // At full speed and level 1 the outer ring turns 36°/s; drawRing turns the inner
                // ring at -1/8 of that.
                mRingDegrees += step * mSpeedValue * mSpeedLevel;
                mLastDegrees = mDegrees;
                // Lets drawHaze advance haze once per animation frame rather than on every redraw.
                mIsAnimatorMove = true;
                // notification 移动时，停止动画
                if (mIsPrepareStop && !TextUtils.isEmpty(mIndoorNum)) {
                    // Rotation keeps running while no indoor value is present, so the loading icon
                    // can still turn.
                    cancelAnimator();
                    return;
                }
                postInvalidate();
            }
        });
        mRotationAnimator.start();
    }

    /**
     * Duration is proportional to the remaining ramp: from speed 0.4 it takes 3000 * 0.6 = 1800 ms
     * to reach 1.
     */
    private void startPowerOnAnimator() {
        if (mStopAnimator != null && mStopAnimator.isRunning()) {
            mStopAnimator.cancel();
        }
        mStartAnimator = ValueAnimator.ofFloat(mSpeedValue, 1);
        mStartAnimator.setDuration((int) (ACCELERATE_TIME * (1 - mSpeedValue)));
        mStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpeedValue = (float) animation.getAnimatedValue();
            }
        });
        mStartAnimator.start();
        startRotationAnimator();
    }

    /**
     * From speed 0.4 the ramp down takes 1200 ms; when it ends (or is cancelled) rotation is
     * cancelled so frames stop.
     */
    private void startPowerOffAnimator() {
        if (mStartAnimator != null && mStartAnimator.isRunning()) {
            mStartAnimator.cancel();
        }
        mStopAnimator = ValueAnimator.ofFloat(mSpeedValue, 0);

        mStopAnimator.setDuration((int) (ACCELERATE_TIME * mSpeedValue));
        mStopAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpeedValue = (float) animation.getAnimatedValue();
            }
        });
        mStopAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRotationAnimator != null) {
                    mRotationAnimator.cancel();
                }
            }
        });
        mStopAnimator.start();
    }

    /**
     * Truncates toward zero.
     */
    private int dp2Px(int dp) {
        return (int) (dp * mDensity);
    }

    private void drawDividingLine(Canvas canvas) {
        float h = mRadius * DIVIDE_RATIO_DOWN;
        float y = mDrawCenterY + h;
        float w = (float) Math.sqrt(mRadius * mRadius - h * h) * DIVIDE_WIDTH * 2;
        canvas.drawLine(mCenterX - w / 2, y, mCenterX + w / 2, y, mLinePaint);
    }

    private void drawOnNumText(Canvas canvas, String indoorNum, String indoorDescription, float degree) {
        Paint.FontMetricsInt fontMetrics;
        // The number is centred 0.4 radius above the drawn centre; with radius 200 that is 80 px
        // up, and the description sits 24 px below.
        float unitLeft, unitBaseY, centerY = mDrawCenterY + INDOOR_PM * mRadius;
        if (!TextUtils.isEmpty(indoorNum)) {
            if (QUESTION_MARK.equals(indoorNum)) {
                drawDrawable(canvas, mCenterX, (int) centerY, mQuestionMarkBigDrawable);
                unitLeft = mCenterX + mQuestionMarkBigDrawable.getIntrinsicWidth() / 2;
                unitBaseY = centerY + mQuestionMarkBigDrawable.getIntrinsicHeight() / 2;
            } else if (EXCLAMATION_MARK.equals(indoorNum)) {
                drawDrawable(canvas, mCenterX, (int) centerY, mExclamationBigMarkDrawable);
                unitLeft = mCenterX + mExclamationBigMarkDrawable.getIntrinsicWidth() / 2;
                unitBaseY = centerY + mExclamationBigMarkDrawable.getIntrinsicHeight() / 2;
            } else {
                mTextThinPaint.setTextSize(80 * mDensity);
                fontMetrics = mTextThinPaint.getFontMetricsInt();
                float numWidth = mTextThinPaint.measureText(indoorNum);
                unitBaseY = centerY + getTextCenterOffset(fontMetrics);
                canvas.drawText(indoorNum, mCenterX - numWidth / 2, unitBaseY, mTextThinPaint);
                // The unit label starts at the right edge of the number, on the number's baseline.
                unitLeft = mCenterX + numWidth / 2;
            }
        } else {
            /*
             * 第一次开机等待获取pm值时，旋转等待图标
             */
            canvas.save();
            // Five times the animator degrees gives 180°/s.
            canvas.rotate(degree * 5, mCenterX, centerY);
            drawDrawable(canvas, mCenterX, (int) centerY, mWaitingBigDrawable);
            unitLeft = mCenterX + mWaitingBigDrawable.getIntrinsicWidth() / 2;
            unitBaseY = centerY + mWaitingBigDrawable.getIntrinsicHeight() / 2;
            canvas.restore();
        }
        // 单位
        mTextLightPaint.setTextSize(12 * mDensity);
        canvas.drawText(UNIT_PM, unitLeft, unitBaseY, mTextLightPaint);
        // 室内指数
        mTextLightPaint.setTextSize(17 * mDensity);
        fontMetrics = mTextLightPaint.getFontMetricsInt();
        float baseline = mDrawCenterY + INDOOR_DESCRIBE * mRadius + getTextCenterOffset(fontMetrics);
        float textWidth = mTextLightPaint.measureText(indoorDescription);
        canvas.drawText(indoorDescription, mCenterX - textWidth / 2, baseline, mTextLightPaint);
    }

    /**
     * The pill height is 1.5 text line heights with corner radius h/2, so its ends are fully
     * round. Its width is at least 0.9 radius; longer text gets h/4 of padding on each side.
     */
    private void drawBottomText(Canvas canvas, String text) {
        mTextLightPaint.setTextSize(14 * mDensity);
        Paint.FontMetricsInt fontMetrics = mTextLightPaint.getFontMetricsInt();
        float h = (fontMetrics.bottom - fontMetrics.top) * 1.5f;
        float y = mDrawCenterY + BOTTOM_TEXT * mRadius;
        float w = mTextLightPaint.measureText(text);
        RectF r;
        if (w < TEXT_CONTENT_MIN * mRadius - h / 2) {
            r = new RectF(mCenterX - TEXT_CONTENT_MIN * mRadius / 2, y - h / 2, mCenterX + TEXT_CONTENT_MIN * mRadius / 2, y + h / 2);
        } else {
            r = new RectF(mCenterX - (w + h / 2) / 2, y - h / 2, mCenterX + (w + h / 2) / 2, y + h / 2);
        }
        canvas.drawRoundRect(r, h / 2, h / 2, mRectPaint);
        canvas.drawText(text, mCenterX - w / 2, y + getTextCenterOffset(fontMetrics), mTextLightPaint);
    }

    private void drawRing(Canvas canvas, float degrees) {
        canvas.save();
        // The inner ring turns opposite to the outer one, at one eighth of its angle.
        canvas.rotate(-degrees / 8, mCenterX, mDrawCenterY);
        drawDrawable(canvas, mCenterX, mDrawCenterY, mInsideDrawable);
        canvas.restore();

        canvas.save();
        canvas.rotate(degrees, mCenterX, mDrawCenterY);
        drawDrawable(canvas, mCenterX, mDrawCenterY, mOutSideDrawable);
        canvas.restore();
    }

    /**
     * Haze coordinates are stored relative to the drawn centre. Each block drifts toward the
     * centre, is respawned beyond a view edge once it reaches the outer ring's radius, and is
     * drawn only within r. All blocks rotate with the ring at one fifth of its angle.
     */
    private void drawHaze(Canvas canvas, float degrees) {
        canvas.save();
        canvas.rotate(degrees / 5, mCenterX, mDrawCenterY);
        // Distance from the view origin to the drawn centre. With centre (540, 525) it is about
        // 753 px.
        float r = (float) Math.sqrt(mCenterX * mCenterX + mDrawCenterY * mDrawCenterY);
        float speed = HAZE_MOVE_SPEED * mSpeedValue * mSpeedLevel;
        int realLength = mHazeCount * ARRAY_LENGTH_EACH;
        int offsetLength = (int) (r * 2);
        for (int i = 0; i < realLength; i += ARRAY_LENGTH_EACH) {
            // 尚未初始化的雾块，随机分布在中心点周围
            if (mHazePosition[i] == Float.MAX_VALUE) {
                // First placement is uniform over a square of side 2r; the size value 0..6 makes 6
                // in 7 blocks use the smaller 0.25 scale.
                mHazePosition[i] = mRandom.nextInt(offsetLength) + getMeasuredWidth() / 2 - r - mCenterX;
                mHazePosition[i + 1] = mRandom.nextInt(offsetLength) + getMeasuredHeight() / 2 - r - mDrawCenterY;
                mHazePosition[i + 2] = mRandom.nextInt(7);
            }
            float x = mHazePosition[i];
            float y = mHazePosition[i + 1];
            float size = mHazePosition[i + 2];
            double hScope = Math.sqrt(x * x + y * y);
            // 外环中存在雾霾的，重新计算其位置
            if (hScope <= mOutSideDrawable.getIntrinsicWidth() / 2) {
                switch (mRandom.nextInt(4)) {
                    case 0:
                        x = -(float) mRandom.nextInt(getMeasuredWidth()) - mCenterX;
                        mHazePosition[i] = x;
                        y = (float) mRandom.nextInt(2 * getMeasuredHeight()) - getMeasuredHeight() - mDrawCenterY;
                        mHazePosition[i + 1] = y;
                        break;
                    case 1:
                        x = (float) mRandom.nextInt(getMeasuredWidth()) + getMeasuredWidth() - mCenterX;
                        mHazePosition[i] = x;
                        y = (float) mRandom.nextInt(2 * getMeasuredHeight()) - mDrawCenterY;
                        mHazePosition[i + 1] = y;
                        break;
                    case 2:
                        x = (float) mRandom.nextInt(2 * getMeasuredWidth()) - mCenterX;
                        mHazePosition[i] = x;
                        y = -(float) mRandom.nextInt(getMeasuredHeight()) - mDrawCenterY;
                        mHazePosition[i + 1] = y;
                        break;
                    case 3:
                        x = (float) mRandom.nextInt(2 * getMeasuredWidth()) - getMeasuredWidth();
                        mHazePosition[i] = x;
                        y = getMeasuredHeight() + (float) mRandom.nextInt(getMeasuredHeight()) - mDrawCenterY;
                        mHazePosition[i + 1] = y;
                        break;
                }
                mHazePosition[i + 2] = mRandom.nextInt(7);
                hScope = Math.sqrt(x * x + y * y);
            }
            float scale = 0.35f;
            if (size < 6) {
                scale = 0.25f;
            }
            if (mIsAnimatorMove) {
                // Moves speed pixels along the unit vector toward the centre, e.g. 2 px per frame
                // at full speed and level 1. hScope comes from the old position, which was just
                // reset if it was inside the ring.
                mHazePosition[i] = (float) ((double) x + (-x / hScope) * speed);
                mHazePosition[i + 1] = (float) ((double) y + (-y / hScope) * speed);
            }
            // Blocks farther than r keep moving but are not drawn; bounds start at the stored
            // point, so it is the sprite's top-left corner.
            if (hScope <= r) {
                int l = (int) mHazePosition[i] + mCenterX;
                int t = (int) mHazePosition[i + 1] + mDrawCenterY;
                mHazeDrawable.setBounds(
                        l, t, l + (int) (mHazeDrawable.getIntrinsicWidth() * scale), t + (int) (mHazeDrawable.getIntrinsicHeight() * scale));
                mHazeDrawable.draw(canvas);
            }
        }
        // Cleared so redraws without a new rotation frame leave haze in place.
        mIsAnimatorMove = false;
        canvas.restore();
    }

    /**
     * Fixed dp layout (115 dp down, 32 dp in) that ignores mMoveHeight and the width scale. The
     * description sits on the value's bottom line and the unit sits above it, to the right.
     */
    private void drawControlPanel(Canvas canvas, String indoorNum, String indoorDescription, float degree) {
        Paint.FontMetricsInt fontMetrics;
        int y = (int) (115 * mDensity);
        int startX = (int) (32 * mDensity);
        float describeX;
        float baselineY;
        float unitBaseY;
        if (!TextUtils.isEmpty(indoorNum)) {
            if (QUESTION_MARK.equals(indoorNum)) {
                //  绘制问号
                drawDrawable(
                        canvas, startX + mQuestionMarkDrawable.getIntrinsicWidth() / 2, y, mQuestionMarkDrawable);
                describeX = startX + mQuestionMarkDrawable.getIntrinsicWidth() + CONTROL_PANEL_NUM_MARGIN_RIGHT_DP * mDensity;
                unitBaseY = y - mQuestionMarkDrawable.getIntrinsicHeight() / 2;
                baselineY = y + mQuestionMarkDrawable.getIntrinsicHeight() / 2;
            } else if (EXCLAMATION_MARK.equals(indoorNum)) {
                // 绘制感叹号
                drawDrawable(
                        canvas, startX + mExclamationMarkDrawable.getIntrinsicWidth() / 2, y, mExclamationMarkDrawable);
                describeX = startX + mExclamationMarkDrawable.getIntrinsicWidth() + CONTROL_PANEL_NUM_MARGIN_RIGHT_DP * mDensity;
                unitBaseY = y - mExclamationMarkDrawable.getIntrinsicHeight() / 2;
                baselineY = y + mExclamationMarkDrawable.getIntrinsicHeight() / 2;
            } else {
                mTextThinPaint.setTextSize(60 * mDensity);
                float numLength = mTextThinPaint.measureText(indoorNum);
                fontMetrics = mTextThinPaint.getFontMetricsInt();
                baselineY = y + getTextCenterOffset(fontMetrics);
                canvas.drawText(indoorNum, startX, baselineY, mTextThinPaint);
                describeX = startX + numLength + CONTROL_PANEL_NUM_MARGIN_RIGHT_DP * mDensity;
                // baselineY - 2*offset equals y - offset, the same distance above the centre as
                // the baseline is below it.
                unitBaseY = baselineY - getTextCenterOffset(fontMetrics) * 2;
            }
        } else {
            /*
             * 第一次开机等待接收室内pm2.5值时绘制等待转盘
             */
            canvas.save();
            canvas.rotate(degree * 5, mWaitingDrawable.getIntrinsicWidth() / 2 + startX, y);
            drawDrawable(
                    canvas, mWaitingDrawable.getIntrinsicWidth() / 2 + startX, y, mWaitingDrawable);
            canvas.restore();
            describeX = startX + mWaitingDrawable.getIntrinsicWidth() + CONTROL_PANEL_NUM_MARGIN_RIGHT_DP * mDensity;
            unitBaseY = y - mWaitingDrawable.getIntrinsicHeight() / 2;
            baselineY = y + mWaitingDrawable.getIntrinsicHeight() / 2;
        }

        mTextLightPaint.setTextSize(18 * mDensity);
        canvas.drawText(indoorDescription, describeX, baselineY, mTextLightPaint);
        mTextLightPaint.setTextSize(12 * mDensity);
        fontMetrics = mTextLightPaint.getFontMetricsInt();
        canvas.drawText(UNIT_PM, describeX, unitBaseY + 2 * getTextCenterOffset(fontMetrics), mTextLightPaint);
    }

    /**
     * Centres the drawable on (x, y); integer halving drops a pixel for odd sizes.
     */
    private void drawDrawable(Canvas canvas, int x, int y, Drawable drawable) {
        drawable.setBounds(
                x - drawable.getIntrinsicWidth() / 2, y - drawable.getIntrinsicHeight() / 2, x + drawable.getIntrinsicWidth() / 2,
                y + drawable.getIntrinsicHeight() / 2);
        drawable.draw(canvas);
    }

    /**
     * Distance from a vertical centre line to the baseline. With ascent -30, descent 8 and leading
     * 0: 38 / 2 - 8 = 11 px below the centre.
     */
    private int getTextCenterOffset(Paint.FontMetricsInt fontMetrics) {
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - (fontMetrics.descent - fontMetrics.leading);
    }

    /**
     * Level 0 gives multiplier 0, which freezes ring and haze even while powered on.
     */
    private void refreshWindSpeed(int wind) {
        switch (wind) {
            case 0:
                mSpeedLevel = 0.0f;
                break;
            case 1:
                mSpeedLevel = 0.5f;
                break;
            case 2:
                mSpeedLevel = 0.7f;
                break;
            case 3:
                mSpeedLevel = 1f;
                break;
            case 4:
                mSpeedLevel = 1.2f;
                break;
            case 5:
                mSpeedLevel = 1.4f;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                mSpeedLevel = 1.6f;
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                mSpeedLevel = 1.8f;
                break;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
                mSpeedLevel = 2.0f;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                mSpeedLevel = 2.2f;
                break;
        }
    }

    /**
     * Builds the bottom label in one of two modes (formaldehyde or outdoor PM), picks its pill
     * colour and opacity, updates the haze count, and chooses the centre value and description.
     */
    private void refreshPmNum(
            POWER_STATE state, boolean isCh2o, float ch2o, String indoorNum, String outsidePm) {
        int color;
        int outsideLevel = getLevel(outsidePm);
        if (isCh2o) {
            if (state == POWER_STATE.POWER_OFF) {
                mBottomText = getResources().getString(R.string.test_after_open);
                color = getResources().getColor(R.color.checking_ch2o);
                mBottomTextAlpha = 0.3f;
            } else if (ch2o < 0) {
                mBottomText = getResources().getString(R.string.test_ing_formaldehyde);
                color = getResources().getColor(R.color.checking_ch2o);
                mBottomTextAlpha = 0.3f;
            } else {
                int colorLevel = getCh2oLevel(ch2o);
                Object ch2oStr;
                // Exactly 0 shows "0.00" and values above 2 show "--"; otherwise the raw float
                // goes into the format string.
                if (ch2o == 0) {
                    ch2oStr = "0.00";
                } else if (ch2o > 2) {
                    ch2oStr = "--";
                } else {
                    ch2oStr = ch2o;
                }
                mBottomText = mContext.getString(R.string.ch2o_text, ch2oStr, mCh2oLevelStr[colorLevel]);
                color = mCh2oColor[colorLevel];
                mBottomTextAlpha = 1;
            }
        } else {
            mBottomTextAlpha = 1;
            if (outsideLevel == -1) {
                mBottomText = mContext.getString(R.string.outdoor_text, outsidePm, UNKNOWN);
                color = mPmLevelColor[0];
            } else {
                String pmLevelStr = mPmLevelStr[outsideLevel];
                mBottomText = mContext.getString(R.string.outdoor_text, outsidePm, pmLevelStr);
                color = mPmLevelColor[outsideLevel];
            }
        }

        // An unparseable outdoor value leaves the previous haze count in place.
        if (outsideLevel != -1) {
            mHazeCount = refreshHazeCount(state, outsideLevel);
        }

        mRectPaint.setColor(color);
        // Powered off, the centre shows "!" unless the outdoor level is 0 or unknown, in which
        // case it shows "?".
        if (state == POWER_STATE.POWER_OFF) {
            indoorNum = EXCLAMATION_MARK;
            if (outsideLevel < 1) {
                indoorNum = QUESTION_MARK;
                mIndoorDescribe = mContext.getString(R.string.top_text1);
            } else if (outsideLevel == 1) {
                mIndoorDescribe = mContext.getString(R.string.top_text2);
            } else {
                mIndoorDescribe = mContext.getString(R.string.top_text3);
            }
        } else {
            // Powered on, a parseable indoor level overrides the outdoor haze count. An
            // unparseable value shows the detecting text and is still stored as mIndoorNum, so
            // empty or null shows the loading icon.
            int level = getLevel(indoorNum);
            if (level == -1) {
                mIndoorDescribe = DETECTING;
            } else {
                String levelString = mPmLevelStr[level];
                mHazeCount = refreshHazeCount(state, level);
                mIndoorDescribe = mContext.getString(R.string.indoor_text, levelString);
            }
        }
        mIndoorNum = indoorNum;
    }

    /**
     * Level 3 or above while on gives 600 / 2 = 300 blocks; level 1 while off gives 150.
     */
    private int refreshHazeCount(POWER_STATE state, int level) {
        int hazeCount;
        if (level > 2) {
            hazeCount = HAZE_MAX_COUNT;
        } else if (level == 2) {
            hazeCount = HAZE_COUNT_NORMAL;
        } else if (level == 1) {
            hazeCount = HAZE_COUNT_LOW;
        } else {
            hazeCount = 0;
        }
        //开机时雾霾个数为关机时的一半
        if (state == POWER_STATE.POWER_ON) {
            hazeCount = hazeCount / 2;
        }
        Log.d(TAG, "hazeCount" + hazeCount);
        return hazeCount;
    }

    /**
     * Returns the index of the first threshold above the value, or the array length when none is
     * above it. With thresholds {35, 75}: "20" gives 0, "50" gives 1, "90" gives 2. Null or
     * non-numeric input gives -1.
     */
    private int getLevel(String pm25) {
        int level;
        try {
            level = Integer.parseInt(pm25);
        } catch (NumberFormatException e) {
            return -1;
        }
        for (int i = 0; i < mPmLevelNum.length; i++) {
            if (level < mPmLevelNum[i]) {
                return i;
            } else if (i == mPmLevelNum.length - 1) {
                return mPmLevelNum.length;
            }
        }
        return 0;
    }

    /**
     * Makes the view clickable only once a listener is set.
     */
    public void setClickListener(IClickListener listener) {
        setClickable(true);
        mClickListener = listener;
    }

    public interface IClickListener {

        /**
         * This view itself reports only UP and DOWN.
         */
        enum CLICK_POSITION {
            UP, DOWN, BUTTON
        }

        void onClick(CLICK_POSITION position);
    }

    /**
     * Upper bounds are exclusive: 0.15 gives 1, and 0.6 or more gives 4.
     */
    private int getCh2oLevel(float ch2o) {
        if (ch2o < 0.1) {
            return 0;
        }
        if (ch2o < 0.2) {
            return 1;
        }
        if (ch2o < 0.4) {
            return 2;
        }
        if (ch2o < 0.6) {
            return 3;
        }
        return 4;
    }

    public enum POWER_STATE {
        POWER_OFF, POWER_ON
    }

}
