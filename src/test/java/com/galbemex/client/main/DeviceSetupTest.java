/*
 * Drives the app's device-setup, scan, location and weather screens end to end under Robolectric,
 * against a cloud world that ACStandIn.reset rebuilds before every test. Each test sets up the
 * phone's state, such as the Wi-Fi connection, an edited world file or devices already bound by
 * another account. It then walks the screens through the shared driver calls and checks both what
 * the windows show and what the cloud reports afterwards. The window helpers search every open
 * window, topmost first, so dialogs and popups are reached the same way as activities. Work
 * finished on other threads is awaited through until, which mixes real sleeps with simulated time.
 */
package com.galbemex.client.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.Tools.WifiEngine;
import com.galbemex.client.activity.main.ActivityCaption;
import com.galbemex.client.activity.main.ActivityCityManager;
import com.galbemex.client.activity.main.AddDeviceActivity;
import com.galbemex.client.activity.main.AddDeviceSuccessActivity;
import com.galbemex.client.activity.fragment.adapter.CityListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import yx.com.common.utils.globalObserver.AppObserverUtils;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Add a device over Wi-Fi (smart link, AP mode, errors), bind by scan, locate the phone, choose a city, weather. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSetupTest {
    /**
     * ME runs the app; OTHER owns devices beforehand, so binding and sharing across accounts can
     * be checked.
     */
    private static final String ME = "13900000001", OTHER = "13900000002";

    @Before
    public void world() {
        // Rebuilds the cloud from the world file named by the accloud.world property, as worldWith
        // relies on, so no binding or sign-in carries over from an earlier test.
        ACStandIn.reset();
        // one JVM runs all tests: drop the listeners of earlier tests' screens
        for (int key : new int[]{2, 3, 7}) AppObserverUtils.unRegisterObserver(key);
    }

    /**
     * Smart link with the password the world expects binds device 1, and the success screen's
     * naming dialog then renames it on the main list.
     */
    @Test
    public void smartLinkBindsTheDeviceAndNamesIt() {
        wifi("Home-WiFi");
        Activity main = startSignedIn(ME), add = wizard(main, "12345678");
        // Two simulated seconds are enough for smart link to succeed with the right password; the
        // wrong-password tests need the full 60-second countdown.
        idle(2000);
        assertTrue(add.isFinishing());
        Activity ok = started(AddDeviceSuccessActivity.class);
        click(ok, "next_step");
        ((EditText) win("et_msg")).setText("Bedroom");
        // The naming field and its OK button sit in a dialog window, so they are found with win
        // rather than view.
        win("tv_ok").performClick();
        idle(500);
        assertTrue(ok.isFinishing());
        assertNotNull(withText(main.getWindow().getDecorView(), "Bedroom"));
        assertEquals("[1]", boundIds());
    }

    /**
     * Pressing the header button during smart link switches to AP mode; binding then finishes on
     * another thread, so until polls for the wizard to close.
     */
    @Test
    public void apModeBindsWhenChosenInsteadOfSmartLink() {
        wifi("Home-WiFi");
        Activity add = wizard(startSignedIn(ME), "12345678");
        assertTrue(said("AP"));
        click(add, "tv_common_edit");
        Activity six = toApLink(add);
        // toApLink returns the same activity it was given, so six is the wizard itself finishing.
        until(six::isFinishing);
        idle(100);
        assertNotNull(started(AddDeviceSuccessActivity.class));
        assertEquals("[1]", boundIds());
    }

    @Test
    public void passwordWithASpaceIsSentAsTyped() throws Exception {
        // The world is edited so the device expects the password with a space, and binding
        // succeeds only if the typed space reaches the device unchanged.
        worldWith("\"12345678\"", "\"1234 5678\"");
        wifi("Home-WiFi");
        Activity add = wizard(startSignedIn(ME), "1234 5678");
        idle(2000);
        assertTrue(add.isFinishing());
        assertEquals("[1]", boundIds());
    }

    /**
     * Leaving smart link with next step must also stop its countdown: after a full minute passes,
     * the wizard still shows step six.
     */
    @Test
    public void nextStepLeavesSmartLinkAndItsCountdownBehind() {
        wifi("Home-WiFi");
        Activity add = wizard(startSignedIn(ME), "wrongpass");
        click(add, "next_step");
        toApLink(add);
        idle(60000);
        assertTrue(((AddDeviceActivity) add).getSupportFragmentManager().findFragmentById(R.id.container) instanceof AddDeviceActivity.DeviceAddFragmentSix);
    }

    /**
     * With a wrong password the 60-second countdown runs out and AP link fails as well; the error
     * step's next button then restarts the wizard as a fresh activity, with nothing bound.
     */
    @Test
    public void wrongPasswordEndsInTheErrorStepWhichRestarts() {
        wifi("Home-WiFi");
        Activity add = wizard(startSignedIn(ME), "wrongpass");
        idle(60000);
        toApLink(add);
        WifiManager wm = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // AP link adds a configured network once its thread starts, so the test waits for that
        // before the long idle.
        until(() -> !wm.getConfiguredNetworks().isEmpty());
        // Ninety more simulated seconds let AP link give up and show the error step.
        idle(90000);
        click(add, "next_step");
        assertTrue(add.isFinishing());
        assertNotNull(started(AddDeviceActivity.class));
        assertEquals("[]", boundIds());
    }

    /**
     * Without Wi-Fi the wizard toasts not_link_wifi and an empty password is refused; once a
     * password is typed, two more presses end in the adddevice_wifi message.
     */
    @Test
    public void withoutWifiOrPasswordTheWizardStops() {
        // wifi() is not called here, so this checks that no connection is reported before the
        // wizard opens.
        assertFalse(new WifiEngine(app()).isWifiConnected(app()));
        click(startSignedIn(ME), "device_btn");
        Activity add = next();
        until(() -> toastShown(add.getString(R.string.not_link_wifi)));
        click(add, "next_step");
        until(() -> toastShown(add.getString(R.string.err_wifi_pwd)));
        ((EditText) view(add, "et_wifi_pwd")).setText("12345678");
        click(add, "next_step");
        click(add, "next_step");
        until(() -> toastShown(add.getString(R.string.adddevice_wifi)));
        assertTrue(said(add.getString(R.string.adddevice_wifi)));
    }

    /**
     * OTHER binds three devices of different kinds first, so when ME tries to add them both smart
     * link and AP link end in the already-bound message.
     */
    @Test
    public void devicesOfAnotherUserEndInTheAlreadyBoundDialog() {
        signIn(OTHER);
        bind("aircleaner", "ACCF23A1B2C3");
        bind("bmi400bg5s3162", "ACCF23A1B2C4");
        bind("cmf300", "ACCF23A1B2C5");
        wifi("Home-WiFi");
        Activity add = wizard(startSignedIn(ME), "12345678");
        idle(60000);
        // One message per device names the owner with the number masked to its first three and
        // last four digits, so three copies appear in a row.
        assertTrue(said("Device already bound by 139****0002. ".repeat(3)));
        Activity six = toApLink(add);
        // AP link fails the same way, showing a dialog with a Got it button and the message again;
        // cancelling it closes the wizard.
        until(() -> said("Got it") && said("Device already bound by 139****0002. "));
        win("tv_cancel").performClick();
        assertTrue(six.isFinishing());
        assertEquals("[]", boundIds());
    }

    /**
     * A scanned device code moves the pager to that device, an unknown code changes nothing, and a
     * share code from another account binds that account's device.
     */
    @Test
    public void scanResultBindsASharedDeviceOrSwitchesToTheScannedDevice() throws Exception {
        // Renames one device id in the world so it matches the code scanned below.
        worldWith("ACCF23A1B2C5", "CF23A1B2C50");
        signIn(OTHER);
        bind("aircleaner", "ACCF23A1B2C3");
        String code = shareCode("aircleaner", 1);
        signIn(ME);
        bind("bmi400bg5s3162", "ACCF23A1B2C4");
        bind("cmf300", "CF23A1B2C50");
        Activity main = startSignedIn(ME);
        ViewPager pager = (ViewPager) view(main, "cvp_devices");
        // The scanned text names the second device ME bound, so the pager moves to index 1.
        scan(main, "GM-CF23A1B2C50");
        assertEquals(1, pager.getCurrentItem());
        scan(main, "GM-00000000000");
        assertEquals(1, pager.getCurrentItem());
        // OTHER's share code binds the aircleaner device to ME as well, which gives three bound
        // ids.
        scan(main, code);
        until(() -> toastShown("分享设备成功！"));
        assertNotNull(withText(main.getWindow().getDecorView(), "ACCF23A1B2C3"));
        assertEquals("[1, 2, 3]", boundIds());
    }

    /**
     * Locating fails here. Cancelling the dialog only hides it until it returns, and the OK path
     * leads through the city picker to a saved district.
     */
    @Test
    public void locationFailureOffersRetryAndManualCityForTheUser() {
        Activity main = startSignedIn(ME);
        until(() -> said(main.getString(R.string.location_msg)));
        win("tv_cancel").performClick();
        assertFalse(said(main.getString(R.string.location_msg)));
        until(() -> said(main.getString(R.string.location_msg)));
        win("tv_ok").performClick();
        Activity city = next();
        assertTrue(said("Current city： --"));
        // Locating fails inside the picker too, and tapping the suggestion starts another attempt
        // that fails again.
        until(() -> said(city.getString(R.string.retry_location)));
        view(city, "tvSuggestCity").performClick();
        assertTrue(said(city.getString(R.string.locating)));
        until(() -> said(city.getString(R.string.retry_location)));
        // Three nested levels are picked in turn; choosing the last closes the picker and sets the
        // main screen's label.
        pick(city, "广东省");
        pick(city, "深圳市");
        pick(city, "南山区");
        assertTrue(city.isFinishing());
        assertEquals("南山区", ((TextView) view(main, "tv_city_location")).getText().toString());
        // The chosen district must also be stored in the cloud user profile under location.
        ACObject[] profile = new ACObject[1];
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            public void success(ACObject o) {
                profile[0] = o;
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        // Runs the posted callback so profile[0] is filled before the check.
        idle(0);
        assertEquals("南山区", profile[0].getString("location"));
    }

    /**
     * After recreation the picker shows the first level again with one back-stack entry, and
     * walking down two levels still lists the expected first district.
     */
    @Test
    public void recreatedCityPickerStartsAgainAtTheTop() {
        startSignedIn(ME);
        Activity city = open(new Intent(app(), ActivityCityManager.class).putExtra("city_name", "--").putExtra("type", 2));
        pick(city, "广东省");
        city = recreate(city);
        assertEquals(1, ((FragmentActivity) city).getSupportFragmentManager().getBackStackEntryCount());
        pick(city, "广东省");
        pick(city, "深圳市");
        assertEquals("南山区", ((CityListAdapter.CityNode) ((ListView) view(city, "listCities")).getItemAtPosition(0)).mName);
    }

    /**
     * A city chosen from the main screen feeds both the location label and the forecast screen,
     * which then shows that district with the weather values checked below.
     */
    @Test
    public void deviceCityFeedsTheLabelAndTheForecast() {
        signIn(ME);
        bind("aircleaner", "ACCF23A1B2C3");
        Activity main = startSignedIn(ME);
        view(main, "tv_forecast").performClick();
        // With no city set, the forecast button only toasts set_city.
        until(() -> toastShown(main.getString(R.string.set_city)));
        click(main, "lyt_location");
        Activity city = next();
        pick(city, "北京市");
        pick(city, "北京市");
        pick(city, "海淀区");
        assertTrue(city.isFinishing());
        assertEquals("海淀区", ((TextView) view(main, "tv_city_location")).getText().toString());
        view(main, "tv_forecast").performClick();
        Activity f = next();
        assertEquals("海淀区", text(f, "tvLocation"));
        assertEquals("62", text(f, "tvOutdoorPM25"));
        assertEquals("Air is good", text(f, "tvAirQuilityDesc"));
        assertEquals("22/10℃", text(f, "txtDay1Temp"));
        assertEquals("20/11℃", text(f, "txtDay3Temp"));
        assertEquals("2024-05-03", text(f, "txtDay3"));
        // icon compares the resource each ImageView's drawable was created from, so each weather
        // kind must map to its own image.
        assertEquals(R.drawable.weather_sunny, icon(f, "imgWeatherIcon"));
        assertEquals(R.drawable.weather_lightrain, icon(f, "imgDay2"));
        assertEquals(R.drawable.weather_rain, icon(f, "imgDay3"));
    }

    /** Restarts the stand-in on a copy of the test world with one text replaced. */
    private static void worldWith(String from, String to) throws Exception {
        String path = System.getProperty("accloud.world");
        Path tmp = Files.createTempFile("world", ".json");
        // String.replace changes every occurrence of from, not just the first.
        Files.writeString(tmp, Files.readString(Path.of(path)).replace(from, to));
        System.setProperty("accloud.world", tmp.toString());
        try {
            ACStandIn.reset();
        } finally {
            // Restored in finally, so later resets read the unchanged world even if this reset
            // throws.
            System.setProperty("accloud.world", path);
        }
    }

    /**
     * Sets the same Wi-Fi connection on both the WifiManager and the ConnectivityManager shadows,
     * so code asking either for the SSID or the network type sees ssid connected.
     */
    private static void wifi(String ssid) {
        WifiInfo wi = ShadowWifiInfo.newInstance();
        shadowOf(wi).setSSID(ssid);
        shadowOf((WifiManager) app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wi);
        NetworkInfo ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ni);
        // Also setting it as the active network lets checks of the current connection find Wi-Fi.
        shadowOf(cm).setActiveNetworkInfo(ni);
    }

    /** From the list's "+" menu through the password and Wi-Fi steps to the smart-link step. */
    private static Activity wizard(Activity main, String pwd) {
        // The menu opens as a popup window, so its list is found with win.
        click(main, "btn_menu");
        ((ListView) win("lvMenu")).performItemClick(null, 0, 0);
        Activity add = next();
        // Callers must first call wifi("Home-WiFi"), since the password step has to show that
        // SSID.
        assertEquals("Home-WiFi", text(add, "tv_wifi_ssid"));
        ((EditText) view(add, "et_wifi_pwd")).setText(pwd);
        // The first press leaves the password step; the second, on the Wi-Fi step, starts smart
        // link, whose countdown reads 60s once the queue runs.
        click(add, "next_step");
        view(add, "next_step").performClick();
        idle(0);
        assertTrue(said("60s"));
        return add;
    }

    /** Steps four and five (the second opens the phone's Wi-Fi settings) to the AP-link step six. */
    private static Activity toApLink(Activity add) {
        // The second of these presses sends the phone to its Wi-Fi settings, which the shadow
        // records as the next started activity.
        click(add, "next_step");
        click(add, "next_step");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app()).getNextStartedActivity().getAction());
        assertTrue(said(add.getString(R.string.start_ap_internet)));
        // This press on step six starts AP link, which carries on off the main thread.
        click(add, "next_step");
        return add;
    }

    /** Opens the scan screen from the menu, then hands its result back as the scan would. */
    private static void scan(Activity main, String contents) {
        // Menu entry 1 starts the scanner for a result.
        click(main, "btn_menu");
        ((ListView) win("lvMenu")).performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult r = shadowOf(main).getNextStartedActivityForResult();
        // The scanner screen is opened only to check its class; main then receives a successful
        // result carrying contents under SCAN_RESULT.
        assertTrue(open(new Intent(r.intent)) instanceof ActivityCaption);
        shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", contents));
        idle(500);
    }

    /**
     * Clicks every entry whose name matches; when none matches nothing is clicked, and the
     * caller's later assertions fail instead.
     */
    private static void pick(Activity city, String name) {
        idle(100);
        ListView l = (ListView) view(city, "listCities");
        for (int i = 0; i < l.getCount(); i++)
            if (name.equals(((CityListAdapter.CityNode) l.getItemAtPosition(i)).mName)) l.performItemClick(null, i, i);
        idle(100);
    }

    /**
     * Returns the bound device ids, for example "[1, 2, 3]" for ids 1, 2 and 3, or "[]" when none
     * are bound; a cloud error fails the test.
     */
    private static String boundIds() {
        StringBuilder s = new StringBuilder();
        AC.bindMgr().listDevicesWithStatus(new PayloadCallback<List<ACUserDevice>>() {
            public void success(List<ACUserDevice> l) {
                for (ACUserDevice d : l) s.append(s.length() == 0 ? "" : ", ").append(d.deviceId);
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        // Runs the posted callback so s is filled before it is read.
        idle(0);
        return "[" + s + "]";
    }

    private static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    private static int icon(Activity a, String id) {
        return shadowOf(((ImageView) view(a, id)).getDrawable()).getCreatedFromResId();
    }

    /** The topmost shown view with that id in any window (activities, dialogs, popups). */
    private static View win(String id) {
        // Turns the id name into its resource number at run time, since callers pass names.
        int n = app().getResources().getIdentifier(id, "id", app().getPackageName());
        List<View> ws = WindowManagerGlobal.getInstance().getWindowViews();
        // Walking the windows backward returns the match in the topmost window first, and hidden
        // matches are skipped.
        for (int i = ws.size() - 1; i >= 0; i--) {
            View v = ws.get(i).findViewById(n);
            if (v != null && v.isShown()) return v;
        }
        return null;
    }

    private static boolean said(String text) {
        // Every window is searched, so text in a dialog or popup beneath another window still
        // counts.
        for (View w : WindowManagerGlobal.getInstance().getWindowViews())
            if (withText(w, text) != null) return true;
        return false;
    }

    /** The next started activity of that class, skipping others. */
    private static Activity started(Class<?> c) {
        // Each call removes intents from the shadow's queue, so skipped ones are gone for later
        // checks; null means the queue ran out.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) return open(i);
        return null;
    }

    /** Lets time pass until the condition holds; AMap's failure and the AP-link thread come from other threads. */
    private static void until(BooleanSupplier c) {
        // The condition is tested first, so a true one returns at once; otherwise each pass sleeps
        // 20 real milliseconds for other threads and then idles 100 ms, failing after 30 real
        // seconds.
        for (long end = System.currentTimeMillis() + 30000; !c.getAsBoolean(); idle(100)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
