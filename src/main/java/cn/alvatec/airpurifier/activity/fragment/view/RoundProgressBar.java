/*
 * Draws a ring-shaped percentage gauge: a thin outer circle, a thick round-capped arc starting at
 * the top whose sweep comes from the progress, and the progress as centered text. Progress and a
 * day count sit in fields read and written through synchronized accessors. Their setters schedule
 * a redraw with postInvalidate, so onDraw reads the new value on the next frame. Initial colors
 * come from the RoundProgressBar styleable attributes, but onDraw chooses both colors from the
 * progress each time it runs.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import cn.alvatec.airpurifier.R;

import yx.com.common.utils.DensityUtils;

/**
 * 自定义圆环进度条
 */
public class RoundProgressBar extends View {
	private Paint paint;
	// 默认颜色
	  private int roundColor = 0xff3c7bfb;
	  private int roundProgressColor = 0xff3c7bfb;
	private int progress = 75;
	private int surplusDays = 0;

	private Context mContext;

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		paint = new Paint();
		// Indices 0 and 1 are read by position, so they follow the order of attributes in the
		// RoundProgressBar styleable. recycle must come after both reads.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,
				R.styleable.RoundProgressBar);
		roundColor = mTypedArray.getColor(0, 0xff3c7bfb);
		roundProgressColor = mTypedArray.getColor(1, 0xff3c7bfb);
		mTypedArray.recycle();
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int center = getWidth() / 2;
		// Above 20 both colors are blue; at 20 or below both turn red.
		if(getProgress() > 20){
			roundColor = 0xff3c7bfb;
			roundProgressColor = 0xff3c7bfb;
		}else{
			roundColor = 0xffd50000;
			roundProgressColor = 0xffd50000;
		}
		int radius = center - 1;
		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(DensityUtils.dip2px(mContext, 1));
		paint.setAntiAlias(true);
		canvas.drawCircle(center, center, radius, paint);
		
		Log.e("log", "" + center);
		
		paint.setColor(roundProgressColor);
		paint.setStrokeWidth(DensityUtils.dip2px(mContext, 8));
		// 用于定义的圆弧的形状和大小的界限
		RectF oval = new RectF(center - radius + DensityUtils.dip2px(mContext, 6), center
				- radius + DensityUtils.dip2px(mContext, 6), center
				- DensityUtils.dip2px(mContext, 6) + radius, center + radius - DensityUtils.dip2px(mContext, 6));
		paint.setStrokeCap(Paint.Cap.ROUND);
		// The sweep starts at -90 degrees, the top, and runs clockwise; e.g. progress 75 gives 270
		// degrees.
		canvas.drawArc(oval, -90, getProgressAsc(progress), false, paint);
		int fontSize = DensityUtils.dip2px(getContext(), 32);
		paint.setTextSize(fontSize);
		paint.setStyle(Paint.Style.FILL);
		String progress ;
		if(getProgress() == 1000){
			progress = "?";
		}else{
			progress = getProgress() + "%";
		}
		float pmTitleWidth = paint.measureText(progress);
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// The baseline sits a quarter of the text height below center, which roughly centers the
		// digits vertically inside the ring.
		int textHeight = (int) Math.ceil(fm.descent - fm.top) + 2;
		canvas.drawText(progress, center - pmTitleWidth / 2, textHeight/4
				+ center, paint);
	}

	public synchronized int getProgress() {
		return progress;
	}

	/**
	 * Negative values are rejected; postInvalidate lets this be called from a non-UI thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		this.progress = progress;
		postInvalidate();

	}
	public synchronized int getSurplusDays() {
		return surplusDays;
	}

	public synchronized void setSurplusDays(int surplusDays) {
		if (surplusDays < 0) {
			throw new IllegalArgumentException("progress not less than 0");
		}
		this.surplusDays = surplusDays;
		postInvalidate();
	}
	
	
	
	/**
	 * 将进度换算为圆弧角度
	 */
	private int getProgressAsc(int progress) {
		// 0 and 1 use a scale of 50, so 1 becomes 7 degrees (360/50 with integer division) instead
		// of 3. 2 to 99 scale linearly, e.g. 50 gives 180. 100 and above, including 1000, give a
		// full circle.
		int angle = 360;
		if (progress <= 1) {
			angle = progress * 360 / 50;
		} else {
			if (progress >= 100) {
				angle = 360;
			} else {
				angle = progress * 360 / 100;
			}
		}
		return angle;
	}
	
	
	public void setRoundColor(int roundColor) {
        this.roundColor = roundColor;
    }

    public void setRoundProgressColor(int roundProgressColor) {
        this.roundProgressColor = roundProgressColor;
    }
    
}
