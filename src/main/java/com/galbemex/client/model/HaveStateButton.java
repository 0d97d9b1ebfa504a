/*
 * Button that is drawn faded while inactive and passes clicks to a registered callback only while
 * active. Every constructor path installs the internal click listener and starts in the inactive
 * state. Calling setOnClickListener on the button replaces that listener, and with it the
 * active-state check.
 */
package com.galbemex.client.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class HaveStateButton extends AppCompatButton {

    private Context mContext;
    private Boolean mIsActiveState;

    public HaveStateButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        this.initData();
    }

    public HaveStateButton(Context context, AttributeSet attrs) {
        // Takes the AppCompat button style attribute as its default style, so the button is styled
        // like a normal button.
        this(context, attrs, androidx.appcompat.R.attr.buttonStyle);
    }

    public HaveStateButton(Context context) {
        this(context, null);
    }

    /**
     * Opacity used while inactive; the active state uses full opacity.
     */
    private final float alpha = 0.4f;

    public void setActiveState(Boolean bool) {
        // Passing null throws NullPointerException when the Boolean is unboxed in the test below.
        this.mIsActiveState = bool;
        if (bool)
            this.setAlpha(1.0f);
        else
            this.setAlpha(alpha);

    }

    public Boolean isActive() {
        return mIsActiveState;
    }

    private void initData() {
        this.setOnClickListener(new DefineClinkListener());
        this.setActiveState(false);
    }

    private OnHaveStateButtonClickListener mOnHaveStateButtonClickListener;

    public interface OnHaveStateButtonClickListener {
        void click(View view);
    }

    class DefineClinkListener implements View.OnClickListener {
        public void onClick(View v) {
            // The click is still received by the view; only the callback is held back while the
            // button is inactive.
            if (null != mOnHaveStateButtonClickListener && mIsActiveState) {
                mOnHaveStateButtonClickListener.click(v);
            }
        }
    }

    public void setOnHaveStateButtonClickListener(OnHaveStateButtonClickListener onHaveStateButtonClickListener) {
        this.mOnHaveStateButtonClickListener = onHaveStateButtonClickListener;
    }

}
