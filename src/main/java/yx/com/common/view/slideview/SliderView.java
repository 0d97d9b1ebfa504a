/*
 * Follows each touch in track, which both onInterceptTouchEvent and onTouchEvent call, and scrolls
 * the row horizontally between 0 (closed) and the width of rl_holder (open). Interception begins
 * only when a move is mostly horizontal and past the touch slop, so taps and vertical moves still
 * reach the children and the parent list. On release, a row scrolled past half the holder's width
 * snaps open; otherwise it snaps closed.
 */
package yx.com.common.view.slideview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import yx.com.common.R;

/**
 * Row that a left swipe slides open to show the delete area rl_holder at its right. A tap that is
 * not a swipe closes an open row, or else calls the click listener with this SliderView.
 */
public class SliderView extends LinearLayout {
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * Scroll at touch down, so a drag continues from where the row was: dragging an open row to
     * the right closes it.
     */
    private int mDownScroll;
    private boolean mDragging;
    /**
     * Set by any move past the slop in either direction, vertical ones included, unlike mDragging.
     * It keeps such a gesture from counting as a tap.
     */
    private boolean mMoved;

    public SliderView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        inflate(context, R.layout.common_slide_view, this);
    }

    public void setContentView(View content) {
        // Index 0 puts the content before the inflated slide layout, leftmost in the row.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void shrink() {
        scrollTo(0, 0);
    }

    public void setClick(View.OnClickListener l) {
        setOnClickListener(l);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        // An up with no move past the slop is a tap: it closes an open row, or else clicks.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && !mMoved) {
            if (getScrollX() != 0) {
                shrink();
            } else {
                performClick();
            }
        }
        return true;
    }

    private boolean track(MotionEvent ev) {
        // Read on each event, so the open width follows the holder's current layout.
        int holderWidth = findViewById(R.id.rl_holder).getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDownScroll = getScrollX();
                mDragging = false;
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                float dy = ev.getY() - mDownY;
                mMoved |= Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
                    mDragging = true;
                    // Keeps the list from taking over the gesture for vertical scrolling once the
                    // row is being dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // With a holder 200 wide and the row closed at down, a finger 150 px to the
                    // left gives dx -150 and scroll 150; 300 px to the left clamps to 200.
                    scrollTo(Math.max(0, Math.min(holderWidth, mDownScroll - (int) dx)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // With a holder 200 wide, releasing at scroll 120 opens the row to 200, and
                    // releasing at 90 closes it to 0.
                    scrollTo(getScrollX() > holderWidth / 2 ? holderWidth : 0, 0);
                }
                break;
        }
        return mDragging;
    }
}
