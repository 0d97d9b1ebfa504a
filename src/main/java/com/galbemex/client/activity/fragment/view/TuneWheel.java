/*
 * Draws a horizontally scrollable ruler: a tick every step, a long labeled tick every mModType
 * steps, a fixed red indicator at the center and the selected value above it. The selection is
 * held as an integer index mCurStep, multiplied by mStep to get the value, plus a sub-tick pixel
 * offset mMove. Touch drags and Scroller flings both feed mMove. changeMoveAndValue turns each
 * whole tick spacing into an index change clamped to the min and max, and countMoveEnd snaps the
 * remainder to the nearest tick. The listener hears the value after each index change, snap or
 * initViewParam.
 */
package com.galbemex.client.activity.fragment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.text.DecimalFormat;

/**
 * 此处可以钻研的部分： <br>
 * <li>速度快慢、动画延迟如何判断？或者说如何给定多少距离、速度，让它停下来的？ <li>
 * 
 * 1.定格问题：滑动差距滑动的距离和值来对比<br>
 * 2.小于0-1的 <br>
 * 3.滑动不顺的 <br>
 * 4.取值范围问题 <br>
 * 
 */
@SuppressLint("ClickableViewAccessibility")
public class TuneWheel extends View {

	/** 上次移动的坐标 **/
	private int mLastX;
	/** 上次滑动的界线 **/
	private int mMove;
	/** 值变化 **/
	private OnValueChangeListener mListener;

	/** 值显示的小数位数 **/
	private int mValDotNum = 2;
	/** 刻度线区间相当于多少值 **/
	private static final float STEP = 1;
	/** 控件宽度 **/
	private int mWidth;
	/** 当前值是第几刻度 **/
	private int mCurStep = 10;
	/** 最大值 **/
	private float mMaxValue = 100;
	/** 最小值 **/
	private float mMinVal = 10;
	/** 每隔几格刻度绘制一条带数值的长刻度 **/
	private float mModType = 10;
	/** 刻度显示的距离，默认8dp **/
	private float mLineDivider = ITEM_ONE_DIVIDER;
	/** 刻度线高度 **/
	private static final int ITEM_MIN_HEIGHT = 30;
	/**
	 * Long ticks reach this many dp and short ticks ITEM_MIN_HEIGHT, both ending at the same
	 * bottom edge.
	 */
	private static final int ITEM_MAX_HEIGHT = 40;
	
	/** 默认刻度间距 dp **/
	private static final int ITEM_ONE_DIVIDER = 8;
	/** 刻度字体大小 **/
	private static final int TEXT_SIZE = 10;
	/** 值字体大小 **/
	private static final int VALUE_TEXT_SIZE = 40;
	/** 值显示的高度 **/
	private int mValueHeight = ITEM_MAX_HEIGHT + 12;

	/** 用于控制滑动 **/
	private Scroller mScroller;
	/**
	 * Flings slower than this, in pixels per second, are ignored and the wheel only snaps.
	 */
	private int mMinVelocity;

	/**
	 * Every dp constant and mLineDivider is multiplied by this before being used as pixels.
	 */
	private float mDensity;

	private VelocityTracker mVelocityTracker;

	/** 步长 **/
	private float mStep = STEP;

