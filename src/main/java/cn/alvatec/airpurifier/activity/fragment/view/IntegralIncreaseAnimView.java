/*
 * Draws a sequence of score-gain badges: for each score a gold coin pops in, the light behind it
 * grows and turns, the "+N" text and the line above it fade and spring in, two stars appear, a
 * highlight sweeps across the coin, and the badge then shrinks while sliding toward the upper
 * right. startAnimator builds one IntegralAnim per score, and each one's own AnimatorSet writes
 * into that object's scale, alpha and position fields. A shared ValueAnimator in the outer set
 * calls invalidate on every frame, and onDraw lets each IntegralAnim paint itself from those
 * fields. The measured center, the drawables and the off-screen highlight bitmap are shared by all
 * badges, so animations must start after measurement.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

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

import cn.alvatec.airpurifier.R;

import java.util.List;

/**
 * 分数增加的动画显示界面
 */

public class IntegralIncreaseAnimView extends View {
    private final String TAG = IntegralIncreaseAnimView.class.getSimpleName();
    private final int GOLD_SHOW_DURATION = 400;   //金币显示的动画持续时间
    private final int INTEGRAL_TOP_STAR_DURATION = 400;   //分数和上面的星星显示的动画持续时间
    private final int INTEGRAL_SCALE_DURATION = 400;   //分数弹性显示的动画持续时间
    private final int HIGHLIGHT_STAR_DURATION = 800;   //高光和星星显示的动画持续时间
    private final int WAIT_DURATION = 200;   //稍作停顿的动画持续时间
    private final int MOVE_HIDE_DURATION = 600;   //移动消失的动画持续时间
    /**
     * Used by the move-and-hide step: the light and star alpha reaches zero when the move is this
     * fraction done, so at 0.5 they are gone halfway through the shrink.
     */
    private final float HIDE_DURATION_PROPORTION = 0.5f;   //整体消失动画的总时长占用整个动画的比例值
    private final int LIGHT_ROTATE_DURATION = 1700;   //光旋转的动画持续时间

    private int mCenterX;       //控件的中心X位置
    private int mCenterY;       //控件的中心Y位置
    private float mDensity;       //像素密度

    /**
     * Set by startAnimator and read by onDraw and stopAnimator; a new call replaces the array, so
     * earlier badges stop being drawn.
     */
    private IntegralAnim[] mIntegralAnimArray;   //记录显示分数增加的动画的数组
    /**
     * Holds the frame-driving ValueAnimator together with every badge's own set, so a listener
     * added here sees the whole sequence.
     */
    private AnimatorSet mAnimatorSet;

    private Context mContext;
    /**
     * Draws into mHighlightBitmap, which is sized to the gold coin so the highlight can be clipped
     * to the coin in IntegralAnim.draw.
     */
    private Canvas mBitmapCanvas;
    private Bitmap mHighlightBitmap;
    private Drawable mGoldDrawable;
    private Drawable mGoldEdgeDrawable;
    private Drawable mLightDrawable;
    private Drawable mFirstStarDrawable;
    private Drawable mSecondStarDrawable;
    private Drawable mHighlightDrawable;
    private Paint mIntegralTextPaint;
    private Paint mUnitTextPaint;
    private Paint mTopTextPaint;
    private Paint mBitmapPaint;
    private Paint mClearPaint;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The center is taken only once, on the first measure that yields a non-zero size; later
        // size changes keep the first center.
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
        // onDetachedFromWindow recycles the bitmap, so a view that is re-attached needs a fresh
        // bitmap and canvas before it draws again.
        if (mHighlightBitmap == null || mHighlightBitmap.isRecycled()) {
            mHighlightBitmap = Bitmap.createBitmap(mGoldDrawable.getIntrinsicWidth(),
                    mGoldDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            mBitmapCanvas = new Canvas(mHighlightBitmap);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // After this the bitmap is unusable until onAttachedToWindow recreates it.
        if (mHighlightBitmap != null) {
            mHighlightBitmap.recycle();
        }
    }

    public IntegralIncreaseAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initResource();
        initPaint();
    }

