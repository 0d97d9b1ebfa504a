/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: feedback, kept in the stand-in cloud. */
package com.accloud.cloudservice;

import com.accloud.service.ACFeedback;

public class ACFeedbackMgr {
    public void submitFeedback(ACFeedback fb, VoidCallback cb) { ACStandIn.call(cb, () -> ACStandIn.feedback.add(new Object[]{ACStandIn.me().id, fb})); }
}
