package yx.com.common.view.MainPager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import yx.com.common.R;

/**
 * The mall tab: the shop page in a WebView.
 */
public class WebviewFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.common_webview, container, false);
        load((WebView) view.findViewById(R.id.wv_common), "https://h5.youzan.com/v2/feature/zuzqnr6p");
        return view;
    }

    /**
     * Loads the url inside the WebView, with JavaScript and DOM storage on for the H5 pages.
     */
    static void load(WebView webView, String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
