/*
 * Phone login screen: the user types a number, requests an SMS verify code through the AC account
 * manager, then signs in with the number and code; WeChat OAuth and a country-code picker are also
 * reachable. language_flag is false only when getLocalLanguager() returns 1, and when true it
 * relaxes the 11-digit checks and prefixes any country code other than 86 with 00. After a
 * successful code request, a 2-second timer and then a 60-second timer drive mHandler, which
 * updates and re-enables the get-code button. A successful login registers mDataSetObserver with
 * DeviceManager and queries devices, and the first change callback opens MainActivity.
 */
package com.galbemex.client.activity.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.galbemex.MainApplication;
import com.galbemex.client.Location.InternationalizationUtils;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.IntegralIncreaseAnimView;
import com.galbemex.client.activity.fragment.view.utils.ScoreUtils;
import com.galbemex.client.activity.main.MainActivity;
import com.galbemex.client.model.HaveStateButton;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.RefreshTimerThread;
import yx.com.common.utils.StringUtils;
import yx.com.common.view.BaseActivity;

public class LoginActivity extends BaseActivity {

    private EditText mEtPhone, mEtCode;
    private HaveStateButton login_btn;
    private TextView mTvCode;
    private IntegralIncreaseAnimView mIntegralIncreaseAnimView;
    private Handler mHandler;
    /**
     * Message what codes for mHandler: SEND_OK only shows code_sent and ignores arg1, while
     * WAIT_SEND_MSG carries the seconds left of the resend wait in arg1.
     */
    private final int HANDLE_MSG_SEND_OK = 1, HANDLE_MSG_WAIT_SEND_MSG = 2;
    private static final int SELECT_COUNTRY = 10204;//选择国家
    private CheckBox mCheckBox;
    private TextView tvCountry;
    private boolean mIsBindPhoneNo = false;
    private TextView tv_user_protocol;
    private TextView tv_user_sec;
    /**
     * Set true by getCode and then overwritten with checkExist's answer; it starts false, so a
     * login without a code request in this session plays the score animation before MainActivity
     * opens.
     */
    private  boolean mHasPhone;
    private int language_index = 0;
    private boolean language_flag = false; //语言flag :true 界面为英文
    /**
     * Digits-only country code shown in tvCountry and replaced by the picker's countryNumber
     * extra; it changes the dialled number only when language_flag is true and the code is not
     * "86".
     */
    private String countryNumber = "86";
    private String mPhoneNo;
    /**
     * True from a successful code send until the 60-second wait reaches zero; while it is true,
     * the text watcher keeps mTvCode disabled.
     */
    private boolean mWaitingCode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        hideBack();
        setTitle(R.string.title_login);
        tvCountry = (TextView) findViewById(R.id.tv_get_country);
        tvCountry.setOnClickListener(this);
        //显示国家区号
        tvCountry.setText(countryNumber);
        login_btn = (HaveStateButton) findViewById(R.id.tv_login);
        tv_user_protocol = (TextView) findViewById(R.id.tv_user_protocol);
        tv_user_protocol.setOnClickListener(this);
        tv_user_sec = (TextView) findViewById(R.id.tv_user_sec);
        tv_user_sec.setOnClickListener(this);
        mCheckBox = (CheckBox) findViewById(R.id.cb_is_agree);
        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    login_btn.setActiveState(true);
                } else {
                    login_btn.setActiveState(false);
                }
            }
        });
        // A return of 1 keeps the strict 11-digit phone rules; any other value sets language_flag
        // and relaxes them.
        language_index = InternationalizationUtils.getLocalLanguager();
        if (language_index == 1) {
            language_flag = false;
        } else {
            language_flag = true;
        }
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_get_code);
        mTvCode = (TextView) findViewById(R.id.tv_get_code);
        mIntegralIncreaseAnimView = (IntegralIncreaseAnimView) findViewById(R.id.integral_view);
        mTvCode.setOnClickListener(this);
        // The button's own click listener is routed to onClick so that the tv_login case handles
        // it.
        login_btn.setOnHaveStateButtonClickListener(v -> onClick(v));
        findViewById(R.id.tv_weixin).setOnClickListener(this);

        // The timer callbacks post Messages here so that view updates run on the thread that
        // created this Handler, the main thread during onCreate.
        mHandler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLE_MSG_SEND_OK) {
                    mTvCode.setText(R.string.code_sent);
                } else if (msg.what == HANDLE_MSG_WAIT_SEND_MSG) {
                    // arg1 0 is the onFinish signal: the wait ends, and the button is re-enabled
                    // only if the number still has 11 digits or language_flag is set.
                    if (msg.arg1 == 0) {
                        mWaitingCode = false;
                        mTvCode.setText(R.string.label_get_code);
                        if (getPhoneNo().length() == 11 || language_flag) {
                            mTvCode.setEnabled(true);
                        }
                    } else {
                        // Any other arg1 is the seconds left, e.g. 42 shows as 42 followed by
                        // retry_after.
                        mTvCode.setText(msg.arg1 + getString(R.string.retry_after));
                    }
                }
            }
        };

        initPhoneText();
    }

    private void initPhoneText() {
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Spaces are stripped and then reinserted to show 3-4-4 groups: 1234 becomes 123
                // 4, 12345678 becomes 123 4567 8, and 12345678901 becomes 123 4567 8901.
                String text = charSequence.toString();
                String newStr = text.replace(" ", "");
                if (newStr.length() == 4) {
                    StringBuilder builder = new StringBuilder(newStr);
                    builder.insert(3, " ");
                    // The equality check stops endless recursion: setText fires onTextChanged
                    // again, and that second pass sees text that is already spaced and changes
                    // nothing; setSelection puts the cursor back at the end.
                    if (!text.equals(builder.toString())) {
                        mEtPhone.setText(builder.toString());
                        mEtPhone.setSelection(builder.length());
                    }
                } else if (newStr.length() == 8) {
                    StringBuilder builder = new StringBuilder(newStr);
                    builder.insert(3, " ");
                    builder.insert(8, " ");
                    if (!text.equals(builder.toString())) {
                        mEtPhone.setText(builder.toString());
                        mEtPhone.setSelection(builder.length());
                    }
                } else if (newStr.length() == 11 && newStr.indexOf(" ") == -1) {
                    StringBuilder builder = new StringBuilder(newStr);
                    builder.insert(3, " ");
                    builder.insert(8, " ");
                    if (!text.equals(builder.toString())) {
                        mEtPhone.setText(builder.toString());
                        mEtPhone.setSelection(builder.length());
                    }
                }
                // Evaluated again on each edit, so the get-code button follows the number's length
                // but stays off during the resend wait.
                mTvCode.setEnabled(!mWaitingCode && (getPhoneNo().length() == 11 || language_flag));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_country: {
                //选择国家
                Intent intent = new Intent(LoginActivity.this, CountrySelectActivity.class);
                startActivityForResult(intent, SELECT_COUNTRY);
                break;
            }
            case R.id.tv_get_code: {
                getCode();
                break;
            }
            case R.id.tv_login: {
                // With language_flag set, the local length checks are skipped entirely and login
                // runs with whatever was typed.
                if (checkUserInfo() || language_flag) {
                    login();
                }
                break;
            }
            case R.id.tv_weixin: {
                weixinLogin();
                break;
            }
            case R.id.tv_user_protocol: {
                scanUserProtocol();
                break;
            }
            case R.id.tv_user_sec: {
                scanUserSec();
                break;
            }
        }
    }

    private void scanUserProtocol() {
        Intent intent = new Intent(this, InfoshowActivity.class);
        intent.putExtra("h5_title",getString(R.string.user_protocol));
        intent.putExtra("h5_url",language_flag?"file:///android_asset/agreenment_en.html":
                "file:///android_asset/agreenment.html");
        startActivity(intent);
    }

    private void scanUserSec() {
        Intent intent = new Intent(this, InfoshowActivity.class);
        intent.putExtra("h5_title",getString(R.string.user_sec));
        intent.putExtra("h5_url",language_flag?"file:///android_asset/user_sec_en.html":
                "file:///android_asset/user_sec.html");
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from the picker updates countryNumber; a back press keeps the previous
        // code.
        if (requestCode == SELECT_COUNTRY && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            String countryName = bundle.getString("countryName");
            countryNumber = bundle.getString("countryNumber");
            tvCountry.setText(countryNumber);
            System.out.println("countryName = " + countryName + ",countryNumber = " + countryNumber);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 绑定号码
     */
    private void bindPhoneNo() {
        AC.accountMgr().bindWithAccount("" , getPhoneNo() , "password" , ""
                , mEtCode.getText().toString() , new VoidCallback() {
                    @Override
                    public void success() {
                        DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                        DeviceManager.get().queryDevices();
                    }
                    @Override
                    public void error(ACException e) {

                        if (e.getErrorCode() == 3505) {
                            DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                        } else if(e.getErrorCode() == 3510){
                            DlgUtils.showToastMessage(LoginActivity.this, LoginActivity.this.getString(R.string.account_has_been_registered));
                        }else{
                            DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                        }
                    }
                });
    }

    /**
     * 验证手机号和验证码的长度
     *
     * @return
     */
    private boolean checkUserInfo() {

        // Checks only lengths: 11 digits after spaces are removed, then a 6-character code; the
        // first failure shows its toast and returns false.
        if (getPhoneNo().length() != 11) {
            DlgUtils.showToast(this, R.string.msg_phone_empty);
            return false;
        }

        if (mEtCode.getText().toString().length() != 6) {
            DlgUtils.showToast(this, R.string.msg_code_empty);
            return false;
        }

        return true;
    }

    private void weixinLogin() {
        final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
        // Uses the application's shared IWXAPI when MainApplication has one, otherwise creates a
        // new one with WX_APP_ID.
        IWXAPI api = MainApplication.getWeixinApi();
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        }
        // Without the WeChat app installed, no request is sent and a toast asks the user to
        // install it.
        if (!api.isWXAppInstalled()) {
            DlgUtils.showToastMessage(this, getString(R.string.please_install_wechat));
            return;
        }

        // send oauth request
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        api.sendReq(req);
    }

    /**
     * 获取短信编码
     */
    private void getCode() {
        // mHasPhone is set true before the request; checkFirstLogin later replaces it with the
        // server's answer once the code has been sent.
        String phonenum = getPhoneNo();
        mHasPhone = true;
        if (StringUtils.CheckIsPhone(phonenum) || language_flag) {
            phonenum = getPhoneNo();
            // Rewriting in relaxed mode: a leading 0 is dropped and, unless the code is 86, "00"
            // plus the code is prefixed, so 0712345678 with code 44 becomes 0044712345678.
            if (language_flag) {
                if (phonenum.startsWith("0")) {
                    phonenum = phonenum.substring(1, phonenum.length());
                }
                if (!countryNumber.equals("86")) {
                    phonenum = "00" + countryNumber + phonenum;
                }
            }
            System.out.println("phonenum = " + phonenum);
            // verifyType is 1 in strict mode and 2 when language_flag is set, and it is passed
            // with the rewritten number.
            int  verifyType = 1;
            if(language_flag){
                verifyType = 2;
            }
            // mPhoneNo keeps the rewritten number so that checkFirstLogin asks about the same
            // account the code was sent to.
            mPhoneNo = phonenum;
            AC.accountMgr().sendVerifyCode(phonenum,verifyType , getCodeCallback);

            // getCodeCallback dismisses this dialog on both success and error.
            DlgUtils.showMyProgressDlg(this, getString(R.string.getting_code));
        } else {
            mEtPhone.requestFocus();
            DlgUtils.showToast(this, R.string.msg_phone_empty);
        }
    }

    /**
     * 登录
     */
    private void login() {
        // This one fixed number logs in with a fixed password instead of a verify code; its
        // success and error handling match the code path.
        if("13800000000".equals(getPhoneNo())){
            AC.accountMgr().login("13800000000","PASSWORD_PLACEHOLDER", new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo info) {
                    MainApplication.setUserInfo(LoginActivity.this, info, false);
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                }

                @Override
                public void error(ACException e) {
                    if (e.getErrorCode() == 3505) {
                            DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                    }else{
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                    }
                    }
            });
        }else {
            // Same rewriting as in getCode, so login uses the number the code was sent for,
            // provided countryNumber has not changed since.
            String phonenum = getPhoneNo();
            if (language_flag) {
                if (phonenum.startsWith("0")) {
                    phonenum = phonenum.substring(1, phonenum.length());
                }
                if (!countryNumber.equals("86")) {
                    phonenum = "00" + countryNumber + phonenum;
                }
            }

            System.out.println("phonenum = " + phonenum);
            AC.accountMgr().loginWithVerifyCode(phonenum, mEtCode.getText().toString(), new PayloadCallback<ACUserInfo>() {
                @Override
                public void success(ACUserInfo info) {
                    MainApplication.setUserInfo(LoginActivity.this, info, false);
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                }

                @Override
                public void error(ACException e) {
                    if (e.getErrorCode() == 3505) {
                            DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                    }else{
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                    }
                    }
            });
        }
    }

    /**
     * Unregisters itself on the first change, so the navigation below runs once per registration
     * even if DeviceManager reports more changes.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            DeviceManager.get().unregisterDataSetObserver(this);
             {
                // When mHasPhone is false (checkExist found no account, or no code was requested),
                // a 100-point animation with congratulations_to_you plays and MainActivity opens
                // 3000 ms later; otherwise it opens at once.
                if(!mHasPhone){
                    ScoreUtils.getInstance().startIntegralAnimatorSingle(mIntegralIncreaseAnimView, 100,
                            getString(R.string.congratulations_to_you));
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(LoginActivity.this, MainActivity.class));
                            finish();
                        }
                    }, 3000);
                }else {
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    finish();
                }

            }
        }
    };

    /**
     * Strips the display spaces that the text watcher inserts, so 123 4567 8901 yields
     * 12345678901.
     */
    private String getPhoneNo() {
        return mEtPhone.getText().toString().replace(" ", "");
    }

    private VoidCallback getCodeCallback = new VoidCallback() {
        @Override
        public void success() {
            // Runs only after a code was sent, and its answer reaches mHasPhone asynchronously.
            checkFirstLogin();
            System.out.println("success !");
            DlgUtils.dismissMyProgressDlg();
            // A 2-second timer keeps code_sent showing, because the handler ignores arg1 for
            // SEND_OK; its onFinish then starts the 60-second resend wait.
            new RefreshTimerThread(2, new RefreshTimerThread.OnTimerRefresh() {

                @Override
                public void onFinish(boolean finish) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_MSG_SEND_OK;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                    waitNextGetCode();
                }

                @Override
                public void onCount(int secs) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_MSG_SEND_OK;
                    msg.arg1 = secs;
                    mHandler.sendMessage(msg);
                }
            });
            // Set here so that the text watcher cannot re-enable the button during either timer;
            // only the wait's final message clears it.
            mWaitingCode = true;
            mTvCode.setEnabled(false);
        }

        @Override
        public void error(ACException e) {
            // On failure no timer starts, so the button keeps its current enabled state.
            DlgUtils.dismissMyProgressDlg();
            System.out.println("error code = " + e);
            DlgUtils.showToast(LoginActivity.this, R.string.err_service_offline);
        }
    };

    /**
     * Each tick sends the seconds left, which the handler shows as a countdown; onFinish sends
     * arg1 0, which ends the wait.
     */
    private void waitNextGetCode() {
        new RefreshTimerThread(60, new RefreshTimerThread.OnTimerRefresh() {

            @Override
            public void onFinish(boolean finish) {
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG_WAIT_SEND_MSG;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);

            }

            @Override
            public void onCount(int secs) {
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG_WAIT_SEND_MSG;
                msg.arg1 = secs;
                mHandler.sendMessage(msg);

            }
        });
    }
    /**
     * 判断是否已经注册
     */
    private void checkFirstLogin(){
        // The result only updates mHasPhone; on error it stays true, as getCode set it.
        AC.accountMgr().checkExist(mPhoneNo , new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean isExist) {
                //判断该账号是否注册
                mHasPhone = isExist;
            }

            @Override
            public void error(ACException e) {
            }
        });
    }
}
