/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: the entry point; every manager works on the one in-memory
 * cloud of ACStandIn. */
package com.accloud.cloudservice;

import android.content.Context;

import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACDeviceTimerMgr;
import com.accloud.service.ACMsg;
import com.accloud.service.ACOTAMgr;

public class AC {
    static Context context;
    static ACAccountMgr account;
    static ACBindMgr bind;
    static ACCustomDataMgr customData;
    static ACFeedbackMgr feedback;
    static ACDeviceDataMgr deviceData;
    static ACOTAMgr ota;

    /**
     * Keeps only the context; this stub ignores domain, domain id and mode, which the SDK's init
     * uses to pick the cloud domain and its test or production environment.
     */
    public static void init(Context app, String majorDomain, long majorDomainId, int mode) { context = app.getApplicationContext(); }

    public static ACAccountMgr accountMgr() { ACStandIn.ready(); return account; }

    public static ACBindMgr bindMgr() { ACStandIn.ready(); return bind; }

    public static ACCustomDataMgr customDataMgr() { ACStandIn.ready(); return customData; }

    public static ACDeviceDataMgr deviceDataMgr() { ACStandIn.ready(); return deviceData; }

    public static ACFeedbackMgr feedbackMgr() { ACStandIn.ready(); return feedback; }

    public static ACOTAMgr otaMgr() { ACStandIn.ready(); return ota; }

    public static ACDeviceTimerMgr deviceTimerMgr(long deviceId) { return new ACDeviceTimerMgr(deviceId); }

    public static ACDeviceActivator deviceActivator(int type) {
        ACStandIn.ready();
        return new ACDeviceActivator();
    }

    public static void sendToService(String subDomain, String serviceName, int serviceVersion, ACMsg req, PayloadCallback<ACMsg> cb) {
        ACStandIn.call(cb, () -> ACStandIn.service(serviceName, req));
    }

    public static void sendToServiceWithoutSign(String subDomain, String serviceName, int serviceVersion, ACMsg req, PayloadCallback<ACMsg> cb) {
        sendToService(subDomain, serviceName, serviceVersion, req, cb);
    }
}
