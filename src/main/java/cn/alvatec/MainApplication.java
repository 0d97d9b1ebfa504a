/*
 * Sets up process-wide services when the app starts: multidex, the WeChat API registration and the
 * cloud SDK. It also keeps one static user record shared by the whole app. Login code calls
 * setUserInfo, which writes the basic fields to preferences and replaces the cached record, then
 * fills the remaining fields from two asynchronous server calls. Readers call getUserInfo, which
 * returns the cached record or, after a process restart left it null, rebuilds it from the same
 * preference keys that setUserInfo writes.
 */
package cn.alvatec;

import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import cn.alvatec.airpurifier.model.MyUserInfo;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.common.ACConfiguration;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACOpenIdInfo;
import com.accloud.service.ACUserInfo;
import com.accloud.utils.PreferencesUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;

import yx.com.common.MyApplication;

public class MainApplication extends MyApplication{

    private static final String TAG = "MainApplication";

    public static final String WX_APPID = "YOUR_WX_APP_ID";
    public static final String WX_APPSecret = "YOUR_WX_APP_SECRET";
    /**
     * Assigned only in onCreate, so getWeixinApi returns null if it is called before the
     * application has been created.
     */
    private static IWXAPI api;

    /**
     * Process-wide cached profile; it is null after a restart until getUserInfo rebuilds it or
     * setUserInfo replaces it.
     */
    private static MyUserInfo mUserInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, WX_APPID);
        // registerApp reports success as a boolean; a failed registration is not retried and is
        // not logged.
        if(api.registerApp(WX_APPID)){
            Log.d(TAG,"注册微信账号成功");
        }

        //修改内部默认的超时时间
        ACConfiguration.READ_TIMEOUT = 60;
        AC.init(this,"YOUR_MAJOR_DOMAIN",0L,1);

    }

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex must be installed here, before onCreate, so that classes in secondary dex files
        // can load during the rest of startup.
        MultiDex.install(this);
    }

    public static IWXAPI getWeixinApi(){
        return api;
    }

    /**
     * Basic fields are stored and the cached record is replaced at once. Gender, industry,
     * birthday and the third-party flag arrive later through callbacks. The profile error callback
     * does nothing, so on failure the stored profile values stay as they were; a failed open id
     * listing clears the third-party flag.
     */
    public static void setUserInfo(final Context context, ACUserInfo userInfo,boolean isThirdPlate) {
        //记录一下用户信息
        PreferencesUtils.putString(context,"my_email",userInfo.getEmail());
        PreferencesUtils.putString(context,"my_nick_name",userInfo.getName());
        PreferencesUtils.putString(context,"my_phone",userInfo.getPhone());
        PreferencesUtils.putLong(context,"my_uuid",userInfo.getUserId());
        // The record is replaced before either server call is made. Until a callback arrives,
        // gender, industry, birthday and the third-party flag hold whatever the MyUserInfo
        // constructor leaves there. The callbacks read the static field rather than a local
        // variable, so a second login before they fire makes them write into the newer record.
        mUserInfo = new MyUserInfo(userInfo);

        //要去服务器上面取值
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            @Override
            public void success(ACObject acObject) {
                if(acObject.contains("gender")){
                    int gender = acObject.getInt("gender");
                    // Gender 0 is stored as one label and every other integer as the other, so 1
                    // and 2 both give the same label.
                    PreferencesUtils.putString(context,"my_gender",gender==0 ?"女":"男");
                    mUserInfo.setGender(gender==0 ?"女":"男");
                }else
                    mUserInfo.setGender("");

                if(acObject.contains("industry")){
                    PreferencesUtils.putString(context,"my_industry",acObject.getString("industry"));
                    mUserInfo.setIndustray(acObject.getString("industry"));
                }else
                    mUserInfo.setIndustray("");


                if(acObject.contains("birthDate")){
                    PreferencesUtils.putString(context,"my_birthday",acObject.getString("birthDate"));
                    mUserInfo.setBirthday(acObject.getString("birthDate"));
                }else
                    mUserInfo.setBirthday("");
            }

            @Override
            public void error(ACException e) {

            }
        });

        //判断是否是三方登陆
        if(isThirdPlate){
            // A login already known to be third-party sets the flag directly, with no server call.
            mUserInfo.setThirdPlat(true);
            PreferencesUtils.putBoolean(context,"my_has_three_plat",true);
        }else {
            AC.accountMgr().listAllOpenIds(new PayloadCallback<List<ACOpenIdInfo>>() {
                @Override
                public void success(List<ACOpenIdInfo> acOpenIdInfos) {
                    // Any linked open id counts as third-party: one id gives true and an empty
                    // list gives false.
                    if(acOpenIdInfos.size()>0){
                        mUserInfo.setThirdPlat(true);
                        PreferencesUtils.putBoolean(context,"my_has_three_plat",true);
                    }else {
                        mUserInfo.setThirdPlat(false);
                        PreferencesUtils.putBoolean(context,"my_has_three_plat",false);
                    }
                }

                @Override
                public void error(ACException e) {
                    mUserInfo.setThirdPlat(false);
                    PreferencesUtils.putBoolean(context,"my_has_three_plat",false);
                }
            });
        }

    }

    /**
     * 如果位空，从缓存中取出数据
     * @param context
     * @return
     */
    public static MyUserInfo getUserInfo(Context context){
        // The record is rebuilt only when the cache is null. Once it exists, later changes to the
        // stored preferences are not read back into it.
        if(mUserInfo == null){
            long uuid = PreferencesUtils.getLong(context,"my_uuid");
            String name = PreferencesUtils.getString(context,"my_nick_name");
            String email = PreferencesUtils.getString(context,"my_email");
            String phone = PreferencesUtils.getString(context,"my_phone");
            String gender = PreferencesUtils.getString(context,"my_gender");
            String industray = PreferencesUtils.getString(context,"my_industry");
            String birthday = PreferencesUtils.getString(context,"my_birthday");
            boolean isThirdPlat = PreferencesUtils.getBoolean(context,"my_has_three_plat");

            // The constructor takes its arguments in the order uuid, phone, email, name, which is
            // not the order in which they are read above.
            mUserInfo = new MyUserInfo(uuid,phone,email,name);
            mUserInfo.setBirthday(birthday);
            mUserInfo.setGender(gender);
            mUserInfo.setIndustray(industray);
            mUserInfo.setThirdPlat(isThirdPlat);

        }

        return mUserInfo;
    }


}
