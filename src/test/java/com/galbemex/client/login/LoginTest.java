/*
 * Walks the login screen reached from launch through the splash. It covers SMS-code sign-in for
 * known and new numbers, the test account, the input checks, the country picker whose dial code
 * prefixes the phone, the agreement pages, WeChat sign-in without WeChat, and session expiry. Each
 * test resets the cloud first, and loginScreen() returns the screen after 2100 ms of idling.
 * until() and toast() poll in real time because the code countdown and toasts run on timer
 * threads.
 */
package com.galbemex.client.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.client.R;
import com.galbemex.client.activity.Tools.CountrySortModel;
import com.galbemex.client.activity.login.InfoshowActivity;
import com.galbemex.client.activity.login.LoginActivity;
import com.galbemex.client.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import yx.com.common.manager.DeviceManager;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void world() {
        ACStandIn.reset();
    }

    private static Activity loginScreen() {
        launch();
        idle(2100);
        return next();
    }

    private static void type(Activity a, String id, String text) {
        ((EditText) view(a, id)).setText(text);
    }

    /** Waits (real time: toasts and the code countdown run on timer threads) until c holds. */
    private static void until(BooleanSupplier c) throws InterruptedException {
        // Tries up to 200 times at 50 ms, about 10 s, idling the main looper each round. The final
        // assertion turns a timeout into a failure.
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle(0);
        }
        assertTrue(c.getAsBoolean());
    }

    private static void toast(int id) throws InterruptedException {
        // The expected text is read from the resource in the current locale, so tests with zh-rCN
        // qualifiers match the Chinese strings.
        assertTrue(toastShown(app().getString(id)));
    }

    @Test
    public void knownNumberGetsCountdownThenSignsInWithProfileAndDevices() throws Exception {
        // A first sign-in and bind give this number an account with one device. Logging out then
        // leaves a known user at the login screen.
        signIn("13900000002");
        bind("aircleaner", "ACCF23A1B2C3");
        AC.accountMgr().logout();
        Activity login = loginScreen();
        type(login, "et_phone", "13900000002");
        click(login, "tv_get_code");
        TextView code = (TextView) view(login, "tv_get_code");
        // Requesting a code disables the button, and typing the same number again does not enable
        // it.
        assertFalse(code.isEnabled());
        type(login, "et_phone", "13900000002");
        assertFalse(code.isEnabled());
        // The countdown shows digits followed by the retry_after text until it runs out.
        until(() -> code.getText().toString().matches("\\d+" + app().getString(R.string.retry_after)));
        type(login, "et_get_code", ACStandIn.lastSmsCode("13900000002"));
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        click(login, "tv_login");
        assertTrue(next() instanceof MainActivity);
        // The phone is saved under "my_phone", and the device list is already loaded with the
        // bound device first.
        assertEquals("13900000002", PreferencesUtils.getString(app(), "my_phone"));
        assertEquals("ACCF23A1B2C3", DeviceManager.get().getDevices().get(0).getPhysicalDeviceId());
    }

    @Test
    public void newNumberPlaysPointsFirstAndLaterRefreshesDoNotReopenMain() {
        Activity login = loginScreen();
        type(login, "et_phone", "13900000003");
        click(login, "tv_get_code");
        type(login, "et_get_code", ACStandIn.lastSmsCode("13900000003"));
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        click(login, "tv_login");
        // A new number opens nothing at once and keeps integral_view hidden; the main screen
        // appears only after 3000 ms more.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(View.GONE, view(login, "integral_view").getVisibility());
        idle(3000);
        assertTrue(next() instanceof MainActivity);
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // Any queued activity starts were drained above, so a later device query must start no
        // further screen.
        DeviceManager.get().queryDevices();
        idle(4000);
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void testAccountSignsInWithWorldPassword() {
        Activity login = loginScreen();
        // The test account gets in without any code being typed.
        type(login, "et_phone", "13800000000");
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        click(login, "tv_login");
        idle(3000);
        assertTrue(next() instanceof MainActivity);
        assertEquals("13800000000", PreferencesUtils.getString(app(), "my_phone"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void emptyFieldsWrongCodeAndUntickedBoxKeepTheLoginScreen() throws Exception {
        Activity login = loginScreen();
        CheckBox agree = (CheckBox) view(login, "cb_is_agree");
        // The checks run in order: an empty phone, then an empty code, then a wrong code, then an
        // unticked box. Each must leave the user signed out.
        agree.setChecked(true);
        click(login, "tv_login");
        toast(R.string.msg_phone_empty);
        type(login, "et_phone", "13900000004");
        click(login, "tv_login");
        toast(R.string.msg_code_empty);
        click(login, "tv_get_code");
        // The wrong code is chosen to differ from the issued one: 111111 if 000000 was sent, else
        // 000000.
        type(login, "et_get_code", "000000".equals(ACStandIn.lastSmsCode("13900000004")) ? "111111" : "000000");
        click(login, "tv_login");
        toast(R.string.msg_code_invalid);
        type(login, "et_get_code", ACStandIn.lastSmsCode("13900000004"));
        agree.setChecked(false);
        click(login, "tv_login");
        idle(4000);
        assertFalse(AC.accountMgr().isLogin());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void countryListIsSortedAndItsCodePrefixesThePhone() {
        Activity login = loginScreen();
        click(login, "tv_get_country");
        // The captured intent is needed later to hand the picker's result back to the login
        // screen.
        Intent asked = shadowOf(login).peekNextStartedActivityForResult().intent;
        Activity countries = next();
        ListView list = (ListView) view(countries, "lv_select_country");
        int uk = -1;
        for (int i = 0; i < list.getCount(); i++) {
            CountrySortModel m = (CountrySortModel) list.getItemAtPosition(i);
            // sortLetters must never decrease down the list.
            if (i > 0) assertTrue(((CountrySortModel) list.getItemAtPosition(i - 1)).sortLetters.compareTo(m.sortLetters) <= 0);
            if (m.countryName.equals("United Kingdom")) uk = i;
        }
        list.performItemClick(null, uk, uk);
        ShadowActivity c = shadowOf(countries);
        assertTrue(countries.isFinishing());
        // The country screen's result code and intent are delivered to the login screen by hand,
        // using the captured request.
        shadowOf(login).receiveResult(asked, c.getResultCode(), c.getResultIntent());
        assertEquals("44", ((TextView) view(login, "tv_get_country")).getText().toString());
        type(login, "et_phone", "07700900123");
        click(login, "tv_get_code");
        // With dial code 44 the number 07700900123 is sent as 0044 followed by the number without
        // its leading 0: 00447700900123.
        String code = ACStandIn.lastSmsCode("00447700900123");
        assertNotNull(code);
        type(login, "et_get_code", code);
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        click(login, "tv_login");
        idle(3000);
        assertTrue(next() instanceof MainActivity);
        assertEquals("00447700900123", PreferencesUtils.getString(app(), "my_phone"));
    }

    @Test
    public void agreementAndPrivacyPagesOpenInEnglish() throws Exception {
        Activity login = loginScreen();
        click(login, "tv_user_protocol");
        assertPage(next(), R.string.user_protocol, "agreenment_en.html");
        click(login, "tv_user_sec");
        assertPage(next(), R.string.user_sec, "user_sec_en.html");
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void agreementPageOpensInChinese() throws Exception {
        Activity login = loginScreen();
        click(login, "tv_user_protocol");
        // The zh-rCN locale picks the asset without the _en suffix.
        assertPage(next(), R.string.user_protocol, "agreenment.html");
    }

    private static void assertPage(Activity page, int title, String asset) throws Exception {
        assertTrue(page instanceof InfoshowActivity);
        assertEquals(app().getString(title), ((TextView) view(page, "tv_common_titles")).getText().toString());
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) view(page, "wv_infoshow")).getLastLoadedUrl());
        // Opening the asset throws if the file is absent, so the page's file must ship with the
        // app.
        app().getAssets().open(asset).close();
    }

    @Test
    public void wechatSignInSaysWechatIsMissingAndEntryIsDeclared() throws Exception {
        Activity login = loginScreen();
        click(login, "tv_weixin");
        toast(R.string.please_install_wechat);
        assertNull(shadowOf(app()).getNextStartedActivity());
        String pkg = app().getPackageName();
        // getActivityInfo and getReceiverInfo throw NameNotFoundException when the component is
        // not declared, so both entries must exist in the manifest.
        ActivityInfo entry = app().getPackageManager().getActivityInfo(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"), 0);
        assertTrue(entry.exported);
        app().getPackageManager().getReceiverInfo(new ComponentName(pkg, pkg + ".wxapi.AppRegister"), 0);
    }

    @Test
    public void expiredSessionShowsMessageClosesScreensAndOpensLogin() throws Exception {
        Activity main = startSignedIn("13900000005");
        // After expiry the invalid-account toast shows, the main screen finishes and the login
        // screen is started.
        ACStandIn.expireSession();
        idle(0);
        toast(yx.com.common.R.string.lab_account_invalid);
        assertTrue(main.isFinishing());
        assertTrue(next() instanceof LoginActivity);
    }
}
