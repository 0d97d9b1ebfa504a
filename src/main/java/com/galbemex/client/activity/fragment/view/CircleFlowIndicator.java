/* Written for this build (no such class in the first commit): the dot indicator of a ViewFlow,
 * drawn by CustomViewPagerBar (styleable CircleFlowIndicator).
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends CustomViewPagerBar implements FlowIndicator {
    private ViewFlow mViewFlow;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setViewFlow(ViewFlow view) {
        mViewFlow = view;
        resetMeasure();
    }

    @Override
    public void resetMeasure() {
        setCount(mViewFlow.getAdapter() == null ? 0 : mViewFlow.getAdapter().getCount());
    }

    @Override
    public void onSwitched(View view, int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
        int width = mViewFlow.getWidth();
        if (width > 0) onPageScrolled(h / width, (h % width) / (float) width, h % width);
    }
}
