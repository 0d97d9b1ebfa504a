/*
 * Draws a device status card: a dial with the indoor reading, a dividing line, a rounded pill with
 * the outdoor or formaldehyde text, two counter-rotating ring images, and haze particles drifting
 * inward, plus a compact one-line panel that fades in as the card collapses. setDeviceState turns
 * raw readings into texts, colors and a haze count, sets the speed multiplier from the level, and
 * applies the power state either at once or through speed-ramp animators. An endless rotation
 * animator advances the ring angle on each tick and requests redraws; onDraw only reads the shared
 * fields. setMoveProgress cross-fades and squashes the dial into the panel, onStart and onStop
 * pause and resume the animators, and taps on the dial are reported as UP or DOWN.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import cn.alvatec.airpurifier.R;

import java.util.Random;

/**
 * The fields are written by setDeviceState, setMoveProgress and the animator callbacks and are
 * read by onDraw. The draw helpers share and resize the two text paints, so each helper sets its
 * own text size before it measures text.
 */
public class MotorCardView extends View {
    private static final String TAG = MotorCardView.class.getSimpleName();

    /**
     * The unit label, the unknown-level word and the detecting text are read from string resources
     * in initResource, before the first setDeviceState call.
     */
    private String UNIT_PM;
    private String UNKNOWN;
    private String DETECTING;
    //问号
    private String QUESTION_MARK = "?";
    //感叹号
    private String EXCLAMATION_MARK = "!";

    //描述文字和PM2.5文字占半径的比例
    private static final float INDOOR_DESCRIBE = 0.12f;
    //室内PM2.5数值文字占半径的比例
    private static final float INDOOR_PM = -0.4f;
    //底部文字占半径的比例
    private static final float BOTTOM_TEXT = 0.52f;

    /**
     * Distance below the dial center of the dividing line, as a fraction of mRadius. onSingleTapUp
     * uses the same line to split taps into UP and DOWN.
     */
    private static final float DIVIDE_RATIO_DOWN = 0.3f;

    //控制面板距离左边的距离：32dp
    private static final int CONTROL_PANEL_MARGIN_LEFT_DP = 32;
    //控制面板maginRight:5dp
    private static final int CONTROL_PANEL_NUM_MARGIN_RIGHT_DP = 5;
    //控制面板高度
    public static final int CONTROL_PANEL_HEIGHT_DP = 90;

    /**
     * Milliseconds for a full speed ramp between 0 and 1; a partial ramp takes a proportional
     * share of this time.
     */
    private static final int ACCELERATE_TIME = 3000;

    //底部文字背景最小宽度占半径的比例
    private static final float TEXT_CONTENT_MIN = 0.9f;

    /**
     * Band reserved above the dial. onMeasure centers the dial vertically between this band and
     * MARGIN_BOTTOM_DP.
     */
    public static final int MARGIN_TOP_DP = 70;

    //底部留出45dp
    public static final int MARGIN_BOTTOM_DP = 45;

    /**
     * Fraction of the measured width that the outer ring should span; onMeasure derives
     * mStandardScale from it.
     */
    private static final float STANDARD_WIDTH_SCALE = 0.68333334f;

    //大头问题标志
    private Drawable mQuestionMarkBigDrawable;
    //大头感叹号
    private Drawable mExclamationBigMarkDrawable;
    //小头问题标志
    private Drawable mQuestionMarkDrawable;
    //小头感叹号
    private Drawable mExclamationMarkDrawable;

    //大头等待状态
    private Drawable mWaitingBigDrawable;
    //小头等待状态
    private Drawable mWaitingDrawable;

    //转盘里面的图片
    private Drawable mInsideDrawable;
    //外圈
    private Drawable mOutSideDrawable;
    //霾的icon
    private Drawable mHazeDrawable;

    //分割线宽度占弦长的比例
    private static final float DIVIDE_WIDTH = 0.82f;

    //线的画笔
    private Paint mLinePaint;
    //描述文字（轻）
    private Paint mTextLightPaint;
    //描述文字（细）
    private Paint mTextThinPaint;
    /**
     * Fill for the rounded pill behind the bottom text. Its color comes from refreshPmNum, and its
     * alpha is the layer alpha from setAlpha times mBottomTextAlpha.
     */
    private Paint mRectPaint;

    //霾的透明度
    private static final float HAZE_ALPHA = 0.6f;

    private static final float SPEED = 0.036f;

    /**
     * Last requested power state. It is kept even while stopped, so onStart can restore it.
     */
    private POWER_STATE mState = POWER_STATE.POWER_OFF;

    //中心横纵坐标,本身的中心
    private int mCenterX;
    /**
     * Both centers are set in onMeasure; mCenterY is the dial center before the vertical move
     * offset is added.
     */
    private int mCenterY;

    private Random mRandom;

    /**
     * Half the inner drawable's intrinsic width, set in initDrawable. It is the reference length
     * for every text position, the dividing line and the tap circle.
     */
    private int mRadius;

    //补间属性动画
    private ValueAnimator mStartAnimator, mStopAnimatorSet;

    /**
     * Endless linear animator that drives mDegrees. Its ticks are the only place where
     * mRingDegrees advances and where haze is allowed to move.
     */
    private ValueAnimator mRotationAnimator;

    private float mDensity;

    private Context mContext;

    /**
     * Uniform factor that makes the outer ring span STANDARD_WIDTH_SCALE of the width. onDraw
     * applies it only when it differs from 1 by more than 0.1.
     */
    private float mStandardScale = 1f;

    /**
     * mCenterY plus mMoveHeight, recomputed at the start of each onDraw. The tap handler reads the
     * value left by the last frame.
     */
    private int mDrawCenterY;

    private GestureDetector mGestureDetector;

