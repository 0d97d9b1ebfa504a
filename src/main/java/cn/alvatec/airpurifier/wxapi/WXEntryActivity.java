/*
 * Completes a WeChat sign-in and turns it into a cloud account login. The WeChat SDK delivers the
 * result to onResp. On success, the authorization code is exchanged for tokens on a single
 * background thread, and the refresh token is exchanged again for an openid and access token that
 * log the user into the account service. A new thread then fetches the WeChat profile, stores the
 * user and queries devices, and the first device-list change opens the main screen. Each failure
 * path shown goes through loginFailed, which closes the progress dialog and this activity on the
 * UI thread.
 */
package cn.alvatec.airpurifier.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.activity.main.MainActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACThirdPlatform;
import com.accloud.service.ACUserInfo;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static final String CODE = "code";
    public static final String IS_AUTH_LOGIN="is_auth_login";
    public static final String ACCESS_TOKEN="access_token";
    public static final String EXPIRES_IN = "expires_in";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String WXOPENID="wxopenid";
    public static final String spName = "WX_SP";
    /**
     * Static, and replaced by a new executor on each successful response; the refresh step runs on
     * this same thread.
     */
    private static ExecutorService mSingleThreadExecutor = null;
    private IWXAPI api;
    /**
     * Access token from the first exchange. It is written on the executor thread and later used
     * for the profile request, rather than the refreshed token.
     */
    private String token = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        // Hands the launching intent to the SDK, which calls back onReq or onResp. The dialog
        // shown next is closed by loginFailed or by the device observer.
        api.handleIntent(getIntent(), this);
        DlgUtils.showMyProgressDlg(this, "正在登录");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Stores the new intent so getIntent reflects it, then hands it to the SDK. The activity
        // finishes right after, which does not stop background work already started.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        DlgUtils.showToastMessage(this, "sfasdf");
    }

    @Override
    public void onResp(BaseResp resp) {
        String result = "";

        // Only ERR_OK continues the login; denial, cancel and any other code show a toast and
        // close the activity.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = "发送被拒绝";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = "发送取消";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                //发送成功
                String code = ((SendAuth.Resp) resp).code;
                // A fresh executor for each successful response, so WXGetAccessToken always has
                // one to run on.
                mSingleThreadExecutor = Executors.newSingleThreadExecutor();
                WXGetAccessToken(code);
                break;
            default:
                result = "发送返回";
                Toast.makeText(this, result, Toast.LENGTH_LONG).show();
                finish();
                break;
        }
    }


    /**
     * Runs both token exchanges back to back on the executor thread. Status 200 leads to parsing
     * the JSON and calling WXGetRefreshAccessToken directly, while any other status or an
     * IOException leads to loginFailed.
     */
    private void WXGetAccessToken(final String code) {
        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // 获取授权
                String getAccessTokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID"
                        // 密钥
                        + "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
                HttpGet httpRequest = new HttpGet(getAccessTokenUrl);
                try {
                    HttpResponse httpResponse = new DefaultHttpClient()
                            .execute(httpRequest);
                    // 狀態碼:200
                    if (httpResponse.getStatusLine().getStatusCode() == 200) {
                        String result = EntityUtils.toString(httpResponse
                                .getEntity());
                        Gson gson = new Gson();
                        // Gson fills the model fields by matching JSON keys to field names.
                        AtokenModel tokenModel = gson.fromJson(result, AtokenModel.class);
                        token = tokenModel.access_token;
                        WXGetRefreshAccessToken(tokenModel.refresh_token);
                    } else {
                        loginFailed();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loginFailed();
                }
            }
        });
    }

    /**
     * 获取刷新凭证
     * */
    private void WXGetRefreshAccessToken(final String access_token) {
        // Receives the refresh_token value from WXGetAccessToken and requests a new access token
        // with it. The call is synchronous and blocks the executor thread.
        String getRefresh_tokenUrl = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid="+ "YOUR_WX_APP_ID" +"&grant_type=refresh_token&refresh_token=" + access_token;
        final HttpGet httpRequest = new HttpGet(getRefresh_tokenUrl);

            try {
                HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
                // 狀態碼:200
                if (httpResponse.getStatusLine().getStatusCode() == 200) {
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    Gson gson=new Gson();
                    final WeChatLoginTokenModel tokenModel=gson.fromJson(result,WeChatLoginTokenModel.class);
                    // The openid and the refreshed access token log into the account service. On
                    // success the profile is fetched; on error the flow ends in loginFailed.
                    AC.accountMgr().loginWithOpenId(ACThirdPlatform.WEIXIN, tokenModel.openid, tokenModel.access_token
                            , new PayloadCallback<ACUserInfo>() {
                                @Override
                                public void success(ACUserInfo userInfo) {
                                    // getUserIf returns an empty string at once while its own
                                    // thread does the work, so the logged value carries no profile
                                    // data.
                                    String result= getUserIf(token, tokenModel.openid,userInfo.getUserId());
                                    Log.e(".......",""+result);
                                }

                                @Override
                                public void error(ACException e) {
                                    loginFailed();
                                }
                            });
                } else {
                    loginFailed();
                }
            } catch (IOException e) {
                e.printStackTrace();
                loginFailed();
            }
    }

    /**
     * 获取用户信息
     * */
    private String getUserIf(final String access_token, final String openid, final long userId) {


        // A separate thread is used because getUserInfos makes a blocking HTTP call.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String userInfo=getUserInfos(access_token,openid);
                    Gson gson=new Gson();
                    final UserInfoModel userInfoModel= gson.fromJson(userInfo,UserInfoModel.class);
                    ACUserInfo acUserInfo=new ACUserInfo();
                    acUserInfo.setName(userInfoModel.nickname);
                    acUserInfo.setUserId(userId);
                    // Saves the user with only the name and id set. The observer is registered
                    // before queryDevices so it is in place when the device list changes.
                    MainApplication.setUserInfo(WXEntryActivity.this,acUserInfo,false);
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                    // Copies the WeChat nickname to the cloud account; the outcome is only logged
                    // and does not affect navigation.
                    AC.accountMgr().changeNickName(userInfoModel.nickname, new VoidCallback() {
                        @Override
                        public void success() {
                            Log.e(".........","存储昵称成功");
                        }

                        @Override
                        public void error(ACException e) {

                            Log.e(".........","存储昵称失败");
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                    loginFailed();
                }
            }
        }).start();
        return "";
    }

    /**
     * 登录失败：关闭进度框，提示，并关闭本页
     */
    private void loginFailed() {
        // Called from background threads, so the dialog, toast and finish are posted to the main
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DlgUtils.dismissMyProgressDlg();
                DlgUtils.showToastMessage(WXEntryActivity.this, "登录失败");
                finish();
            }
        });
    }

    /**
     * One-shot observer: it unregisters itself on the first change, then closes every open
     * activity and starts MainActivity in place of the login flow.
     */
    private DataSetObserver mDataSetObserver=new DataSetObserver() {
        @Override
        public void onChanged() {
            DeviceManager.get().unregisterDataSetObserver(this);
            WXEntryActivity.this.finish();
            MainApplication.closeAllActivity();
            WXEntryActivity.this.startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
            DlgUtils.dismissMyProgressDlg();
        }
    };
    /**
     * Blocking OkHttp call. A response outside 2xx becomes an IOException, so getUserIf handles it
     * the same way as a network error.
     */
    private String getUserInfos(String access_token,String openid) throws IOException{
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(url)
                .build();

        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        return response.body().string();

    }

    /**
     * Gson maps the code-exchange response JSON onto these fields by name.
     */
    private class AtokenModel{
        public String access_token;
        public String openid;
        public String refresh_token;
    }

    /**
     * Fields read from the refresh response: the openid and the new access token used for the
     * account login.
     */
    private class WeChatLoginTokenModel{
        public String access_token;
        public String openid;
    }

    /**
     * Profile response fields, of which only nickname is read in this class.
     */
    private class UserInfoModel{
        public String openid;
        public String nickname;
        public int sex;
        public String headimgurl;
    }

}
