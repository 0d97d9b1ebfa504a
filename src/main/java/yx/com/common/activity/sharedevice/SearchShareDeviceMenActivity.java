/*
 * Looks up a user by an 11-digit phone number and shares the device from the "device_id" extra
 * with them through the cloud service. The input field formats digits as 3-4-4 while typing, and
 * the search button is enabled only at exactly 11 digits. A successful "userSearch" reply fills
 * the hidden result panel and stores the phone and display name in fields. The add button sends
 * "shareDevice" with that stored phone, appends the contact to the preference list read by
 * AddShareDevcieMenActivity, and closes the screen. A refresh-token failure is routed through a
 * Handler that closes every activity and opens the login screen.
 */
package yx.com.common.activity.sharedevice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.BaseCallback;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.utils.PreferencesUtils;

import yx.com.common.MyApplication;
import yx.com.common.R;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.QRMsgDlg;

public class SearchShareDeviceMenActivity extends AppCompatActivity implements View.OnClickListener{

    protected TextView mTvBack;
    protected TextView mEdit;
    protected View  mTitleBarView;
    private EditText mEtTitle;
    private long mDeviceId;
    private String mUserName;
    private String mUserPhone;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_share_device_search);
        // Registers this screen in the application's activity list so closeAllActivity can finish
        // it; onDestroy removes it again.
        MyApplication.AddActivity(this);
        init();
    }

    private final int HANDLE_MSG_ACCOUNT_INVALID = 1000;
    /**
     * Handler() with no argument binds to the looper of the creating thread, here the main thread
     * building the activity, so the invalid-account steps run there whatever thread the callback
     * used.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_MSG_ACCOUNT_INVALID: {
                    DlgUtils.showToastMessage(SearchShareDeviceMenActivity.this, SearchShareDeviceMenActivity.this.getString(R.string.lab_account_invalid));
                    MyApplication.closeAllActivity();
                    // The login screen is started by action string after all activities are
                    // closed.
                    Intent intentx = new Intent("cn.alvatec.airpurifier.activity.login.LoginActivity");
                    SearchShareDeviceMenActivity.this.startActivity(intentx);
                    break;
                }
            }
        }
}    ;

    private void init() {
        // Must run before any request so a token failure during search or add reaches the handler.
        accountInvalid();
        mDeviceId = getIntent().getLongExtra("device_id", 0);
        mTitleBarView = findViewById(R.id.linearlayout_base);
        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT < 19) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(this, 47));
            mTitleBarView.setLayoutParams(params);
        }
        setupView();
        addListener();
    }

    private void accountInvalid() {
        AC.accountMgr().setRefreshTokenInvalidCallback(new BaseCallback() {
            @Override
            public void error(ACException e) {
                SearchShareDeviceMenActivity.this.mHandler.sendEmptyMessage(HANDLE_MSG_ACCOUNT_INVALID);
            }
        });
    }

    private void addListener() {
        mTvBack.setOnClickListener(this);
        mEdit.setOnClickListener(this);
        findViewById(R.id.btn_add).setOnClickListener(this);
        // Rebuilds the text as 3-4-4 groups after each change, comparing with the current text
        // first because setText fires this listener again and would otherwise loop.
        mEtTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                String ss = charSequence.toString();
                String newss = ss.replace(" ", "");
                // At 4 digits "1381" becomes "138 1"; lengths 5 to 7, 9, 10 and above 11 keep
                // whatever spacing the text already has.
                if (newss.length()==4) {
                    StringBuilder stringBuilder = new StringBuilder(newss);
                    stringBuilder.insert(3, " ");
                    if (!ss.equals(stringBuilder.toString())) {
                        mEtTitle.setText(stringBuilder.toString());
                        // Puts the cursor after the last character, since setText resets it.
                        mEtTitle.setSelection(stringBuilder.length());
                    }
                } else if (newss.length() == 8) {
                    StringBuilder stringBuilder = new StringBuilder(newss);
                    stringBuilder.insert(3, " ");
                    // Index 8 counts the space added at 3, so "13812345" becomes "138 1234 5", and
                    // 11 digits give "138 1234 5678".
                    stringBuilder.insert(8, " ");
                    if (!ss.equals(stringBuilder.toString())) {
                        mEtTitle.setText(stringBuilder.toString());
                        mEtTitle.setSelection(stringBuilder.length());
                    }
                } else if (newss.length() == 11) {
                    if (newss.indexOf(" ") == -1) {
                        StringBuilder stringBuilder = new StringBuilder(newss);
                        stringBuilder.insert(3, " ");
                        stringBuilder.insert(8, " ");
                        if (!ss.equals(stringBuilder.toString())) {
                            mEtTitle.setText(stringBuilder.toString());
                            mEtTitle.setSelection(stringBuilder.length());
                        }
                    }
                }
                // Counts digits with spaces stripped, so "138 1234 5678" enables the search
                // button.
                if (getPhoneNo().length() == 11) {
                    mEdit.setEnabled(true);
                } else {
                    mEdit.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }

    private String getPhoneNo() {
        String oldPhone = mEtTitle.getText().toString();
        return oldPhone.replace(" ", "");
    }

    private void setupView() {
        mTvBack = findViewById(R.id.iv_common_back);
        mEdit = findViewById(R.id.tv_common_edit);
        mEtTitle = findViewById(R.id.et_common_titles);
        // The result panel stays hidden until a search succeeds.
        findViewById(R.id.lin_search_result).setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        if (R.id.iv_common_back == v.getId()) {
            finish();
        } else  if (R.id.btn_add == v.getId()) {
            // mUserPhone is set only by a successful search and is null before one.
            bindUser(mUserPhone);
        } else if (R.id.tv_common_edit== v.getId()) {
            searchUser();
        }
    }

    private void bindUser(String mobile) {
        // The progress dialog is dismissed in both callbacks.
        DlgUtils.showMyProgressDlg(this, "正在添加");
        ACMsg req = new ACMsg();
        req.setName("shareDevice");
        req.put("deviceId", mDeviceId);
        req.put("mobile", mobile);
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                DlgUtils.dismissMyProgressDlg();
                DlgUtils.showToast(SearchShareDeviceMenActivity.this, R.string.err_service_offline);
            }
            @Override
            public void success(ACMsg msg) {
                DlgUtils.dismissMyProgressDlg();
                // Appends at index count and then raises the count, so a count of 2 writes
                // "user_id2" and "user_name2" and stores 3; sharing the same user twice stores a
                // second entry.
                int count = PreferencesUtils.getInt(SearchShareDeviceMenActivity.this, "user_count", 0);
                // "user_count" holds the number of entries, indexed from 0
                PreferencesUtils.putInt(SearchShareDeviceMenActivity.this, "user_count", count + 1);
                PreferencesUtils.putString(SearchShareDeviceMenActivity.this, "user_id" + count, mUserPhone);
                PreferencesUtils.putString(SearchShareDeviceMenActivity.this, "user_name" + count, mUserName);
                DlgUtils.showToastMessage(SearchShareDeviceMenActivity.this, "添加成功！");
                SearchShareDeviceMenActivity.this.finish();
            }
        });
    }

    private void searchUser() {
        // Below or above 11 digits no request is sent.
        if (getPhoneNo().length() != 11) {
            return;
        }
        ACMsg req = new ACMsg();
        req.setName("userSearch");
        req.put("key", getPhoneNo());
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                // Any search error, not only an unknown number, shows the app-download QR dialog.
                QRMsgDlg qrMsgDlg = new QRMsgDlg();
                qrMsgDlg.showDownLoadAppQRDlg(SearchShareDeviceMenActivity.this, mEtTitle, R.layout.dlg_share_device_qr, "https://download.example/install/");
            }
            @Override
            public void success(ACMsg msg) {
                String nikename = msg.getString("nick_name");
                mUserPhone = msg.getString("phone");
                msg.getLong("uid");
                // Without a nickname the phone becomes the display name and the separate phone
                // line is hidden so the number isn't shown twice.
                if (TextUtils.isEmpty(nikename)) {
                    mUserName = mUserPhone;
                    findViewById(R.id.tv_phone).setVisibility(View.GONE);
                } else {
                    mUserName = nikename;
                    findViewById(R.id.tv_phone).setVisibility(View.VISIBLE);
                }
                ((TextView)findViewById(R.id.tv_name)).setText(mUserName);
                ((TextView)findViewById(R.id.tv_phone)).setText(mUserPhone);
                findViewById(R.id.lin_search_result).setVisibility(View.VISIBLE);
            }
        });
    }
}
