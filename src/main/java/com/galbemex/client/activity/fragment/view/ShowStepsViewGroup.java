/*
 * Builds a LinearLayout sequence of numbered step labels separated by connector images, then
 * restyles them to show progress through the steps. setMax must run first, because it creates the
 * arrays that changeStep indexes. Calling setMax again discards the old children and rebuilds
 * them. changeStep only swaps backgrounds, text and text color on the existing views.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbemex.client.R;

public class ShowStepsViewGroup extends LinearLayout {
    private Context       mContext;
    /**
     * 灰色Drawable
     */
    private int           mStepGrayDrawableId;
    /**
     * 绿色Drawable
     */
    private int           mStepGreenDrawableId;
    /**
     * 灰色Drawable
     */
    private int           mPointGrayDrawableId;
    /**
     * 绿色Drawable
     */
    private int           mPointGreenDrawableId;
    /**
     * 已完成条目Drawable
     */
    private int           mStepCompleteDrawableId;
    /**
     * 条目存储集合
     */
    private TextView[]    mSteps;
    /**
     * 条目间连线存储集合
     */
    private ImageView[]   mPoints;


    public ShowStepsViewGroup(Context context) {
        super(context);
        this.mContext = context;
        initDrawable();
    }

    public ShowStepsViewGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowStepsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initDrawable();
    }

    /**
     * 初始化各Drawable资源ID
     */
    private void initDrawable() {
        mStepCompleteDrawableId = R.drawable.filter_step_complete;
        mStepGreenDrawableId = R.drawable.filter_step_current;
        mStepGrayDrawableId = R.drawable.step_gray_bg;
        mPointGrayDrawableId = R.drawable.filter_step_line_uncomplete;
        mPointGreenDrawableId = R.drawable.filter_step_line_complete;
    }

    /**
     * 生成条目
     * @param max 条目数
     */
    public void setMax(int max) {
        // At least one step is required; a max of 1 yields a single label and no connectors.
        if (max < 1) {
            throw new RuntimeException("max num error: " + max);
        }
        this.removeAllViews();
        mSteps = new TextView[max];
        mPoints = new ImageView[max - 1];
        for(int i = 0; i < max;i++){
            TextView step = new TextView(mContext);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            step.setLayoutParams(layoutParams);
            step.setGravity(Gravity.CENTER);
            step.setText(String.valueOf(i + 1));
            addView(step);
            mSteps[i] = step;
            // Adds a connector after every step except the last, so children interleave as step,
            // connector, step. With max 3 that makes five children, and connector i sits between
            // step i and step i+1.
            if(i != mPoints.length){
                ImageView point = new ImageView(mContext);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                point.setLayoutParams(params);
                mPoints[i] = point;
                addView(point);
            }
        }
    }

    /**
     * 完成/未完成改变状态
     * @param step 当前步骤，从1开始
     */
    public void changeStep(int step){
        // Valid step values run from 1 to max, because step 0 or a step above max would index the
        // connector array out of bounds. For example, with max 4 and step 2, label 1 is complete
        // and its connector green, label 2 is current, and labels 3 and 4 are gray along with the
        // connectors before them.
        int grade = step -1;
        for(int i = 0; i < mSteps.length; i++){
            // Completed steps lose their number and turn the connector that follows them green.
            if(i < grade){
                mSteps[i].setBackgroundResource(mStepCompleteDrawableId);
                mSteps[i].setText("");
                mPoints[i].setBackgroundResource(mPointGreenDrawableId);
            }else if(i == grade){
                mSteps[i].setBackgroundResource(mStepGreenDrawableId);
                mSteps[i].setText(String.valueOf(i + 1));
                mSteps[i].setTextColor(Color.WHITE);
            }else{
                mSteps[i].setBackgroundResource(mStepGrayDrawableId);
                mPoints[i-1].setBackgroundResource(mPointGrayDrawableId);
                mSteps[i].setText(String.valueOf(i + 1));
                mSteps[i].setTextColor(Color.BLACK);
            }
        }
    }
}
