/*
 * A custom view that plays a queue of "points gained" coin animations, one per entry in a list.
 * For each entry a coin pops in. Light rays grow and rotate behind it, a top text and a "+N"
 * figure with a unit string fade in, and two star images appear. A highlight then sweeps across
 * the coin, and the coin flies up to the right while shrinking. startAnimator builds one
 * IntegralAnim per value; its ValueAnimators only write fields, while a shared ValueAnimator calls
 * invalidate each frame and onDraw paints every IntegralAnim from those fields. All items share
 * the drawables, paints and one mask bitmap, which is recycled on detach and recreated on attach.
 */
package com.galbemex.client.activity.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;

import com.galbemex.client.R;

import java.util.List;

public class IntegralIncreaseAnimView extends View {

	private final String TAG = IntegralIncreaseAnimView.class.getSimpleName();
	private Context mContext;
	private Paint mIntegralTextPaint, mUnitTextPaint, mClearPaint, mSrcAtopPaint, mTopTextPaint;
	private float mDensity; // 手机屏幕像素密度
	/**
	 * Per-item timeline in milliseconds: coin 0–400, text/light/scale 400–800, highlight 800–1600,
	 * then a 200 ms wait and a move-hide from 1800 to 2400.
	 */
	private final int GOLD_SHOW_DURATION = 400, INTEGRAL_TOP_STAR_DURATION = 400,
	INTEGRAL_SCALE_DURATION = 400, HIGHLIGHT_STAR_DURATION = 800, WAIT_DURATION = 200, MOVE_HIDE_DURATION = 600;
	private final int LIGHT_ROTATE_DURATION = 1700;
	/**
	 * Fraction of the move-hide progress at which the light and star alpha reaches 0: at 0.5 the
	 * alpha formula hits zero.
	 */
	private final float HIDE_DURATION_PROPORTION = 0.5f;
	private Drawable mGoldEdgeDrawable, mGoldDrawable, mLightDrawable, mFirstStarDrawable,
	mSecondStarDrawable, mHighlightDrawable;
	// 渲染蒙版图到Bitmap里面
	private Bitmap mHighlightBitmap;
	/**
	 * Canvas over mHighlightBitmap; it must be rebuilt whenever the bitmap is replaced, as
	 * onAttachedToWindow does.
	 */
	private Canvas mBitmapCanvas;
	private AnimatorSet mAnimatorSet;
	/**
	 * Null until the first startAnimator; onDraw skips drawing while it is null.
	 */
	private IntegralAnim[] mIntegralAnimArray;
	/**
	 * Animation origin, taken from the first measure with a non-zero size; IntegralAnim copies it
	 * when constructed.
	 */
	private int mCenterX, mCenterY;