    public IntegralIncreaseAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 延迟开始显示分数增加的动画
     *
     * @param integrals  要显示的分数列表
     * @param topTexts   要显示的顶部文字列表
     * @param listener   动画监听者
     */
    public void startAnimatorDelay(final List<Integer> integrals, final List<String> topTexts,
                                   final Animator.AnimatorListener listener) {
        // The 100 ms delay lets a view that has just been added get measured first, because each
        // IntegralAnim copies mCenterX and mCenterY when it is built, and they stay 0 until then.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                startAnimator(integrals, topTexts, listener);
            }
        }, 100);
    }

    /**
     * 开始显示分数增加的动画
     *
     * @param integrals  要显示的分数列表
     * @param topTexts   要显示的顶部文字列表
     * @param listener   动画监听者
     */
    public void startAnimator(final List<Integer> integrals, final List<String> topTexts,
                              final Animator.AnimatorListener listener) {
        // topTexts must hold at least integrals.size() entries, because each index is read in the
        // loop below. With an empty list no child animation is added, so nothing is drawn.
        mAnimatorSet = new AnimatorSet();
        mIntegralAnimArray = new IntegralAnim[integrals.size()];
        IntegralAnim integralAnim;
        // This animator draws nothing itself; its update listener calls invalidate on every frame,
        // so it acts as the redraw clock for all badges. For two scores its duration is 2 * 2500 -
        // 240 = 4760 ms.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1f);
        valueAnimator.setDuration(integrals.size() * 2500 + (integrals.size() - 1) * -240);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        for (int i = 0; i < integrals.size(); i++) {
            integralAnim = new IntegralAnim(integrals.get(i), topTexts.get(i));
            mIntegralAnimArray[i] = integralAnim;
            // Every badge set is played together with the same ValueAnimator, so all of them start
            // at once, and the per-badge start delay on the next line staggers them.
            mAnimatorSet.play(valueAnimator).with(mIntegralAnimArray[i].getAnimatorSet());
            // Badge i starts i * 2160 ms after the first. One badge's set ends at 2400 ms (the
            // move-and-hide step ends at 400 + 400 + 800 + 200 + 600), so each badge starts
            // shrinking away while the next one is already appearing.
            mIntegralAnimArray[i].animatorSet.setStartDelay(i * 2160);
        }
        if (listener != null) {
            mAnimatorSet.addListener(listener);
        }
        mAnimatorSet.start();
    }


    /**
     * 停止分数增加的动画
     */
    public void stopAnimator() {
        // Nothing is cancelled unless the outer set is still running; the inner sets are then
        // cancelled one by one as well.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
            if (mIntegralAnimArray != null) {
                for (IntegralAnim integralAnim : mIntegralAnimArray) {
                    integralAnim.cancel();
                }
            }
        }
    }

    /**
     * 初始化资源
     */
    private void initResource() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
        mGoldDrawable = mContext.getResources().getDrawable(R.drawable.integral_gold);
        mGoldEdgeDrawable = mContext.getResources().getDrawable(R.drawable.integral_gold_edge);
        mLightDrawable = mContext.getResources().getDrawable(R.drawable.integral_light);
        mFirstStarDrawable = mContext.getResources().getDrawable(R.drawable.integral_star1);
        mSecondStarDrawable = mContext.getResources().getDrawable(R.drawable.integral_star2);
        mHighlightDrawable = mContext.getResources().getDrawable(R.drawable.integral_highlight);

        // The bitmap has the coin's intrinsic size, matching the bounds drawCenterDrawable gives
        // the coin, so its pixels line up one-to-one with the coin layer.
        mHighlightBitmap = Bitmap.createBitmap(mGoldDrawable.getIntrinsicWidth(),
                mGoldDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        mBitmapCanvas = new Canvas(mHighlightBitmap);
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        //分数数字的画笔
        mIntegralTextPaint = new Paint();
        mIntegralTextPaint.setColor(0xffE82600);
        mIntegralTextPaint.setAntiAlias(true);
        mIntegralTextPaint.setTextAlign(Paint.Align.LEFT);
        //单位文字的画笔
        mUnitTextPaint = new Paint(mIntegralTextPaint);
        mUnitTextPaint.setTextSize(12f * mDensity);
        //动作文字的画笔
        mTopTextPaint = new Paint(mIntegralTextPaint);
        mTopTextPaint.setColor(0xffA87154);
        mTopTextPaint.setTextSize(10f * mDensity);
        //清空高光位图的画笔
        mBitmapPaint = new Paint(mIntegralTextPaint);
        // CLEAR mode makes drawPaint wipe every pixel to transparent, whatever the paint color.
        mBitmapPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        //将高光绘制到金币上的画笔
        mClearPaint = new Paint();
        // SRC_ATOP keeps the source only where the layer already has pixels, so the highlight
        // shows only over the coin and the text drawn into the layer.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Badges draw in array order, so a later badge paints over an earlier one where they
        // overlap.
        if (mIntegralAnimArray != null) {
            for (IntegralAnim integralAnim : mIntegralAnimArray) {
                integralAnim.draw(canvas);
            }
        }
    }

    /**
     * 获得文字绘制时的中心偏移值（drawText()的参数y会是基线的位置）。
     * @param fontMetricsInt               getFontMetricsInt()返回的对象
     * @return 返回应该设置的中心偏移值
     */
    private int getTextCenterOffset(Paint.FontMetricsInt fontMetricsInt) {
        // With ascent -30, descent 8 and leading 0: halfHeight = 19 and offset = 8, so 11 is
        // returned. A baseline at center + 11 puts the text top at center - 19 and the bottom at
        // center + 19, centering the glyphs vertically. Integer division drops half a pixel on odd
        // heights.
        int halfHeight = (fontMetricsInt.descent - fontMetricsInt.ascent) / 2;
        int offset = fontMetricsInt.descent - fontMetricsInt.leading;
        return halfHeight - offset;
    }

    /**
     * 内部类--分数增加的动画类
     */
    private class IntegralAnim {
        /**
         * Text positions are fractions of the coin's intrinsic height measured from the badge
         * center: 0.26 above it for the top text and 0.08 below it for the score.
         */
        private static final float TOP_TEXT_POSITION = 0.26f;         //上面文字的相对位置（相对于金币高度往上移动的比例）
        private static final float INTEGRAL_TEXT_POSITION = 0.08f;    //分数文字的相对位置（相对于金币高度往下移动的比例）

        private static final float ANIMATOR_DURATION_PROPORTION = 0.8f;     //分数增加动画的总时长占用整个动画的比例值

        private static final float HIGHLIGHT_OFFSET_X = 0.3f;          //高光的偏移值
        /**
         * Equals coinWidth + 0.4 * highlightWidth. For a 100 px coin and a 50 px highlight that is
         * 120, so the highlight's left edge runs from -35 to 85 and a 0.3 share of its width
         * overlaps the coin at the first and last step.
         */
        private final int HIGHLIGHT_MOVE_DISTANCE;                     //高光移动的距离

        /**
         * Built once in initAnimator; its child animators update the fields below, which draw
         * reads on the next invalidate.
         */
        private AnimatorSet animatorSet;                //设置动画不同时段时动画执行顺序用的动画集

        private int integral = 0;                       //显示的分数
        private String topText = "";                    //显示的分数上方文字
        private int x;                                  //动画的X位置
        private int y;                                  //动画的Y位置
        private float allSizeScale = 1.0f;              //整体的缩放比例
        private float goldSizeScale = 0;                //金币的缩放比例
        private float integralTextSizeScale = 0;        //分数显示的缩放比例
        private float lightShowScale = 0;               //光显示的缩放比例
        private int lightShowAlpha = 255;               //光的透明度
        private float lightRotation = 0;                //光的旋转角度
        private int topTextAlpha = 0;                   //顶部文字的透明度
        private int integralTextAlpha = 0;              //分数文字的透明度
        private int firstStarAlpha = 0;                 //第一个星星的透明度
        private int secondStarAlpha = 0;                //第二个星星的透明度
        private int highlightMoveOffsetX = 0;           //高光移动的偏移X值（仅在X方向上移动）

        /**
         * 构造分数增加的动画类
         *
         * @param integral      要显示的分数
         * @param topText       要显示的分数上方文字
         */
        public IntegralAnim(int integral, String topText) {
            this.integral = integral;
            this.topText = topText;
            // The position starts at the view center captured now; only the move-and-hide animator
            // changes it later.
            x = mCenterX;
            y = mCenterY;
            HIGHLIGHT_MOVE_DISTANCE = (int)(mGoldDrawable.getIntrinsicWidth() + mHighlightDrawable.getIntrinsicWidth() * (1 - 2 * HIGHLIGHT_OFFSET_X));
            initAnimator();
        }

        /**
         * 获得动画集
         * @return 返回动画集
         */
        public AnimatorSet getAnimatorSet() {
            return animatorSet;
        }

        /**
         * 取消该动画执行
         */
        public void cancel() {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }

        /**
         * 绘制该动画
         * @param canvas  画布
         */
        public void draw(Canvas canvas) {
            // A badge whose set is not running draws nothing, so a finished or cancelled badge
            // vanishes on the next frame.
            if (animatorSet.isRunning()) {
                canvas.save();
                // allSizeScale wraps everything, so the shrink during the move also affects the
                // light, coin, texts and stars.
                canvas.scale(allSizeScale, allSizeScale, x, y);
                if (lightShowScale > 0) {
                    canvas.save();
                    // The light has its own scale and rotation inside a nested save, so the coin
                    // drawn next is neither scaled by it nor rotated.
                    canvas.scale(lightShowScale, lightShowScale, x, y);
                    canvas.rotate(lightRotation, x, y);
                    mLightDrawable.setAlpha(lightShowAlpha);
                    drawCenterDrawable(canvas, mLightDrawable);
                    canvas.restore();
                }
                if (goldSizeScale > 0) {
                    canvas.save();
                    // The coin scale comes from an overshoot interpolator, so it briefly goes
                    // above 1 before settling; the edge, coin, texts and highlight all scale with
                    // it.
                    canvas.scale(goldSizeScale, goldSizeScale, x, y);
                    drawCenterDrawable(canvas, mGoldEdgeDrawable);
                    int flag = 0;
                    // An off-screen layer exists only while the highlight is between its start and
                    // end offsets, so the usual frames skip its cost; flag stays 0 otherwise and
                    // the highlight step below is skipped.
                    if (highlightMoveOffsetX > 0 && highlightMoveOffsetX < HIGHLIGHT_MOVE_DISTANCE) {
                        //高光移动过程中建立图层以绘制高光
                        flag = canvas.saveLayer(x - mGoldDrawable.getIntrinsicWidth() / 2,
                                y - mGoldDrawable.getIntrinsicHeight() / 2,
                                x + mGoldDrawable.getIntrinsicWidth() / 2,
                                y + mGoldDrawable.getIntrinsicHeight() / 2, null, Canvas.ALL_SAVE_FLAG);
                    }
                    //放置要显示的金币资源
                    drawCenterDrawable(canvas, mGoldDrawable);
                    //显示并居中顶部文字
                    if (topTextAlpha > 0) {
                        //设置画笔透明度
                        mTopTextPaint.setAlpha(topTextAlpha);
                        //获取字体属性
                        Paint.FontMetricsInt fontMetricsInt = mTopTextPaint.getFontMetricsInt();
                        //获得文字的宽度
                        float textWidth = mTopTextPaint.measureText(topText);
                        //设置文字的X轴位置、Y轴位置
                        float textX = - textWidth / 2;
                        // textX is relative and x is added at drawText; textY moves up by 26% of
                        // the coin height and is adjusted by the font offset so the text is
                        // centered there.
                        float textY = y - mGoldDrawable.getIntrinsicHeight() * TOP_TEXT_POSITION + getTextCenterOffset(fontMetricsInt);
                        //绘制文字
                        canvas.drawText(topText, x + textX, textY, mTopTextPaint);
                    }
                    if (integralTextSizeScale > 0) {
                        canvas.save();
                        canvas.scale(integralTextSizeScale, integralTextSizeScale, x, y);
                        //显示并居中显示分数文字
                        //设置文字的显示大小
                        if (integral < 10) {
                            // The size steps down with digit count: 5 draws "+5" at 41 dp, 42
                            // draws at 30 dp, and 100 or more draws at 24 dp. Negative values take
                            // the first branch.
                            mIntegralTextPaint.setTextSize(41f * mDensity);
                        } else if (integral < 100) {
                            mIntegralTextPaint.setTextSize(30f * mDensity);
                        } else {
                            mIntegralTextPaint.setTextSize(24f * mDensity);
                        }
                        //设置画笔透明度
                        mIntegralTextPaint.setAlpha(integralTextAlpha);
                        //获取字体属性
                        Paint.FontMetricsInt fontMetricsInt = mIntegralTextPaint.getFontMetricsInt();
                        //获取对应的字符串 和分数后面单位字符串 及其宽度
                        String integralStr = "+" + this.integral;
                        String unitStr = "分";
                        float integralStrWidth = mIntegralTextPaint.measureText(integralStr);
                        float unitStrWidth = mUnitTextPaint.measureText(unitStr);
                        //设置文字的X轴位置、Y轴位置
                        float textX = - (integralStrWidth + unitStrWidth) / 2;
                        // The baseline is the badge center moved down by 8% of the coin height
                        // plus the font centering offset; textX centers the score and unit
                        // together as one run.
                        float textY = y + getTextCenterOffset(fontMetricsInt) + mGoldDrawable.getIntrinsicHeight() * INTEGRAL_TEXT_POSITION;
                        canvas.drawText(integralStr, x + textX, textY, mIntegralTextPaint);
                        // The unit text is drawn after this restore, so it keeps its fixed size
                        // instead of springing with the score. Its position uses unscaled widths,
                        // so it sits right after the score once the spring settles at 1.
                        canvas.restore();
                        //显示分数后面紧接的单位文字
                        if (topTextAlpha > 0) {
                            mUnitTextPaint.setAlpha(topTextAlpha);
                            // The unit fades with topTextAlpha rather than the score alpha, and
                            // sits 1 px higher than the score baseline.
                            canvas.drawText(unitStr, x + textX + integralStrWidth, textY - 1, mUnitTextPaint);
                        }
                    }
                    //将高光位图绘制到金币图层上（仅保留与金币重叠的区域）
                    if (flag != 0) {
                        // At offset 0 the highlight starts 70% of its width to the left of the
                        // bitmap's left edge; adding highlightMoveOffsetX slides it right across
                        // the coin.
                        int highlightX = (int)(-mHighlightDrawable.getIntrinsicWidth() * (1 - HIGHLIGHT_OFFSET_X) + highlightMoveOffsetX);
                        // The shared bitmap is cleared every frame before the highlight is drawn
                        // into it, so no earlier position or other badge's highlight remains.
                        mBitmapCanvas.drawPaint(mBitmapPaint);
                        mHighlightDrawable.setBounds(highlightX, 0,
                                highlightX + mHighlightDrawable.getIntrinsicWidth(),
                                mHighlightDrawable.getIntrinsicHeight());
                        mHighlightDrawable.draw(mBitmapCanvas);
                        // The bitmap is centered on the badge like the coin, and compositing it
                        // into the layer with SRC_ATOP limits the highlight to pixels already
                        // painted there.
                        canvas.drawBitmap(mHighlightBitmap, x - mHighlightBitmap.getWidth() / 2,
                                y - mHighlightBitmap.getHeight() / 2, mClearPaint);
                        // Restoring to the layer's count merges the layer onto the canvas and pops
                        // it, before the coin-scale save is popped on the next restore.
                        canvas.restoreToCount(flag);
                    }
                    canvas.restore();
                }
                //显示第一个星星
                if (firstStarAlpha > 0) {
                    mFirstStarDrawable.setAlpha(firstStarAlpha);
                    drawCenterDrawable(canvas, mFirstStarDrawable);
                }
                //显示第二个星星
                if (secondStarAlpha > 0) {
                    mSecondStarDrawable.setAlpha(secondStarAlpha);
                    drawCenterDrawable(canvas, mSecondStarDrawable);
                }
                // The stars above are drawn after the coin-scale restore, so they are affected
                // only by allSizeScale and sit on top of the coin.
                canvas.restore();
            }
        }

        /**
         * 以动画位置(x, y)为中心绘制Drawable
         * @param canvas    画布
         * @param drawable  要绘制的Drawable
         */
        private void drawCenterDrawable(Canvas canvas, Drawable drawable) {
            // Bounds are centered on the current (x, y) at the drawable's intrinsic size; integer
            // halving shifts odd sizes by one pixel.
            drawable.setBounds(x - drawable.getIntrinsicWidth() / 2,
                    y - drawable.getIntrinsicHeight() / 2,
                    x + drawable.getIntrinsicWidth() / 2,
                    y + drawable.getIntrinsicHeight() / 2);
            drawable.draw(canvas);
        }

        /**
         * 初始化动画
         */
        private void initAnimator() {
            // Each badge gets its own set and animators, while the drawables and paints they feed
            // are shared with the other badges.
            animatorSet = new AnimatorSet();

            // 金币显示动画
            ValueAnimator goldShowAnimator = ValueAnimator.ofFloat(0, 1f);
            goldShowAnimator.setDuration(GOLD_SHOW_DURATION);
            goldShowAnimator.setInterpolator(new OvershootInterpolator());
            goldShowAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    goldSizeScale = (float)(animation.getAnimatedValue());
                }
            });

            //分数、顶部文字、光和第一个星星显示的动画
            ValueAnimator integralTopFirstStarAlphaAnimator = ValueAnimator.ofFloat(0, 1f);
            integralTopFirstStarAlphaAnimator.setDuration(INTEGRAL_TOP_STAR_DURATION);
            integralTopFirstStarAlphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value =  (float)(animation.getAnimatedValue());
                    // The score alpha rises linearly over the whole 400 ms, while the stretched
                    // value below splits the same time into two phases.
                    integralTextAlpha = (int)(value * 0xff);
                    // Scaling by 1.25 makes the first 80% of the time run the light growth and
                    // top-text fade, and the last 20% fade in the first star; at raw 0.9 the value
                    // is 1.125, giving a star alpha of 0.125 / 0.25 * 255 = 127.
                    value *= 1.25f;
                    if (value > 1) {
                        firstStarAlpha = (int)((value - 1) / 0.25f * 0xff);
                    } else {
                        // The light starts at the ratio of the coin edge's width to its own, so it
                        // first appears exactly as wide as the edge and grows to full size.
                        float temp = (float)mGoldEdgeDrawable.getIntrinsicWidth() / mLightDrawable.getIntrinsicWidth();
                        lightShowScale = temp + (1 - temp) * value;
                        topTextAlpha = (int)(value * 0xff);
                    }
                }
            });

            //分数弹性显示动画
            ValueAnimator integralScaleAnimator = ValueAnimator.ofFloat(0, 1);
            integralScaleAnimator.setDuration(INTEGRAL_SCALE_DURATION);
            integralScaleAnimator.setInterpolator(new OvershootInterpolator());
            integralScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    integralTextSizeScale = (float)(animation.getAnimatedValue());
                }
            });

            //光旋转动画(每秒旋转15度)
            ValueAnimator lightRotateAnimator = ValueAnimator.ofFloat(0, 1);
            lightRotateAnimator.setDuration(LIGHT_ROTATE_DURATION);
            lightRotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)(animation.getAnimatedValue());
                    // value * 1700 ms / 1000 * 15 degrees per second; at value 0.5 the angle is
                    // 12.75 and the final angle is 25.5.
                    lightRotation = LIGHT_ROTATE_DURATION * value / 1000 * 15;
                }
            });

            //高光移动、第二个星星显示的动画
            ValueAnimator highlightSecondStarAnimator = ValueAnimator.ofFloat(0, 1);
            highlightSecondStarAnimator.setDuration(HIGHLIGHT_STAR_DURATION);
            highlightSecondStarAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)(animation.getAnimatedValue());
                    // The offset grows linearly to HIGHLIGHT_MOVE_DISTANCE; draw makes the
                    // highlight layer only while it lies strictly between 0 and that distance.
                    highlightMoveOffsetX = (int)(HIGHLIGHT_MOVE_DISTANCE * value);
                    //星星只需在前一半时间内显示完成
                    value *= 2;
                    // The doubled value passes 1 halfway through, so the second star reaches full
                    // alpha at 400 ms and keeps its last value for the rest of the step; at raw
                    // 0.25 its alpha is 127.
                    if (value <= 1.0f) {
                        secondStarAlpha = (int) (0xff * value);
                    }
                }
            });

            //整体移动隐藏的效果
            ValueAnimator moveHideAnimator = ValueAnimator.ofFloat(0, 1);
            moveHideAnimator.setDuration(MOVE_HIDE_DURATION);
            moveHideAnimator.setStartDelay(WAIT_DURATION);
            moveHideAnimator.setInterpolator(new AccelerateInterpolator());
            moveHideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float)(animation.getAnimatedValue());
                    // The badge shrinks linearly in animated value from full size to nothing; the
                    // accelerate interpolator makes it start slow and end fast.
                    allSizeScale = 1.0f - value;
                    // At value 0.25 the alpha is (1 - 0.5) * 255 = 127; past 0.5 the result is
                    // negative and is skipped, so the light and stars stay at their last
                    // non-negative alpha.
                    int alpha = (int)((1 - value / HIDE_DURATION_PROPORTION) * 0xff);
                    if (alpha >= 0) {
                        lightShowAlpha = secondStarAlpha = firstStarAlpha = alpha;
                    }

                    // The badge rises until it is 10 dp from the top edge and drifts right by half
                    // the view width, ending at the right edge.
                    int yTotalDistance = (int)(mCenterY - 10 * mDensity);  //Y方向移动的总距离（此处为正数）
                    int yScrollDistance = (int)(yTotalDistance * value);   //滑动距离
                    int xTotalDistance = mCenterX;                         //X方向移动的总距离（此处为正数）

                    // x follows a cubic of the vertical progress, so the path rises first and
                    // veers right late. With center (500, 800) and density 2, the total rise is
                    // 780; at value 0.5 the rise is 390, so y is 410 and x is 500 + 62 = 562.
                    y = mCenterY - yScrollDistance;
                    //方程式:( (结束位置X - 开始位置X) / (结束位置Y - 开始位置Y)^3 ) * (当前位置Y - 开始位置Y)^3 = 当前位置X - 开始位置X
                    x = mCenterX + (int)(Math.pow(yScrollDistance, 3) / Math.pow(yTotalDistance, 3) * xTotalDistance);
                }
            });

            //设置动画的执行顺序
            animatorSet.play(goldShowAnimator).before(integralTopFirstStarAlphaAnimator);
            // Resulting timeline: coin 0-400 ms; score alpha, score spring and light rotation
            // start at 400; highlight and second star run 800-1600; after a 200 ms wait the move
            // and hide run 1800-2400, while the rotation ends at 2100.
            animatorSet.play(integralTopFirstStarAlphaAnimator).with(integralScaleAnimator);
            animatorSet.play(integralScaleAnimator).with(lightRotateAnimator);
            animatorSet.play(integralScaleAnimator).before(highlightSecondStarAnimator);
            animatorSet.play(highlightSecondStarAnimator).before(moveHideAnimator);
        }
    }
}
