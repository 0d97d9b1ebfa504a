/*
 * Builds and restyles a step indicator made of numbered TextViews with ImageView connectors
 * between them. setMax must run before changeStep, because it rebuilds the children and the two
 * arrays that changeStep indexes. changeStep marks the steps before the given one as complete, the
 * given one as current and the rest as pending. It does this by swapping background drawables and
 * text colors.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;

public class ShowStepsViewGroup extends LinearLayout{
	private int mStepCompleteDrawableId;
	private int mStepGreenDrawableId;
	private int mStepGrayDrawableId;
	private int mPointGrayDrawableId;
	private int mPointGreenDrawableId;
	private Context mContext;
	private TextView[] mSteps;
	private ImageView[] mPoints;

	public ShowStepsViewGroup(Context context) {
		super(context);
		mContext = context;
		initDrawable();
	}

	public ShowStepsViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ShowStepsViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		initDrawable();
	}
	
	/**
	 * Fixes the drawable resources for the three step states and the two connector states. Both
	 * constructors call it, while setMax and changeStep only read these ids.
	 */
	private void initDrawable(){
		mStepCompleteDrawableId = R.drawable.filter_step_complete;
		mStepGreenDrawableId = R.drawable.filter_step_current;
		mStepGrayDrawableId = R.drawable.step_gray_bg;
		mPointGrayDrawableId = R.drawable.filter_step_line_uncomplete;
		mPointGreenDrawableId = R.drawable.filter_step_line_complete;
		
	}


	/**
	 * For max 3 the children are step 1, connector, step 2, connector, step 3, so mPoints always
	 * has one slot fewer than mSteps. Any earlier children are removed first.
	 */
	public void setMax(int max){
		if(max<1){
			throw new RuntimeException("max num error: " + max);
		}
		removeAllViews();
		mSteps = new TextView[max];
		mPoints = new ImageView[max - 1];
		for(int i = 0; i < max; i++ ){
			TextView step = new TextView(mContext);
			ViewGroup.LayoutParams step_params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			step.setLayoutParams(step_params);
			step.setGravity(Gravity.CENTER);
			step.setText(String.valueOf(i + 1));
			addView(step);
			mSteps[i] = step;
			if(i != max - 1){
				ImageView point = new ImageView(mContext);
				ViewGroup.LayoutParams point_params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				point.setLayoutParams(point_params);
				mPoints[i] = point;
				addView(point);
			}
		}
	}
	
	
	public void changeStep(int step){
		// Steps are 1-based. E.g. with max 3 and step 2, step 1 turns complete with its number
		// cleared and connector 0 green. Step 2 shows its number in white on the current
		// background. Step 3 turns gray with black text and connector 1 gray.
		int current = step - 1;
		for(int i = 0; i < mSteps.length; i++){
			if(i < current){
				//已经完成
				mSteps[i].setBackgroundResource(mStepCompleteDrawableId);
				mSteps[i].setText("");
				mPoints[i].setBackgroundResource(mPointGreenDrawableId);
			}else if(i == current){
				//进行中
				mSteps[i].setBackgroundResource(mStepGreenDrawableId);
				mSteps[i].setText(String.valueOf(i+1));
				mSteps[i].setTextColor(0xffffffff);
			}else{
				mSteps[i].setBackgroundResource(mStepGrayDrawableId);
				// Connector i lies between step i and step i+1. A complete step colors the
				// connector after it and a pending step the one before it, so the current step
				// itself touches no connector.
				mPoints[i-1].setBackgroundResource(mPointGrayDrawableId);
				mSteps[i].setText(String.valueOf(i+1));
				mSteps[i].setTextColor(0xff000000);
			}
		}
	}
}
