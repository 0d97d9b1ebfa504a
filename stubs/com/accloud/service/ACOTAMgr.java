/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: firmware checks and upgrades against the world's firmware versions. */
package com.accloud.service;

import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

public class ACOTAMgr {
    public void checkUpdate(String subDomain, ACOTACheckInfo info, PayloadCallback<ACOTAUpgradeInfo> cb) { ACStandIn.call(cb, () -> ACStandIn.otaCheck(info.deviceId)); }

    public void confirmUpdate(String subDomain, long deviceId, String targetVersion, int otaType, VoidCallback cb) {
        ACStandIn.call(cb, () -> { ACStandIn.otaConfirm(deviceId, targetVersion); return null; });
    }
}
