/*
 * Starts the app's SDKs and caches the signed-in user's profile. onCreate registers the WeChat API
 * under WX_APPID and initializes the AC cloud SDK, after attachBaseContext has installed MultiDex.
 * setUserInfo writes basic account fields to preferences and replaces the static MyUserInfo. Two
 * asynchronous AC calls then fill in the profile fields and the third-platform flag. getUserInfo
 * returns that static object and rebuilds it from the same preference keys only when it is null,
 * so both methods must use matching keys.
 */
package com.galbemex;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.common.ACConfiguration;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACOpenIdInfo;
import com.accloud.service.ACUserInfo;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.client.R;
import com.galbemex.client.model.MyUserInfo;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import yx.com.common.MyApplication;

public class MainApplication extends MyApplication {
    private static final String TAG = "MainApplication";
    /**
     * Assigned only in onCreate, so getWeixinApi returns null before that.
     */
    private static IWXAPI api;
    public static final String WX_APPID = "YOUR_WX_APP_ID";
    public static final String WX_APPSecret = "YOUR_WX_APP_SECRET";
    /**
     * Process-wide cache shared by setUserInfo, its callbacks and getUserInfo; the callbacks
     * change this object in place after setUserInfo has returned.
     */
    private static MyUserInfo mUserInfo;

    @Override
    public void onCreate()
    {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, WX_APPID);
        boolean reg = api.registerApp(WX_APPID);
        // A failed registration is not logged and does not stop start-up.
        if(reg) Log.d(TAG,"注册微信账号成功");
        // Global read timeout for the AC SDK, set before AC.init is called.
        ACConfiguration.READ_TIMEOUT = 60;
        AC.init(this, "YOUR_MAJOR_DOMAIN", 5404, 1);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the time
        // onCreate initializes the SDKs.
        MultiDex.install(this);
    }

    public static IWXAPI getWeixinApi(){
        return api;
    }



    /**
     * Basic fields are written at once. Gender, industry, birthday and the third-platform flag
     * arrive later through async callbacks, so right after this call the cached user lacks them.
     * Callback errors are ignored, which leaves those fields as built from info; a failed openId
     * listing clears the third-platform flag.
     */
    public static void setUserInfo(final Context context ,final ACUserInfo info , boolean is_thirdPlat)
    {
        // These keys are the ones getUserInfo reads back.
        PreferencesUtils.putString(context, "my_email", info.getEmail());
        PreferencesUtils.putString(context, "my_nick_name", info.getName());
        PreferencesUtils.putString(context, "my_phone", info.getPhone());
        PreferencesUtils.putLong(context, "my_uuid", info.getUserId());
        // Replaced at once so getUserInfo sees the new user's basic fields even before any
        // callback runs.
        mUserInfo = new MyUserInfo(info);
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject aCObject) {
                if(aCObject.contains("gender")){
                    int flag = aCObject.getInt("gender");
                    // A gender of 0 is stored as the localized female word and any other value as male, as the gender page saves it.
                    String gender = context.getString(flag==0?R.string.female:R.string.male);
                    PreferencesUtils.putString(context, "my_gender",gender);
                    mUserInfo.setGender(gender);
                }else {
                    mUserInfo.setGender("");
                }

                if(aCObject.contains("industry")){
                    PreferencesUtils.putString(context, "my_industry", aCObject.getString("industry"));
                    mUserInfo.setIndustray(aCObject.getString("industry"));
                }else {
                    mUserInfo.setIndustray("");
                }

                if(aCObject.contains("birthDate")){
                    PreferencesUtils.putString(context, "my_birthday", aCObject.getString("birthDate"));
                    mUserInfo.setBirthday(aCObject.getString("birthDate"));
                }else {
                    mUserInfo.setBirthday("");
                }
            }

            @Override
            public void error(ACException e) {

            }
        });
        // The caller's flag wins: no openId listing is made when it is true, and a false flag only
        // means the server is asked.
        if (is_thirdPlat){
            mUserInfo.setThirdPlat(true);
            PreferencesUtils.putBoolean(context, "my_has_three_plat", true);
        }else {
            AC.accountMgr().listAllOpenIds(new PayloadCallback<List<ACOpenIdInfo>>() {
                @Override
                public void success(List<ACOpenIdInfo> aCOpenIdInfos) {
                    // Any bound openId, e.g. a list of size 1, counts as having a third platform;
                    // an empty list stores false.
                    if(aCOpenIdInfos.size()>0){
                        mUserInfo.setThirdPlat(true);
                        PreferencesUtils.putBoolean(context, "my_has_three_plat", true);
                    }else {
                        mUserInfo.setThirdPlat(false);
                        PreferencesUtils.putBoolean(context, "my_has_three_plat", false);
                    }
                }

                @Override
                public void error(ACException e) {
                    mUserInfo.setThirdPlat(false);
                    PreferencesUtils.putBoolean(context, "my_has_three_plat", false);
                }
            });
        }
    }


    /**
     * Reads preferences only while the cache is null; after that every call returns the same
     * object, which pending setUserInfo callbacks may still change.
     */
    public static MyUserInfo getUserInfo(Context context){
        if(null==mUserInfo){
            long uuid = PreferencesUtils.getLong(context, "my_uuid");
            String name = PreferencesUtils.getString(context, "my_nick_name");
            String email = PreferencesUtils.getString(context, "my_email");
            String phone = PreferencesUtils.getString(context, "my_phone");
            String gender = PreferencesUtils.getString(context, "my_gender");
            String industry = PreferencesUtils.getString(context, "my_industry");
            String birtydate = PreferencesUtils.getString(context, "my_birthday");

            boolean has_three_plat = PreferencesUtils.getBoolean(context, "my_has_three_plat");

            // The constructor order is uuid, phone, email, name, unlike the order of the reads
            // above.
            mUserInfo = new MyUserInfo(uuid, phone, email, name);
            mUserInfo.setBirthday(birtydate);
            mUserInfo.setGender(gender);
            mUserInfo.setIndustray(industry);
            mUserInfo.setThirdPlat(has_three_plat);
        }
        return mUserInfo;
    }


}