    //绘制霾点位置
    private float[] mHazePosition;

    //霾的个数
    private int mHazeCount;

    /**
     * Particle counts per level. Only the first mHazeCount triples of mHazePosition are processed
     * in each frame.
     */
    private static final int HAZE_COUNT_NORMAL = 300;
    private static final int HAZE_COUNT_LOW = 150;
    private static final int HAZE_MAX_COUNT = 600;

    /**
     * Pixels a haze particle moves toward the center per rotation tick, at speed 1 and level
     * multiplier 1.
     */
    private static final float HAZE_MOVE_SPEED = 2;

    //旋转角度
    private float mRingDegrees = 0;
    /**
     * Previous animator value, used to turn absolute animator values into per-tick steps.
     */
    private float mTempDegrees = 0;
    /**
     * Raw animator angle; it also spins the waiting icons at five times this angle.
     */
    private float mDegrees = 0;
    //旋转的角速度，默认为0
    private float mSpeedValue = 0;
    //转速的档位系数
    private float mSpeedLevel = 1.0f;


    /**
     * Starts outside the 0 to 1 range, so the first setMoveProgress call always counts as a
     * change.
     */
    private float mMoveProgress = 255;
    /**
     * Alpha of the full dial and of the compact panel. Either value can drop to 0 or below, and
     * onDraw then skips that layer.
     */
    private int mAlphaStep1 = 255, mAlphaStep2;

    private String mBottomText;
    /**
     * Vertical pixel offset added to the dial center, set by setMoveProgress.
     */
    private int mMoveHeight;
    /**
     * Vertical squash factor of the dial: 1 at progress 0, down to 0.32 at progress 1. Only
     * setMoveProgress writes it.
     */
    private float mAllScale;

    //室内PM2.5数值
    private String mIndoorNum;
    //PM2.5默认描述
    private String mIndoorDescribe;

    //旋转动画已更新标识
    private boolean mIsAnimatorMove;
    /**
     * Set while the dial is nearly faded out. The next rotation tick then cancels every animator
     * if a reading is shown.
     */
    private boolean mIsPrepareStop;

    private Interpolator mInterpolator;

    //默认室外PM2.5等级的颜色
    private int[] mPmLevelColor;
    //PM2.5等级分界值
    private int[] mPmLevelNum;
    //默认室外PM2.5等级的描述文字
    private String[] mPmLevelStr;
    /**
     * Formaldehyde colors and labels, indexed by getCh2oLevel with values 0 to 4.
     */
    private int[] mCh2oColor;
    private String[] mCh2oLevelStr;

    //底部半透明矩形的透明度
    private float mBottomTextAlpha;
    /**
     * True between onStop and onStart. While it is set, power state changes are recorded but start
     * no animators.
     */
    private boolean mIsStop;


    /**
     * Floats per haze particle: x and y relative to the draw center, then a size type from 0 to 6.
     */
    private static final int ARRAY_LENGTH_EACH = 3;


    /**
     * The order of the init calls matters. Density must be read before the paints use it, the
     * drawables and paints must exist before setDeviceState touches them, and the level arrays
     * must be loaded before getLevel runs. The final call shows the powered-off card with an
     * unknown reading and no animation; level -1 leaves the speed multiplier at 1.
     */
    public MotorCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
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
     * @param state      开机状态
     * @param isCh2o     是否显示甲醛
     * @param ch2oNum    甲醛的值
     * @param indoorNum  室内pm2.5的值
     * @param bottomText 室外pm2.5的值
     * @param level      档位
     * @param init       是否跳过动画过程
     */
    public void setDeviceState(POWER_STATE state, boolean isCh2o, float ch2oNum, String indoorNum, String bottomText, int level, boolean init) {
        // Texts, colors and haze count are set first, then the speed multiplier, then power. With
        // init the speed jumps straight to 0 or 1; otherwise it ramps, and only when the state
        // actually changes.
        refreshPmNum(state, isCh2o, ch2oNum, indoorNum, bottomText);
        refreshWindSpeed(level);
        if (init) {
            initPowerState(state);
        } else {
            refreshPowerState(state);
        }
        postInvalidate();
    }

    /**
     * Cross-fades the dial into the compact panel. Progress 0 gives dial alpha 255, panel alpha
     * -255 and squash 1. Progress 0.6 gives dial alpha 25 and panel alpha 51, so both layers are
     * drawn. From about 0.64 on, the dial alpha is 10 or less.
     */
    public void setMoveProgress(float progress, int moveY) {
        if (mMoveProgress != progress || mMoveHeight != moveY) {
            mMoveProgress = progress;
            mMoveHeight = moveY;
            mAlphaStep1 = (int) ((1 - (progress * 3) / 2) * 255);
            // At 10 or below the dial counts as hidden, and the next rotation tick stops the
            // animators. Above 10 the power state is re-applied, which restarts rotation when the
            // device is on.
            if (mAlphaStep1 <= 10) {
                mIsPrepareStop = true;
            } else {
                mIsPrepareStop = false;
                initPowerState(mState);
            }
            mAlphaStep2 = (int) ((progress * 2 - 1) * 255);
            // AccelerateDecelerateInterpolator eases the squash, so it changes slowly near both
            // ends of the progress range.
            mAllScale = 1 - mInterpolator.getInterpolation(progress) * 0.68f;
            postInvalidate();
        }
    }

    /**
     * Resumes after a stop by snapping to the recorded state; no speed ramp is replayed.
     */
    public void onStart() {
        Log.d(TAG, "onStart ");
        if (mIsStop) {
            mIsStop = false;
            initPowerState(mState);
        }
    }

