/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: the signed-in user. */
package com.accloud.service;

public class ACUserInfo {
    private long userId;
    private String phone, email, name;

    public ACUserInfo() {
    }

    public ACUserInfo(long userId, String phone, String email, String name) {
        this.userId = userId;
        this.phone = phone;
        this.email = email;
        this.name = name;
    }

    public long getUserId() { return userId; }

    public void setUserId(long userId) { this.userId = userId; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getPhone() { return phone; }

    public String getEmail() { return email; }
}
