package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galbemex.client.R;

/**
 * Page indicator that draws mCount circles in a row, with the current page drawn larger in the
 * active paint.
 */
public class CustomViewPagerBar extends View {

    private static final int STYLE_FILL = 1;
    private static final int STYLE_STROKE = 0;
    private float radius = 10;
    private final Paint mPaintInactive = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintActive = new Paint(Paint.ANTI_ALIAS_FLAG);
    //currently not used
    private int currentScroll = 0;
    private float circleSeparation = 10;
    private float currentCircleMultiple = 1.5f;

    private int mCurrentPage;
    private int mCount = 3;

    public CustomViewPagerBar(final Context context) {
        super(context);
        initColors(Color.WHITE, Color.WHITE, STYLE_FILL, STYLE_FILL);
    }

    public CustomViewPagerBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        //Retrieve styles attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleFlowIndicator);
        // Attributes are read by index into R.styleable.CircleFlowIndicator, so these indices must
        // match that declaration's order.
        int activeType = a.getInt(8, STYLE_FILL);

        int fillColor = a.getColor(0, Color.WHITE);
        int inactiveType = a.getInt(7, STYLE_FILL);
        // The default inactive colour is white with alpha 0x44.
        int pageColor = a.getColor(1, 0x44FFFFFF);

        radius = a.getDimension(2, radius);
        circleSeparation = a.getDimension(3, circleSeparation);
        currentCircleMultiple = a.getFloat(4, currentCircleMultiple);

        initColors(fillColor, pageColor, activeType, inactiveType);
        a.recycle();
    }

    private float activeOverhang() {
        return Math.max(0f, radius * (currentCircleMultiple - 1));
    }

    private void initColors(int fillColor, int pageColor, int activeType, int inactiveType) {
        switch (inactiveType) {
            case STYLE_FILL:
                mPaintInactive.setStyle(Paint.Style.FILL);
                break;
            case STYLE_STROKE:
            default:
                mPaintInactive.setStyle(Paint.Style.STROKE);
                break;
        }

        mPaintInactive.setColor(pageColor);

        switch (activeType) {
            case STYLE_STROKE:
                mPaintActive.setStyle(Paint.Style.STROKE);
                break;
            case STYLE_FILL:
            default:
                mPaintActive.setStyle(Paint.Style.FILL);
                break;
        }
        mPaintActive.setColor(fillColor);

    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        float centeringOffset = activeOverhang();

        final int leftPadding = getPaddingLeft();
        for (int iLoop = 0; iLoop < mCount; iLoop++) {
            // Circle centres are spaced 2*radius + circleSeparation apart; with the defaults of 10
            // and 10, they sit at 15, 45 and 75 px past the left padding.
            canvas.drawCircle(leftPadding + radius + iLoop * (circleSeparation + radius * 2) + centeringOffset,
                    getPaddingTop() + radius + centeringOffset, radius, mPaintInactive);
        }

        float cx = mCurrentPage * (circleSeparation + radius * 2);
        // The active circle's radius is radius*currentCircleMultiple, 15 px with the defaults,
        // and the measured size leaves room for it.
        canvas.drawCircle(leftPadding + radius + cx + centeringOffset, getPaddingTop()
                + radius + centeringOffset, radius * currentCircleMultiple, mPaintActive);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        // With no circles, the view falls back to the default measurement.
        if (mCount > 0) {
            setMeasuredDimension(measureWidth(widthMeasureSpec),
                    measureHeight(heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Determines the width of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view, honoring constraints from measureSpec
     */
    private int measureWidth(int measureSpec) {
        int result = 0;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        // Width is padding plus mCount diameters plus (mCount-1) gaps plus the active circle's
        // overhang on both sides plus 1. With 3 circles and the defaults, that is
        // 60 + 20 + 10 + 1 = 91 px plus padding.
        result = (int) ((getPaddingLeft() + getPaddingRight() + (mCount - 1) * circleSeparation +
                (mCount * 2) * radius + 2 * activeOverhang()) + 1);


        // EXACTLY uses the spec's size; AT_MOST caps the result.
        return specMode == MeasureSpec.EXACTLY ? specSize
                : specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(final int measureSpec) {
        int result = 0;
        final int specMode = MeasureSpec.getMode(measureSpec);
        final int specSize = MeasureSpec.getSize(measureSpec);

        result = (int) (2 * (radius + activeOverhang()) + getPaddingTop() + getPaddingBottom() + 1);
        return specMode == MeasureSpec.AT_MOST ? Math.min(result, specSize) : result;
    }

    public void setCount(int mCount) {
        this.mCount = mCount;
        // The measured width depends on mCount, so a new count needs a new layout pass.
        requestLayout();
    }

    public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        // Rounding the offset moves the highlight once a swipe passes halfway: position 1 at
        // offset 0.6 selects page 2.
        final int newPosition = position + Math.round(positionOffset);
        if (newPosition != mCurrentPage) {
            mCurrentPage = newPosition;
            invalidate();
        }
    }

    public void onPageScrollStateChanged(final int state) {
    }

    public void onPageSelected(final int position) {
    }
}