    /**
     * Cancels all animators. Cancelling the power-off animator also fires its end listener, which
     * cancels rotation as well.
     */
    public void onStop() {
        Log.d(TAG, "onStop " + mIsStop);
        if (!mIsStop) {
            mIsStop = true;
            cancelAnimator();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //获取测量宽度
        final int measureWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int measureHeight = MeasureSpec.getSize(heightMeasureSpec);

        // mCenterY sits midway through the space left between the top and bottom margin bands.
        mCenterX = measureWidth / 2;
        mCenterY = dp2Px(MARGIN_TOP_DP) + (measureHeight - dp2Px(MARGIN_TOP_DP) - dp2Px(MARGIN_BOTTOM_DP)) / 2;
        // Example: width 1080 with a 738 px outer ring gives tempScale 0.6833 and mStandardScale
        // 1.0, so nothing is scaled. A 600 px ring gives about 1.23.
        float tempScale = mOutSideDrawable.getIntrinsicWidth() * 1f / measureWidth;
        mStandardScale = STANDARD_WIDTH_SCALE / tempScale;
        Log.d(TAG, "mStandardScale: " + mStandardScale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mDrawCenterY = mCenterY + mMoveHeight;
        final boolean isScale;
        // Scaling within 10% of 1 is skipped. onSingleTapUp uses the same rule, so hit testing
        // matches the drawing.
        if (Math.abs(mStandardScale - 1) > 0.1) {
            isScale = true;
        } else {
            isScale = false;
        }
        if (isScale) {
            canvas.save();
            canvas.scale(mStandardScale, mStandardScale, mCenterX, mDrawCenterY);
        }
        // Dial layer. Its alpha is applied to the shared drawables and paints first. Texts, line,
        // pill and rings are then squashed vertically by mAllScale around a pivot half the inner
        // drawable's height above the draw center.
        if (mAlphaStep1 > 0) {
            setAlpha(mAlphaStep1);
            canvas.save();
            canvas.scale(1, mAllScale, mCenterX, mDrawCenterY - mInsideDrawable.getIntrinsicHeight() / 2);
            drawOnNumText(canvas, mIndoorNum, mIndoorDescribe, mDegrees);
            drawDividingLine(canvas);
            drawBottomText(canvas, mBottomText);
            drawRing(canvas, mRingDegrees);
            canvas.restore();
            // Haze appears only while the dial is essentially fully shown: alpha above 250 means
            // progress below about 0.013. The haze sits outside the squash but inside the standard
            // scale.
            if (mAlphaStep1 > 250) {
                drawHaze(canvas, mRingDegrees);
            }
        }
        if (isScale) {
            canvas.restore();
        }
        // The panel is drawn after the standard scale is restored, so it is never scaled and
        // ignores mMoveHeight. Its setAlpha call overwrites the dial alpha on the shared paints.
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
        // Events reach the gesture detector only while the dial has positive alpha; otherwise the
        // event is reported as not handled.
        return (mAlphaStep1 > 0) && mGestureDetector.onTouchEvent(event);
    }

    @RequiresApi(api = Build.VERSION_CODES.CUPCAKE)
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
        // 0.6 of full opacity, which is 153. setAlpha later rescales this against the layer alpha.
        mHazeDrawable.setAlpha((int) (HAZE_ALPHA * 255));
        Log.d(TAG, "--------" + mHazeDrawable.getIntrinsicWidth() * 0.5);
        // All radius-based layout derives from the inner drawable's width.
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
        // getLevel can return any index from 0 up to the number of thresholds, and the label and
        // color arrays are indexed with that result.
        mPmLevelStr = mContext.getResources().getStringArray(R.array.array_pm_level_str);
        mPmLevelNum = mContext.getResources().getIntArray(R.array.array_pm_level_num);
        mPmLevelColor = mContext.getResources().getIntArray(R.array.array_pm_level_color);
        mCh2oLevelStr = mContext.getResources().getStringArray(R.array.array_ch2o_level_str);
        mCh2oColor = mContext.getResources().getIntArray(R.array.array_ch2o_level_color);
    }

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
        // 0x26 is 38, so the line keeps 38/255 of whatever layer alpha applies; setAlpha repeats
        // this ratio.
        mLinePaint.setColor(0x26000000);
        mLinePaint.setStrokeWidth(mDensity);
        mLinePaint.setAlpha(255 * 38 / 255);

        mRectPaint = new Paint();
    }

    private void initHaze() {
        // Float.MAX_VALUE in x marks a particle that is not yet placed, and drawHaze places it on
        // first use. Size types start at 0.
        mHazePosition = new float[HAZE_MAX_COUNT * ARRAY_LENGTH_EACH];
        for (int i = 0; i < mHazePosition.length; i += ARRAY_LENGTH_EACH) {
            //巧用i不会改变特点，相邻三个值（一对x,y,和一个霾的类型0~6），使用i累计
            mHazePosition[i] = mHazePosition[i + 1] = Float.MAX_VALUE;
        }
    }

