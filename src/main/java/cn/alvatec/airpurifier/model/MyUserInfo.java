/*
 * Extends the cloud account user record with profile fields (gender, birthday, a third-party flag
 * and industray). These fields live only in this object and start as null or false.
 */
package cn.alvatec.airpurifier.model;

import com.accloud.service.ACUserInfo;

public class MyUserInfo extends ACUserInfo {
    private String gender;

    private String birthday;

    private boolean thirdPlat;

    private String industray;
    /**
     * Copies the id, phone, email and name from an existing user record; the extra fields start
     * empty and must be set afterwards.
     */
    public MyUserInfo(ACUserInfo acUserInfo) {
        super(acUserInfo.getUserId(),acUserInfo.getPhone(),acUserInfo.getEmail(),acUserInfo.getName());
    }

    public MyUserInfo(long id, String phone, String email, String name) {
        super(id, phone, email, name);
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
