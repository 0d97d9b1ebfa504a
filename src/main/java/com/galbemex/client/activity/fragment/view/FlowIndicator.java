/*
 * Contract for an indicator tied to a ViewFlow that receives scroll offsets and measure resets.
 */
package com.galbemex.client.activity.fragment.view;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    void onScrolled(int horizontal, int vertical, int oldHorizontal, int oldVertical);

    void resetMeasure();

    void setViewFlow(ViewFlow view);
}
