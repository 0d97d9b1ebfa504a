/* Written for this build (no such class in the first commit): the privacy page, the asset
 * user_sec.html (user_sec_en.html outside the Chinese locale), as LoginActivity opens it.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;

import com.galbemex.client.Location.InternationalizationUtils;
import com.galbemex.client.R;
import com.galbemex.client.activity.login.InfoshowActivity;

public class ActivityPrivacy extends InfoshowActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("h5_title", getString(R.string.privacy_policy)).putExtra("h5_url",
                InternationalizationUtils.getLocalLanguager() == 1 ? "file:///android_asset/user_sec.html"
                        : "file:///android_asset/user_sec_en.html");
        super.onCreate(savedInstanceState);
    }
}