	/**
	 * This is the only constructor, the one used when inflating from XML. The background call also
	 * sets the padding that drawing reads.
	 */
	public TuneWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(getContext());
		mDensity = getContext().getResources().getDisplayMetrics().density;
		mMinVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		setBackgroundDrawable(createBackground());

	}

	private GradientDrawable createBackground() {

		// Stroke and corner sizes are dp scaled by density; the stroke width doubles as left, top
		// and right padding.
		float strokeWidth = 4 * mDensity;
		float roundRadius = 6 * mDensity;

		int strokeColor = Color.parseColor("#00666666");
		int fillColor = Color.parseColor("#ffffffff");

		setPadding((int) strokeWidth, (int) strokeWidth, (int) strokeWidth, 0);

		GradientDrawable bgDrawable = new GradientDrawable(
				GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0xff999999,
						0xffffffff, 0xff999999 });
		bgDrawable.setColor(fillColor);
		bgDrawable.setCornerRadius(roundRadius);
		bgDrawable.setStroke((int) strokeWidth, strokeColor);
		return bgDrawable;
	}

	/**
	 * 基本参数信息的初始化
	 * 
	 * @param defaultValue
	 *            默认
	 * @param minValue
	 *            最小
	 * @param maxValue
	 *            最大
	 * @param step
	 *            步长
	 * @param valDotNum
	 *            值小数点位数
	 * @param model
	 *            模
	 * @param devider
	 *            尺码的间距 dp
	 */
	public void initViewParam(float defaultValue, float minValue,
			float maxValue, float step, int valDotNum, int model, int devider) {
		mModType = model;
		mLineDivider = devider;
		// Converts the default to a tick index: exact multiples of step keep their rounded index,
		// and other defaults are truncated. E.g. default 3.3 with step 0.5 rounds to 7, but 7 ×
		// 0.5 ≠ 3.3, so the index becomes (int) 6.6 = 6, value 3.0.
		int roundStep = Math.round(defaultValue / step);
		mCurStep = roundStep * step == defaultValue ? roundStep : (int) (defaultValue / step);
		mMaxValue = maxValue;
		mStep = step;
		mMinVal = minValue;
		mValDotNum = valDotNum;
		invalidate(); // 刷新
		// Dropping any leftover offset lines the chosen value up exactly with the indicator on the
		// next draw.
		mLastX = 0;
		mMove = 0;
		notifyValueChange(); // 通知值变化
	}
	
	/**
	 * 基本参数信息的初始化
	 * 
	 * @param defaultValue
	 *            默认
	 * @param minValue
	 *            最小
	 * @param maxValue
	 *            最大
	 * @param step
	 *            步长
	 * @param valDotNum
	 *            值小数点位数
	 * @param model
	 *            模
	 */
	public void initViewParam(float defaultValue, float minValue,
			float maxValue, float step, int valDotNum, int model){
		initViewParam(defaultValue, minValue, maxValue, step, valDotNum, model, ITEM_ONE_DIVIDER);
	}
	
	/**
	 * 基本参数信息的初始化
	 * 
	 * @param defaultValue
	 *            默认
	 * @param minValue
	 *            最小
	 * @param maxValue
	 *            最大
	 */
	public void initViewParam(float defaultValue, float minValue,
			float maxValue) {
		// Uses whole-number steps, no decimals and a labeled tick every 5 steps.
		initViewParam(defaultValue, minValue, maxValue, STEP, 0, 5, ITEM_ONE_DIVIDER);
	}

	/**
	 * 设置监听
	 * 
	 * @param listener
	 */
	public void setValueChangeListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/**
	 * 获取当前值
	 */
	public float getValue() {
		return mCurStep * mStep;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Drawing reads this cached width, which stays 0 until the first layout.
		mWidth = getWidth();
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawScaleLine(canvas);
		drawMiddleLine(canvas);
	}

	/**
	 * 绘制 刻度线
	 * 
	 * @param canvas
	 *            画布
	 */
	private void drawScaleLine(Canvas canvas) {
		canvas.save();
		// 绘制 值的刻度线 和数值
		Paint linePaint = new Paint(); // 创建 线画笔
		linePaint.setStrokeWidth(2);
		linePaint.setColor(0xff666666); // 颜色
		TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG); // 创建数值文字画笔
		textPaint.setTextSize(TEXT_SIZE * mDensity);
		textPaint.setColor(0xffcccccc);
		int width = mWidth;
		float py = getPaddingTop(); // 位置和边距
		int drawCount = 0;

		float textWidth = Layout.getDesiredWidth("0", textPaint);

		// Each pass draws tick i on both sides of the center. drawCount grows by twice the tick
		// spacing in pixels, so a 1080px-wide view with 16px spacing runs 136 passes, enough to
		// cover both halves.
		int i = 0;

		// 绘制 下面的值的刻度
		while (drawCount <= width * 4) { // 绘制的最大次数

			// 右边刻度线
			float xPosition = width / 2 - mMove + i * mLineDivider * mDensity;
			// Subtracting mMove shifts every tick left as the offset grows, so the current tick
			// sits mMove pixels left of center until the offset is used up.
			if (xPosition + getPaddingRight() < mWidth) {
				// An index that is a multiple of mModType gets a long labeled tick. Both branches
				// skip ticks beyond mMaxValue, so the right side ends at the maximum.
				if ((mCurStep + i) % mModType == 0) {
					// 如果已到刻度上限就不再绘制
					if ((mCurStep + i) * mStep <= mMaxValue) {
						float startHeight = mValueHeight * mDensity;
						canvas.drawLine(xPosition, startHeight + py, xPosition,
								(mValueHeight + ITEM_MAX_HEIGHT) * mDensity, linePaint);
						String val = formatVal((mCurStep + i) * mStep);
						// Labels are centered on the measured width of the formatted text.
						canvas.drawText(val,
								xPosition - textPaint.measureText(val) / 2, textWidth
										+ (mValueHeight + 52)
										* mDensity, textPaint);

					}
				} else {
					if ((mCurStep + i) * mStep <= mMaxValue) {
						// Short ticks start ITEM_MAX_HEIGHT − ITEM_MIN_HEIGHT dp lower, so they
						// share the long ticks' bottom edge.
						float startHeight = (mValueHeight + ITEM_MAX_HEIGHT - ITEM_MIN_HEIGHT) * mDensity;
						canvas.drawLine(xPosition, startHeight + py, xPosition,
								(mValueHeight + ITEM_MAX_HEIGHT) * mDensity, linePaint);
					}
				}
			}

			// 左边刻度线
			xPosition = width / 2 - mMove - i * mLineDivider * mDensity;
			if (xPosition > getPaddingLeft()) {
				if ((mCurStep - i) % mModType == 0) {
					// The 0.000001 tolerance keeps the labeled tick for the minimum when the float
					// product lands just below mMinVal.
					if( ((mCurStep - i) * mStep >= mMinVal || Math.abs((mCurStep - i) * mStep - mMinVal) <= 0.000001)){
						float startHeight = mValueHeight * mDensity;
						canvas.drawLine(xPosition, startHeight + py, xPosition,
								(mValueHeight + ITEM_MAX_HEIGHT) * mDensity, linePaint);
						String val = formatVal((mCurStep - i) * mStep);
						canvas.drawText(val, xPosition
								- textPaint.measureText(val) / 2, textWidth
								+ (mValueHeight + 52) * mDensity,
								textPaint);
					}
					
				} else {
					if ((mCurStep - i) * mStep >= mMinVal) {
						float startHeight = (mValueHeight + ITEM_MAX_HEIGHT - ITEM_MIN_HEIGHT) * mDensity;
						canvas.drawLine(xPosition, startHeight + py, xPosition,
								(mValueHeight + ITEM_MAX_HEIGHT) * mDensity, linePaint);
					}

				}
			}
			drawCount += 2 * mLineDivider * mDensity;
			i++;
		}// end while

		canvas.restore();

	}

	private float countLeftStart(int value, float xPosition, float textWidth) {
		float xp;
		if (value < 20) {
			xp = xPosition - (1 * textWidth) / 2;
		} else {
			xp = xPosition - (2 * textWidth) / 2;
		}
		return xp;
	}

	/**
	 * 绘制中间线
	 * 
	 * @param canvas
	 *            画布
	 */
	private void drawMiddleLine(Canvas canvas) {
		// 上面一部分
		int indexWidth = 8;
		// These widths are raw pixels, not dp. The indicator is an 8px line across the tick band,
		// plus a 24px-wide, 10px-tall cap at its top.
		int indexTitleWidth = 24;
		int indexTitleHight = 10;
		
		canvas.save();
		// 绘制中心线
		Paint p = new Paint();
		p.setStrokeWidth(indexWidth);
		p.setColor(0xffff0000);
		canvas.drawLine(mWidth / 2, mValueHeight * mDensity, mWidth / 2,
				(mValueHeight + ITEM_MAX_HEIGHT) * mDensity, p);

		Paint p2 = new Paint();
		p2.setColor(0xffff0000);
		p2.setStrokeWidth(indexTitleWidth);
		canvas.drawLine(mWidth / 2, mValueHeight * mDensity, mWidth / 2,
				mValueHeight * mDensity + indexTitleHight, p2);

		Paint textPaint = new Paint();
		textPaint.setColor(0xff000000);
		textPaint.setTextSize(VALUE_TEXT_SIZE * mDensity);
		String val = formatVal(mCurStep * mStep);
		float textWidth = textPaint.measureText(val);
		// The value's baseline is VALUE_TEXT_SIZE dp below the top padding, just above the tick
		// band that starts at mValueHeight dp.
		canvas.drawText(val, (mWidth - textWidth) / 2,// 居中显示
				getPaddingTop() + VALUE_TEXT_SIZE * mDensity, textPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int xPosition = (int) event.getX();
		// One tracker is obtained per gesture and released on up or cancel, so each fling velocity
		// reflects only the current gesture.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(event);
		switch (action) {
		case MotionEvent.ACTION_DOWN: // 手指 按下
			// A touch stops any running fling, so the finger takes over from the inertial scroll.
			mScroller.forceFinished(true); // 不做延迟滚动
			mLastX = xPosition;
			mMove = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			// Dragging left gives a positive offset and raises the value; dragging right lowers
			// it.
			mMove += (mLastX - xPosition); // 相对于最后滑动的位置
			changeMoveAndValue();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: // 触摸事件取消
			// The drag remainder is snapped first. This also sets mLastX to 0, matching the fling
			// origin of 0 used in countVelocityTracker.
			countMoveEnd();
			countVelocityTracker(event);
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return false;
		}
		// Each move is measured from the previous event, not from the down point.
		mLastX = xPosition;
		return true;
	}

	private void countVelocityTracker(MotionEvent event) {
		// 1000 gives pixels per second, the same unit as mMinVelocity.
		mVelocityTracker.computeCurrentVelocity(1000); // 初始化速率的单位，若设1000即表示1000ms内运行了多少X
		float xVelocity = mVelocityTracker.getXVelocity(); // 当前的速率，有负数
		if (Math.abs(xVelocity) > mMinVelocity) { // mMinVelocity大于0
			// The fling starts at x 0 with unbounded limits, and computeScroll turns its progress
			// into offsets. A rightward fling has positive velocity and raises currX, which makes
			// mMove negative and lowers the value, the same direction as a drag.
			mScroller
					.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
		}
	}

	/**
	 * 计算移动和滑动变化
	 */
	private void changeMoveAndValue() {
		// Whole tick spacings in mMove become index steps and the pixel remainder stays. E.g. 8dp
		// spacing at density 2 is 16px, so mMove 35 gives tValue 2: the index rises by 2 and mMove
		// keeps 3.
		int tValue = (int) (mMove / (mLineDivider * mDensity));
		if (Math.abs(tValue) > 0) {
			mCurStep += tValue;
			mMove -= tValue * mLineDivider * mDensity;
			// Reaching either bound pins the index there, clears the offset and stops a fling, so
			// inertia cannot carry the value beyond min or max.
			if (mCurStep * mStep <= mMinVal) {
				mCurStep = (int) (mMinVal / mStep);
				mMove = 0;
				mScroller.forceFinished(true);
			}

			if (mCurStep * mStep >= mMaxValue) {
				mCurStep = (int) (mMaxValue / mStep);
				mMove = 0;
				mScroller.forceFinished(true);
			}
			notifyValueChange();
		}
		// Redraws even without an index change so the sub-tick offset shows. During a fling, the
		// redraw also leads to the next computeScroll.
		postInvalidate();
	}

	/**
	 * 滑动移动结束
	 * 为了保证刻度能够立在中心位置不偏移，在每次手指松开时将其对齐到最近的刻度
	 */
	private void countMoveEnd() {
		// Rounds to the nearest tick: with 16px spacing an offset of 9 adds one step and 7 adds
		// none.
		int roundMove = Math.round(mMove / (mLineDivider * mDensity));
		// Unlike the clamps in changeMoveAndValue, the clamps below do not stop the Scroller.
		mCurStep += roundMove;
		// 验证边界
		if (mCurStep * mStep <= mMinVal) {
			mCurStep = (int) (mMinVal / mStep);
		}
		if (mCurStep * mStep >= mMaxValue) {
			mCurStep = (int) (mMaxValue / mStep);
		}
		mLastX = 0;
		mMove = 0;
		notifyValueChange();
		postInvalidate();
	}

	/**
	 * 通知值的变化
	 */
	private void notifyValueChange() {
		if (mListener != null) {
			// The listener receives the value: with step 0.5, step 6 is 3.
			mListener.onValueChange(getValue());
		}
	}

	/**
	 * 根据Scroller计算惯性滚动的距离
	 */
	@Override
	public void computeScroll() {
		super.computeScroll();
		// computeScrollOffset is true while the fling runs. The frame that reaches the final x
		// snaps instead of applying another offset.
		if (mScroller.computeScrollOffset()) {
			if (mScroller.getCurrX() == mScroller.getFinalX()) { // 判断是否已完成
				countMoveEnd();
			} else {
				int xPosition = mScroller.getCurrX();
				// Applies the same delta rule as a drag, treating the Scroller's x as the finger
				// position.
				mMove += (mLastX - xPosition);
				changeMoveAndValue();
				mLastX = xPosition;
			}
		}
	}

	/**
	 * 格式化值，按照小数点格式化成字符串
	 * 
	 * @param val
	 */
	private String formatVal(float val) {
		String format;
		// E.g. 2 digits give the pattern "0.00", so 3 becomes "3.00"; 0 or fewer give "0" with no
		// decimals.
		if (mValDotNum <= 0) {
			format = "0";
		} else {
			format = "0.";
			for (int i = 0; i < mValDotNum; i++) {
				format += "0";
			}
		}
		DecimalFormat df = new DecimalFormat(format);
		return df.format(val);
	}

	public interface OnValueChangeListener {
		/**
		 * 值发生变化的时候
		 * 
		 * @param value
		 *            返回给外部
		 */
		void onValueChange(float value);
	}
}
