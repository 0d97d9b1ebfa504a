/* Written for this build (no such class in the first commit): shows the web page of extra h5_url
 * under the title of extra h5_title.
 */
package com.galbemex.client.activity.login;

import android.os.Bundle;
import android.webkit.WebView;

import com.galbemex.client.R;

import yx.com.common.view.BaseActivity;

public class InfoshowActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_infoshow);
        setTitle(getIntent().getStringExtra("h5_title"));
        ((WebView) findViewById(R.id.wv_infoshow)).loadUrl(getIntent().getStringExtra("h5_url"));
    }
}
