/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: which device a firmware check is about. */
package com.accloud.service;

public class ACOTACheckInfo {
    final long deviceId;

    public ACOTACheckInfo(long deviceId, int otaType) {
        this.deviceId = deviceId;
    }
}
