/*
 * Draws an indoor PM2.5 history as a smoothed, gradient-coloured curve with a filled area, and an
 * optional outdoor series as a grey curve behind it, plus time labels, a legend, a dashed
 * extension and a value bubble at the current reading. setPM25HistoryData only stores the indoor
 * and outdoor lists. updateStatusHistory turns the last entries into ShaderPoint pixel positions,
 * rescales them to the largest value, rebuilds the shaders and invalidates, and onDraw then reads
 * mPoints and the shaders. Positions depend on GRAPH_RECT, segmen_x and segmen_y, so onSizeChanged
 * runs calculateSize before rebuilding the points.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.DeviceFragment;
import com.galbemex.client.activity.fragment.view.utils.ColorMixer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ShaderGraphView extends View {

    private static final String TAG = "ShaderGraphView";
    /**
     * Each spline segment between two neighbouring points is sampled at u = 1/12 … 12/12, so it is
     * drawn as 12 straight pieces.
     */
    private static final int STEPS = 12;

    /**
     * These hold dp values until initDensity overwrites them with pixel values, and every later
     * use reads them as pixels.
     */
    private int GRAPH_MARGING_LR = 16;//曲线边距
    private int GRAPH_MARGING_TOP = 30;//曲线边距
    private int GRAPH_MARGING_BOTTOM = 20;//曲线边距

    private int GRAPH_PADDING_LR = 16;
    private int GRAPH_PADDING_TOP = 30;

    /**
     * dip2px returns an int, so fractional radii are rounded: 2.5dp at density 1.5 gives 3.75 +
     * 0.5, which truncates to 4px.
     */
    private float START_CIRCLE_RADIUS = 2.5f;
    private float END_CIRCLE_RADIUS = 4.5f;
    private float LEGEND_CIRCLE_RADIUS = 2;
    private float INDOOR_LINE_THICKNESS = 2f;
    private float OUTDOOR_LINE_THICKNESS = 1f;
    private float LEGEND_LINE_THICKNESS = 1f;


    /**
     * These four thresholds drive both the colour blending in getColorByPm25 and the stop
     * positions of the vertical gradient.
     */
    final float[] PM_GRADE = new float[]{20, 75, 150, 250};
    private final int DIVIDER_COLOR1 = 0x999A738A;//分割线颜色
    private final int DIVIDER_COLOR2 = 0xFF9A738A;//分割线颜色
    /**
     * Subtracted from the plot height in calculateSize and from the divider's y, so the divider
     * lies exactly on GRAPH_RECT.bottom.
     */
    private final int DIVIDER_WEIGHT = 1;//分割线宽度
    private final int BLACK_COLOR = 0xFF000000;

    private final int WEATHER_POINT_COLOR = 0xFFA5A5A5;
    private final int WEATHER_LINE_COLOR = 0xFFB2B2B2;


    /**
     * Index i is the colour at PM_GRADE[i]; values in between are blended from the two
     * neighbouring entries.
     */
    private static final int[] SHADER_COLORS = {0xFF1BC509, 0xFFEBE300, 0xFFFF9A16, 0xFFE73816};
    /**
     * Set when a new point raises MAX_AXIS_Y_DYNAMIC; updateSegmen_y consumes it and clears it.
     */
    private boolean isNeedUpdateSegmen_y;
    private int mWidth;
    private int mHeight;
    private Paint polygonPaint;//多边形笔
    private Paint polygonPaint2;//多边形笔
    private Paint linePaint;//曲线笔
    private Paint linePaint2;//曲线笔
    /**
     * Shared by all draw helpers, and each helper calls reset first, so a shader, dash effect or
     * alpha from the previous helper does not leak into the next.
     */
    private Paint mPaint;
    private Shader mShader;//水平渐变
    private Shader mVerticalShader;//垂直渐变

    /**
     * Both paths are reused by drawBehindCurve and drawCurve within one frame, and each of those
     * methods resets them before building.
     */
    private Path polygonPath;//多边形路径
    private Path linePath;//多边形域内的曲线路径
    private List<ShaderPoint> mPoints;
    /**
     * Scratch lists refilled on every curve draw, holding x values and top-down y values for
     * calculateCubic.
     */
    private List<Float> points_x;
    private List<Float> points_y;
    /**
     * Set by addOneShaderPoint and updateStatusHistory; calculateShader rebuilds a gradient only
     * when its flag is true.
     */
    private boolean isNeedCalculateVerticalPonitForShader;
    private boolean isNeedCalculateHorizontalPonitForShader;
    /**
     * Plot area in pixels. ShaderPoint x is measured from its left edge, and y and y2 are measured
     * upward from its bottom edge.
     */
    private Rect GRAPH_RECT = new Rect();
    private float segmen_x;
    private float segmen_y;
    private float mDensity;
    /**
     * Maximum number of points kept and number of x slots; point i sits at i * segmen_x.
     */
    private final int MAX_AXIS_X = 36;
    /**
     * Largest pm value in the current rebuild, either a clamped indoor value or an outdoor value.
     * It starts at 1, so before any data segmen_y is the full plot height.
     */
    private int MAX_AXIS_Y_DYNAMIC = 1;
    /**
     * Remaining minutes divided by 720. A value of 0 or less makes drawExtendLine draw a flat
     * dashed line instead of a curve.
     */
    private float mRatio4ExtendedLine;
    private String mHintTextStr = "";
    private SimpleDateFormat mSimpleDateFormat;
    private Context mContext;
    private Drawable res_graph_circle;
    /**
     * Indices 0–3 hold the rt, rb, lb and lt drawables; drawEndCircle picks one according to where
     * the bubble has room.
     */
    private Drawable[] res_graph_cursors = new Drawable[4];

    public ShaderGraphView(Context context) {
        super(context);
        initUI(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI(context);
    }

    public ShaderGraphView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI(context);
    }

    /**
     * Density must be applied before initObj, because initObj copies the line thickness fields
     * into stroke widths; in the other order the strokes would keep their dp values.
     */
    private void initUI(Context context) {
        mContext = context;
        initDensity();
        initObj();
        initRes();
    }

    private void initRes() {
        res_graph_circle = mContext.getResources().getDrawable(R.drawable.graph_circle);

        res_graph_cursors[0] = mContext.getResources().getDrawable(R.drawable.graph_cursor_rt);
        res_graph_cursors[1] = mContext.getResources().getDrawable(R.drawable.graph_cursor_rb);
        res_graph_cursors[2] = mContext.getResources().getDrawable(R.drawable.graph_cursor_lb);
        res_graph_cursors[3] = mContext.getResources().getDrawable(R.drawable.graph_cursor_lt);
    }

    private void initDensity() {
        mDensity = mContext.getResources().getDisplayMetrics().density;
        GRAPH_MARGING_LR = dip2px(mDensity, GRAPH_MARGING_LR);
        GRAPH_MARGING_TOP = dip2px(mDensity, GRAPH_MARGING_TOP);
        GRAPH_MARGING_BOTTOM = dip2px(mDensity, GRAPH_MARGING_BOTTOM);

        GRAPH_PADDING_LR = dip2px(mDensity, GRAPH_PADDING_LR);
        GRAPH_PADDING_TOP = dip2px(mDensity, GRAPH_PADDING_TOP);

        START_CIRCLE_RADIUS = dip2px(mDensity, START_CIRCLE_RADIUS);
        END_CIRCLE_RADIUS = dip2px(mDensity, END_CIRCLE_RADIUS);
        LEGEND_CIRCLE_RADIUS = dip2px(mDensity, LEGEND_CIRCLE_RADIUS);
        INDOOR_LINE_THICKNESS = dip2px(mDensity, INDOOR_LINE_THICKNESS);
        OUTDOOR_LINE_THICKNESS = dip2px(mDensity, OUTDOOR_LINE_THICKNESS);
        LEGEND_LINE_THICKNESS = dip2px(mDensity, LEGEND_LINE_THICKNESS);

    }

    /**
     * dp转px
     */
    private static int dip2px(float scale, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 30dp at
        // density 2.75 is 82.5 + 0.5, which becomes 83.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Builds the plot rect inside the margins and padding, with its bottom at mHeight -
     * GRAPH_MARGING_BOTTOM - 1. Example at density 3, 1080x600: left 96, top 180, width 888,
     * height 359, segmen_x = 888/35 ≈ 25.37.
     */
    private void calculateSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        int x = GRAPH_MARGING_LR + GRAPH_PADDING_LR;
        int y = GRAPH_MARGING_TOP + GRAPH_PADDING_TOP;
        int widthW = mWidth - GRAPH_MARGING_LR * 2 - GRAPH_PADDING_LR * 2;
        int heightH = mHeight - GRAPH_MARGING_TOP - GRAPH_PADDING_TOP - GRAPH_MARGING_BOTTOM - DIVIDER_WEIGHT;
        GRAPH_RECT.set(x, y, x + widthW, y + heightH);
        //减一是第一个点要计算上，否则经过初始点的垂线就没有了
        segmen_x = GRAPH_RECT.width() * 1f / (MAX_AXIS_X - 1);
        // MAX_AXIS_Y_DYNAMIC can be 0 right after updateStatusHistory resets it, and the max()
        // keeps this division defined.
        segmen_y = GRAPH_RECT.height() * 1f / Math.max(1, MAX_AXIS_Y_DYNAMIC);
        Log.e(TAG, "[" + Integer.toHexString(System.identityHashCode(this)) + "]:calculateSize(" + width + "," + height + ") --> GRAPH_RECT = " + GRAPH_RECT.toString() +
                " , segmen_x = " + segmen_x + " , segmen_y = " + segmen_y + " , MAX_AXIS_X = " + MAX_AXIS_X + " , MAX_AXIS_Y_DYNAMIC = " + MAX_AXIS_Y_DYNAMIC);
    }


    /**
     * Each setAlpha call comes after its setColor because setColor replaces the alpha too. The
     * fill paints get their colours from shaders at draw time, but the alpha of 153 or 38 still
     * applies.
     */
    private void initObj() {
        polygonPaint = new Paint();
        polygonPaint2 = new Paint();
        linePaint = new Paint();
        linePaint2 = new Paint();
        mPaint = new Paint();
        polygonPath = new Path();
        linePath = new Path();
        mPoints = new LinkedList<>();
        points_x = new LinkedList<>();
        points_y = new LinkedList<>();
        polygonPaint.setAntiAlias(true);
        polygonPaint.setColor(0xFFFFFFFF);
        polygonPaint.setStyle(Paint.Style.FILL);
        polygonPaint.setStrokeWidth(1f);
        polygonPaint.setAlpha(153);

        polygonPaint2.setAntiAlias(true);
        polygonPaint2.setColor(WEATHER_POINT_COLOR);
        polygonPaint2.setStyle(Paint.Style.FILL);
        polygonPaint2.setStrokeWidth(1f);
        polygonPaint2.setAlpha(38);


        linePaint.setAntiAlias(true);
        linePaint.setColor(0xFFFFFFFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeJoin(Paint.Join.ROUND);
        linePaint.setStrokeWidth(INDOOR_LINE_THICKNESS);

        linePaint2.setAntiAlias(true);
        linePaint2.setColor(WEATHER_LINE_COLOR);
        linePaint2.setStyle(Paint.Style.STROKE);
        linePaint2.setStrokeJoin(Paint.Join.ROUND);
        linePaint2.setStrokeWidth(OUTDOOR_LINE_THICKNESS);

        // 24-hour hour:minute in the default locale and time zone, used for the axis time labels.
        mSimpleDateFormat = new SimpleDateFormat("HH:mm");
    }


    @Override
    protected void onDraw(Canvas canvas) {

        // The draw order sets the layers: outdoor curve, dots and legend at the back, then the
        // indoor fill and line, the dashed extension, the divider and text, with the now-marker
        // bubble on top.
        super.onDraw(canvas);
        if (hasOutdoorHistory()) {
            drawBehindCurve(canvas);
            drawBehindCircle(canvas);
            drawLineInstructions(canvas);
        }
        drawCurve(canvas);
        drawExtendLine(canvas);
        drawDivider(canvas);

        drawTimeText(canvas);
        drawHinitText(canvas);
        drawStartCircle(canvas);
        drawEndCircle(canvas);

    }

    /**
     * Piecewise-linear colour scale. Example: 100 lies in 75–150, so fraction = 25/75 ≈ 0.33 is
     * passed to ColorMixer with SHADER_COLORS[1] and [2]. Values below 20 get colour 0 and values
     * of 250 or more get colour 3.
     */
    private int getColorByPm25(int pm25) {
        int ret;

        if (pm25 < PM_GRADE[0]) {
            ret = SHADER_COLORS[0];
        } else if (pm25 >= PM_GRADE[0] && pm25 < PM_GRADE[1]) {//20-75
            float fraction = (pm25 - PM_GRADE[0]) * 1f / (PM_GRADE[1] - PM_GRADE[0]);
            ret = ColorMixer.getMixColor(SHADER_COLORS[0], SHADER_COLORS[1], fraction);
        } else if (pm25 >= PM_GRADE[1] && pm25 < PM_GRADE[2]) {//75-150
            float fraction = (pm25 - PM_GRADE[1]) * 1f / (PM_GRADE[2] - PM_GRADE[1]);
            ret = ColorMixer.getMixColor(SHADER_COLORS[1], SHADER_COLORS[2], fraction);
        } else if (pm25 >= PM_GRADE[2] && pm25 < PM_GRADE[3]) {//150-250
            float fraction = (pm25 - PM_GRADE[2]) * 1f / (PM_GRADE[3] - PM_GRADE[2]);
            ret = ColorMixer.getMixColor(SHADER_COLORS[2], SHADER_COLORS[3], fraction);
        } else {
            ret = SHADER_COLORS[3];
        }
        return ret;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored point coordinates are pixels tied to the old size, so they are rebuilt after the
        // rect and spacing change.
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "onSizeChanged w = " + w + " h = " + h);
        calculateSize(w, h);
        updateStatusHistory();
    }

    private void calculateShader() {
        if (isNeedCalculateVerticalPonitForShader) {
            calculateVerticalPonitForShader();
        }
        if (isNeedCalculateHorizontalPonitForShader) {
            calculateHorizontalPonitForShader();
        }
    }


    /**
     * Solves the natural cubic spline system for the values taken in index order, using the
     * tridiagonal forward sweep (gamma, delta) and back substitution (D = slope at each knot).
     * Returns n cubics for n+1 values, where cubic i gives x[i] at u=0 and x[i+1] at u=1, with
     * matching slopes at joints. It reads x.get(1), so at least two values are required; both
     * callers pass three or more.
     */
    private List<Cubic> calculateCubic(List<Float> x) {
        int n = x.size() - 1;
        float[] gamma = new float[n + 1];
        float[] delta = new float[n + 1];
        float[] D = new float[n + 1];
        int i;
        gamma[0] = 1f / 2f;
        for (i = 1; i < n; i++) {
            gamma[i] = 1f / (4f - gamma[i - 1]);
        }
        // The first and last rows use 2 instead of 4 on the diagonal. This is the natural end
        // condition (zero second derivative at both ends). For n=2, gamma is 0.5, 1/3.5 ≈ 0.286
        // and 1/(2-0.286) ≈ 0.583.
        gamma[n] = 1f / (2f - gamma[n - 1]);

        delta[0] = 3f * (x.get(1) - x.get(0)) * gamma[0];
        for (i = 1; i < n; i++) {
            delta[i] = (3f * (x.get(i + 1) - x.get(i - 1)) - delta[i - 1]) * gamma[i];
        }
        delta[n] = (3f * (x.get(n) - x.get(n - 1)) - delta[n - 1]) * gamma[n];

        D[n] = delta[n];
        for (i = n - 1; i >= 0; i--) {
            D[i] = delta[i] - gamma[i] * D[i + 1];
        }

        /* now compute the coefficients of the cubics */
        List<Cubic> cubics = new LinkedList<>();
        for (i = 0; i < n; i++) {
            float a = x.get(i);
            float b = D[i];
            // c and d are chosen so that a+b+c+d equals x[i+1] and the slope at u=1 equals D[i+1],
            // which makes the segments join smoothly.
            float c = 3f * (x.get(i + 1) - x.get(i)) - 2f * D[i] - D[i + 1];
            float d = 2f * (x.get(i) - x.get(i + 1)) + D[i] + D[i + 1];
            Cubic cubic = new Cubic(a, b, c, d);
            cubics.add(cubic);
        }
        return cubics;
    }


    /********************************对外方法*****************************************/
    public void clearPoints() {
        // Empties only the point list. It does not touch the shaders, the history lists or the
        // axis maximum, and it does not invalidate.
        mPoints.clear();
    }

    /********************************画曲线上面文字******************************************/
    private void drawHinitText(Canvas canvas) {
        // Centred horizontally; the baseline is shifted from the middle of the top margin by
        // getTextCenterOffset so that the text is vertically centred there.
        if (mPoints.size() > 0) {
            mPaint.reset();
            mPaint.setColor(BLACK_COLOR);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(13 * mDensity);
            Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
            canvas.drawText(mHintTextStr, mWidth / 2, GRAPH_MARGING_TOP / 2 + getTextCenterOffset(fontMetrics), mPaint);
        }
    }

    /**
     * Labels sit 12dp below the top of the bottom margin. The first point is always labelled, the
     * last point only when there are more than 10 points, and the point from getNowPoint gets the
     * fixed label as well.
     */
    private void drawTimeText(Canvas canvas) {
        if (mPoints.size() > 0) {
            ShaderPoint p = mPoints.get(0);
            mPaint.reset();
            mPaint.setColor(BLACK_COLOR);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(11 * mDensity);
            Date curDate = new Date(p.time);
            String timeStr = mSimpleDateFormat.format(curDate);
            canvas.drawText(timeStr, p.x + GRAPH_RECT.left, mHeight - GRAPH_MARGING_BOTTOM + mDensity * 12, mPaint);

            if (mPoints.size() > 10) {
                ShaderPoint p1 = mPoints.get(mPoints.size() - 1);
                Date curDate1 = new Date(p1.time);
                timeStr = mSimpleDateFormat.format(curDate1);
                canvas.drawText(timeStr, p1.x + GRAPH_RECT.left, mHeight - GRAPH_MARGING_BOTTOM + mDensity * 12, mPaint);
            }
            ShaderPoint pNow = getNowPoint();
            if (pNow != null) canvas.drawText("现在" , pNow.x + GRAPH_RECT.left, mHeight - GRAPH_MARGING_BOTTOM + mDensity * 12, mPaint);
        }
    }


    /********************************画右上角的图例******************************************/
    private void drawLineInstructions(Canvas canvas) {
        // Lays out the legend leftward from the top-right corner: indoor label, then its dot and
        // line, then the outdoor group shifted by textAndLineWidth. Both groups are positioned
        // using the bounds measured for the indoor label.
        if (mPoints.size() > 0) {
            mPaint.reset();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1f);
            mPaint.setAntiAlias(true);
            mPaint.setTextAlign(Paint.Align.LEFT);
            mPaint.setTextSize(10 * mDensity);
            float marginPoint = 5 * mDensity + LEGEND_CIRCLE_RADIUS;
            float textButton = 10 * mDensity;
            float lineLong = 15 * mDensity;
            float rightMagin = 10 * mDensity;

            mPaint.setColor(mPoints.get(mPoints.size() - 1).color);
            Rect textRect = new Rect();
            String text = "室内";
            mPaint.getTextBounds(text, 0, text.length(), textRect);
            // Baseline minus a third of the glyph height, used as the vertical centre for the
            // legend dots and lines.
            float lineButton = textButton - textRect.height() / 3f;

            canvas.drawText(text, mWidth - rightMagin - textRect.width(), textButton, mPaint);
            canvas.drawCircle(mWidth - rightMagin - textRect.width() - marginPoint - mDensity * 7, lineButton, LEGEND_CIRCLE_RADIUS, mPaint);

            float textAndLineWidth = textRect.width() + lineLong + marginPoint + 12 * mDensity;
            mPaint.setColor(WEATHER_POINT_COLOR);
            text = "室外";
            canvas.drawText(text, mWidth - rightMagin - textRect.width() - textAndLineWidth, textButton, mPaint);
            canvas.drawCircle(mWidth - rightMagin - textRect.width() - textAndLineWidth - marginPoint - mDensity * 7, lineButton, LEGEND_CIRCLE_RADIUS, mPaint);


            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeJoin(Paint.Join.ROUND);
            mPaint.setStrokeWidth(LEGEND_LINE_THICKNESS);
            ShaderPoint pNow = getNowPoint();
            // The indoor legend line takes the colour of the now-point when there is one, and
            // otherwise the colour of the last point.
            mPaint.setColor(pNow != null ? pNow.color : mPoints.get(mPoints.size() - 1).color);

            canvas.drawLine(mWidth - rightMagin - textRect.width() - marginPoint, lineButton, mWidth - rightMagin - textRect.width() - marginPoint - lineLong, lineButton, mPaint);

            mPaint.setColor(WEATHER_POINT_COLOR);
            canvas.drawLine(mWidth - rightMagin - textAndLineWidth - textRect.width() - marginPoint, lineButton, mWidth - rightMagin - textAndLineWidth - textRect.width() - marginPoint - lineLong, lineButton, mPaint);
        }
    }


    /**
     * Draws outdoor dots at the first and last points. The first point's value is right-aligned
     * 3dp to its left and the last point's value is left-aligned 3dp to its right.
     */
    private void drawBehindCircle(Canvas canvas) {
        if (mPoints.size() > 0) {
            ShaderPoint p = mPoints.get(0);
            mPaint.reset();
            mPaint.setColor(WEATHER_POINT_COLOR);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1f);
            mPaint.setAntiAlias(true);
            canvas.drawCircle(p.x + GRAPH_RECT.left, GRAPH_RECT.bottom - p.y2, START_CIRCLE_RADIUS, mPaint);

            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(10 * mDensity);
            String pmStr = String.valueOf(p.pm25out);
            Rect textRect = new Rect();
            mPaint.getTextBounds(pmStr, 0, pmStr.length(), textRect);


            // If the outdoor and indoor dots are closer than one text height, the first outdoor
            // label is pushed away by that gap, in the direction the outdoor dot lies. Example:
            // y=100, y2=110, text height 20 gives a shift of 10px upward.
            float avoidTextValue = 0;//如果圆点Y值跟文字太接近，让文字远离原点
            float adsY = Math.abs(p.y - p.y2);
            if (adsY < textRect.height()) {
                if (p.y2 > p.y) {
                    avoidTextValue = adsY;
                } else {
                    avoidTextValue = -adsY;
                }
            }
            canvas.drawText(pmStr, p.x + GRAPH_RECT.left - 3 * mDensity, GRAPH_RECT.bottom - (p.y2 + avoidTextValue) + textRect.height() / 2f, mPaint);

            if (mPoints.size() > 1) {
                mPaint.setTextAlign(Paint.Align.LEFT);
                ShaderPoint p1 = mPoints.get(mPoints.size() - 1);
                canvas.drawCircle(p1.x + GRAPH_RECT.left, GRAPH_RECT.bottom - p1.y2, START_CIRCLE_RADIUS, mPaint);
                pmStr = String.valueOf(p1.pm25out);
                mPaint.getTextBounds(pmStr, 0, pmStr.length(), textRect);
                canvas.drawText(pmStr, p1.x + GRAPH_RECT.left + 3 * mDensity, GRAPH_RECT.bottom - p1.y2 + textRect.height() / 2f, mPaint);
            }
        }
    }

    private void drawStartCircle(Canvas canvas) {
        // Requires at least two points; with a single point only the now-marker bubble marks it.
        if (mPoints.size() > 1) {
            ShaderPoint p = mPoints.get(0);
            mPaint.reset();
            mPaint.setColor(p.color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1f);
            mPaint.setAntiAlias(true);
            canvas.drawCircle(p.x + GRAPH_RECT.left, GRAPH_RECT.bottom - p.y, START_CIRCLE_RADIUS, mPaint);

            mPaint.setTextAlign(Paint.Align.RIGHT);
            mPaint.setTextSize(10 * mDensity);
            String pmStr = String.valueOf(p.pm25);
            Rect textRect = new Rect();
            mPaint.getTextBounds(pmStr, 0, pmStr.length(), textRect);

            canvas.drawText(pmStr, p.x + GRAPH_RECT.left - 3 * mDensity, GRAPH_RECT.bottom - p.y + textRect.height() / 2f, mPaint);

        }
    }

    /**
     * Picks the point whose timestamp is closest to now without being in the future, which is the
     * latest non-future point. Example: times 10:00, 10:30, 11:00 at 10:45 give 10:30. Returns
     * null when the list is empty or every point is later than now; on equal times the earlier
     * list entry wins.
     */
    private ShaderPoint getNowPoint(){
        long abs;
        long temp = Long.MAX_VALUE;
        long now = System.currentTimeMillis();
        ShaderPoint ret = null;
        for (ShaderPoint curPoint : mPoints) {
            abs = Math.abs(now - curPoint.time);
            if (abs < temp && now >= curPoint.time) {
                temp = abs;
                ret = curPoint;
            }
        }

        return ret;
    }




    /**
     * Draws the marker at the "now" point and a bubble showing its value. Nothing is drawn when
     * getNowPoint returns null.
     */
    private void drawEndCircle(Canvas canvas) {
        if (mPoints.size() > 0) {
            ShaderPoint p = getNowPoint();
            if (p == null) return;

            float px,py;
            px = p.x + GRAPH_RECT.left;
            py = GRAPH_RECT.bottom - p.y;
            // Half the intrinsic width, used to centre the circle drawable on the point as a
            // square.
            float width = res_graph_circle.getIntrinsicWidth()*1f/2;
            res_graph_circle.setBounds(Math.round(px-width), Math.round(py-width), Math.round(px + width), Math.round(py + width));
            res_graph_circle.draw(canvas);

            mPaint.reset();
            mPaint.setColor(p.color);
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setStrokeWidth(1f);
            mPaint.setAntiAlias(true);
            canvas.drawCircle(px, py, END_CIRCLE_RADIUS, mPaint);


            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(14 * mDensity);

            Rect symbolRect;
            int curRealitySymbol;
            int cursorW = res_graph_cursors[0].getIntrinsicWidth();
            int cursorH = res_graph_cursors[0].getIntrinsicHeight();

            // If the point is higher above the plot bottom than the bubble's height, the bubble
            // goes below the point, otherwise above it. It goes left when it would pass the plot's
            // right edge: with width 888, cursorW 150 and x 800, 950 > 888, so it goes left.
            if (p.y > cursorH) {
                if (p.x + cursorW > GRAPH_RECT.width()) {
                    symbolRect = new Rect((int) (px - cursorW), (int) (py), (int) (px), (int) (py + cursorH));
                    curRealitySymbol = 0;
                } else {
                    symbolRect =  new Rect((int) (px), (int) (py), (int) (px + cursorW), (int) (py + cursorH));
                    curRealitySymbol = 3;
                }
            } else {
                if (p.x + cursorW > GRAPH_RECT.width()) {
                    symbolRect = new Rect((int) (px - cursorW), (int) (py - cursorH), (int) (px), (int) (py));
                    curRealitySymbol = 1;
                } else {
                    symbolRect =  new Rect((int) (px), (int) (py - cursorH), (int) (px + cursorW), (int) (py));
                    curRealitySymbol = 2;
                }
            }
            res_graph_cursors[curRealitySymbol].setBounds(symbolRect);
            // Drawable alpha 170 of 255 makes the bubble partly transparent; this is set again on
            // each draw.
            res_graph_cursors[curRealitySymbol].setAlpha(170);
            res_graph_cursors[curRealitySymbol].draw(canvas);


            mPaint.setTextAlign(Paint.Align.CENTER);
            mPaint.setTextSize(21 * mDensity);
            canvas.drawText(String.valueOf(p.pm25),
                    symbolRect.centerX(),
                    symbolRect.centerY(),
                    mPaint);

            mPaint.setTextSize(9 * mDensity);
            // The value is already drawn at full alpha; only the smaller caption below it, 12dp
            // lower, uses alpha 170.
            mPaint.setAlpha(170);
            canvas.drawText("PM2.5",
                    symbolRect.centerX(),
                    symbolRect.centerY()+12 * mDensity,
                    mPaint);


        }
    }

    private void drawDivider(Canvas canvas) {
        // Drawn even with no points. Its y equals GRAPH_RECT.bottom, and it spans the width minus
        // the side margins.
        mPaint.reset();
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(1f);
        mPaint.setAntiAlias(true);
        mPaint.setColor(DIVIDER_COLOR2);
        canvas.drawLine(GRAPH_MARGING_LR, mHeight - GRAPH_MARGING_BOTTOM - DIVIDER_WEIGHT, mWidth - GRAPH_MARGING_LR, mHeight - GRAPH_MARGING_BOTTOM - DIVIDER_WEIGHT, mPaint);
    }


    /**
     * 加长点线
     * @param canvas
     */
    private void drawExtendLine(Canvas canvas) {
        // Extends the indoor line from the last point to the plot's right edge. With 36 points the
        // last x rounds to the full width, so nothing is drawn.
        if (mPoints.size() > 0) {
            ShaderPoint lastP = mPoints.get(mPoints.size()-1);
            if (lastP.x < GRAPH_RECT.width()) {
                mPaint.reset();
                mPaint.setAntiAlias(true);
                mPaint.setColor(lastP.color);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setAlpha(170);
                mPaint.setStrokeWidth(INDOOR_LINE_THICKNESS);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                DashPathEffect effects = new DashPathEffect(new float[]{15,10}, 0);
                mPaint.setPathEffect(effects);


                Path path = new Path();
                if (mRatio4ExtendedLine > 0) {
                    // The target height is the pixel height a reading of 35 would have on the
                    // current scale (35 * segmen_y). If the curve reaches it before the edge, a
                    // straight segment carries it on to the right edge.
                    float lineLong = mRatio4ExtendedLine * GRAPH_RECT.width();
                    float startX = GRAPH_RECT.left + lastP.x;
                    float startY = GRAPH_RECT.bottom - lastP.y;
                    float frontierX = GRAPH_RECT.right;
                    float frontierY = GRAPH_RECT.bottom - Math.round((MAX_AXIS_X-1) * segmen_y);
                    float endX,endY;
                    if (startX + lineLong < frontierX) {
                        endX = startX + lineLong;
                        endY = frontierY;
                    } else {
                        endX = frontierX;
                        // The line is cut at the edge and its end height is linearly interpolated.
                        // Example: width 888, last x 500, ratio 0.5 gives lineLong 444. That is
                        // 56px too long, so the line ends 56/444 ≈ 12.6% of the height change
                        // short of the target.
                        endY = frontierY - (lastP.y -Math.round((MAX_AXIS_X-1) * segmen_y)) * (lineLong - (GRAPH_RECT.width() - lastP.x)) / lineLong;

                    }
                    float controlX,controlY;
                    // Placing the control point at 25% across and 95% down makes the curve move
                    // most of the way toward the target level early and then flatten out.
                    controlX = startX + (endX-startX)*0.25f;
                    controlY = startY + (endY-startY)*0.95f;

                    path.moveTo(startX, startY);
                    path.quadTo(controlX, controlY, endX, endY);
                    if (startX + lineLong < frontierX) {
                        path.lineTo(GRAPH_RECT.right, frontierY);
                    }
                } else {
                    float startX = GRAPH_RECT.left + lastP.x;
                    float startY = GRAPH_RECT.bottom - lastP.y;
                    path.moveTo(startX, startY);
                    path.lineTo(GRAPH_RECT.right, startY);
                }
                // With the vertical gradient the dashes change colour with height, and the paint
                // colour then contributes only its alpha. The shader is cleared afterwards because
                // mPaint is shared.
                if (mVerticalShader != null) mPaint.setShader(mVerticalShader);
                canvas.drawPath(path, mPaint);
                mPaint.setShader(null);
            }
        }
    }


    private void drawLine(Canvas canvas) {
        for (int i = 0; i < mPoints.size(); i++) {
            if (i == 0) {
                linePath.moveTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y);
            } else {
                linePath.lineTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y);
            }
        }
        canvas.drawPath(linePath, linePaint);
    }

    private void drawCurve(Canvas canvas) {
        if (mPoints.size() > 0) {
            // With three or more points the curve is parametric: x and y are splined separately
            // against point index. Two or fewer points take the else branch with straight lines.
            if (mPoints.size() > 2) {
                polygonPaint.setShader(mVerticalShader);
                linePaint.setShader(mShader);
                polygonPath.reset();
                linePath.reset();

                points_x.clear();
                points_y.clear();
                for (int i = 0; i < mPoints.size(); i++) {
                    points_x.add(mPoints.get(i).x);
                    // Converted to a top-down value so that spline output can be added to
                    // GRAPH_RECT.top directly.
                    points_y.add(GRAPH_RECT.height() - mPoints.get(i).y);
                }
                List<Cubic> calculate_x = calculateCubic(this.points_x);
                List<Cubic> calculate_y = calculateCubic(this.points_y);
                float x2=0,y2=0;
                float x1,y1;

                x1 = calculate_x.get(0).eval(0) + GRAPH_RECT.left;
                y1 = calculate_y.get(0).eval(0) + GRAPH_RECT.top;
                polygonPath.moveTo(x1, y1);// move to start
                linePath.moveTo(x1, y1);// move to start

                for (int i = 0; i <= calculate_x.size() - 1; i++) {
                    // j starts at 1 because u=0 of each segment equals u=1 of the previous one,
                    // which is already on the path.
                    for (int j = 1; j <= STEPS; j++) {
                        float u = j / (float) STEPS;
                        float x = calculate_x.get(i).eval(u);
                        float y = calculate_y.get(i).eval(u);
                        // A spline can overshoot between points; this cap keeps the curve from
                        // going below the plot bottom, but nothing limits it at the top.
                        if (y > GRAPH_RECT.height()) {
                            y = GRAPH_RECT.height();
                        }

                        polygonPath.lineTo(GRAPH_RECT.left + x, GRAPH_RECT.top + y);
                        linePath.lineTo(GRAPH_RECT.left + x, GRAPH_RECT.top + y);

                        if (i == calculate_x.size() - 1 && j == STEPS) {
                            x2 = x + GRAPH_RECT.left;
                            y2 = y + GRAPH_RECT.top;
                        }
                    }
                }
                // Drops from the curve's last point to the bottom and back to the first point's x,
                // closing the fill area under the curve.
                float x3 = x2, y3 = GRAPH_RECT.bottom, x4 = x1, y4 = y3;
                polygonPath.lineTo(x3, y3);
                polygonPath.lineTo(x4, y4);
                polygonPath.close();
                canvas.drawPath(polygonPath, polygonPaint);
                canvas.drawPath(linePath, linePaint);
                Log.e(TAG, "[" + Integer.toHexString(System.identityHashCode(this)) + "]:drawCurve , Shader = " + polygonPaint.getShader() + "|" + linePaint.getShader() +
                        " ,polygonPath = (" + x1 + "," + y1 + ")|(" + x2 + "," + y2 + ")|(" + x3 + "," + y3 + ")|(" + x4 + "," + y4 + ")");
            } else {
                // With one or two points the line has no horizontal gradient and takes the first
                // point's colour, while the fill still uses the vertical gradient.
                linePaint.setShader(null);
                linePaint.setColor(mPoints.get(0).color);
                polygonPaint.setShader(mVerticalShader);
                polygonPath.reset();
                linePath.reset();
                polygonPath.moveTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(0).y);
                linePath.moveTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(0).y);
                for (int i = 1; i < mPoints.size(); i++) {
                    polygonPath.lineTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y);
                    linePath.lineTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y);
                }
                polygonPath.lineTo(mPoints.get(mPoints.size() - 1).x + GRAPH_RECT.left, GRAPH_RECT.bottom);
                polygonPath.lineTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom);
                polygonPath.close();
                canvas.drawPath(polygonPath, polygonPaint);
                canvas.drawPath(linePath, linePaint);
            }
        }
    }

    /**
     * Same spline and polygon construction as drawCurve, but using outdoor heights y2 and the
     * fixed grey paints without shaders.
     */
    private void drawBehindCurve(Canvas canvas) {
        if (mPoints.size() > 0) {
            if (mPoints.size() > 2) {
                polygonPath.reset();
                linePath.reset();

                points_x.clear();
                points_y.clear();
                for (int i = 0; i < mPoints.size(); i++) {
                    points_x.add(mPoints.get(i).x);
                    points_y.add(GRAPH_RECT.height() - mPoints.get(i).y2);
                }
                List<Cubic> calculate_x = calculateCubic(this.points_x);
                List<Cubic> calculate_y = calculateCubic(this.points_y);
                float x1,y1;
                float x2=0,y2=0;

                x1 = calculate_x.get(0).eval(0) + GRAPH_RECT.left;
                y1 = calculate_y.get(0).eval(0) + GRAPH_RECT.top;
                polygonPath.moveTo(x1, y1);// move to start
                linePath.moveTo(x1, y1);// move to start

                for (int i = 0; i <= calculate_x.size() - 1; i++) {
                    for (int j = 1; j <= STEPS; j++) {
                        float u = j / (float) STEPS;
                        float x = calculate_x.get(i).eval(u);
                        float y = calculate_y.get(i).eval(u);
                        if (y > GRAPH_RECT.height()) {
                            y = GRAPH_RECT.height();
                        }
                        polygonPath.lineTo(GRAPH_RECT.left + x, GRAPH_RECT.top + y);
                        linePath.lineTo(GRAPH_RECT.left + x, GRAPH_RECT.top + y);
                        if (i == calculate_x.size() - 1 && j == STEPS) {
                            x2 = x + GRAPH_RECT.left;
                            y2 = y + GRAPH_RECT.top;
                        }
                    }
                }
                float  x3 = x2, y3 = GRAPH_RECT.bottom, x4 = x1, y4 = y3;
                polygonPath.lineTo(x3, y3);
                polygonPath.lineTo(x4, y4);
                polygonPath.close();
                canvas.drawPath(polygonPath, polygonPaint2);
                canvas.drawPath(linePath, linePaint2);
            } else {
                polygonPath.reset();
                linePath.reset();
                polygonPath.moveTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(0).y2);
                linePath.moveTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(0).y2);
                for (int i = 1; i < mPoints.size(); i++) {
                    polygonPath.lineTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y2);
                    linePath.lineTo(mPoints.get(i).x + GRAPH_RECT.left, GRAPH_RECT.bottom - mPoints.get(i).y2);
                }
                polygonPath.lineTo(mPoints.get(mPoints.size() - 1).x + GRAPH_RECT.left, GRAPH_RECT.bottom);
                polygonPath.lineTo(mPoints.get(0).x + GRAPH_RECT.left, GRAPH_RECT.bottom);
                polygonPath.close();
                canvas.drawPath(polygonPath, polygonPaint2);
                canvas.drawPath(linePath, linePaint2);
            }
        }
    }


    public void updateHintTextStr(String hintTextStr) {
        // Ignored when there are no points. It does not invalidate, so the text shows on the next
        // draw.
        if (mPoints.size() > 0) {
            mHintTextStr = hintTextStr;
        }
    }

    /**
     *
     * @param remainTimeMunte 剩余分钟数，以12小时为满长
     */
    public void updateExcessTime(int remainTimeMunte){
        // 12 hours is the full length. Example: 360 minutes gives 0.5, so the extension is half
        // the plot width; more than 720 gives a ratio above 1, which is cut at the edge.
        int standerValue = 12*60;
        mRatio4ExtendedLine = remainTimeMunte*1f/standerValue;
        invalidate();
    }


    /******************************************************************************/

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /********************************数据区****************************************/
    private List<DeviceFragment.PM25HistoryData> mStatusHistories;
    private List<DeviceFragment.PM25HistoryData> mOutdoorHistories;

    public void setPM25HistoryData(DeviceFragment.PM25HistoryModel pm25HistoryModel) {
        // Stores the list references without building points or invalidating. updateStatusHistory,
        // or a size change, must follow for the chart to show the data.
        mOutdoorHistories = pm25HistoryModel.outside;
        mStatusHistories = pm25HistoryModel.inside;
    }


    /**
     * Does nothing while no indoor list is set. Otherwise it rebuilds from at most the last 36
     * entries (50 entries start at index 14), recomputing the maximum from 0. The y scale is
     * updated before the shaders are built because the vertical gradient reads segmen_y.
     */
    public void updateStatusHistory() {
        if (mStatusHistories != null) {
            clearPoints();
            // Starting from 0 means any positive value raises the maximum and sets the rescale
            // flag, so the scale always fits this data set.
            MAX_AXIS_Y_DYNAMIC = 0;
            for (int i = (mStatusHistories.size() > MAX_AXIS_X ? mStatusHistories.size() - MAX_AXIS_X : 0); i < mStatusHistories.size(); i++) {
                addOneShaderPoint(mStatusHistories.get(i));
            }
            isNeedCalculateHorizontalPonitForShader = true;
            if (isNeedUpdateSegmen_y) updateSegmen_y();
            calculateShader();
            invalidate();
        }
    }


    public void reset(){
        // Drops only the list references. Existing points still draw, but hasOutdoorHistory turns
        // false, so the outdoor layers vanish on the next draw.
        mStatusHistories = null;
        mOutdoorHistories = null;
    }

    /**
     * True when an indoor list is set and has at least one entry.
     */
    public boolean isShowAble() {
        return mStatusHistories != null && mStatusHistories.size() > 0;
    }


    /**
     * Indoor values are clamped to 0–999, and the outdoor value is the reading with the nearest
     * timestamp. The x slot is the current point count, and y uses the segmen_y in effect now;
     * updateSegmen_y later rescales it.
     */
    private void addOneShaderPoint(DeviceFragment.PM25HistoryData history) {
        int pm25 = history.value;
        if (pm25 > 999) {
            pm25 = 999;
        }
        if (pm25 < 0) pm25 = 0;
        // -1 marks "no outdoor data", and the point's y2 and pm25out then keep their default of 0.
        int pmOutdoor = -1;
        if (hasOutdoorHistory()) {
            pmOutdoor = getOutdoorPm25FromWeatherHistory(history.timestamp);
        }

        if (pm25 > MAX_AXIS_Y_DYNAMIC) {
            MAX_AXIS_Y_DYNAMIC = pm25;
            isNeedCalculateVerticalPonitForShader = true;
            isNeedUpdateSegmen_y = true;
        }

        if (pmOutdoor != -1 && pmOutdoor > MAX_AXIS_Y_DYNAMIC) {
            MAX_AXIS_Y_DYNAMIC = pmOutdoor;
            isNeedCalculateVerticalPonitForShader = true;
            isNeedUpdateSegmen_y = true;
        }

        // Example: the 10th point (index 9) with segmen_x 25.37 gives round(228.3) = 228.
        int x = Math.round(mPoints.size() * segmen_x);
        int y = Math.round(pm25 * segmen_y);
        ShaderPoint p = new ShaderPoint();
        p.pm25 = pm25;
        p.x = x;
        p.y = y;
        if (hasOutdoorHistory()) {
            p.y2 = Math.round(pmOutdoor * segmen_y);
            p.pm25out = pmOutdoor;
        }
        p.time = history.timestamp;
        if (pm25 > 500) pm25 = 500;//给个封顶值
        p.color = getColorByPm25(pm25);
        mPoints.add(p);
    }

    /**
     * Multiplies every stored height by new/old spacing, so points added under an earlier scale
     * line up. Example: old 359 (max 1), pm 80 gives y 28720; with a new max of 120, segmen_y ≈
     * 2.99 and y becomes ≈ 239.
     */
    private void updateSegmen_y(){
        float segmen_y_old = segmen_y;
        segmen_y = GRAPH_RECT.height() *1f/ MAX_AXIS_Y_DYNAMIC;
        for (ShaderPoint p:mPoints){
            p.y = Math.round((p.y *(segmen_y/segmen_y_old)));
            p.y2=Math.round((p.y2 *(segmen_y/segmen_y_old)));
        }
        isNeedUpdateSegmen_y = false;
        Log.d(TAG, "MAX_AXIS_Y_DYNAMIC change by addOneShaderPoint --> MAX_AXIS_Y_DYNAMIC = "+MAX_AXIS_Y_DYNAMIC+" ,segmen_y = "+segmen_y);
    }

    private boolean hasOutdoorHistory() {
        return mOutdoorHistories != null && mOutdoorHistories.size() > 0;
    }

    /**
     * Nearest timestamp in either direction; on a tie the earlier list entry is kept. Null entries
     * are skipped, and the result is 0 when no usable entry exists.
     */
    private int getOutdoorPm25FromWeatherHistory(long time) {
        int ret = 0;
        long abs;
        long temp = Long.MAX_VALUE;
        if (mOutdoorHistories != null)
            for (DeviceFragment.PM25HistoryData weatherHistory : mOutdoorHistories) {
                if (weatherHistory != null) {
                    abs = Math.abs(time - weatherHistory.timestamp);
                    if (abs < temp) {
                        ret = weatherHistory.value;
                        temp = abs;
                    }
                }
            }

        return ret;
    }

    private void calculateHorizontalPonitForShader() {
        // LinearGradient needs at least two colours. Only three or more points rebuild it, and the
        // fewer-point drawing path does not use it.
        if (mPoints.size() > 2) {
            // With null positions the colours are spread evenly from left to the last point's x,
            // so each point's colour lands at about its own x.
            mShader = new LinearGradient(GRAPH_RECT.left, 0, GRAPH_RECT.left + ((mPoints.size() - 1) * segmen_x), 0, getColorArray(), null, Shader.TileMode.CLAMP);
            isNeedCalculateHorizontalPonitForShader = false;
        }
    }

    /**
     * Builds the bottom-to-top gradient. The stops sit at the PM_GRADE values as fractions of the
     * highest indoor pm25, and the last stop, at that point's height, takes its colour. Example: maxPM = 100 gives
     * colours c0, c0, c1, max at 0, 0.2, 0.75, 1. When maxPM is 20 or less no division happens, so
     * an all-zero history still gets a valid two-stop gradient.
     */
    private void calculateVerticalPonitForShader() {
        int[] linearGradientPoint;
        float[] aPos;
        int maxPM = 0;
        int maxPointColor = SHADER_COLORS[0];
        if (mPoints != null && mPoints.size() > 0) {
            for (ShaderPoint point : mPoints) {
                if (point.pm25 > maxPM) {
                    maxPM = point.pm25;
                    maxPointColor = point.color;
                }
            }
        }
        if (maxPM > PM_GRADE[3]) {
            linearGradientPoint = new int[]{SHADER_COLORS[0], SHADER_COLORS[0],
                    SHADER_COLORS[1], SHADER_COLORS[2], SHADER_COLORS[3], maxPointColor};
            aPos = new float[]{0, PM_GRADE[0] / maxPM, PM_GRADE[1] / maxPM,
                    PM_GRADE[2] / maxPM, PM_GRADE[3] / maxPM, 1};
        } else if (maxPM > PM_GRADE[2]) {
            linearGradientPoint = new int[]{SHADER_COLORS[0], SHADER_COLORS[0],
                    SHADER_COLORS[1], SHADER_COLORS[2], maxPointColor};
            aPos = new float[]{0, PM_GRADE[0] / maxPM, PM_GRADE[1] / maxPM,
                    PM_GRADE[2] / maxPM, 1};
        } else if (maxPM > PM_GRADE[1]) {
            linearGradientPoint = new int[]{SHADER_COLORS[0], SHADER_COLORS[0],
                    SHADER_COLORS[1], maxPointColor};
            aPos = new float[]{0, PM_GRADE[0] / maxPM, PM_GRADE[1] / maxPM, 1};
        } else if (maxPM > PM_GRADE[0]) {
            linearGradientPoint = new int[]{SHADER_COLORS[0], SHADER_COLORS[0], maxPointColor};
            aPos = new float[]{0, PM_GRADE[0] / maxPM, 1};
        } else {
            linearGradientPoint = new int[]{SHADER_COLORS[0], maxPointColor};
            aPos = new float[]{0, 1};
        }

        // Runs from the plot bottom up to the height of the highest indoor value, and CLAMP
        // repeats the end colours beyond it. The max() keeps the gradient from having zero length
        // when every value is 0.
        mVerticalShader = new LinearGradient(GRAPH_RECT.left, GRAPH_RECT.bottom, GRAPH_RECT.left, GRAPH_RECT.bottom - Math.max(maxPM, 1) * segmen_y, linearGradientPoint, aPos, Shader.TileMode.CLAMP);
        isNeedCalculateVerticalPonitForShader = false;
    }


    /**
     * One colour per point, in list order, for the horizontal gradient.
     */
    private int[] getColorArray() {
        int[] ret = new int[mPoints.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = mPoints.get(i).color;
        }
        return ret;
    }

    /**
     * Example: ascent -30, descent 8, leading 0 gives 38/2 - 8 = 11, so the baseline goes 11px
     * below the wanted centre line.
     */
    private int getTextCenterOffset(Paint.FontMetricsInt fontMetrics) {
        // 文字垂直居中时Baseline的偏移量
        return (fontMetrics.descent - fontMetrics.ascent) / 2 - (fontMetrics.descent - fontMetrics.leading);
    }


    /**
     * Pixel position relative to GRAPH_RECT plus the values shown for one history entry; time is
     * epoch milliseconds and is formatted through Date.
     */
    private class ShaderPoint {
        @Override
        public String toString() {
            return "ShaderPoint{" +
                    "x=" + x +
                    ", y=" + y +
                    ", color=" + color +
                    ", pm25=" + pm25 +
                    ", time=" + time +
                    '}';
        }

        float x;//x坐标
        float y;//y坐标
        float y2;//室外y坐标
        int color;//该点的颜色值
        int pm25;//该点的pm2.5值
        int pm25out;//该点的室外pm2.5值
        long time;
    }

    private class Cubic {

        float a, b, c, d;         /* a + b*u + c*u^2 +d*u^3 */

        public Cubic(float a, float b, float c, float d) {

            this.a = a;
            this.b = b;
            this.c = c;
            this.d = d;

        }

        /**
         * evaluate cubic
         */
        public float eval(float u) {
            // Horner form of a + b*u + c*u^2 + d*u^3, needing three multiplications; u=0 returns
            // a.
            return (((d * u) + c) * u + b) * u + a;
        }

    }
}
