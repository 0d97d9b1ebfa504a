/*
 * Phone-number login screen: it formats the phone field into 3-4-4 digit groups, requests an SMS
 * verification code, and then enforces a countdown before the next request. Login goes through the
 * AC account manager, by code or, for one fixed number, by password. After a successful login,
 * mDataSetObserver is registered with DeviceManager and devices are queried; the first data change
 * opens MainActivity and finishes this screen. Timer callbacks touch the UI only by posting
 * messages to mHandler, whose what field selects the sent notice or the countdown text. WeChat
 * login sends an auth request when the WeChat app is installed.
 */
package cn.alvatec.airpurifier.activity.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.main.MainActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.RefreshTimerThread;
import yx.com.common.utils.StringUtils;
import yx.com.common.view.BaseActivity;

public class LoginActivity extends BaseActivity{


    private static final String TAG = "LoginActivity";
    private EditText mEtPhone;
    private EditText mEtCode;
    private TextView mTvCode;
    /**
     * Message codes handled by mHandler: SEND_OK shows the sent notice, while WAIT_SEND_MSG
     * carries the remaining seconds in arg1.
     */
    private final int HANDLE_MSG_SEND_OK = 1;
    private final int HANDLE_MSG_WAIT_SEND_MSG = 2;

    private Handler mHandler;
    /**
     * Set true when a code is requested, then replaced by the checkExist result in checkFirstLogin
     * if that call succeeds.
     */
    private boolean mHasPhone;
    private boolean mIsBindPhoneNo = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        init();
    }

    private void init() {
        hideBack();
        setTitle(R.id.lab_title_login);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtCode = (EditText) findViewById(R.id.et_get_code);
        mTvCode = (TextView) findViewById(R.id.tv_get_code);
        mTvCode.setOnClickListener(this);
        findViewById(R.id.tv_login).setOnClickListener(this);
        findViewById(R.id.tv_weixin).setOnClickListener(this);
        // A Handler built without a Looper binds to the thread running init, the main thread via
        // onCreate, so timer callbacks that post here update views on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == HANDLE_MSG_SEND_OK) {
                    mTvCode.setText("验证码已发送");
                } else if (msg.what == HANDLE_MSG_WAIT_SEND_MSG) {
                    // arg1 of 0 ends the countdown: the label is restored, and the button is
                    // re-enabled only if the field still holds 11 digits, so an emptied field
                    // leaves it disabled.
                    if (msg.arg1 == 0) {
                        mTvCode.setText(R.string.label_get_code);
                        if (getPhoneNo().length() == 11) {
                            mTvCode.setEnabled(true);
                        }
                    } else {
                        mTvCode.setText(msg.arg1 + "s后重试");
                    }
                }
            }
        };
        initPhoneText();
    }

    private void initPhoneText() {
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Spaces are stripped and then re-inserted after the 3rd and 7th digits. Typing a
                // 4th digit turns "1234" into "123 4", an 8th digit gives "123 4567 8", and
                // pasting "13812345678" gives "138 1234 5678"; other lengths are left as typed.
                String val = charSequence.toString();
                String newVal = val.replace(" ", "");

                if (newVal.length() == 4) {
                    StringBuilder sb = new StringBuilder(newVal);
                    sb.insert(3, " ");
                    // setText fires onTextChanged again, and this equality check makes that second
                    // pass do nothing instead of looping; setSelection puts the cursor back at the
                    // end.
                    if (!val.equals(sb.toString())) {
                        mEtPhone.setText(sb.toString());
                        mEtPhone.setSelection(sb.length());
                    }
                } else if (newVal.length() == 8) {
                    StringBuilder sb = new StringBuilder(newVal);
                    sb.insert(3, " ");
                    sb.insert(8," ");
                    if (!val.equals(sb.toString())) {
                        mEtPhone.setText(sb.toString());
                        mEtPhone.setSelection(sb.length());
                    }
                } else if (newVal.length() == 11 && newVal.indexOf(" ") == -1) {
                    StringBuilder sb = new StringBuilder(newVal);
                    sb.insert(3, " ");
                    sb.insert(8,  " ");
                    if (!val.equals(sb.toString())) {
                        mEtPhone.setText(sb.toString());
                        mEtPhone.setSelection(sb.length());
                    }
                }

                // The get-code button is usable only with exactly 11 digits, not counting spaces.
                mTvCode.setEnabled(getPhoneNo().length() == 11);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                getCode();
                break;
            case R.id.tv_login:
                // Login starts only after checkUserInfo accepts 11 phone digits and a 6-character
                // code; otherwise a toast names the failing field.
                if (checkUserInfo()) {
                    login();
                }
                break;
            case R.id.tv_weixin:
                weixinLogin();
                break;
        }
    }

    private void bindPhoneNo() {
        AC.accountMgr().bindWithAccount("", getPhoneNo(), "password", "", mEtCode.getText().toString(), new VoidCallback() {
            @Override
            public void success() {
                // 绑定成功
                DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                // On success this follows the same path as login: the observer is registered
                // before the device query.
                DeviceManager.get().queryDevices();
            }

            @Override
            public void error(ACException e) {
                // Error 3505 shows the invalid-code toast and 3510 an already-bound message; any
                // other code falls back to the phone-empty toast.
                if (e.getErrorCode() == 3505) {
                    DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                } else if(e.getErrorCode() == 3510) {
                    DlgUtils.showToastMessage(LoginActivity.this,"账号已经绑定了或手机号已经注册过了！");
                } else {
                    DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                }
            }
        });
    }

    private boolean checkUserInfo() {
        boolean res = false;
        if (getPhoneNo().length() != 11) {
            DlgUtils.showToast(this, R.string.msg_phone_empty);
        } else if (mEtCode.getText().toString().length() != 6) {// Verify Code Length
            DlgUtils.showToast(this, R.string.msg_code_empty);
        } else {
            res = true;
        }
        return res;
    }

    private void weixinLogin() {
        IWXAPI api = MainApplication.getWeixinApi();
        // An API instance is created here only when the application holds none.
        if (api == null) {
            final String APP_ID = "YOUR_WECHAT_APP_ID";
            api = WXAPIFactory.createWXAPI(this, APP_ID, true);
        }

        if (!api.isWXAppInstalled()) {
            DlgUtils.showToastMessage(this, "您手机尚未安装微信，请安装后再登录!");
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            boolean res = api.sendReq(req);
        }
    }

    private void getCode() {
        String phone = getPhoneNo();
        // Reset to true on each request; checkFirstLogin may overwrite it once the code has been
        // sent.
        mHasPhone = true;
        if (StringUtils.CheckIsPhone(phone)) {
            // The progress dialog opened next is dismissed by getCodeCallback on both success and
            // error.
            AC.accountMgr().sendVerifyCode(phone, 1, getCodeCallback);
            DlgUtils.showMyProgressDlg(this, "正在获取验证码");
        } else {
            mEtPhone.requestFocus();
            DlgUtils.showToast(this, R.string.msg_phone_empty);
        }
    }

    private VoidCallback getCodeCallback = new VoidCallback() {
        @Override
        public void success() {

            // The existence check runs alongside the countdown and affects only mHasPhone.
            checkFirstLogin();

            DlgUtils.dismissMyProgressDlg();
            //限制一分钟以内不可获取验证码
            RefreshTimerThread timerThread = new RefreshTimerThread(2, new RefreshTimerThread.OnTimerRefresh() {
                @Override
                public void onCount(int i) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_MSG_SEND_OK;
                    msg.arg1 = i;
                    mHandler.sendMessage(msg);
                }

                @Override
                public void onFinish(boolean b) {
                    Message msg = Message.obtain();
                    msg.what = HANDLE_MSG_SEND_OK;
                    msg.arg1 = 0;
                    mHandler.sendMessage(msg);
                    waitNextGetCode();
                }
            });
            // Disabled here, the button is re-enabled only by mHandler once the countdown posts 0.
            mTvCode.setEnabled(false);
        }

        @Override
        public void error(ACException e) {
            DlgUtils.dismissMyProgressDlg();
            DlgUtils.showToast(LoginActivity.this, R.string.err_service_offline);
        }
    };

    private void login() {
        // The comparison uses the number with spaces removed, so "138 0000 0000" in the field
        // matches; this number logs in with a password and ignores the code field.
        if("13800000000".equals(getPhoneNo())){
            AC.accountMgr().login("13800000000", "YOUR_PASSWORD", new PayloadCallback<ACUserInfo>() {
                @Override
                public void error(ACException e) {
                    if (e.getErrorCode() == 3505) {
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                    } else {
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                    }
                }

                @Override
                public void success(ACUserInfo acMsg) {
                    MainApplication.setUserInfo(LoginActivity.this, acMsg, false);
                    // Registering before queryDevices lets the change raised by the query reach
                    // the observer.
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                }
            });
        }else {
            AC.accountMgr().loginWithVerifyCode(getPhoneNo(), mEtCode.getText().toString(), new PayloadCallback<ACUserInfo>() {
                @Override
                public void error(ACException e) {
                    if (e.getErrorCode() == 3505) {
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_code_invalid);
                    } else {
                        DlgUtils.showToast(LoginActivity.this, R.string.msg_phone_empty);
                    }
                }

                @Override
                public void success(ACUserInfo acMsg) {
                    MainApplication.setUserInfo(LoginActivity.this, acMsg, false);
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                    DeviceManager.get().queryDevices();
                }
            });
        }
    }

    /**
     * It unregisters itself before anything else, so later DeviceManager changes do not open
     * MainActivity again after this activity finishes.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            //登录成功
            DeviceManager.get().unregisterDataSetObserver(mDataSetObserver);
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            finish();
        }
    };

    /**
     * Returns the field value without the formatting spaces; every length check and every account
     * call uses this value.
     */
    private String getPhoneNo() {
        return mEtPhone.getText().toString().replace(" ", "");
    }

    private void waitNextGetCode() {
        // Counts down from 60: each tick posts the remaining seconds, and onFinish posts 0, which
        // restores the label.
        RefreshTimerThread timerThread = new RefreshTimerThread(60, new RefreshTimerThread.OnTimerRefresh() {
            @Override
            public void onCount(int i) {
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG_WAIT_SEND_MSG;
                msg.arg1 = i;
                mHandler.sendMessage(msg);
            }

            @Override
            public void onFinish(boolean b) {
                Message msg = Message.obtain();
                msg.what = HANDLE_MSG_WAIT_SEND_MSG;
                msg.arg1 = 0;
                mHandler.sendMessage(msg);
            }
        });
    }

    /**
     * 检查这个手机号是否之前注册过
     */
    private void checkFirstLogin(){
        // Errors are ignored, which leaves mHasPhone at the true value set in getCode.
        AC.accountMgr().checkExist(getPhoneNo(), new PayloadCallback<Boolean>() {
            @Override
            public void success(Boolean aBoolean) {
                mHasPhone = aBoolean;
            }

            @Override
            public void error(ACException e) {

            }
        });
    }
}
