/* Written for this build (no such class in the first commit): a horizontal AdapterView showing one
 * adapter view per page, swiped one page at a time; it keeps its FlowIndicator informed.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

public class ViewFlow extends AdapterView<ListAdapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    /**
     * Animates the snap to a page after a release; computeScroll applies its offsets.
     */
    private final Scroller mScroller;
    private final int mTouchSlop;
    private ListAdapter mAdapter;
    private FlowIndicator mIndicator;
    /**
     * Index of the shown page. fill and snapTo clamp it to between 0 and child count minus one,
     * and to 0 when there are no children.
     */
    private int mCurrent;
    /**
     * X of the previous touch event, used as the base for each drag step.
     */
    private float mLastX;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Moves the observer from the old adapter to the new one, and restarts at page 0.
        if (mAdapter != null) mAdapter.unregisterDataSetObserver(mObserver);
        mAdapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(mObserver);
        mCurrent = 0;
        fill();
    }

    private void fill() {
        removeAllViewsInLayout();
        // Every adapter item becomes a child, requested with a null convertView and filling the
        // flow's whole size, so nothing is recycled between rebuilds.
        for (int i = 0; mAdapter != null && i < mAdapter.getCount(); i++) {
            addViewInLayout(mAdapter.getView(i, null, this), -1,
                    new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
        }
        // Clamps the page after the count changes. With 3 children and mCurrent 5 it becomes 2;
        // with none, min gives -1 and max lifts it to 0.
        mCurrent = Math.max(0, Math.min(mCurrent, getChildCount() - 1));
        if (mIndicator != null) mIndicator.resetMeasure();
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildAt(mCurrent);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrent;
    }

    @Override
    public void setSelection(int position) {
        // Stops any running snap so it cannot carry the view off the chosen page, then jumps there
        // without animation.
        mScroller.forceFinished(true);
        snapTo(position);
        scrollTo(mCurrent * getWidth(), 0);
    }

    public void setFlowIndicator(FlowIndicator indicator) {
        mIndicator = indicator;
        indicator.setViewFlow(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width comes from the parent. Height is that of the tallest child, each child being
        // measured at exactly this width.
        int width = MeasureSpec.getSize(widthMeasureSpec), height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i starts i page widths along x, so scroll x is the page index times the width:
            // page 2 of a 1000 px flow sits at 2000.
            child.layout(i * (r - l), 0, (i + 1) * (r - l), child.getMeasuredHeight());
        }
        // Realigns only when no snap is running, so a layout pass in mid-animation does not cut
        // the animation short.
        if (mScroller.isFinished()) scrollTo(mCurrent * (r - l), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) mLastX = ev.getX();
        // Takes over the gesture once a move drifts more than the touch slop from the down point.
        // The intercepted event goes no further, so the first drag step in onTouchEvent measures
        // from the down point.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - mLastX) > mTouchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Content moves with the finger: moving it left by 30 px scrolls right by 30.
                scrollBy((int) (mLastX - ev.getX()), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int width = Math.max(1, getWidth());
                // Rounds to the nearest page: width 1000 and scroll 1600 give 2100/1000 = 2, and
                // scroll 1400 gives 1. The width is kept at least 1, so an unmeasured flow cannot
                // divide by zero.
                snapTo((getScrollX() + width / 2) / width);
                mScroller.startScroll(getScrollX(), 0, mCurrent * getWidth() - getScrollX(), 0);
                invalidate();
                break;
        }
        // Recorded after every event, so each move is measured from the one before.
        mLastX = ev.getX();
        return true;
    }

    private void snapTo(int position) {
        // Clamps to an existing page, and tells the indicator only when the page actually changes.
        int page = Math.max(0, Math.min(position, getChildCount() - 1));
        boolean switched = page != mCurrent;
        mCurrent = page;
        if (switched && mIndicator != null) mIndicator.onSwitched(getSelectedView(), page);
    }

    @Override
    public void computeScroll() {
        // While the scroller runs, each frame moves to its current x and asks for another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidate();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        // Forwards every scroll change, whether from a drag or an animation, to the indicator.
        if (mIndicator != null) mIndicator.onScrolled(h, v, oldh, oldv);
    }
}
