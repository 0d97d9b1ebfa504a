/*
 * Draws a circular progress indicator: a thin outer ring, an inner clockwise arc whose sweep
 * follows the progress value, and that value as centered text. The synchronized setter stores
 * progress and schedules a redraw with postInvalidate. onDraw reads the value back and picks both
 * colors from it on every pass: blue above 20, red at 20 or below. All geometry comes from the
 * width alone, so the drawing is centered only in a square view.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.galbemex.client.R;

import yx.com.common.utils.DensityUtils;

public class RoundProgressBar extends View
{
    private Context mContext;
    private Paint  paint;
    private int roundColor;
    private int roundProgressColor;
    /**
     * Starts at 75, so before any setProgress call the arc sweeps 270 degrees and the text reads
     * 75%.
     */
    private int progress = 75;
    private int surplusDays = 0;


    public RoundProgressBar(Context context)
    {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        paint = new Paint();
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
        // Attribute indices 1 and 2 of the styleable give the starting ring and arc colors, and
        // both default to the same opaque color.
        roundColor = mTypedArray.getColor(1, 0xFF3C7BFB);
        roundProgressColor = mTypedArray.getColor(2, 0xFF3C7BFB);
        mTypedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int center = getWidth() / 2;
        if (this.getProgress()>20){
            roundColor = 0xFF3C7BFB;
            roundProgressColor = 0xFF3C7BFB;
        }else {
            roundColor = 0xFFD50000;
            roundProgressColor = 0xFFD50000;
        }
        // Inset one pixel from the half-width to leave room for the outer ring's stroke.
        int radius = center - 1;

        /**
         * 画最外层的大圆环
         */
        paint.setColor(roundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DensityUtils.dip2px(mContext, 1));
        paint.setAntiAlias(true);
        canvas.drawCircle(center, center, radius, paint);

        Log.e("log", center + "");

        /**
         * 画进度百分比
         */
        paint.setColor(roundProgressColor);
        paint.setStrokeWidth(DensityUtils.dip2px(mContext, 8));

        // The arc's bounding box sits 6dp inside the outer circle on every side. With its 8dp
        // stroke, the arc band covers roughly 2dp to 10dp inside the ring.
        float left = center - radius + DensityUtils.dip2px(mContext, 6);
        float top = center - radius + DensityUtils.dip2px(mContext, 6);
        float right = center + radius - DensityUtils.dip2px(mContext, 6);
        float bottom = center + radius - DensityUtils.dip2px(mContext, 6);
        RectF oval = new RectF(left, top, right, bottom);

        paint.setStrokeCap(Paint.Cap.ROUND);

        // A start angle of -90 puts the arc's origin at the top, and the sweep runs clockwise.
        canvas.drawArc(oval, -90, getProgressAsc(progress), false, paint);
        /**
         * 画字
         */
        int textSize = DensityUtils.dip2px(getContext(), 32);
        paint.setTextSize(textSize);
        paint.setStyle(Paint.Style.FILL);
        String text;
        // Progress 1000 shows a question mark instead of a percentage, and its arc is a full
        // circle because getProgressAsc caps 100 and above at 360.
        if (getProgress() == 1000) {
            text = "?";
        } else {
            text = getProgress() + "%";
        }
        // x centers the measured text on the view center. y puts the baseline a quarter of the
        // font's top-to-descent height below center, using integer division: a height of 40 px
        // gives (40+2)/4 = 10 px.
        float textWidth = paint.measureText(text);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        //参数2、3 标示文字中点的起始坐标
        canvas.drawText(text, center - textWidth / 2, center + (((int) Math.ceil(fontMetrics.descent - fontMetrics.top) + 2) / 4), paint);
    }

    public synchronized int getProgress()
    {
        return progress;
    }

    /**
     * Rejects negative values. postInvalidate lets this be called off the UI thread.
     */
    public synchronized void setProgress(int progress)
    {
        if (progress < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.progress = progress;
        postInvalidate();
    }

    public synchronized int getSurplusDays()
    {
        return surplusDays;
    }

    public synchronized void setSurplusDays(int surplusDays)
    {
        if (surplusDays < 0) {
            throw new IllegalArgumentException("progress not less than 0");
        }
        this.surplusDays = surplusDays;
        postInvalidate();
    }

    /**
     * Converts a percentage to sweep degrees with integer arithmetic. 50 gives 180, and 100 or
     * more gives 360. 1 uses the /50 branch and gives 7 degrees (360/50 truncated), so it still
     * shows a visible dot; 0 gives 0.
     */
    private int getProgressAsc(int progress)
    {
        int CirclePercent;
        if (progress <= 1) {
            CirclePercent = 360 * progress / 50;
        } else if (progress >= 100) {
            CirclePercent = 360;
        } else {
            CirclePercent = 360 * progress / 100;
        }
        return CirclePercent;
    }

    public void setRoundColor(int roundColor)
    {
        this.roundColor = roundColor;
    }

    public void setRoundProgressColor(int roundProgressColor)
    {
        this.roundProgressColor = roundProgressColor;
    }
}
