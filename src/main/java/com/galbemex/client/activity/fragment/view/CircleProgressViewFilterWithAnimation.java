/*
 * Custom view that draws a full background ring and an animated progress arc inside the largest
 * square that fits the view. setProgress clamps the value, converts it to a sweep angle and starts
 * a RetatoAnim. Each animation frame stores the current angle and invalidates the view, and onDraw
 * reads that angle through getAngle to draw the arc clockwise from the top. onDraw dereferences
 * mRetatoAnim, so setProgress has to run before the first draw. Colours come from hex strings, and
 * setCircleColor overrides them when it is given a nonzero value.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.galbemex.client.R;

public class CircleProgressViewFilterWithAnimation extends View {
    private int maxProgress = 100;              //最大的进度
    private int progress = 30;                //当前进度
    private float progressStrokeWidth = 0.5f;    //圆弧宽度
    private float progressGap = 18;             //圆环距离自定义view边缘的距离
    private float progressText = 10;
    private int mCircleColor = 0;              //圆环的颜色
    private final int TEXT_MAGIN = 40;            //圆环和内部文字的间隔距离
    private final int PM_TITLE_SIZE = 40;         //内部PM25文字的大小
    private String backColorStr = "#3d8bff";
    private String frontColorStr = "#3d8bff";
    private Bitmap bm;
    private RetatoAnim mRetatoAnim = null;
    private float mEndAngle;          //当前动画结束角度
    private float mAngele;            //当前动画角度

    private boolean hasBackground;    //判断是否含有背景图片
    private int mPregress;            //当前进度
    private float TOTAL_ANGLE = 360;  //总共的角度
    private int ANIMATION_SPPED = 500;//动画时长
    private Context mContext;

    public CircleProgressViewFilterWithAnimation(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
    }

    /**
     * 根据手机系统分辨率来的 dp转化为px
     *
     * @param context  当前的上下文
     * @param dpValues 需要转化的大小
     * @return 返回转化成功的px
     */
    public static int dip2px(Context context, float dpValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value: 10 dp at density 2.75 is
        // 27.5, plus 0.5 gives 28 px.
        return (int) (dpValues * scale + 0.5f);
    }

    /**
     * 根据手机系统分辨率来的 px转化为dp
     *
     * @param context  当前的上下文
     * @param pxValues 需要转化的大小
     * @return 返回转化成功的dp
     */
    public static int px2dip(Context context, float pxValues) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Same rounding in reverse: 28 px at density 2.75 is about 10.18, plus 0.5 truncates to 10
        // dp.
        return (int) (pxValues / scale + 0.5f);
    }

    public void setBackCircleColor(String colorStr) {
        this.backColorStr = colorStr;
        invalidate();
    }

    public void setFrontCircleColor(String colorStr) {
        this.frontColorStr = colorStr;
        invalidate();
    }

    public void setLineWidth(float progressStrokeWidth) {
        // There is no invalidate here, so the new width appears only on the next redraw.
        this.progressStrokeWidth = progressStrokeWidth;
    }

    public void setBackgroundImage() {
        this.hasBackground = true;
        // onDraw draws bm only while hasBackground is true, so the flag and the bitmap are set
        // together.
        bm = BitmapFactory.decodeResource(getResources(), R.drawable.wash_filter_icon);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        /**
         * 获取宽度
         */
        getAngle();
        int width = this.getWidth();
        int height = this.getHeight();
        // Both sides take the shorter length so the rings stay circular; a 300x200 view draws in a
        // 200x200 square at the top-left.
        if (width != height) {
            int min = Math.min(width, height);
            width = min;
            height = min;
        }

        paint.setAntiAlias(true); // 设置画笔为抗锯齿
        int lineWidth = dip2px(mContext, progressStrokeWidth);
        paint.setStrokeWidth(lineWidth); // 线条宽度
        paint.setStyle(Paint.Style.STROKE);

        // The oval is inset by half the stroke so a stroke centred on its edge stays inside the
        // view. At 0.5 dp and density 2, lineWidth is 1, and integer division makes the inset 0.
        oval.left = (lineWidth) / 2; // 左上角x
        oval.top = lineWidth / 2; // 左上角y
        oval.right = width - lineWidth / 2; // 右下角x
        oval.bottom = height - lineWidth / 2; // 右下角y
        // The bitmap is scaled into the outer oval; otherwise the canvas gets color 0, which is
        // fully transparent.
        if (this.hasBackground) {
            Rect rect = new Rect();
            canvas.drawBitmap(bm, (Rect) null, oval, (Paint) null);
        } else {
            canvas.drawColor(0);
        }
        // A nonzero mCircleColor overrides the back colour string, because 0 means unset; the same
        // check at the arc replaces the front colour.
        if (mCircleColor != 0) {
            paint.setColor(mCircleColor);
        } else {
            paint.setColor(Color.parseColor(backColorStr));
        }
        // The sweep is a full 360°, so the 90° start does not change how the ring looks.
        canvas.drawArc(oval, 90, 360, false, paint); // 绘制进度条背景圆圈

        paint.setColor(Color.parseColor(frontColorStr));
        // 绘制进度圆弧
        ovalProgress.left = (lineWidth) / 2 + progressGap; // 左上角x
        ovalProgress.top = lineWidth / 2 + progressGap; // 左上角y
        ovalProgress.right = width - lineWidth / 2 - progressGap; // 右下角x
        ovalProgress.bottom = height - lineWidth / 2 - progressGap; // 右下角y


        // The arc uses a fixed 18 px stroke that setLineWidth does not affect.
        float progressLine = 18;
        // 线条宽度
        paint.setStrokeWidth(progressLine);
        if (mCircleColor != 0) {
            paint.setColor(mCircleColor);
        }
        // The arc starts at -90°, the top, and sweeps clockwise by the animation's current angle.
        canvas.drawArc(ovalProgress, -90, mAngele, false, paint); // 根据进度画圆弧
    }

    /**
     * These drawing objects are reused on every onDraw call, so no rects or paints are allocated
     * per frame.
     */
    RectF oval = new RectF();
    RectF ovalProgress = new RectF();
    RectF ovalText = new RectF();
    Paint paint = new Paint();
    Paint textPaint = new Paint();

    private void getAngle() {
        mAngele = mRetatoAnim.getCurentAngle();
    }

    public int getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
    }


    /**
     * 设置圆环的颜色
     *
     * @param color 颜色值
     */
    public void setCircleColor(int color) {
        this.mCircleColor = color;
    }

    /**
     * The division is done in float, so 30 of 100 gives 108°. A maxProgress of 0 yields infinity,
     * or NaN when the progress is also 0.
     */
    public float getDegreeValue(float progess) {
        return progess / maxProgress * 360;
    }

    public synchronized void setProgress(int progress) {
        // mPregress keeps the raw argument from before the check and the clamp.
        mPregress = progress;
        // A negative value throws. A value above the maximum is clamped, so 150 of 100 becomes
        // 100, which is 360°.
        if (progress < 0) {
            throw new IllegalArgumentException(" progress not less than 0");
        }
        if (progress > maxProgress) {
            progress = maxProgress;
        }
        if (progress <= maxProgress) {
            this.progress = progress;
            mEndAngle = getDegreeValue(progress);
            // Every call builds a new 0-to-mEndAngle animation lasting 500 ms, so the arc restarts
            // from zero instead of continuing from its last angle.
            mRetatoAnim = new RetatoAnim(0, mEndAngle, TOTAL_ANGLE, ANIMATION_SPPED);
            // The arc starts moving 200 ms after startAnimation.
            mRetatoAnim.setStartOffset(200);
            mRetatoAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Starting the animation on this view is what drives applyTransformation on each
            // frame.
            super.startAnimation(mRetatoAnim);
        }
    }

    public void setProgressNotInUiThread(int progress) {
        // update UI when progress changed
        this.progress = progress;
        // onDraw takes the arc from the animation that setProgress starts, so it is handed to the UI thread.
        this.post(() -> setProgress(progress));
    }

    /**
     * Animation that only computes an angle. It leaves the Transformation alone, stores
     * mCurentAngle and invalidates the enclosing view so onDraw picks up the new value.
     */
    private class RetatoAnim extends Animation {
        private float mCurentAngle, mStartAngle, mEndAngle, mMaxAngle;

        public RetatoAnim(float startAngle, float endAngle, float maxAngle, int duration) {
            mStartAngle = startAngle;
            mEndAngle = endAngle;
            mMaxAngle = maxAngle;
            setDuration(duration);
        }

        public float getCurentAngle() {
            return mCurentAngle;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // 以 sin(0..110°) 归一化的缓动曲线，末段略有回弹
            float k = (float) (1 / Math.sin((float) (110 * Math.PI / 180)));
            // k is about 1.064, so p equals 1 at time 1 and peaks at about 1.064 near time 0.82.
            // For a 360° target, the arc briefly sweeps about 383°.
            float p = (float) (k * Math.sin((float) (110 * Math.PI / 180) * interpolatedTime));
            // mStartAngle is not added back, which is correct only because setProgress always
            // starts at 0.
            mCurentAngle = (mEndAngle - mStartAngle) * p;
            invalidate();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }
    }

}
