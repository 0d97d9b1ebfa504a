/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: accounts, SMS codes (logged as the SMS
 * would deliver them), sessions and profiles in the stand-in cloud. */
package com.accloud.cloudservice;

import static com.accloud.cloudservice.ACStandIn.*;

import android.text.TextUtils;
import android.util.Log;

import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACOpenIdInfo;
import com.accloud.service.ACThirdPlatform;
import com.accloud.service.ACUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ACAccountMgr {
    public boolean isLogin() { return me != null; }

    public long getUserId() { return me == null ? 0 : me.id; }

    public void logout() { me = null; }

    public void login(String account, String password, PayloadCallback<ACUserInfo> cb) {
        call(cb, () -> {
            for (User u : users)
                if ((account.equals(u.phone) || account.equals(u.email)) && u.password != null && u.password.equals(password)) return in(u);
            throw err(3505, "wrong account or password");
        });
    }

    public void loginWithVerifyCode(String phone, String code, PayloadCallback<ACUserInfo> cb) {
        call(cb, () -> {
            checkCode(phone, code);
            User u = byPhone(phone);
            if (u == null) (u = newUser()).phone = phone;
            return in(u);
        });
    }

    public void loginWithOpenId(ACThirdPlatform platform, String openId, String accessToken, PayloadCallback<ACUserInfo> cb) {
        call(cb, () -> {
            for (User u : users) if (openId.equals(u.openId)) return in(u);
            User u = newUser();
            u.openId = openId;
            return in(u);
        });
    }

    /**
     * No SMS leaves this stub: the code is printed, logged and kept in memory for ten minutes,
     * whereas the real SDK has the cloud send it to the phone.
     */
    public void sendVerifyCode(String phone, int template, VoidCallback cb) {
        call(cb, () -> {
            String code = String.format("%06d", RANDOM.nextInt(1000000));
            sms.put(phone, new Object[]{code, now() + 10 * 60000L});
            String text = "SMS to " + phone + ": " + (template == 2 ? "Your verification code is " + code : "您的验证码是" + code);
            Log.i("ACStandIn", text);
            System.out.println(text);
            return null;
        });
    }

    public void checkExist(String phone, PayloadCallback<Boolean> cb) { call(cb, () -> byPhone(phone) != null); }

    public void bindWithAccount(String email, String phone, String password, String name, String verifyCode, VoidCallback cb) {
        call(cb, () -> {
            User u = me();
            checkCode(phone, verifyCode);
            User o = byPhone(phone);
            if (o != null && o != u) throw err(3510, "phone already registered");
            u.phone = phone;
            u.password = password;
            if (!TextUtils.isEmpty(email)) u.email = email;
            if (!TextUtils.isEmpty(name)) u.name = name;
            return null;
        });
    }

    public void changeNickName(String name, VoidCallback cb) { call(cb, () -> me().name = name); }

    public void getUserProfile(PayloadCallback<ACObject> cb) {
        call(cb, () -> {
            ACObject o = new ACObject();
            o.map().putAll(me().profile);
            return o;
        });
    }

    public void setUserProfile(ACObject profile, VoidCallback cb) {
        Map<String, Object> m = new HashMap<>(profile.map());
        call(cb, () -> { me().profile.putAll(m); return null; });
    }

    public void listAllOpenIds(PayloadCallback<List<ACOpenIdInfo>> cb) {
        call(cb, () -> {
            List<ACOpenIdInfo> l = new ArrayList<>();
            if (me().openId != null) l.add(new ACOpenIdInfo());
            return l;
        });
    }

    BaseCallback refreshTokenInvalid;

    /** Called when the session expires (ACStandIn.expireSession()). */
    public void setRefreshTokenInvalidCallback(BaseCallback cb) { refreshTokenInvalid = cb; }

    private static void checkCode(String phone, String code) throws ACException {
        Object[] s = sms.get(phone);
        if (s == null || !s[0].equals(code) || (long) s[1] < now()) throw err(3505, "wrong or expired verification code");
    }

    private static ACUserInfo in(User u) {
        me = u;
        return new ACUserInfo(u.id, u.phone, u.email, u.name);
    }
}
