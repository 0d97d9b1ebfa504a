package yx.com.common.view.slideview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * List of SliderView rows: a touch on one row closes any other open row. Each row handles its own
 * horizontal swipe; vertical scrolling stays the list's.
 */
public class SilderListView extends ListView {

    public SilderListView(Context context) {
        super(context);
    }

    public SilderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SilderListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (row instanceof SliderView && (ev.getY() < row.getTop() || ev.getY() >= row.getBottom())) {
                    ((SliderView) row).shrink();
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }
}
