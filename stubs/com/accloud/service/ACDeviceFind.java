/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a device found on the local network; equal when the physical id is. */
package com.accloud.service;

public class ACDeviceFind {
    private final String physicalDeviceId;
    private final long subDomainId;

    public ACDeviceFind(String physicalDeviceId, long subDomainId) {
        this.physicalDeviceId = physicalDeviceId;
        this.subDomainId = subDomainId;
    }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public long getSubDomainId() { return subDomainId; }

    @Override
    public boolean equals(Object o) { return o instanceof ACDeviceFind && physicalDeviceId.equals(((ACDeviceFind) o).physicalDeviceId); }

    @Override
    public int hashCode() { return physicalDeviceId.hashCode(); }
}