    /**
     * Applies a state with no ramp. Off stops rotation and zeroes the speed; on sets full speed
     * and makes sure rotation runs. While stopped, only the state is recorded.
     */
    private void initPowerState(POWER_STATE state) {
        mState = state;
        if (!mIsStop) {
            switch (mState) {
                case POWER_OFF:
                    if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
                        mRotationAnimator.cancel();
                    }
                    mSpeedValue = 0;
                    break;
                case POWER_ON:
                    mSpeedValue = 1;
                    startRotationAnimator();
                    break;
            }
        }
    }

    /**
     * Animated change that acts only when the state differs. While stopped, the new state is just
     * stored for onStart.
     */
    private void refreshPowerState(POWER_STATE state) {
        if (mState != state) {
            mState = state;
            if (!mIsStop) {
                switch (state) {
                    case POWER_OFF:
                        startPowerOffAnimator();
                        break;
                    case POWER_ON:
                        startPowerOnAnimator();
                        break;
                }
            }
        }
    }


    private void cancelAnimator() {
        if (mStartAnimator != null && mStartAnimator.isRunning()) {
            mStartAnimator.cancel();
        }
        if (mStopAnimatorSet != null && mStopAnimatorSet.isRunning()) {
            mStopAnimatorSet.cancel();
        }
        if (mRotationAnimator != null && mRotationAnimator.isRunning()) {
            mRotationAnimator.cancel();
        }
    }

    private void setAlpha(int alpha) {
        mInsideDrawable.setAlpha(alpha);
        mOutSideDrawable.setAlpha(alpha);
        mQuestionMarkBigDrawable.setAlpha(alpha);
        mQuestionMarkDrawable.setAlpha(alpha);
        mWaitingBigDrawable.setAlpha(alpha);
        mExclamationBigMarkDrawable.setAlpha(alpha);
        mExclamationMarkDrawable.setAlpha(alpha);
        mWaitingDrawable.setAlpha(alpha);
        mHazeDrawable.setAlpha((int) (alpha * HAZE_ALPHA));

        mRectPaint.setAlpha((int) (alpha * mBottomTextAlpha));
        mTextLightPaint.setAlpha(alpha);
        mTextThinPaint.setAlpha(alpha);
        mLinePaint.setAlpha(alpha * 38 / 255);
    }

    //开启旋转动画
    private void startRotationAnimator() {
        // Creates a new animator only when none is running, and it continues from the current
        // mDegrees. Ten turns per 100 s is 36 degrees of raw angle per second.
        if (mRotationAnimator == null || !mRotationAnimator.isRunning()) {
            mRotationAnimator = ValueAnimator.ofFloat(mDegrees, 10 * 360 + mDegrees);
            mRotationAnimator.setDuration(100000);
            mRotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mRotationAnimator.setInterpolator(new LinearInterpolator());
            mRotationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mDegrees = (float) animation.getAnimatedValue();
                    float step = mDegrees - mTempDegrees;
                    // On each repeat the value wraps back by ten turns; the step stays forward.
                    if (step < 0) {
                        step += 10 * 360;
                    }
                    // Scaled steps accumulate here, so speed and level changes alter the rotation
                    // rate without jumps. Example: a 0.6 degree step at speed 1 and level 1.2 adds
                    // 0.72 degrees.
                    mRingDegrees += step * mSpeedValue * mSpeedLevel;
                    mTempDegrees = mDegrees;
                    // Lets drawHaze move the particles once per animator tick rather than once per
                    // frame.
                    mIsAnimatorMove = true;
                    // With the dial nearly hidden, all animators stop once a reading is present.
                    // With no reading, the waiting icon keeps spinning.
                    if (mIsPrepareStop && !TextUtils.isEmpty(mIndoorNum)) {
                        cancelAnimator();
                    } else {
                        postInvalidate();
                    }
                }
            });
            mRotationAnimator.start();
        }
    }

    //开机，速度提速器
    private void startPowerOnAnimator() {
        // The stop animator must be cancelled before rotation starts. Its end listener, which also
        // runs on cancel, cancels the rotation animator.
        if (mStopAnimatorSet != null && mStopAnimatorSet.isRunning()) {
            mStopAnimatorSet.cancel();
        }
        mStartAnimator = ValueAnimator.ofFloat(mSpeedValue, 1f);
        // Duration is proportional to the remaining speed gap. From speed 0.4 the ramp takes 1800
        // ms; from 1 it takes 0 ms.
        mStartAnimator.setDuration((int) (ACCELERATE_TIME * (1f - mSpeedValue)));
        mStartAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpeedValue = (float) animation.getAnimatedValue();
            }
        });
        mStartAnimator.start();
        startRotationAnimator();
    }

    //关机，速度减速器
    private void startPowerOffAnimator() {
        if (mStartAnimator != null && mStartAnimator.isRunning()) {
            mStartAnimator.cancel();
        }
        mStopAnimatorSet = ValueAnimator.ofFloat(mSpeedValue, 0f);
        // Example: from full speed the ramp takes 3000 ms; from 0.5 it takes 1500 ms.
        mStopAnimatorSet.setDuration((int) (ACCELERATE_TIME * mSpeedValue));
        mStopAnimatorSet.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mSpeedValue = (float) animation.getAnimatedValue();
            }
        });
        mStopAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Rotation stops once the speed reaches 0, and also when this animator is
                // cancelled, because cancelling also ends it.
                if (mRotationAnimator != null) {
                    mRotationAnimator.cancel();
                }
            }
        });
        mStopAnimatorSet.start();
    }

    private int dp2Px(int dp) {
        // Truncates toward zero. Example: 45 dp at density 2.625 gives 118 px.
        return (int) (dp * mDensity);
    }

    //画分割线
    private void drawDividingLine(Canvas canvas) {
        // The line is a horizontal chord 0.3 radius below the center, shortened to 82%. Example:
        // radius 300 gives offset 90, half chord sqrt(90000 - 8100) ≈ 286.2, and line width ≈
        // 469.4.
        final float textHeight1 = mRadius * DIVIDE_RATIO_DOWN;
        final float startY = mDrawCenterY + textHeight1;
        final float width = (float) Math.sqrt(mRadius * mRadius - textHeight1 * textHeight1) * DIVIDE_WIDTH * 2;
        final float startX = mCenterX - (width) / 2;
        final float endX = mCenterX + (width) / 2;
        final float endY = startY;
        canvas.drawLine(startX, startY, endX, endY, mLinePaint);
    }

    private void drawOnNumText(Canvas canvas, String text, String describe, float degrees) {
        Paint.FontMetricsInt fontMetrics;
        float indoorTextWidth;
        float indoorTextHeight;
        // The reading is centered 0.4 radius above the draw center; the description is centered
        // 0.12 radius below it.
        float measuredTextHeight = mRadius * INDOOR_PM;
        float yPosition = mDrawCenterY + measuredTextHeight;
        // Question and exclamation marks show as large icons, and other text is drawn at 80 dp. An
        // empty or null reading shows the waiting icon spinning at five times the raw angle.
        if (!TextUtils.isEmpty(text)) {
            if (QUESTION_MARK.equals(text)) {
                drawDrawable(canvas, mCenterX, (int) yPosition, mQuestionMarkBigDrawable);
                indoorTextWidth = mQuestionMarkBigDrawable.getIntrinsicWidth() / 2;
                indoorTextHeight = yPosition + mQuestionMarkBigDrawable.getIntrinsicHeight() / 2;
            } else if (EXCLAMATION_MARK.equals(text)) {
                drawDrawable(canvas, mCenterX, (int) yPosition, mExclamationBigMarkDrawable);
                indoorTextWidth = mExclamationBigMarkDrawable.getIntrinsicWidth() / 2;
                indoorTextHeight = yPosition + mExclamationBigMarkDrawable.getIntrinsicHeight() / 2;
            } else {
                mTextThinPaint.setTextSize(80 * mDensity);
                fontMetrics = mTextThinPaint.getFontMetricsInt();
                indoorTextWidth = mTextThinPaint.measureText(text);
                indoorTextHeight = yPosition + getTextCenterOffset(fontMetrics);
                canvas.drawText(text, mCenterX - indoorTextWidth / 2, indoorTextHeight, mTextThinPaint);
                indoorTextWidth /= 2;
            }
        } else {
            canvas.save();
            canvas.rotate(degrees * 5, mCenterX, yPosition);
            drawDrawable(canvas, mCenterX, (int) yPosition, mWaitingBigDrawable);
            indoorTextWidth = mWaitingBigDrawable.getIntrinsicWidth() / 2;
            indoorTextHeight = yPosition + mWaitingBigDrawable.getIntrinsicHeight() / 2;
            canvas.restore();
        }
        // indoorTextWidth now holds half the width of whatever was drawn. The unit label therefore
        // starts at its right edge, on the text baseline or at the icon's bottom.
        mTextLightPaint.setTextSize(12 * mDensity);
        canvas.drawText(UNIT_PM, mCenterX + indoorTextWidth, indoorTextHeight, mTextLightPaint);

        mTextLightPaint.setTextSize(17 * mDensity);
        fontMetrics = mTextLightPaint.getFontMetricsInt();
        yPosition = mDrawCenterY + mRadius * INDOOR_DESCRIBE + getTextCenterOffset(fontMetrics);
        indoorTextWidth = mTextLightPaint.measureText(describe);
        canvas.drawText(describe, mCenterX - indoorTextWidth / 2, yPosition, mTextLightPaint);
    }

    private void drawBottomText(Canvas canvas, String textOn) {
        mTextLightPaint.setTextSize(14 * mDensity);
        Paint.FontMetricsInt fontMetrics = mTextLightPaint.getFontMetricsInt();
        // The pill is one and a half times the font's full line height tall, and is centered 0.52
        // radius below the draw center.
        final float rectHeight = (fontMetrics.bottom - fontMetrics.top) * 1.5f;
        final float rectCenterY = mDrawCenterY + mRadius * BOTTOM_TEXT;
        final float textWidth = mTextLightPaint.measureText(textOn);
        final float minTextWidth = mRadius * TEXT_CONTENT_MIN;
        // The pill is at least TEXT_CONTENT_MIN radius wide; otherwise its width is the text width
        // plus half the pill height. Example: radius 300 and pill height 60 give a minimum of 270,
        // so text 200 wide gives 270 and text 250 wide gives 280.
        final float textHalfWidth = textWidth < minTextWidth - rectHeight / 2 ? minTextWidth : ((textWidth + rectHeight / 2));
        // A corner radius of half the height gives the pill fully rounded ends.
        canvas.drawRoundRect(new RectF(mCenterX - textHalfWidth / 2, (rectCenterY - rectHeight / 2), mCenterX + textHalfWidth / 2, (rectCenterY + rectHeight / 2)), rectHeight / 2, rectHeight / 2, mRectPaint);
        canvas.drawText(textOn, mCenterX - textWidth / 2, getTextCenterOffset(fontMetrics) + rectCenterY, mTextLightPaint);
    }

    /**
     * The inner disc turns backward at one eighth of the ring angle, while the outer ring turns
     * forward by the full angle.
     */
    private void drawRing(Canvas canvas, float degrees) {
        canvas.save();
        canvas.rotate(-degrees / 8, mCenterX, mDrawCenterY);
        drawDrawable(canvas, mCenterX, mDrawCenterY, mInsideDrawable);
        canvas.restore();

        canvas.save();
        canvas.rotate(degrees, mCenterX, mDrawCenterY);
        drawDrawable(canvas, mCenterX, mDrawCenterY, mOutSideDrawable);
        canvas.restore();
    }



    /**
     * Particles are stored relative to the draw center and drift straight toward it. Once one
     * reaches the outer ring, it is recycled to a random spot beyond one of the view's four edges.
     * The whole field is rotated by a fifth of the ring angle.
     */
    private void drawHaze(Canvas canvas, float degrees) {
        canvas.save();
        canvas.rotate(degrees / 5, mCenterX, mDrawCenterY);
        //绘制中心到原点的距离
        final float R = (float) Math.sqrt(mCenterX * mCenterX + mDrawCenterY * mDrawCenterY);
        //霾点相对中心的X坐标
        float dX;
        //霾点相对中心的Y坐标
        float dY;
        //霾点到中心的距离
        double p;
        //与中心需要动态设定的,轴角度的cos值
        double cos;
        //与中心需要动态设定的,轴角度的sin值
        double sin;
        //霾的大小类型(0~6)
        float sizeType;
        //霾的缩放比例
        float scaleRatio;
        //每帧移动距离
        final float move = HAZE_MOVE_SPEED * mSpeedValue * mSpeedLevel;

        // Only the first mHazeCount particles are updated and drawn; the rest keep their positions
        // for when the count rises.
        for (int i = 0; i < mHazeCount * ARRAY_LENGTH_EACH; i += ARRAY_LENGTH_EACH) {
            if (mHazePosition[i] == Float.MAX_VALUE) {
                // First placement picks a random point in a 2R square. Since mCenterX is half the
                // width, x falls in [-R, R) relative to the center.
                mHazePosition[i] = mRandom.nextInt((int) (2 * R)) + getMeasuredWidth() / 2 - R - mCenterX;
                mHazePosition[i + 1] = mRandom.nextInt((int) (2 * R)) + getMeasuredHeight() / 2 - R - mDrawCenterY;
                mHazePosition[i + 2] = mRandom.nextInt(7);
            }
            dX = mHazePosition[i];
            dY = mHazePosition[i + 1];
            sizeType = mHazePosition[i + 2];
            p = Math.sqrt(dX * dX + dY * dY);
            // Reaching the outer ring's unscaled radius respawns the particle with a new size
            // type: case 0 left of the view, 1 to the right, 2 above, 3 below.
            if (p <= mOutSideDrawable.getIntrinsicWidth() / 2) {
                switch (mRandom.nextInt(4)) {
                    case 0:
                        dX = -mRandom.nextInt(getMeasuredWidth()) - mCenterX;
                        mHazePosition[i] = dX;
                        dY = mRandom.nextInt(getMeasuredHeight() * 2) - getMeasuredHeight() - mDrawCenterY;
                        mHazePosition[i + 1] = dY;
                        break;
                    case 1:
                        dX = getMeasuredWidth() + mRandom.nextInt(getMeasuredWidth()) - mCenterX;
                        mHazePosition[i] = dX;
                        dY = mRandom.nextInt(getMeasuredHeight() * 2) - mDrawCenterY;
                        mHazePosition[i + 1] = dY;
                        break;
                    case 2:
                        dX = mRandom.nextInt(getMeasuredWidth() * 2) - mCenterX;
                        mHazePosition[i] = dX;
                        dY = -mRandom.nextInt(getMeasuredHeight()) - mDrawCenterY;
                        mHazePosition[i + 1] = dY;
                        break;
                    case 3:
                        dX = mRandom.nextInt(getMeasuredWidth() * 2) - getMeasuredWidth();
                        mHazePosition[i] = dX;
                        dY = getMeasuredHeight() + mRandom.nextInt(getMeasuredHeight()) - mDrawCenterY;
                        mHazePosition[i + 1] = dY;
                        break;
                }
                mHazePosition[i + 2] = mRandom.nextInt(7);
                p = Math.sqrt(dX * dX + dY * dY);
            }

            // Type 6, one draw in seven, gets the larger 35% size.
            if (sizeType < 6) {
                scaleRatio = 0.25f;
            } else {
                scaleRatio = 0.35f;
            }
            // Moves the particle along the unit vector toward the center by move pixels. With
            // speed 0, when powered off, particles stay put. Example: speed 1 and level 1.2 give
            // 2.4 px per tick.
            if (mIsAnimatorMove) {
                cos = -dX / p;
                sin = -dY / p;
                mHazePosition[i] = (float) (dX + move * cos);
                mHazePosition[i + 1] = (float) (dY + move * sin);
            }
            // A particle is drawn only within distance R, using its distance from before this
            // tick's move, so far spawns stay invisible until they drift in. The drawable's
            // top-left corner sits at the particle point.
            if (p <= R) {
                final int left = (int) mHazePosition[i] + mCenterX;
                final int top = (int) mHazePosition[i + 1] + mDrawCenterY;
                mHazeDrawable.setBounds(left, top, left + (int) (mHazeDrawable.getIntrinsicWidth() * scaleRatio), top + (int) (mHazeDrawable.getIntrinsicHeight() * scaleRatio));
                mHazeDrawable.draw(canvas);
            }
        }
        // Cleared so that frames drawn before the next tick redraw the particles without moving
        // them.
        mIsAnimatorMove = false;
        canvas.restore();
    }

    /**
     * Compact panel at a fixed position: the reading sits 115 dp from the top and 32 dp from the
     * left. Starting 5 dp to its right come the status text on the lower line and the unit label
     * on the upper line.
     */
    private void drawControlPanel(Canvas canvas, String labelNew, String status, float degrees) {
        int textHeight = (int) (mDensity * 115);
        int textLeftStart = (int) (mDensity * CONTROL_PANEL_MARGIN_LEFT_DP);
        float y, labelStart, statusX;
        Paint.FontMetricsInt fontMetrics;
        if (!TextUtils.isEmpty(labelNew)) {
            if (QUESTION_MARK.equals(labelNew)) {
                final int halfWidth = mQuestionMarkDrawable.getIntrinsicWidth() / 2;
                drawDrawable(canvas, textLeftStart + halfWidth, textHeight, mQuestionMarkDrawable);
                labelStart = mQuestionMarkDrawable.getIntrinsicWidth() + textLeftStart + mDensity * CONTROL_PANEL_NUM_MARGIN_RIGHT_DP;
                y = textHeight - mQuestionMarkDrawable.getIntrinsicHeight() / 2;
                statusX = textHeight + mQuestionMarkDrawable.getIntrinsicHeight() / 2;
            } else if (EXCLAMATION_MARK.equals(labelNew)) {
                final int halfWidth = mExclamationMarkDrawable.getIntrinsicWidth() / 2;
                drawDrawable(canvas, textLeftStart + halfWidth, textHeight, mExclamationMarkDrawable);
                labelStart = mExclamationMarkDrawable.getIntrinsicWidth() + textLeftStart + mDensity * CONTROL_PANEL_NUM_MARGIN_RIGHT_DP;
                y = textHeight - mExclamationMarkDrawable.getIntrinsicHeight() / 2;
                statusX = textHeight + mExclamationMarkDrawable.getIntrinsicHeight() / 2;
            } else {
                mTextThinPaint.setTextSize(60 * mDensity);
                float labelWidth = mTextThinPaint.measureText(labelNew);
                fontMetrics = mTextThinPaint.getFontMetricsInt();
                y = textHeight + getTextCenterOffset(fontMetrics);
                canvas.drawText(labelNew, textLeftStart, y, mTextThinPaint);
                labelStart = textLeftStart + labelWidth + mDensity * CONTROL_PANEL_NUM_MARGIN_RIGHT_DP;
                // For text, statusX keeps the reading's baseline, and y is moved up by two center
                // offsets, near the top of the 60 dp glyphs.
                statusX = y;
                y -= getTextCenterOffset(fontMetrics) * 2;
            }
        } else {
            canvas.save();
            canvas.rotate(degrees * 5, textLeftStart + mWaitingDrawable.getIntrinsicWidth() / 2, textHeight);
            drawDrawable(canvas, textLeftStart + mWaitingDrawable.getIntrinsicWidth() / 2, textHeight, mWaitingDrawable);
            canvas.restore();
            labelStart = mWaitingDrawable.getIntrinsicWidth() + textLeftStart + mDensity * CONTROL_PANEL_NUM_MARGIN_RIGHT_DP;
            y = textHeight - mWaitingDrawable.getIntrinsicHeight() / 2;
            statusX = textHeight + mWaitingDrawable.getIntrinsicHeight() / 2;
        }
        mTextLightPaint.setTextSize(18 * mDensity);
        // statusX is passed as the vertical baseline for the status. The unit label's baseline is
        // y plus twice its own center offset.
        canvas.drawText(status, labelStart, statusX, mTextLightPaint);
        mTextLightPaint.setTextSize(12 * mDensity);
        fontMetrics = mTextLightPaint.getFontMetricsInt();
        canvas.drawText(UNIT_PM, labelStart, y + getTextCenterOffset(fontMetrics) * 2, mTextLightPaint);
    }

    private void drawDrawable(Canvas canvas, int centerX, int centerY, Drawable blade) {
        // Centers the drawable on the point at its intrinsic size. The halves use integer
        // division, so an odd width draws one pixel narrower.
        blade.setBounds(centerX - blade.getIntrinsicWidth() / 2, centerY - blade.getIntrinsicHeight() / 2,
                centerX + blade.getIntrinsicWidth() / 2, centerY + blade.getIntrinsicHeight() / 2);
        blade.draw(canvas);
    }

    // 配合Align.LEFT来绘制文本垂直居中，标尺线默认是文字显示是baseline线的位置
    private int getTextCenterOffset(Paint.FontMetricsInt fontMetrics) {
        // Example: ascent -60, descent 16 and leading 0 give 38 - 16 = 22. A baseline 22 px below
        // the target center puts the middle of the glyph box on it.
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - (fontMetrics.descent - fontMetrics.leading);
    }

    //WindLevel
    private void refreshWindSpeed(int level) {
        // Maps a device level to a rotation multiplier. Any level not listed, such as -1 or 25,
        // leaves the previous multiplier. Levels 6 to 24 are grouped in bands of five, four for
        // the last band.
        switch (level) {
            case 0:
                mSpeedLevel = 0;
                break;
            case 1:
                mSpeedLevel = 0.5f;
                break;
            case 2:
                mSpeedLevel = 0.7f;
                break;
            case 3:
                mSpeedLevel = 1;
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
                mSpeedLevel = 2f;
                break;
            case 21:
            case 22:
            case 23:
            case 24:
                mSpeedLevel = 2.2f;
                break;
        }
    }

    private int getCh2oLevel(float ch2oNum) {
        // Example: 0.05 gives 0, 0.35 gives 2, and 0.6 or more gives 4.
        return ch2oNum < 0.1 ? 0 : ch2oNum < 0.2 ? 1 : ch2oNum < 0.4 ? 2 : ch2oNum < 0.6 ? 3 : 4;
    }

    private void refreshPmNum(POWER_STATE state, boolean isCh2o, float ch2oNum, String indoorText, String bottomText) {
        // The result is -1 when the text is not an integer, for example the placeholder dash
        // string or null.
        final int bottomLevel = getLevel(bottomText);
        final int mBottomColor;
        final String describe;
        if (isCh2o) {
            String ch2oText;
            // Powered off or a negative value shows a question mark on a dimmed pill at 30% alpha.
            if (state == POWER_STATE.POWER_OFF) {
                ch2oText = "甲醛：?";
                mBottomColor = getResources().getColor(R.color.checking_ch2o);
                mBottomTextAlpha = 0.3f;
            } else if (ch2oNum < 0) {
                ch2oText = "甲醛：?";
                mBottomColor = getResources().getColor(R.color.checking_ch2o);
                mBottomTextAlpha = 0.3f;
            } else {
                final int ch2oLevel = getCh2oLevel(ch2oNum);
                // Above 1.99, dashes replace the value. Zero is formatted as 0.00, and other
                // values are passed as the float itself.
                if (ch2oNum > 1.99) {
                    ch2oText = "甲醛：--";
                } else {
                    ch2oText = mContext.getString(R.string.ch2o_text, ch2oNum == 0 ? "0.00" : ch2oNum > 1.99 ? "--" : ch2oNum, mCh2oLevelStr[ch2oLevel]);
                }
                mBottomColor = mCh2oColor[ch2oLevel];
                mBottomTextAlpha = 1;
            }
            mBottomText = ch2oText;
        } else {
            mBottomTextAlpha = 1;
            // Outdoor text that does not parse still appears in the pill, labeled unknown and
            // shown in the first level color.
            if (bottomLevel == -1) {
                describe = UNKNOWN;
                mBottomText = mContext.getString(R.string.outdoor_text, bottomText, describe);
                mBottomColor = mPmLevelColor[0];
            } else {
                describe = mPmLevelStr[bottomLevel];
                mBottomText = mContext.getString(R.string.outdoor_text, bottomText, describe);
                mBottomColor = mPmLevelColor[bottomLevel];
            }
        }

        // Haze count follows the outdoor level. While powered on, a parseable indoor reading
        // overrides it below. If neither parses, the previous count stays.
        if (bottomLevel != -1) {
            mHazeCount = refreshHazeCount(state, bottomLevel);
        }
        mRectPaint.setColor(mBottomColor);

        // Powered off, the passed indoor text is ignored. An unknown or level 0 outdoor value
        // gives a question mark with top_text1; otherwise an exclamation mark is shown, with
        // top_text2 for level 1 and top_text3 above that.
        if (state == POWER_STATE.POWER_OFF) {
            indoorText = EXCLAMATION_MARK;
            if (bottomLevel < 1) {
                indoorText = QUESTION_MARK;
                mIndoorDescribe = mContext.getString(R.string.top_text1);
            } else if (bottomLevel == 1) {
                mIndoorDescribe = mContext.getString(R.string.top_text2);
            } else {
                mIndoorDescribe = mContext.getString(R.string.top_text3);
            }
        } else {
            // Powered on, the raw text is kept as the reading, and null or empty later shows the
            // waiting icon. A value that does not parse gets the detecting description.
            final int indoorLevel = getLevel(indoorText);
            if (indoorLevel != -1) {
                final String levelDescribe = mPmLevelStr[indoorLevel];
                mHazeCount = refreshHazeCount(state, indoorLevel);
                mIndoorDescribe = mContext.getString(R.string.indoor_text, levelDescribe);
            } else {
                mIndoorDescribe = DETECTING;
            }
        }
        mIndoorNum = indoorText;
    }

    /**
     * Example: level 2 gives 300 particles, halved to 150 while on. Level 0 gives none.
     */
    private int refreshHazeCount(POWER_STATE state, int level) {
        int hazeCount = 0;
        if (level > 2) {
            hazeCount = HAZE_MAX_COUNT;
        } else if (level == 2) {
            hazeCount = HAZE_COUNT_NORMAL;
        } else if (level == 1) {
            hazeCount = HAZE_COUNT_LOW;
        }
        if (state == POWER_STATE.POWER_ON) {
            hazeCount /= 2;
        }
        Log.d(TAG, "hazeCount" + hazeCount);
        return hazeCount;
    }

    /**
     * Returns the index of the first threshold greater than the number, or the threshold count
     * when none is. Example with thresholds 35, 75 and 115: 20 gives 0, 50 gives 1, 200 gives 3.
     * An empty threshold array yields 0 for any integer.
     */
    private int getLevel(String levelText) {
        int level, number;
        try {
            number = Integer.parseInt(levelText);
            level = 0;
        } catch (NumberFormatException e) {
            return -1;
        }
        for (; level < mPmLevelNum.length; level++) {
            if (number < mPmLevelNum[level]) {
                break;
            }
            if (level == mPmLevelNum.length - 1) {
                level = mPmLevelNum.length;
                break;
            }
        }
        return level;
    }

    /**
     * Also makes the view clickable; taps are reported through mSimpleOnGestureListener.
     */
    public void setClickListener(IClickListener l) {
        setClickable(true);
        this.mClickListener = l;
    }

    private SimpleOnGestureListener mSimpleOnGestureListener = new SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            if (mClickListener != null) {
                // Tap offsets are measured from the last drawn center, and the radius is scaled by
                // the same rule as in onDraw. Inside the circle, taps below the dividing line
                // report DOWN and all others report UP; taps outside report nothing.
                float x = e.getX() - mCenterX;
                float y = e.getY() - mDrawCenterY;
                final float scale = Math.abs(mStandardScale - 1) > 0.1 ? mStandardScale : 1f;
                if (Math.sqrt(x * x + y * y) <= mRadius * scale) {
                    if (e.getY() > mDrawCenterY + mRadius * DIVIDE_RATIO_DOWN * scale) {
                        mClickListener.onClick(IClickListener.CLICK_POSITION.DOWN);
                    } else {
                        mClickListener.onClick(IClickListener.CLICK_POSITION.UP);
                    }
                }
            }
            // Returns false whether or not a click was reported.
            return false;
        }
    };

    private IClickListener mClickListener;

    public enum POWER_STATE {
        //共定义了2种模式
        POWER_OFF, POWER_ON
    }

    /**
     * Callback for taps on the dial; onSingleTapUp passes it UP or DOWN.
     */
    public interface IClickListener {
        //共定义了3种位置
        enum CLICK_POSITION {
            UP, DOWN, BUTTON
        }

        void onClick(CLICK_POSITION clickLocation);
    }

}
