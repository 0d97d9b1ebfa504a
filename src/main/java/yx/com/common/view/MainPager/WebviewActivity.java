package yx.com.common.view.MainPager;

import android.os.Bundle;
import android.webkit.WebView;

import yx.com.common.R;
import yx.com.common.view.BaseActivity;

/**
 * Shows the page of extra "Start_URL" under the title of extra "title". Back goes back through
 * the page history first.
 */
public class WebviewActivity extends BaseActivity {
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_webview);
        setTitle(getIntent().getStringExtra("title"));
        setBackBtnName(R.string.back);
        mWebView = (WebView) findViewById(R.id.wv_common);
        WebviewFragment.load(mWebView, getIntent().getStringExtra("Start_URL"));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
