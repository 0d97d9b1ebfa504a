/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a device's firmware state. */
package com.accloud.service;

public class ACOTAUpgradeInfo {
    private final String currentVersion;
    private final boolean update;

    public ACOTAUpgradeInfo(String currentVersion, boolean update) {
        this.currentVersion = currentVersion;
        this.update = update;
    }

    public boolean isUpdate() { return update; }

    public String getCurrentVersion() { return currentVersion; }
}
