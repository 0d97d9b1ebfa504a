/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a device that came online after AP linking. */
package com.accloud.service;

public class ACDeviceBind {
    private final String physicalDeviceId;
    private final long subDomainId;

    public ACDeviceBind(String physicalDeviceId, long subDomainId) {
        this.physicalDeviceId = physicalDeviceId;
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public long getSubDomainId() { return subDomainId; }

    @Override
    public String toString() { return "ACDeviceBind{physicalDeviceId=" + physicalDeviceId + ", subDomainId=" + subDomainId + "}"; }
}
