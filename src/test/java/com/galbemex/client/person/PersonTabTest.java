/*
 * Checks the person tab of the signed-in main screen and the pages its rows and buttons open,
 * using AppDriver helpers to sign in, bind, click and take the next started activity. personTab
 * switches to the last tab, and text and assertToast are shared with OtaTest and ProfileTest,
 * which build on them. Web pages are checked by their title and by the URL recorded on the
 * WebView's Robolectric shadow. Two accounts are used: one with no nickname and a purifier that
 * has an update, and one with a nickname and no devices. The last test binds a device by hand for
 * another phone number and confirms it through that account's device list.
 */
package com.galbemex.client.person;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.person.BindDeviceByHandActivity;
import com.galbemex.client.activity.person.MoreActivity;
import com.galbemex.client.activity.person.OTAmanagerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.activity.person.SuggestionActivity;
import yx.com.common.activity.sharedevice.ShareDevcieListActivity;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PersonTabTest {
    @Before
    public void world() {
        // Resets ACStandIn before each test, since each test sets up its own sign-in and bindings.
        ACStandIn.reset();
    }

    static Activity personTab(String phone) {
        Activity main = startSignedIn(phone);
        TabHost tabs = (TabHost) view(main, "tabhost");
        // The person tab is the last one, so its index is the tab count minus one; with the 4 tabs
        // that mallTabLoadsTheShop expects, that is index 3.
        tabs.setCurrentTab(tabs.getTabWidget().getTabCount() - 1);
        // Gives the tab 500 ms to load before callers read its views.
        idle(500);
        return main;
    }

    static String text(Activity a, String id) {
        // The id is a resource name that AppDriver.view resolves, and the view must be a TextView.
        return ((TextView) view(a, id)).getText().toString();
    }

    /** The app shows its toasts from a timer thread (DlgUtils), so they arrive in real time. */
    static void assertToast(String text) throws InterruptedException {
        // The expected text doubles as the failure message, so a missing toast names the text that
        // was awaited.
        assertTrue(text, toastShown(text));
    }

    /** Opens the next started activity and checks that it is a web page with this title and URL. */
    private static void assertWebPage(String title, String url) {
        Activity w = next();
        assertEquals(title, text(w, "tv_common_titles"));
        // Pages use one of two WebView ids: wv_common is tried first, and wv_infoshow is used when
        // wv_common is absent.
        WebView wv = (WebView) (view(w, "wv_common") != null ? view(w, "wv_common") : view(w, "wv_infoshow"));
        // getLastLoadedUrl returns the last URL given to the WebView, read through its Robolectric
        // shadow.
        assertEquals(url, shadowOf(wv).getLastLoadedUrl());
    }

    private static Activity row(Activity a, String list, int i) {
        ((ListView) view(a, list)).getChildAt(i).performClick();
        // Idles before taking the next activity so the click's start request has been made.
        idle(0);
        return next();
    }

    @Test
    public void personTabShowsUserAndOpensItsRows() {
        signIn("13900000001");
        bind("aircleaner", "ACCF23A1B2C3");
        Activity main = personTab("13900000001");
        // With no nickname set, this account's phone number is shown as the name.
        assertEquals("13900000001", text(main, "tv_nick_name"));
        assertEquals("Devices: 1", text(main, "tv_device_num"));
        // The bound purifier has firmware 1.1.0 available, so the update badge shows.
        assertTrue(view(main, "iv_update_warn").isShown());

        ((ListView) view(main, "lsv_cmd")).getChildAt(0).performClick();
        assertWebPage("After-sales service", "https://www.vendor.example/app/service/");
        // Rows 0, 1 and 2 of lsv_cmd open after-sales service, suggestions and the More page, in
        // that order.
        assertTrue(row(main, "lsv_cmd", 1) instanceof SuggestionActivity);
        Activity more = row(main, "lsv_cmd", 2);
        assertTrue(more instanceof MoreActivity);
        // Row 0 of More shows the app version, and rows 1 and 2 open the privacy policy and about
        // pages.
        assertEquals("1.0", ((TextView) ((ListView) view(more, "lsv_common")).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        ((ListView) view(more, "lsv_common")).getChildAt(1).performClick();
        // The privacy policy is loaded from a bundled asset file rather than a remote address.
        assertWebPage("Privacy policy", "file:///android_asset/user_sec_en.html");
        ((ListView) view(more, "lsv_common")).getChildAt(2).performClick();
        assertWebPage("About us", "https://www.vendor.example/app/about/");

        click(main, "tv_share");
        assertTrue(next() instanceof ShareDevcieListActivity);
        click(main, "tv_ota");
        assertTrue(next() instanceof OTAmanagerActivity);
        click(main, "tv_buy_filter");
        // Buying filters and the points mall are expected to load the same shop page.
        assertWebPage("Buy filters", "https://h5.youzan.com/v2/feature/zuzqnr6p");
        click(main, "tv_integral_buy");
        assertWebPage("Points mall", "https://h5.youzan.com/v2/feature/zuzqnr6p");
    }

    @Test
    public void namedUserWithoutUpdatesSeesNoBadgeAndAnEmptyUpgradeList() {
        Activity main = personTab("13800000000");
        // This account already has a nickname and no devices, so neither the phone-number fallback
        // nor the badge applies.
        assertEquals("测试用户", text(main, "tv_nick_name"));
        assertEquals("Devices: 0", text(main, "tv_device_num"));
        assertFalse(view(main, "iv_update_warn").isShown());
        click(main, "tv_ota");
        Activity ota = next();
        // An empty upgrade list shows tv_empty and hides the update-all button.
        assertTrue(view(ota, "tv_empty").isShown());
        assertFalse(view(ota, "tv_update_all").isShown());
    }

    /**
     * Runs under the zh-rCN locale; the main screen must have four tabs, with index 2 loading the
     * shop.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void mallTabLoadsTheShop() {
        Activity main = startSignedIn("13900000001");
        TabHost tabs = (TabHost) view(main, "tabhost");
        assertEquals(4, tabs.getTabWidget().getTabCount());
        tabs.getTabWidget().getChildAt(2).performClick();
        idle(500);
        assertEquals("https://h5.youzan.com/v2/feature/zuzqnr6p", shadowOf((WebView) view(main, "wv_common")).getLastLoadedUrl());
    }

    @Test
    public void bindDeviceByHandStartedByItsClass() throws InterruptedException {
        signIn("13900000001");
        Activity a = open(new Intent(app(), BindDeviceByHandActivity.class));
        click(a, "tv_commit");
        // Committing with every field empty brings up the prompt for the device id.
        assertToast("请输入设备物理ID");
        ((EditText) view(a, "ed_device_id")).setText("ACCF23A1B2C5");
        ((EditText) view(a, "ed_phone_num")).setText("13700000000");
        ((EditText) view(a, "ed_subdomain")).setText("cmf300");
        ((EditText) view(a, "ed_subdomain_id")).setText("5894");
        click(a, "tv_commit");
        // The bind goes to the phone number typed in, not to the signed-in account; for
        // 13700000000 it fails with error code 3515.
        assertToast("绑定失败，错误码：3515");
        ((EditText) view(a, "ed_phone_num")).setText("13800000000");
        click(a, "tv_commit");
        // Changing only the phone number, to 13800000000, lets the same bind succeed.
        assertToast("绑定成功");

        // Signing in as the account of the entered number shows that the device landed in its
        // list.
        signIn("13800000000");
        List<ACUserDevice> got = new ArrayList<>();
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            public void success(List<ACUserDevice> l) {
                got.addAll(l);
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        // Exactly one device is listed, and it has the physical id typed into the form.
        assertEquals(1, got.size());
        assertEquals("ACCF23A1B2C5", got.get(0).getPhysicalDeviceId());
    }
}