	public IntegralIncreaseAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initResource();
		initPaint();
	}

	public IntegralIncreaseAnimView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Computed only while either value is still 0, so a later size change keeps the old
		// center; e.g. a 300x200 view gives (150, 100).
		if (mCenterX == 0 || mCenterY == 0) {
			mCenterX = getMeasuredWidth() / 2;
			mCenterY = getMeasuredHeight() / 2;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Recreates the mask at the gold coin's intrinsic size after onDetachedFromWindow recycled
		// it, so draw never writes into a recycled bitmap.
		if (mHighlightBitmap.isRecycled()) {
			mHighlightBitmap = Bitmap.createBitmap(mGoldDrawable.getIntrinsicWidth(),
					mGoldDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
			mBitmapCanvas = new Canvas(mHighlightBitmap);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The mask bitmap is released here and recreated when the view is attached again.
		if (null != mHighlightBitmap) mHighlightBitmap.recycle();
	}

	/**
	 * 延迟启动动画
	 */
	public void startAnimatorDelay(final List<Integer> integrals, final List<String> topTexts, 
			final Animator.AnimatorListener listener) {
		// The lists are read when the runnable runs 100 ms later on the UI thread, so changes made
		// to them before then are seen.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startAnimator(integrals, topTexts, listener);
			}
		}, 100);
	}

	/**
	 * 启动动画
	 */
	public void startAnimator(final List<Integer> integrals, List<String> topTexts,
			Animator.AnimatorListener listener) {
		mAnimatorSet = new AnimatorSet();
		mIntegralAnimArray = new IntegralAnim[integrals.size()]; // init animors
		// 整体刷新
		ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
		// Duration 2500n − 240(n−1) ms covers the staggered items: for n = 3 it is 7020 ms, while
		// the last item starts at 4320 ms and ends at 6720 ms, so invalidation continues until
		// every item is done; an empty list gives 240 ms and draws nothing.
		animator.setDuration(2500 * integrals.size() + (integrals.size() - 1) * -240);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});

		for (int i = 0; i < integrals.size(); i++) {
			// topTexts is indexed in step with integrals, so it needs at least as many entries.
			IntegralAnim anim = new IntegralAnim(integrals.get(i), topTexts.get(i));
			mIntegralAnimArray[i] = anim;
			/** 加入同步大图的动画集合 **/
			mAnimatorSet.play(animator).with(mIntegralAnimArray[i].getAnimatorSet());
			// Each item starts 2160 ms after the previous one; each item set lasts 2400 ms, so
			// consecutive items overlap by 240 ms.
			mIntegralAnimArray[i].animatorSet.setStartDelay(2160 * i);
		}
		// The listener is on the outer set, so its end callback fires only after the refresh
		// animator and every item set have finished.
		if (null != listener) mAnimatorSet.addListener(listener);
		mAnimatorSet.start();
	}

	public void stopAnimator() {
		// Cancels only while running. The items are cancelled as well, and draw then skips them
		// because their sets no longer run.
		if (null != mAnimatorSet && mAnimatorSet.isRunning()) {
			mAnimatorSet.cancel();
			if (null != mIntegralAnimArray) {
				for (IntegralAnim anim : mIntegralAnimArray) {
					anim.cancel();
				}
			}
		}
	}

	private void initResource() {
		mDensity = mContext.getResources().getDisplayMetrics().density;
		mGoldDrawable = mContext.getResources().getDrawable(R.drawable.integral_gold);
		mGoldEdgeDrawable = mContext.getResources().getDrawable(R.drawable.integral_gold_edge);
		mLightDrawable = mContext.getResources().getDrawable(R.drawable.integral_light);
		mFirstStarDrawable = mContext.getResources().getDrawable(R.drawable.integral_star1);
		mSecondStarDrawable = mContext.getResources().getDrawable(R.drawable.integral_star2);
		mHighlightDrawable = mContext.getResources().getDrawable(R.drawable.integral_highlight);

		// Mask bitmap sized to the gold coin; draw renders the moving highlight into it and
		// composites it over the coin.
		mHighlightBitmap = Bitmap.createBitmap(mGoldDrawable.getIntrinsicWidth(),
				mGoldDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		mBitmapCanvas = new Canvas(mHighlightBitmap);
	}

	private void initPaint() {
		mIntegralTextPaint = new Paint();
		mIntegralTextPaint.setColor(0xffe82600);
		mIntegralTextPaint.setAntiAlias(true);
		mIntegralTextPaint.setTextAlign(Paint.Align.LEFT);
		// The copy constructor carries over colour, anti-aliasing and left alignment, so the other
		// text paints only change size and colour.
		mUnitTextPaint = new Paint(mIntegralTextPaint);
		mUnitTextPaint.setTextSize(12.0f * mDensity);
		mTopTextPaint = new Paint(mIntegralTextPaint);
		mTopTextPaint.setColor(0xffa87154);
		mTopTextPaint.setTextSize(10.0f * mDensity);
		mClearPaint = new Paint(mIntegralTextPaint);

		// mClearPaint erases the mask bitmap, and mSrcAtopPaint composites it with SRC_ATOP.
		mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mSrcAtopPaint = new Paint();
		mSrcAtopPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (null != mIntegralAnimArray) {
			for (IntegralAnim anim : mIntegralAnimArray) {
				anim.draw(canvas);
			}
		}
	}

	private int getTextCenterOffset(Paint.FontMetricsInt fmi) {
		// Offset from the vertical center to the baseline. With ascent −30, descent 10 and leading
		// 0 it gives 20 − 10 = 10, so a baseline at y + 10 centers the glyph box on y.
		return (fmi.descent - fmi.ascent) / 2 - (fmi.descent - fmi.leading);
	}

	/**
	 * 单个积分动画work类
	 */
	private class IntegralAnim {
		/**
		 * Travel of the highlight: gold width + 0.4 × highlight width. With gold 100 and highlight
		 * 50 that is 120, so the highlight's left edge moves from −35 to 85.
		 */
		private final int HIGHLIGHT_MOVE_DISTANCE; // 蒙版移动距离
		private int integral = 0;
		private String topText = "";
		private int x, y;
		private static final float INTEGRAL_TEXT_POSITION = 0.08f;
		private static final float TOP_TEXT_POSITION = 0.26f;
		private static final float ANIMATOR_DURATION_PROPORTION = 0.8f;
		private static final float HIGHLIGHT_OFFSET_X = 0.3f;
		private float allSizeScale = 1.0f, goldSizeScale = 0, integralTextSizeScale = 0,
		lightShowScale = 0, lightRotation;
		private int lightShowAlpha = 255, topTextAlpha = 0, integralTextAlpha = 0,
		firstStarAlpha = 0, secondStarAlpha = 0, highlightMoveOffsetX = 0;
		private AnimatorSet animatorSet;

		public IntegralAnim(int integral, String topText) {
			this.integral = integral;
			this.topText = topText;
			// The starting position is copied here; only the move-hide animator changes x and y
			// afterwards.
			x = mCenterX;
			y = mCenterY;
			HIGHLIGHT_MOVE_DISTANCE = (int) (mGoldDrawable.getIntrinsicWidth() +
					mHighlightDrawable.getIntrinsicWidth() * 0.39999998f);
			// create animators
			initAnimator();
		}

		public AnimatorSet getAnimatorSet() {
			return animatorSet;
		}

		public void cancel() {
			if (animatorSet.isRunning()) animatorSet.cancel();
		}

		public void draw(Canvas canvas) {
			// An item paints only while its set reports running, so finished or cancelled items
			// leave nothing on screen.
			if (!animatorSet.isRunning()) return;
			canvas.save();
			// 全局缩放
			canvas.scale(allSizeScale, allSizeScale, x, y);

			// 画光芒
			if (lightShowScale > 0) {
				canvas.save();
				canvas.scale(lightShowScale, lightShowScale, x, y);
				canvas.rotate(lightRotation, x, y);
				mLightDrawable.setAlpha(lightShowAlpha);
				drawCenterDrawable(canvas, mLightDrawable);
				canvas.restore();
			}

			// 画金币
			if (goldSizeScale > 0) {
				canvas.save();
				canvas.scale(goldSizeScale, goldSizeScale, x, y);
				// The edge is drawn before any layer is opened, so the highlight composited later
				// cannot cover it.
				drawCenterDrawable(canvas, mGoldEdgeDrawable);
				int saveCount = 0;
				// A layer over the gold rectangle is opened only while the highlight is mid-sweep;
				// otherwise saveCount stays 0 and the mask step below is skipped.
				if (highlightMoveOffsetX > 0 && highlightMoveOffsetX < HIGHLIGHT_MOVE_DISTANCE) {
					saveCount = canvas.saveLayer(x - mGoldDrawable.getIntrinsicWidth() / 2, y
							- mGoldDrawable.getIntrinsicHeight() / 2, x + mGoldDrawable.getIntrinsicWidth()
							/ 2, y + mGoldDrawable.getIntrinsicHeight() / 2, null, Canvas.ALL_SAVE_FLAG);
				}
				drawCenterDrawable(canvas, mGoldDrawable);
				// 画顶部文本
				if (topTextAlpha > 0) {
					mTopTextPaint.setAlpha(topTextAlpha);
					Paint.FontMetricsInt fontMetricsInt = mTopTextPaint.getFontMetricsInt();
					float unitMeasureText = mTopTextPaint.measureText(topText);
					float dx = x - unitMeasureText / 2;
					// Top text baseline: 26% of the gold height above the center, corrected so the
					// text is vertically centered there.
					float dy = y - mGoldDrawable.getIntrinsicHeight() * TOP_TEXT_POSITION
							+ getTextCenterOffset(fontMetricsInt);
					canvas.drawText(topText, dx, dy, mTopTextPaint);
				}

				// 画中间积分
				if (integralTextSizeScale > 0) {
					canvas.save();
					canvas.scale(integralTextSizeScale, integralTextSizeScale, x, y);
					// Text size depends on the digit count: below 10 it is 41 dp, below 100 it is
					// 30 dp, otherwise 24 dp; negative values fall in the first case.
					if (integral < 10) {
						mIntegralTextPaint.setTextSize(41.0f * mDensity);
					} else if (integral < 100) {
						mIntegralTextPaint.setTextSize(30.0f * mDensity);
					} else {
						mIntegralTextPaint.setTextSize(24.0f * mDensity);
					}
					mIntegralTextPaint.setAlpha(integralTextAlpha);
					String integralStr = "+" + integral;
					String unitStr = getContext().getString(R.string.branch);
					Paint.FontMetricsInt fontMetricsInt = mIntegralTextPaint.getFontMetricsInt();
					float integralMeasureText = mIntegralTextPaint.measureText(integralStr);
					float unitMeasureText = mUnitTextPaint.measureText(unitStr);
					float dy = y + getTextCenterOffset(fontMetricsInt)
							+ mGoldDrawable.getIntrinsicHeight() * INTEGRAL_TEXT_POSITION;
					// The number and the unit are centered as one run: the number starts at x −
					// (a+b)/2, and the unit at x + (a−b)/2 directly follows it.
					float dx = x - (integralMeasureText + unitMeasureText) / 2;
					canvas.drawText(integralStr, dx, dy, mIntegralTextPaint);
					canvas.restore();
					// The unit is drawn after the restore, so it is not scaled with the number; it
					// fades with the top text's alpha instead.
					if (topTextAlpha > 0) {
						mUnitTextPaint.setAlpha(topTextAlpha);
						dx = x + (integralMeasureText - unitMeasureText) / 2;
						canvas.drawText(unitStr, dx, dy - 1, mUnitTextPaint);
					}
				}
				// 画蒙版
				if (saveCount != 0) {
					// The highlight starts with 30% of its width overlapping the coin's left edge
					// and moves right by highlightMoveOffsetX.
					int left = (int) (-mHighlightDrawable.getIntrinsicWidth() * (1 - HIGHLIGHT_OFFSET_X) + highlightMoveOffsetX);
					// The mask is cleared every frame so earlier highlight positions do not
					// accumulate.
					mBitmapCanvas.drawPaint(mClearPaint);
					mHighlightDrawable.setBounds(left, 0, left + mHighlightDrawable.getIntrinsicWidth(),
							mHighlightDrawable.getIntrinsicHeight());
					mHighlightDrawable.draw(mBitmapCanvas);
					// Drawn with SRC_ATOP into the layer, the highlight shows only over pixels
					// already in it: the coin and its texts.
					canvas.drawBitmap(mHighlightBitmap, x - mHighlightBitmap.getWidth() / 2,
							y - mHighlightBitmap.getHeight() / 2, mSrcAtopPaint);
					canvas.restoreToCount(saveCount);
				}
				canvas.restore();
			}

			// 画星星
			if (firstStarAlpha > 0) {
				mFirstStarDrawable.setAlpha(firstStarAlpha);
				drawCenterDrawable(canvas, mFirstStarDrawable);
			}
			if (secondStarAlpha > 0) {
				mSecondStarDrawable.setAlpha(secondStarAlpha);
				drawCenterDrawable(canvas, mSecondStarDrawable);
			}

			canvas.restore();
		}

		// 以中心点为绘制坐标绘制Drawable
		private void drawCenterDrawable(Canvas canvas, Drawable drawable) {
			// Bounds are centered on (x, y) using integer halves of the intrinsic size.
			drawable.setBounds(x - drawable.getIntrinsicWidth() / 2, y - drawable.getIntrinsicHeight()
					/ 2, x + drawable.getIntrinsicWidth() / 2, y + drawable.getIntrinsicHeight() / 2);
			drawable.draw(canvas);
		}

		private void initAnimator() {
			animatorSet = new AnimatorSet();
			// 放大闪出金币
			ValueAnimator goldShowAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			goldShowAnimator.setDuration(GOLD_SHOW_DURATION);
			goldShowAnimator.setInterpolator(new OvershootInterpolator());
			goldShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// The overshoot interpolator pushes the scale briefly above 1 before it
					// settles.
					goldSizeScale = (Float) animation.getAnimatedValue();
				}
			});
			// 积分滑出和光芒缩放
			ValueAnimator integralTopStarAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			integralTopStarAnimator.setDuration(INTEGRAL_TOP_STAR_DURATION);
			integralTopStarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animatedValue = (Float) animation.getAnimatedValue();
					integralTextAlpha = (int) (animatedValue * 255);
					// Scaling progress by 1.25 splits it: the first 80% grows the light and fades
					// in the top text, and the last 20% fades in the first star; e.g. at 0.9 the
					// star alpha is 0.125/0.25 × 255 ≈ 127.
					animatedValue *= 1.25f;
					if (animatedValue > 1) {
						firstStarAlpha = (int) ((animatedValue - 1) / (1.25f - 1) * 255);
					} else {
						float startScale = (float) mGoldEdgeDrawable.getIntrinsicWidth()
								/ mLightDrawable.getIntrinsicWidth();
						// The light starts at the size ratio of the coin edge to the light, so the
						// rays grow out from behind the coin to full size.
						lightShowScale = startScale + (1 - startScale) * animatedValue;
						topTextAlpha = (int) (animatedValue * 255);
					}
				}
			});
			// 积分缩放动画
			ValueAnimator integralScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			integralScaleAnimator.setDuration(INTEGRAL_SCALE_DURATION);
			integralScaleAnimator.setInterpolator(new OvershootInterpolator());
			integralScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					integralTextSizeScale = (Float) animation.getAnimatedValue();
				}
			});
			// 光芒旋转动画
			ValueAnimator lightRotateAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			lightRotateAnimator.setDuration(LIGHT_ROTATE_DURATION);
			lightRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animatedValue = (Float) animation.getAnimatedValue();
					// Rotates at 15 degrees per second: 1.7 s × 15 = 25.5 degrees at the end.
					lightRotation = animatedValue * LIGHT_ROTATE_DURATION / 1000 * 15;
				}
			});
			// 新闪动画
			ValueAnimator highlightStarAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			highlightStarAnimator.setDuration(HIGHLIGHT_STAR_DURATION);
			highlightStarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// update highlight
					float animatedValue = (Float) animation.getAnimatedValue();
					highlightMoveOffsetX = (int) (HIGHLIGHT_MOVE_DISTANCE * animatedValue);
					// The second star fades in during the first half of the sweep and keeps its
					// last value afterwards.
					animatedValue *= 2;
					// update star
					if (animatedValue <= 1.0f) {
						secondStarAlpha = (int) (animatedValue * 255);
					}
				}
			});
			// 消失动画
			ValueAnimator moveHideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
			moveHideAnimator.setDuration(MOVE_HIDE_DURATION);
			moveHideAnimator.setStartDelay(WAIT_DURATION);
			moveHideAnimator.setInterpolator(new AccelerateInterpolator());
			moveHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float animatedValue = (Float) animation.getAnimatedValue();
					allSizeScale = 1.0f - animatedValue;
					// At progress 0.25 the alpha is 127. Negative values are skipped, so the
					// alphas keep their last non-negative value.
					int alpha = (int) ((1.0f - animatedValue / HIDE_DURATION_PROPORTION) * 255);
					if (alpha >= 0) {
						firstStarAlpha = secondStarAlpha = lightShowAlpha = alpha;
					}
					int dx = mCenterX;
					// Target rise: the item climbs until its center is 10 dp below the view's top.
					int dy = (int) (mCenterY - 10 * mDensity);
					int posY = (int) (dy * animatedValue); // 上抛高度
					y = mCenterY - posY;
					// x follows a cubic of the rise, drifting right slowly and then fast; at half
					// height it has moved 12.5% of the way toward the right edge (2 × mCenterX).
					x = mCenterX + (int) (dx * (Math.pow(posY, 3) / Math.pow(dy, 3)));
				}
			});

			// Order: coin, then text, scale and rotation together, then highlight after the scale,
			// then move-hide after the highlight, which begins after its 200 ms delay.
			animatorSet.play(goldShowAnimator).before(integralTopStarAnimator);
			animatorSet.play(integralTopStarAnimator).with(integralScaleAnimator);
			animatorSet.play(integralScaleAnimator).with(lightRotateAnimator);
			animatorSet.play(integralScaleAnimator).before(highlightStarAnimator);
			animatorSet.play(highlightStarAnimator).before(moveHideAnimator);
		}
	}
}
