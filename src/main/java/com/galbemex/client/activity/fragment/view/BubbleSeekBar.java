/* Written for this build (no such class in the first commit): a SeekBar with a floating value
 * label above its thumb. Listeners set by callers are kept as they are.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A SeekBar that keeps its thumb drawable and owns a BubbleIndicator. Nothing in this class calls
 * the indicator. Callers holding mBubbleIndicator must call showIndicator before moveIndicator, or
 * the label never appears.
 */
public class BubbleSeekBar extends SeekBar {
    public BubbleIndicator mBubbleIndicator;
    public Drawable mThumbDrawable;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBubbleIndicator = new BubbleIndicator(context);
    }

    @Override
    public void setThumb(Drawable thumb) {
        super.setThumb(thumb);
        mThumbDrawable = thumb;
    }

    /** The floating label; it shows progress + 1 (the speeds are 1-based). */
    public static class BubbleIndicator {
        private final TextView mLabel;
        private final PopupWindow mPopup;
        private SeekBar mAnchor;

        public BubbleIndicator(Context context) {
            mLabel = new TextView(context);
            mLabel.setTextColor(Color.WHITE);
            mLabel.setBackgroundColor(0xFF3D8BFF);
            mLabel.setGravity(Gravity.CENTER);
            mLabel.setPadding(16, 8, 16, 8);
            mPopup = new PopupWindow(mLabel, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // This lets the label sit above the bar even where that runs past the window's edge.
            mPopup.setClippingEnabled(false);
        }

        public void showIndicator(View anchor, Rect thumbBounds) {
            // The anchor is only stored here, and thumbBounds is ignored. The popup first appears
            // on the next moveIndicator. An anchor that is not a SeekBar throws
            // ClassCastException.
            mAnchor = (SeekBar) anchor;
        }

        public void moveIndicator(Rect thumbBounds, int progress) {
            if (mAnchor == null) return;
            // Progress 0 shows "1".
            mLabel.setText(String.valueOf(progress + 1));
            mLabel.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // This centres the label over the thumb. With padding 16, thumb offset 8, centerX 100
            // and label width 40, x = 16 - 8 + 100 - 20 = 88.
            int x = mAnchor.getPaddingLeft() - mAnchor.getThumbOffset() + thumbBounds.centerX() - mLabel.getMeasuredWidth() / 2;
            // showAsDropDown places the popup below the anchor, so subtracting the bar height and
            // the label height lifts it above. With heights 48 and 30, y = -78.
            int y = -mAnchor.getHeight() - mLabel.getMeasuredHeight();
            if (mPopup.isShowing()) {
                // Passing -1 for width and height keeps the popup's current size.
                mPopup.update(mAnchor, x, y, -1, -1);
            } else {
                mPopup.showAsDropDown(mAnchor, x, y);
            }
        }

        public void hideIndicator() {
            // mAnchor is kept, so a later moveIndicator shows the popup again.
            mPopup.dismiss();
        }
    }
}
