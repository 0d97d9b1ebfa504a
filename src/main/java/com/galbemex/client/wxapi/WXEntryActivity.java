/*
 * Runs the WeChat sign-in callback screen: the SDK passes the auth result to onResp, and a success
 * code starts a chain of background calls. That chain trades the code for a token, refreshes it,
 * signs in to the cloud account with the openid, then fetches the WeChat profile to store the user
 * and nickname. Once the device list reports a change, the observer opens the main screen. Any
 * failed network step calls loginFailed, which closes this screen on the UI thread. The token
 * field carries the first access token from the first request to the profile request.
 */
package com.galbemex.client.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACThirdPlatform;
import com.accloud.service.ACUserInfo;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.MainActivity;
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    public static final String spName = "WX_SP";
    public static final String ACCESS_TOKEN = "access_token";
    public static final String REFRESH_TOKEN = "refresh_token";
    public static final String WXOPENID = "wxopenid";
    public static final String EXPIRES_IN = "expires_in";
    public static final String CODE = "code";
    public static final String IS_AUTH_LOGIN = "is_auth_login";
    /**
     * Written on the executor thread by WXGetAccessToken and read later in the sign-in callback,
     * so it holds the token from the first exchange, not the refreshed one.
     */
    private String token = "";

    /**
     * Gson fills these fields by matching JSON key names; keys missing from the reply leave the
     * field null.
     */
    private class AtokenModel {
        public String access_token;
        public String refresh_token;
        public String openid;
    }

    private class UserInfoModel {
        public String nickname;
        public int sex;
        public String headimgurl;
        public String openid;
    }

    private class WeChatLoginTokenModel {
        public String access_token;
        public String openid;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隐藏标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //隐藏状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // handleIntent reads the SDK payload from the launching intent and calls onReq or onResp
        // on this activity.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.handleIntent(getIntent(), this);

        // The progress dialog stays up until loginFailed or the device-list observer dismisses it.
        DlgUtils.showMyProgressDlg(this, getString(R.string.logging_in));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
        DlgUtils.showToastMessage(this, "sfasdf");
    }

    private static ExecutorService mSingleThreadExecutor;

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //auth成功
                String code = ((SendAuth.Resp) resp).code;
                // A new single-thread executor is made on each success so the blocking HTTP calls
                // leave the UI thread.
                mSingleThreadExecutor = Executors.newSingleThreadExecutor();
                WXGetAccessToken(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(WXEntryActivity.this, "发送取消", Toast.LENGTH_LONG).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Toast.makeText(WXEntryActivity.this, "发送被拒绝", Toast.LENGTH_LONG).show();
                finish();
                break;
            default:
                Toast.makeText(WXEntryActivity.this, "发送返回", Toast.LENGTH_LONG).show();
                finish();
                break;
        }

    }

    /**
     * Sends the auth code with the app id and secret in a GET query; a 200 reply is parsed for the
     * access and refresh tokens, and the refresh token goes straight into the next step on the
     * same worker thread.
     */
    private void WXGetAccessToken(final String code) {

        mSingleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {

                String path;
                String url = "https://api.weixin.qq.com/sns/oauth2/access_token";
                String APP_ID = "YOUR_WX_APP_ID";
                String APP_SECRET = "YOUR_WX_APP_SECRET";
                //组装path
                path = url + "?appid=" + APP_ID
                        + "&secret=" + APP_SECRET
                        + "&code=" + code
                        + "&grant_type=authorization_code";

                HttpGet getToken = new HttpGet(path);
                HttpResponse response;

                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    response = httpClient.execute(getToken);
                    final int returnCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 ends the sign-in; IOException from the request or
                    // body read does the same below.
                    if (returnCode == HttpStatus.SC_OK) {
                        HttpEntity entity = response.getEntity();
                        //接收反馈json
                        String result = EntityUtils.toString(entity);
                        AtokenModel atokenModel = new Gson().fromJson(result, AtokenModel.class);
                        token = atokenModel.access_token;
                        WXGetRefreshAccessToken(atokenModel.refresh_token);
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
     * Called from the executor's run, so this blocking GET also stays off the UI thread. It trades
     * the refresh token for a new token and openid, then signs in to the cloud account with them.
     */
    private void WXGetRefreshAccessToken(final String refreshToken) {
        final String url = "https://api.weixin.qq.com/sns/oauth2/refresh_token?"
                + "appid=" + "YOUR_WX_APP_ID"
                + "&grant_type=" + "refresh_token"
                + "&refresh_token=" + refreshToken;

        HttpGet getToken = new HttpGet(url);
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(getToken);
            final int returnCode = httpResponse.getStatusLine().getStatusCode();
            if (returnCode == HttpStatus.SC_OK) {
                HttpEntity entity = httpResponse.getEntity();
                String result = EntityUtils.toString(entity);
                final WeChatLoginTokenModel tokenModel = new Gson().fromJson(result, WeChatLoginTokenModel.class);

                // The callback gets the refreshed token for the cloud sign-in, but the profile
                // fetch in success uses the earlier token field.
                AC.accountMgr().loginWithOpenId(ACThirdPlatform.WEIXIN, tokenModel.openid, tokenModel.access_token, new PayloadCallback<ACUserInfo>() {
                    @Override
                    public void success(ACUserInfo acUserInfo) {
                        // getUserIf returns an empty string at once, so this log line prints
                        // nothing useful; the profile work runs on its own thread.
                        Log.e(".......", getUserIf(token, tokenModel.openid, acUserInfo.getUserId()) + "");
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
     * Starts a new thread and returns "" without waiting. The thread fetches the profile, builds
     * an ACUserInfo from the nickname and the cloud userId, stores it, then queries devices and
     * saves the nickname.
     */
    private String getUserIf(final String access_token, final String openid, final long userId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String userInfo = null;
                try {
                    userInfo = getUserInfos(access_token, openid);
                    UserInfoModel userInfoModel = new Gson().fromJson(userInfo, UserInfoModel.class);
                    ACUserInfo info = new ACUserInfo();
                    info.setName(userInfoModel.nickname);
                    info.setUserId(userId);
                    MainApplication.setUserInfo(WXEntryActivity.this, info, false);
                    // The observer is registered before queryDevices so the change that
                    // queryDevices triggers reaches it and opens the main screen.
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                    // The outcome of saving the nickname is only logged; it neither stops nor
                    // fails the sign-in.
                    AC.accountMgr().changeNickName(userInfoModel.nickname, new VoidCallback() {
                        @Override
                        public void success() {
                            Log.e(".........", "存储昵称成功");
                        }

                        @Override
                        public void error(ACException e) {
                            Log.e(".........", "存储昵称失败");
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
     * A failed step of the sign-in: the dialog goes, the error is shown and this screen closes.
     */
    private void loginFailed() {
        // Callers run on executor, SDK callback or plain threads, so the dialog, toast and finish
        // are posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DlgUtils.dismissMyProgressDlg();
                DlgUtils.showToast(WXEntryActivity.this, R.string.err_service_offline);
                finish();
            }
        });
    }

    /**
     * Fires when the device list changes after queryDevices; it unregisters itself first so it
     * acts only once, closes this and the tracked activities, then opens MainActivity and removes
     * the dialog.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            DeviceManager.get().unregisterDataSetObserver(this);
            finish();
            MainApplication.closeAllActivity();
            startActivity(new Intent(WXEntryActivity.this, MainActivity.class));
            DlgUtils.dismissMyProgressDlg();
        }

    };

    /**
     * Blocking OkHttp GET of the profile for the given token and openid; it must run off the UI
     * thread. A non-success status becomes an IOException holding the response text, so callers
     * treat it like a network error.
     */
    private String getUserInfos(String access_token, String openId) throws IOException {
        String userinfoUrl = "https://api.weixin.qq.com/sns/userinfo" + "?access_token="
                + access_token + "&openid=" + openId;
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(userinfoUrl)
                .build();

        Response response = client.newCall(request).execute();
        if (response.isSuccessful()) {
            return response.body().string();
        } else {
            throw new IOException("Unexpected code " + response);
        }
    }


}
