/*
 * Base screen that wraps each subclass layout under a shared title bar and returns to login when
 * the account token cannot be refreshed. onCreate sets window flags, registers the activity with
 * MyApplication (onDestroy removes it again) and installs the token-failure callback, which hands
 * off to mHandler. setContentView(int) inflates the subclass layout into the common base and looks
 * up the title bar views. setTitle, showEdit, setClassImg and the back-button methods therefore
 * work only after setContentView(int) has run. Only one of the edit text and the right icon is
 * shown at a time.
 */
package yx.com.common.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.BaseCallback;
import com.accloud.service.ACException;

import yx.com.common.MyApplication;
import yx.com.common.R;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    protected TextView mEdit;
    protected ImageView mIcRight;
    protected TextView mTvBack;
    protected TextView mTvTitle;
    protected View mTitleBarView = null;
    /**
     * Message code used only between the token callback and mHandler.
     */
    private final int HANDLE_MSG_ACCOUNT_INVALID = 1000;
    /**
     * Created without a Looper argument, so it binds to the thread that constructs the activity,
     * and the token callback's message is handled on that thread.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handling HANDLE_MSG_ACCOUNT_INVALID closes every tracked activity, then opens the
            // login screen by its intent action string.
            if (msg.what == HANDLE_MSG_ACCOUNT_INVALID) {
                DlgUtils.showToastMessage(BaseActivity.this, BaseActivity.this.getString(R.string.lab_account_invalid));
                MyApplication.closeAllActivity();
                Intent toLogin = new Intent("cn.alvatec.airpurifier.activity.login.LoginActivity");
                BaseActivity.this.startActivity(toLogin);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before any subclass sets content, as a window feature request requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below API 19 the window goes full screen. From API 19 the status bar turns translucent
        // instead.
        if (Build.VERSION.SDK_INT < 19) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // Tracking lets MyApplication.closeAllActivity finish this screen when the account becomes
        // invalid.
        MyApplication.AddActivity(this);
        accountInvalid();
    }

    /**
     * Registered on every onCreate. Each registration routes a refresh-token failure to message
     * HANDLE_MSG_ACCOUNT_INVALID.
     */
    private void accountInvalid() {
        AC.accountMgr().setRefreshTokenInvalidCallback(new BaseCallback() {
            @Override
            public void error(ACException e) {
                BaseActivity.this.mHandler.sendEmptyMessage(HANDLE_MSG_ACCOUNT_INVALID);
            }
        });
    }

    /**
     * All three views route to onClick, but this class acts only on the back view.
     */
    private void addListener() {
        this.mTvBack.setOnClickListener(this);
        this.mEdit.setOnClickListener(this);
        this.mIcRight.setOnClickListener(this);
    }

    private void setupView() {
        this.mTvTitle = (TextView) findViewById(R.id.tv_common_titles);
        this.mTvBack = (TextView) findViewById(R.id.iv_common_back);
        this.mEdit = (TextView) findViewById(R.id.tv_common_edit);
        this.mIcRight = (ImageView) findViewById(R.id.iv_common_classify);
    }

    public void hideBack() {
        this.mTvBack.setVisibility(View.GONE);
    }

    public void setBackBtnName(String name) {
        this.mTvBack.setText(name);
    }

    public void setBackBtnName(int nameId) {
        this.mTvBack.setText(getString(nameId));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.removeActivity(this);
    }

    public void hideHeadBar() {
        if (this.mTitleBarView != null) {
            this.mTitleBarView.setVisibility(View.GONE);
        }
    }

    /**
     * The given layout is inflated as a child of the base LinearLayout from common_base, so the
     * subclass content sits inside the shared frame rather than replacing it. Only this overload
     * sets up the title bar fields.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(R.layout.common_base);
        LinearLayout base = (LinearLayout) findViewById(R.id.linearlayout_base);
        getLayoutInflater().inflate(layoutResID, base);
        this.mTitleBarView = base.findViewById(R.id.layout_base_widget_title_bar);
        // Below API 19 the title bar height is fixed at 47 dp, converted to pixels by
        // DensityUtils.
        if (Build.VERSION.SDK_INT < 19) {
            int h = DensityUtils.dip2px(this, 47.0f);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            this.mTitleBarView.setLayoutParams(params);
        }
        setupView();
        addListener();
    }

    /**
     * mTvTitle is set by setContentView(int), so calling this before it throws a
     * NullPointerException.
     */
    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        this.mTvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        this.mTvTitle.setText(titleId);
    }

    /**
     * Clicks from mEdit and mIcRight also arrive here but do nothing in this class.
     */
    @Override
    public void onClick(View v) {
        if (R.id.iv_common_back == v.getId()) {
            finish();
        }
    }

    /**
     * Showing the text action hides the right icon; showClassImg does the reverse.
     */
    public void showEdit(String title) {
        this.mEdit.setText(title);
        this.mEdit.setVisibility(View.VISIBLE);
        this.mIcRight.setVisibility(View.GONE);
    }

    public void showEdit(int titleId) {
        showEdit(getString(titleId));
    }

    /**
     * The edit action is enabled only while textView holds text. Its enabled state stays unchanged
     * until the first text change, and each call adds another watcher.
     */
    public void showEdit(int titleId, TextView textView) {
        showEdit(getString(titleId));
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    BaseActivity.this.mEdit.setEnabled(true);
                } else {
                    BaseActivity.this.mEdit.setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    public void showClassImg() {
        this.mIcRight.setVisibility(View.VISIBLE);
        this.mEdit.setVisibility(View.GONE);
    }

    public void setClassImg(Drawable icon) {
        showClassImg();
        this.mIcRight.setImageDrawable(icon);
    }

    public void setClassImg(int iconId) {
        showClassImg();
        this.mIcRight.setImageResource(iconId);
    }
}
