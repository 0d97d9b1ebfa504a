/*
 * Extends the ACUserInfo account record with gender, birthday, industray and a thirdPlat flag.
 * These four extra fields are set only through their setters. Both constructors leave them null or
 * false.
 */
package com.galbemex.client.model;

import com.accloud.service.ACUserInfo;

/**
 * 用户个人信息
 */
public class MyUserInfo extends ACUserInfo {
    private String gender;
    private String birthday;
    private boolean thirdPlat;
    private String industray;

    public MyUserInfo(ACUserInfo userInfo) {
        // Copies only the id, phone, email and name from the given record; the extra fields must
        // be set afterwards.
        super(userInfo.getUserId(), userInfo.getPhone(), userInfo.getEmail(), userInfo.getName());
    }

    public MyUserInfo(long userId, String phone, String email, String name) {
        super(userId, phone, email, name);
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public boolean isThirdPlat() {
        return thirdPlat;
    }

    public void setThirdPlat(boolean thirdPlat) {
        this.thirdPlat = thirdPlat;
    }

    public String getIndustray() {
        return industray;
    }

    public void setIndustray(String industray) {
        this.industray = industray;
    }
}
