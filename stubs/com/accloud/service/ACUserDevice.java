/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a device bound to the user, with its status and attributes. */
package com.accloud.service;

import java.io.Serializable;

public class ACUserDevice implements Serializable {
    public long deviceId;
    public String subDomain;
    private final long subDomainId, owner;
    private final String physicalDeviceId, name;
    private int status;
    private ACObject attributes;

    public ACUserDevice(long deviceId, String subDomain, long subDomainId, String physicalDeviceId, String name, long owner, int status, ACObject attributes) {
        this.deviceId = deviceId;
        this.subDomain = subDomain;
        this.subDomainId = subDomainId;
        this.physicalDeviceId = physicalDeviceId;
        this.name = name;
        this.owner = owner;
        this.status = status;
        this.attributes = attributes;
    }

    public long getDeviceId() { return deviceId; }

    public String getSubDomain() { return subDomain; }

    public long getSubDomainId() { return subDomainId; }

    public String getPhysicalDeviceId() { return physicalDeviceId; }

    public String getName() { return name; }

    public long getOwner() { return owner; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public ACObject getAttributes() { return attributes; }

    public void setAttributes(ACObject attributes) { this.attributes = attributes; }
}
