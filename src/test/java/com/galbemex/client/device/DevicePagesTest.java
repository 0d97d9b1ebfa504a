/*
 * Exercises the main screen's device pager against ACStandIn. Each test resets the cloud, signs in
 * user A, binds or shares devices, then calls start() to launch the app and keep the main
 * activity. Helpers reach the shown DeviceFragment through the pager's adapter, scroll its card
 * ListView to find cards by text, and capture text drawn on a Canvas. They also turn a device's
 * command log into "code:bytes" strings, so assertions set what the screen shows against what the
 * device received. Device pushes go through state(), and asB() briefly switches the session to B
 * for sharing and unbinding.
 */
package com.galbemex.client.device;

import android.app.Activity;
import android.database.DataSetObservable;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.DeviceFragment;
import com.galbemex.client.activity.fragment.adapter.DevFragmentStatePagerAdapter;
import com.galbemex.client.activity.fragment.view.CustomViewPager;
import com.galbemex.client.activity.fragment.view.utils.ColorMixer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.globalObserver.AppObserverUtils;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The device list tab: pages, live status and the control cards, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DevicePagesTest {
    static final String A = "13900000001", B = "13800000000", C3 = "ACCF23A1B2C3", C4 = "ACCF23A1B2C4", C5 = "ACCF23A1B2C5";
    /**
     * Set by start(); page(), in(), card() and tapIn() all read it, so start() must run before any
     * of them.
     */
    Activity main;

    @Before
    public void world() throws ReflectiveOperationException {
        ACStandIn.reset();
        // Earlier tests' screens are never destroyed: drop their app-wide listeners, or each device
        // reload here would also rebuild their pagers.
        AppObserverUtils.unRegisterObserver(1);
        AppObserverUtils.unRegisterObserver(7);
        // The observable is a private field of the device manager, so it is reached by reflection.
        // Unregistering all observers keeps only the listeners this test's screen adds.
        Field f = DeviceManager.class.getDeclaredField("mDataSetObservable");
        f.setAccessible(true);
        ((DataSetObservable) f.get(DeviceManager.get())).unregisterAll();
        // Every test begins with A's session, so the binds done in start() and in the tests go to
        // A.
        signIn(A);
    }

    /** Binds the devices to A, starts the app and opens its device list tab. */
    private void start(String... pids) {
        // Binding happens before launch, so the first device query of the new main screen already
        // sees these devices.
        for (String p : pids) bind("", p);
        launch();
        // The 3000 ms covers the splash hand-over; the further 1000 ms after next() gives the main
        // screen time to fill its pages.
        idle(3000);
        main = next();
        idle(1000);
    }

    /** B (owner of C4) runs some cloud calls in between, then A's session is back. */
    private static void asB(Runnable r) {
        // Logging in as B replaces A's session, so every cloud call inside r runs as B.
        AC.accountMgr().login(B, "PASSWORD_PLACEHOLDER", null);
        r.run();
        // A's session comes back through the last SMS code issued for A, so this relies on A
        // having requested one earlier.
        AC.accountMgr().loginWithVerifyCode(A, ACStandIn.lastSmsCode(A), null);
        idle(500);
    }

    private static void shareC4() {
        asB(() -> {
            // B binds C4 under the name "Bedroom" and then shares device id 2 with A's phone
            // number, so A's list later shows a Bedroom page.
            AC.bindMgr().bindDevice("", C4, "Bedroom", null);
            svc("shareDevice", "deviceId", 2L, "mobile", A);
        });
    }

    private static void svc(String name, Object... kv) {
        ACMsg m = new ACMsg();
        m.setName(name);
        // Keys sit at even indexes and values at the odd index after them; an odd-length kv throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        // No callback is passed, so a failing service call is not reported here and shows only
        // through later assertions.
        AC.sendToService("", "baomiservice", 1, m, null);
    }

    private static void state(String pid, Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        ACStandIn.deviceState(pid, m, null);
        // The 500 ms idle lets the pushed state reach the shown page before the caller asserts on
        // it.
        idle(500);
    }

    private CustomViewPager pager() { return (CustomViewPager) view(main, "cvp_devices"); }

    /** The shown device page. */
    private ViewGroup page() {
        DevFragmentStatePagerAdapter a = (DevFragmentStatePagerAdapter) pager().getAdapter();
        return (ViewGroup) ((DeviceFragment) a.getItem(pager().getCurrentItem())).getView();
    }

    private View in(String id) { return find(page(), id); }

    /** Scrolls the card list until a card with this text shows; null when none does. */
    private View card(String text) {
        // The page's first child is taken to be the card ListView.
        ListView lv = (ListView) page().getChildAt(0);
        for (int i = 0; i < lv.getCount(); i++) {
            // Only rows bound to a view can be found by text, so each position is selected and
            // laid out in turn. The first match is returned, and null only after every position
            // has been tried.
            lv.setSelection(i);
            idle(50);
            View v = withText(lv, text);
            if (v != null) return v;
        }
        return null;
    }

    /** Texts a view draws on its canvas. */
    private static List<String> drawn(View v) {
        // Bitmap.createBitmap rejects a zero width or height, so a view not yet laid out still
        // gets a 1×1 bitmap to draw on.
        Canvas c = new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888));
        v.draw(c);
        // The ShadowCanvas records each drawText call, so the list holds the drawn strings in
        // drawing order.
        ShadowCanvas s = Shadow.extract(c);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < s.getTextHistoryCount(); i++) l.add(s.getDrawnTextEvent(i).text);
        return l;
    }

    /** The device's received commands as "code:b0,b1,..". */
    private static List<String> sent(String pid) {
        List<String> l = new ArrayList<>();
        for (ACDeviceMsg m : ACStandIn.commandLog(pid)) {
            StringBuilder b = new StringBuilder(m.getCode() + ":");
            // Bytes are written as signed decimals, each followed by a comma. For example, content
            // {1} under code 66 gives "66:1,", and a negative byte keeps its sign, as in
            // "84:-6,0,".
            for (byte x : m.getContent()) b.append(x).append(',');
            l.add(b.toString());
        }
        return l;
    }

    /** Taps a seek bar at a fraction of its track, as a finger would. */
    private static void touch(View sb, float f) {
        // x lies along the track inside the padding. For example, a width of 200 with 10 px
        // padding on each side and f = 0.5 gives 10 + 0.5 × 180 = 100; f = 1 hits the far end.
        float x = sb.getPaddingLeft() + f * (sb.getWidth() - sb.getPaddingLeft() - sb.getPaddingRight()), y = sb.getHeight() / 2f;
        // DOWN at 0 ms and UP at 10 ms at the same point make a tap rather than a drag, so the bar
        // jumps straight to that spot.
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        sb.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
    }

    /** Mode taps closer than 300 ms of wall-clock time are dropped by the card. */
    private static void pause() { sleep(310); }

    private static void sleep(long ms) {
        try {
            // Real sleeping is needed because the card's tap throttle and the app's timers run on
            // wall-clock time, which idle() does not advance.
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption fails the test instead of letting it carry on with too short a wait.
            throw new AssertionError(e);
        }
    }

    /** The app shows its toasts from a timer thread, so this waits a little for it. */
    private static boolean toasted(String text) {
        // Polls up to 40 times at 50 ms, about 2 s in all, then checks once more so the result
        // reflects the last state.
        for (int i = 0; i < 40 && !ShadowToast.showedToast(text); i++) sleep(50);
        return ShadowToast.showedToast(text);
    }

    private static void tap(View root, String text) {
        // withText returns null when no view has this text, so a missing label ends in a
        // NullPointerException here.
        withText(root, text).performClick();
        idle(500);
    }

    private static View find(View root, String id) {
        return root.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
    }

    /** Taps a view of the card titled so (scrolled into sight). */
    private void tapIn(String title, String id) {
        // card() returns null when no card has the title, which also surfaces as a
        // NullPointerException.
        find(root(card(title)), id).performClick();
        idle(500);
    }

    /**
     * The text a card is found by sits two levels below the card's root view, so two getParent()
     * steps reach it.
     */
    private static View root(View inCard) { return (View) inCard.getParent().getParent(); }

    private static String text(View root, String id) { return ((TextView) find(root, id)).getText().toString(); }

    private String text(String id) { return ((TextView) in(id)).getText().toString(); }

    @Test
    public void listHasOnePagePerOwnedOrSharedDeviceThenTheAddPage() {
        shareC4();
        bind("", C3);
        svc("deviceLocationUpdate", "deviceId", 1L, "location", "东城区", "lat", 39.928, "lon", 116.416, "type", 1);
        svc("deviceLocationUpdate", "deviceId", 2L, "location", "南山区", "lat", 22.531, "lon", 113.93, "type", 1);
        start();
        // Three pages: A's own C3, the Bedroom device B shared, and the trailing add page.
        assertEquals(3, pager().getAdapter().getCount());
        assertEquals(C3, text("device_head_show_title"));
        assertEquals("东城区", text(view(main, "rlt_title"), "tv_city_location"));
        pager().setCurrentItem(1, false);
        idle(500);
        assertEquals("Bedroom", text("device_head_show_title"));
        assertEquals("南山区", text(view(main, "rlt_title"), "tv_city_location"));
        Canvas c = new Canvas(Bitmap.createBitmap(400, 50, Bitmap.Config.ARGB_8888));
        view(main, "cvpb_devices").draw(c);
        ShadowCanvas s = Shadow.extract(c);
        // Three pages give four circles, and the extra circle sits at the second dot's x, the page
        // now current.
        assertEquals(4, s.getCirclePaintHistoryCount());
        assertEquals(s.getDrawnCircle(1).centerX, s.getDrawnCircle(3).centerX, 0.1);
        pager().setCurrentItem(2, false);
        idle(500);
        // The last page is the add page, which shows the add-device button.
        assertTrue(view(main, "device_btn").isShown());
    }

    @Test
    public void headerShowsLiveStatusAndFollowsDevicePushes() {
        start(C3);
        assertEquals(C3, text("device_head_show_title"));
        // Default state shows PM2.5 35 as Good and formaldehyde 0.03 mg/m³, drawn on the header
        // view rather than set as TextView text.
        assertTrue(drawn(in("device_head_show_view")).containsAll(Arrays.asList("35", "Indoor air: Good", "Formaldehyde 0.03 mg/m³ Excellent")));
        assertEquals("Outdoor air: Air is excellent, enjoy the outdoors", text("tv_forecast"));
        // Pushed values are shown scaled: formaldehyde 30 is drawn as 0.3 mg/m³, and PM2.5 160
        // falls in the heavy pollution grade.
        state(C3, "pm25", 160, "formaldehyde", 30);
        assertTrue(drawn(in("device_head_show_view")).containsAll(Arrays.asList("160", "Indoor air: Heavy pollution", "Formaldehyde 0.3 mg/m³ Light pollution")));
        // A push with no fields and false switches the page to its power-off layout. That layout
        // hides control cards such as Child lock but keeps Unbind device.
        ACStandIn.deviceState(C3, null, false);
        idle(500);
        assertTrue(in("device_head_control_power_off_layout").isShown());
        assertNull(card("Child lock"));
        assertNotNull(card("Unbind device"));
    }

    @Test
    public void devicePageComesBackWhenTheScreenIsRecreated() {
        start(C3);
        main = recreate(main);
        idle(1000);
        assertEquals(C3, ((TextView) view(main, "device_head_show_title")).getText().toString());
    }

    @Test
    public void powerOffAndOnFromTheHeader() {
        start(C3);
        in("device_head_control_power_on_button").performClick();
        idle(500);
        // The power-on button turns the device off with 66:0; the power-off button below sends
        // 66:1 and brings the cards back.
        assertEquals(Arrays.asList("66:0,"), sent(C3));
        assertTrue(in("device_head_control_power_off_layout").isShown());
        assertNull(card("Child lock"));
        assertNotNull(card("Unbind device"));
        in("device_head_control_power_off_button").performClick();
        idle(500);
        assertEquals(Arrays.asList("66:0,", "66:1,"), sent(C3));
        assertTrue(in("device_head_control_power_on_layout").isShown());
        assertNotNull(card("Child lock"));
    }

    @Test
    public void windModeAndFanSpeed() {
        start(C3);
        card("Strong");
        in("ll_speed_mode2").performClick();
        idle(500);
        // The second wind mode sends 68:1 and shows its label in the normal card colour.
        assertEquals(Arrays.asList("68:1,"), sent(C3));
        assertEquals(main.getColor(com.galbemex.client.R.color.card_filter_normal), ((TextView) in("card_speed_mode_text2_of_plus")).getCurrentTextColor());
        pause();
        in("ll_speed_mode4").performClick();
        idle(500);
        // The fourth mode opens the speed seek bar, whose range for this model ends at 5. Tapping
        // the far end sends 69:1 and then 87:5.
        assertTrue(in("dev_seekbar").isShown());
        assertEquals("5", text("tv_end_num"));
        touch(in("dev_seekbar"), 1f);
        assertEquals(Arrays.asList("68:1,", "69:1,", "87:5,"), sent(C3));
        // With model type 0x31 in manual mode the bar ends at 24 and the second mode is hidden.
        // The fourth command is then 87:24.
        state(C3, "modelType", 0x31, "autoMode", false, "manualMode", true);
        card("Manual ");
        assertEquals("24", text("tv_end_num"));
        assertFalse(in("ll_speed_mode2").isShown());
        touch(in("dev_seekbar"), 1f);
        assertEquals("87:24,", sent(C3).get(3));
    }

    @Test
    public void freshAirTemperatureAndManualDialogs() {
        // C5 is given enjoytemp 240 before launch, which the temperature dialog shows as 24.
        ACStandIn.deviceState(C5, Collections.singletonMap("enjoytemp", 240), true);
        start(C5);
        card("Temperature");
        in("ll_speed_mode3").performClick();
        idle(500);
        View dlg = popup(R.id.tv_temp).getContentView();
        assertEquals("24", text(dlg, "tv_temp"));
        tap(dlg, "+");
        tap(dlg, "OK");
        // Two mode frames are expected before the code-84 frame sent by confirming the raised
        // temperature.
        assertEquals(Arrays.asList("68:1,", "68:1,", "84:-6,0,"), sent(C5));
        assertTrue(toasted("设置成功！"));
        card("Manual ");
        pause();
        in("ll_speed_mode4").performClick();
        idle(500);
        // A tap at half the bar sends 69:1 first. The speed frame that follows is only checked for
        // its code, not its value.
        touch(popup(R.id.dev_seekbar).getContentView().findViewById(R.id.dev_seekbar), 0.5f);
        assertEquals("69:1,", sent(C5).get(3));
        assertTrue(sent(C5).get(4).startsWith("87:"));
    }

    @Test
    public void switchCardsSendTheirCommandsAndFollowTheModel() {
        // Model type 0x12 and hardware version "10a" are pushed for C3 only. C4, bound without
        // them, lacks the Anion and Switch screen cards.
        state(C3, "modelType", 0x12, "hwVersion", "10a");
        start(C3, C4);
        tapIn("Child lock", "sh_status");
        tapIn("Key sound", "sh_status");
        tapIn("Anion", "sh_status");
        tapIn("Device light", "sh_status");
        tapIn("Switch screen", "tv_switch_screen");
        // Each switch card sends one frame in tap order.
        assertEquals(Arrays.asList("72:1,", "76:0,", "71:1,", "74:0,", "97:0,"), sent(C3));
        pager().setCurrentItem(1, false);
        idle(500);
        assertNotNull(card("Child lock"));
        assertNull(card("Anion"));
        assertNull(card("Switch screen"));
    }

    @Test
    public void panelDisplayIsSwitchedAndChosenInThePicker() {
        state(C3, "hwVersion", "10a");
        start(C3);
        // Tapping the card root opens the display picker dialog. Its switch sends 75:1, and picker
        // index 1 is sent as 89:2 and labelled Formaldehyde.
        root(card("Customise screen")).performClick();
        idle(500);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(picker, "sh_status").performClick();
        ((NumberPicker) ((ViewGroup) find(picker, "optionspicker")).getChildAt(0)).setValue(1);
        tap(picker, "OK");
        assertEquals(Arrays.asList("75:1,", "89:2,"), sent(C3));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Formaldehyde", text(root(card("Customise screen")), "tv_selected_name"));
    }

    @Test
    public void filterCardShowsLifeRemindsOncePerLevelAndOpensBuyAndChange() {
        start(C3);
        View c = root(card("Buy filter"));
        assertEquals("Formaldehyde filter", text(c, "tv_up_title"));
        assertEquals("Filtered 1 mg in total", text(c, "tv_up_total"));
        tap(c, "Buy filter");
        // Buy filter starts an activity carrying a Start_URL extra; Change filter starts one
        // carrying the device id as "did".
        assertEquals("https://shop.example/v2/feature/filter", shadowOf(app()).getNextStartedActivity().getStringExtra("Start_URL"));
        tap(c, "Change filter");
        assertEquals(C3, shadowOf(app()).getNextStartedActivity().getStringExtra("did"));
        // At 15% the warning icon and the low-filter popup appear. After "Got it", 14% stays in
        // the same level and shows no popup, while 0% brings the used-up popup.
        state(C3, "filter1Percent", 15);
        assertTrue(find(c, "iv_up_warn").isShown());
        String low = "Your " + C3 + " filter is low, replace it soon";
        tap(popup(low).getContentView(), "Got it");
        state(C3, "filter1Percent", 14);
        assertNull(popup(low));
        state(C3, "filter1Percent", 0);
        assertNotNull(popup("Your " + C3 + " filter is used up, replace it now"));
    }

    @Test
    public void secondFilterTotalAndFreshAirFilterReset() {
        // Model type 50 adds the second filter row, and filter1PM 3 and filter2PM 7 show as
        // separate totals.
        state(C3, "modelType", 50, "filter1PM", 3, "filter2PM", 7);
        ACStandIn.deviceState(C5, null, true);
        start(C3, C5);
        View c = root(card("Buy filter"));
        assertTrue(find(c, "rlt_down_filter").isShown());
        assertEquals("Filtered 3 mg in total", text(c, "tv_up_total"));
        assertEquals("Filtered 7 mg in total", text(c, "tv_down_total"));
        pager().setCurrentItem(1, false);
        idle(500);
        tap(root(card("Buy filter")), "Change filter");
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");
        // Confirming the filter change on C5 sends the reset frame 86:100.
        assertEquals(Arrays.asList("86:100,"), sent(C5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pm25GraphAndAirTodayCompareIndoorWithOutdoor() {
        state(C3, "hwVersion", "10b");
        bind("", C3);
        svc("deviceLocationUpdate", "deviceId", 1L, "location", "东城区", "lat", 39.928, "lon", 116.416, "type", 1);
        start();
        // Waits up to 50 rounds of 100 ms real sleep plus 100 ms idle, about 5 s, for the outdoor
        // text the fetched history brings.
        for (int i = 0; i < 50 && !"Outdoor air: Air is good".equals(text("tv_forecast")); i++) {
            sleep(100); // the page fetches the history from a timer, 2 s of wall-clock time after it starts
            idle(100);
        }
        assertEquals("Outdoor air: Air is good", text("tv_forecast"));
        // The graph draws indoor 35, outdoor 62 and the "现在" label for the latest point.
        assertTrue(drawn(in("sgv_graph")).containsAll(Arrays.asList("35", "62", "现在")));
        // Each band's colour runs from its first colour to its next, also where the first is the larger int.
        assertEquals(0xFFFF9A16, ColorMixer.getMixColor(0xFFFF9A16, 0xFFE73816, 0f));
        assertEquals(0xFFE73816, ColorMixer.getMixColor(0xFFFF9A16, 0xFFE73816, 1f));
        card("Indoor");
        assertEquals("35", text("chart_device_PM25"));
        assertEquals("62", text("chart_outdoor_PM25"));
        View grid = in("gridview");
        // Each label and value must be found somewhere in the grid; the label is passed as the
        // assertion message.
        for (String t : new String[]{"Formaldehyde", "0.03", "PM10", "50", "Temperature", "24", "Humidity", "45"}) assertNotNull(t, withText(grid, t));
    }

    @Test
    public void unbindOwnedThenSharedDevice() {
        shareC4();
        start(C3);
        card("Unbind device").performClick();
        idle(500);
        // Unbinding an owned device warns that shared users lose it too. Afterwards only Bedroom
        // and the add page remain.
        tap(popup("Unbind this device? Its shared users lose it too.").getContentView(), "OK");
        assertEquals(2, pager().getAdapter().getCount());
        assertEquals("Bedroom", text("device_head_show_title"));
        card("Unbind device").performClick();
        idle(500);
        // Removing a shared device uses a different prompt. Afterwards only the add page is left.
        tap(popup("Remove this shared device from your list?").getContentView(), "OK");
        assertEquals(1, pager().getAdapter().getCount());
        assertTrue(view(main, "device_btn").isShown());
    }

    @Test
    public void sharedAndUnboundPushesRefreshTheList() {
        start(C3);
        shareC4();
        idle(1000);
        // The share push to A shows a toast and adds a page, giving three with the add page.
        assertTrue(toasted("您接收到了分享设备Bedroom"));
        assertEquals(3, pager().getAdapter().getCount());
        asB(() -> svc("unbindDevice", "deviceId", 2L));
        idle(1000);
        assertTrue(toasted("管理员解绑设备Bedroom"));
        // B's unbind of the shared device reaches A as a toast and drops the page count back to
        // two.
        assertEquals(2, pager().getAdapter().getCount());
    }
}
