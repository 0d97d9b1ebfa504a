/*
 * Launches the app on a reset cloud and follows it past the splash screen. A signed-out user must
 * reach the login screen only after the splash delay has run. Signing in with an SMS code and a
 * ticked agreement box must open the main screen with a filled tab host.
 */
package com.galbemex.client;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.accloud.cloudservice.ACStandIn;
import com.galbemex.client.activity.login.LoginActivity;
import com.galbemex.client.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void world() {
        ACStandIn.reset();
    }

    @Test
    public void signedOutUserSeesSplashThenLogin() {
        launch();
        idle(1900);
        // The hand-over is expected between 1900 and 2100 ms of idling, so a splash delay outside
        // that window fails one of the two checks.
        assertNull(shadowOf(app()).getNextStartedActivity());
        idle(200);
        Activity login = next();
        assertTrue(login instanceof LoginActivity);
        assertTrue(view(login, "tv_login").isShown());
    }

    @Test
    public void signInWithSmsCodeReachesMainTabs() {
        launch();
        idle(2100);
        Activity login = next();
        ((EditText) view(login, "et_phone")).setText("13900000001");
        click(login, "tv_get_code");
        ((EditText) view(login, "et_get_code")).setText(ACStandIn.lastSmsCode("13900000001"));
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        click(login, "tv_login");
        idle(4000);
        Activity main = next();
        assertTrue(main instanceof MainActivity);
        // Counting at least two tabs relies on the tab views reaching the TabWidget, which
        // RealTabHost allows.
        assertTrue(((android.widget.TabHost) view(main, "tabhost")).getTabWidget().getTabCount() >= 2);
    }
}
