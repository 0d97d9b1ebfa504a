/*
 * Round day chip that switches between a selected and an unselected look when pressed. The
 * isSelected field is the only state, and initView repaints from it after construction, after
 * setIsSelected and on each touch-down. This state is separate from View's built-in selected
 * state.
 */
package yx.com.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import yx.com.common.R;

public class WeekSelectorView extends TextView {
    private boolean isSelected;

    public WeekSelectorView(Context context) {
        super(context);
        this.isSelected = false;
        initView();
    }

    public WeekSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.isSelected = false;
        initView();
    }

    public WeekSelectorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.isSelected = false;
        initView();
    }

    /**
     * Selected shows a blue circle with white text; unselected shows a plain circle with the
     * unchecked week color.
     */
    private void initView() {
        if (this.isSelected) {
            setBackgroundResource(R.drawable.bg_circle_blue);
            setTextColor(getResources().getColor(R.color.white));
            return;
        }
        setBackgroundResource(R.drawable.bg_circle);
        setTextColor(getResources().getColor(R.color.color_week_uncheck));
    }

    public void setIsSelected(boolean check) {
        this.isSelected = check;
        initView();
    }

    public boolean getIsSelected() {
        return this.isSelected;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Case 0 is MotionEvent.ACTION_DOWN. The toggle happens on the press itself and the
            // event is consumed, so one press changes the state once, however the gesture ends.
            case 0:
                this.isSelected = !this.isSelected;
                initView();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
