/*
 * Splash screen that shows a single welcome page, records the device language, then picks the next
 * screen. A signed-in user waits for the device-list query to report a change before the main
 * screen opens; anyone else goes to login after two seconds. Both targets are started by intent
 * action strings, so they must match intent filters declared for those screens.
 */
package yx.com.common.activity.login;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.accloud.cloudservice.AC;

import java.util.ArrayList;
import java.util.Locale;

import yx.com.common.R;
import yx.com.common.activity.login.adapter.WelcomeViewPagerAdapter;
import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.LanguageSwitcher;
import yx.com.common.view.BaseActivity;

public class WelcomeActivity extends BaseActivity{

    /**
     * new Intent(String) treats these strings as actions, so resolution depends on the manifest
     * filters, not on class lookup.
     */
    public static String LOGIN_ACTIVITY = "cn.alvatec.airpurifier.activity.login.LoginActivity";
    public static String MAIN_ACTIVITY = "cn.alvatec.MainApplication.activity.main.MainActivity";

    private ViewPager mViewPager;

    /**
     * Registered only when signed in; the first device-list change opens the main screen and
     * closes this one.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            startActivity(new Intent(MAIN_ACTIVITY));
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_welcome);
        hideHeadBar();

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);


        mViewPager = (ViewPager) findViewById(R.id.vp_welcome);

        View v1 = getLayoutInflater().inflate(R.layout.common_welcome_item, null);
        ArrayList<View> pageviews = new ArrayList<View>();
        pageviews.add(v1);

        // Runs before the screen choice so the language is set before the next screen loads.
        getLocalLanguager();

        if (AC.accountMgr().isLogin()) {
            DeviceManager.get().registerDataSetObserver(mDataSetObserver);
            DeviceManager.get().queryDevices();
        } else {
            // The 2000 ms delay keeps the splash visible before login; it runs even if the user
            // leaves this screen first.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(LOGIN_ACTIVITY));
                    finish();
                }
            }, 2000);
        }
        WelcomeViewPagerAdapter pageAdapter = new WelcomeViewPagerAdapter(pageviews, getApplicationContext());
        mViewPager.setAdapter(pageAdapter);

    }

    public static void getLocalLanguager() {
        Locale locale = null;
        // From API 24 the first entry of the user's locale list is used; older versions have only
        // Locale.getDefault().
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        LanguageSwitcher.setCurLanguage(locale.getLanguage());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only under the same signed-in test used to register; if the login state
        // changed in between, the two can disagree.
        if (AC.accountMgr().isLogin()) {
            DeviceManager.get().unregisterDataSetObserver(mDataSetObserver);
        }
    }
}
