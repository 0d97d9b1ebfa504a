/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a user of a device (userType 1 = owner). */
package com.accloud.service;

public class ACDeviceUser {
    private final long userId;
    private final int userType;
    private final String name, phone;

    public ACDeviceUser(long userId, int userType, String name, String phone) {
        this.userId = userId;
        this.userType = userType;
        this.name = name;
        this.phone = phone;
    }

    public long getUserId() { return userId; }

    public int getUserType() { return userType; }

    public String getName() { return name; }

    public String getPhone() { return phone; }
}
