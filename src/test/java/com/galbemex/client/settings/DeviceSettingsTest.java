/*
 * Opens each settings row on a bound device's page in the main screen and checks what it shows,
 * what the cloud and the device receive, and how failures are handled. tapRow signs in, binds,
 * launches the app and finds the row by its title in the device card list, and opened skips
 * permission requests to reach the screen that a tap started. Changes sent to the device are
 * checked through ACStandIn's command log, which log renders as code and byte pairs; changes sent
 * to the cloud are checked through service calls such as alias. Failures are produced by logging
 * out or by taking the device offline with ACStandIn.deviceState, followed by signing in or going
 * back online to retry.
 */
package com.galbemex.client.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.FilterChangeCompleteDialog;
import com.galbemex.client.activity.fragment.view.TuneWheel;
import com.galbemex.client.activity.main.ActivityRebootSetting;
import com.galbemex.client.activity.main.FilterChangeActivity;
import com.galbemex.client.activity.main.ModifyNickNameActivity;
import com.galbemex.client.activity.person.DeviceInfoActivity;

import yx.com.common.activity.timedtask.TimedTaskListActivity;
import yx.com.common.manager.TaskManager;

import java.util.Arrays;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsTest {
    @Before
    public void world() {
        // Resets ACStandIn before each test, since each test binds its own device and sets its
        // state.
        ACStandIn.reset();
    }

    /** Signs in, binds the device, starts the app and taps the device page's row with that title; returns {main, opened}. */
    private static Activity[] tapRow(String pid, String subDomain, String title) {
        signIn("13900000001");
        bind(subDomain, pid);
        launch();
        // After launch and 3 s of idling, the next started activity is taken to be the main
        // screen.
        idle(3000);
        Activity main = next();
        idle(1000);
        // The card list is the first ListView under the decor view that has more than 3 items, as
        // found by cards.
        ListView lv = cards(main.getWindow().getDecorView());
        for (int i = 0; i < lv.getCount(); i++) {
            // Rows are built from the adapter because rows scrolled out of view have no child yet;
            // a matching row is then scrolled into view with setSelection.
            View row = lv.getAdapter().getView(i, null, lv);
            if (row != null && has(row, title)) {
                lv.setSelection(i);
                idle(100);
                // Only after scrolling does the real child holding the title exist to be tapped.
                assertNotNull(title, withText(lv, title));
                tap(withText(lv, title));
                return new Activity[]{main, opened()};
            }
        }
        // No row on the card list has a view with this exact text.
        throw new AssertionError("no row " + title);
    }

    /** The activity the app started last, past the permission requests. */
    private static Activity opened() {
        // Drains the started intents in order, skipping runtime-permission requests, and returns
        // null when nothing else was started.
        for (Intent i; (i = shadowOf(app()).getNextStartedActivity()) != null; )
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) return open(i);
        return null;
    }

    /** Taps a view: the click reaches the nearest clickable view around it, as a touch would. */
    private static void tap(View v) {
        while (!v.isClickable()) v = (View) v.getParent();
        // The loop above climbs from the view to its first clickable ancestor, for example from a
        // row's TextView to the row, so some ancestor must be clickable.
        v.performClick();
        idle(500);
    }

    private static boolean has(View v, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return true;
        // Searches children depth first and returns true at the first TextView whose text matches.
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (has(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    private static ListView cards(View v) {
        // Lists with 3 or fewer items are passed over so the card list is picked; returns null if
        // no list qualifies.
        if (v instanceof ListView && ((ListView) v).getCount() > 3) return (ListView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = cards(((ViewGroup) v).getChildAt(i));
                if (l != null) return l;
            }
        return null;
    }

    /** The alias the cloud holds for the signed-in user's device 1. */
    private static Object alias() {
        ACMsg q = new ACMsg();
        q.setName("getLocationAndAlias");
        Object[] r = new Object[1];
        AC.sendToService("", "baomiservice", 1, q, new PayloadCallback<ACMsg>() {
            public void success(ACMsg m) {
                // data is returned as it comes; callers only check that its string form contains
                // the alias.
                r[0] = m.map().get("data");
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        return r[0];
    }

    private static void toast(String text) throws InterruptedException {
        assertTrue(text, toastShown(text));
        // Clearing the toasts after each check keeps a later check of the same text from passing
        // on this toast.
        ShadowToast.reset();
    }

    @Test
    public void renameFromWheelOrDialog() throws Exception {
        Activity[] a = tapRow("ACCF23A1B2C3", "aircleaner", "Rename");
        Activity rename = a[1];
        assertTrue(rename instanceof ModifyNickNameActivity);
        ((NumberPicker) ((ViewGroup) view(rename, "lin_wheels")).getChildAt(0)).setValue(1);
        click(rename, "btn_ok");
        assertTrue(rename.isFinishing());
        assertEquals("Mom's air purifier", ((TextView) view(a[0], "device_head_show_title")).getText().toString());
        assertTrue(alias().toString().contains("Mom's air purifier"));

        tap(withText(a[0].getWindow().getDecorView(), "Rename"));
        rename = opened();
        click(rename, "tv_customize");
        // The custom-name dialog is a popup holding et_msg, filled in with the current alias.
        View dlg = popup(R.id.et_msg).getContentView();
        assertEquals("Mom's air purifier", ((EditText) dlg.findViewById(R.id.et_msg)).getText().toString());
        ((EditText) dlg.findViewById(R.id.et_msg)).setText("Study");
        // While logged out, the save fails: the offline toast shows and the screen stays open;
        // after signing in, the same dialog's tv_ok succeeds.
        AC.accountMgr().logout();
        tap(dlg.findViewById(R.id.tv_ok));
        toast(app().getString(R.string.err_service_offline));
        assertFalse(rename.isFinishing());
        signIn("13900000001");
        tap(dlg.findViewById(R.id.tv_ok));
        assertTrue(rename.isFinishing());
        assertEquals("Study", ((TextView) view(a[0], "device_head_show_title")).getText().toString());
        assertTrue(alias().toString().contains("Study"));
    }

    @Test
    public void deviceInfoShowsModelIdAndFirmware() {
        // modelType 50 must show as model CMI300E, alongside the device id and firmware 1.0.0.
        ACStandIn.deviceState("ACCF23A1B2C3", Map.of("modelType", 50, "hwVersion", "10b"), null);
        Activity[] a = tapRow("ACCF23A1B2C3", "aircleaner", "Device info");
        assertTrue(a[1] instanceof DeviceInfoActivity);
        View list = a[1].getWindow().getDecorView();
        assertNotNull(withText(list, "CMI300E"));
        assertNotNull(withText(list, "ACCF23A1B2C3"));
        assertNotNull(withText(list, "1.0.0"));
        // With the account logged out, the reopened page shows hwVersion and the firmware joined
        // by a hyphen, 10b-1.0.0.
        AC.accountMgr().logout();
        tap(withText(a[0].getWindow().getDecorView(), "Device info"));
        assertNotNull(withText(opened().getWindow().getDecorView(), "10b-1.0.0"));
    }

    /** The commands the device received, as "code[bytes]" joined by spaces. */
    private static String log(String pid) {
        StringBuilder b = new StringBuilder();
        // For example, code 82 with bytes {26, 4} is written as 82[26, 4]; trim drops the last
        // space, and a device with no commands gives an empty string.
        for (ACDeviceMsg m : ACStandIn.commandLog(pid)) b.append(m.getCode()).append(Arrays.toString(m.getContent())).append(' ');
        return b.toString().trim();
    }

    /** Drags a TuneWheel left by that many ticks (8 dp each) and lets go without a fling. */
    private static void drag(View wheel, int ticks) {
        // Ticks become pixels at 8 dp each: 10 ticks at density 1.0 are 80 px, moving the touch
        // from x 200 to 120.
        float x = 200, dx = ticks * 8 * wheel.getResources().getDisplayMetrics().density;
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, x - dx, 10, 0));
        // The up event comes 900 ms after the move and at the same spot, so no speed is left for a
        // fling.
        wheel.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x - dx, 10, 0));
        idle(100);
    }

    /** Opens a threshold screen from the hub, switches it on, moves its wheel and saves. */
    private static void threshold(Activity hub, String row, String wheel, int ticks) throws InterruptedException {
        tap(withText(hub.getWindow().getDecorView(), row));
        Activity s = opened();
        tap(view(s, "sh_status"));
        // Turning the switch on sends a command at once and reports success.
        toast("设置成功！");
        TuneWheel w = (TuneWheel) view(s, wheel);
        // Starts at -1 so that a listener that never fires fails the comparison.
        float[] told = {-1};
        w.setValueChangeListener(v -> told[0] = v);
        drag(w, ticks);
        // The listener must report the value the wheel settled on.
        assertEquals(w.getValue(), told[0], 0.0001f);
        click(s, "btn_setting");
        toast("设置成功！");
        assertTrue(s.isFinishing());
    }

    @Test
    public void autoPowerOnThresholds() throws Exception {
        // The third argument is true here; the offline test passes false, which makes the settings
        // fail.
        ACStandIn.deviceState("ACCF23A1B2C5", null, true);
        Activity hub = tapRow("ACCF23A1B2C5", "cmf300", "Auto power-on")[1];
        assertTrue(hub instanceof ActivityRebootSetting);
        // The hub's own switch starts off for this device.
        assertFalse(((Switch) view(hub, "sh_status")).isChecked());
        threshold(hub, "CH2O", "twl_ch2o", 10);
        threshold(hub, "CO2", "twl_co2", 25);
        threshold(hub, "PM2.5", "twl_pm25", 300);
        // Each threshold screen logs two commands, the switch and then the wheel value, in the
        // order the screens were visited: six commands for CH2O, CO2 and PM2.5.
        assertEquals("101[1] 100[13] 102[1] 82[26, 4] 103[1] 83[104, 1]", log("ACCF23A1B2C5"));
    }

    @Test
    public void autoPowerOnWithoutCo2RowAndDeviceOffline() throws Exception {
        // modelType 49 hides the CO2 row, and pmextSwitch true shows both the hub switch and the
        // PM2.5 switch on.
        ACStandIn.deviceState("ACCF23A1B2C3", Map.of("modelType", 49, "pmextSwitch", true), null);
        Activity hub = tapRow("ACCF23A1B2C3", "aircleaner", "Auto power-on")[1];
        assertTrue(((Switch) view(hub, "sh_status")).isChecked());
        assertFalse(view(hub, "rlt_co2").isShown());
        tap(withText(hub.getWindow().getDecorView(), "PM2.5"));
        Activity s = opened();
        assertTrue(((Switch) view(s, "sh_status")).isChecked());
        // From here on, both the switch and the save fail; the screen still closes, and no command
        // is logged.
        ACStandIn.deviceState("ACCF23A1B2C3", null, false);
        tap(view(s, "sh_status"));
        toast("设置失败！");
        click(s, "btn_setting");
        toast("设置失败！");
        assertTrue(s.isFinishing());
        assertEquals("", log("ACCF23A1B2C3"));
    }

    /** Taps next_step on the filter type page and answers the confirmation with tv_ok or tv_cancel. */
    private static void confirmReset(Activity f, String answer) {
        click(f, "next_step");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("是否重置滤网寿命", ((TextView) d.findViewById(R.id.tv_msg)).getText().toString());
        // The answer is a view id name resolved at runtime with getIdentifier, so callers pass
        // tv_ok or tv_cancel.
        tap(d.findViewById(app().getResources().getIdentifier(answer, "id", app().getPackageName())));
    }

    @Test
    public void changeFilterResetsLifeOfChosenType() throws Exception {
        Activity[] a = tapRow("ACCF23A1B2C3", "aircleaner", "Change filter");
        Activity f = a[1];
        assertTrue(f instanceof FilterChangeActivity);
        // Cancelling closes the page without a reset.
        confirmReset(f, "tv_cancel");
        assertTrue(f.isFinishing());
        tap(withText(a[0].getWindow().getDecorView(), "Change filter"));
        f = opened();
        // Formaldehyde is chosen when the page opens, and tapping the haze layout moves the choice
        // there.
        assertTrue(view(f, "formaldehyde_filter_chosen").isShown());
        tap(view(f, "haze_filter_lyt"));
        assertTrue(view(f, "haze_filter_filter_chosen").isShown());
        assertFalse(view(f, "formaldehyde_filter_chosen").isShown());
        // With the device offline, the reset fails and the page stays open; back online, the retry
        // succeeds and closes it.
        ACStandIn.deviceState("ACCF23A1B2C3", null, false);
        confirmReset(f, "tv_ok");
        toast("重置滤网失败，请重试或联系供应商！");
        assertFalse(f.isFinishing());
        ACStandIn.deviceState("ACCF23A1B2C3", null, true);
        confirmReset(f, "tv_ok");
        toast("重置滤网成功");
        assertTrue(f.isFinishing());
        // Only one command is logged, from the reset that succeeded after the haze type was
        // chosen.
        assertEquals("86[2]", log("ACCF23A1B2C3"));

        // The completion dialog is built directly with a value of 100, and after 2 s its ring must
        // be laid out.
        FilterChangeCompleteDialog done = new FilterChangeCompleteDialog(a[0], 100);
        done.show();
        idle(2000);
        View ring = ShadowDialog.getLatestDialog().findViewById(R.id.circle_view);
        assertTrue(ring.isShown() && ring.getWidth() > 0);
        // Drawing the ring onto a bitmap of its own size runs its drawing code, and any exception
        // fails the test.
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Delivers a finished screen's result to the screen that started it for a result. */
    private static void result(Activity parent, Activity child) {
        // The child's own start intent serves as the request being answered.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle(500);
    }

    private static void touch(View v, int action, float x, float y, long t) {
        // Every event uses downTime 0, eventTime t and metaState 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, t, action, x, y, 0));
    }

    /** On the add/edit screen: sets the hour and minute wheels, taps the week days and the on/off choice, then saves. */
    private static void fillTask(Activity t, int hour, int minute, String power, String... days) {
        ViewGroup wheels = (ViewGroup) view(t, "timepicker");
        ((NumberPicker) wheels.getChildAt(0)).setValue(hour);
        ((NumberPicker) wheels.getChildAt(1)).setValue(minute);
        for (String d : days) {
            // Each day is toggled by a down-up touch pair 50 ms apart; touching a day that is
            // already chosen turns it off.
            touch(view(t, d), MotionEvent.ACTION_DOWN, 5, 5, 0);
            touch(view(t, d), MotionEvent.ACTION_UP, 5, 5, 50);
        }
        tap(view(t, power));
        click(t, "btn_ok");
    }

    /** Swipes the first task row left and taps the delete area it reveals. */
    private static void swipeDelete(Activity list) {
        // Only the first child row is swiped.
        View lv = view(list, "lsv_common"), r = ((ViewGroup) lv).getChildAt(0);
        float y = r.getTop() + r.getHeight() / 2f;
        touch(lv, MotionEvent.ACTION_DOWN, 300, y, 0);
        touch(lv, MotionEvent.ACTION_MOVE, 260, y, 20);
        touch(lv, MotionEvent.ACTION_MOVE, 150, y, 40);
        // Drags 150 px to the left, from x 300 to 150, in three steps.
        touch(lv, MotionEvent.ACTION_UP, 150, y, 60);
        View holder = r.findViewById(R.id.rl_holder);
        // The row must have scrolled by exactly the width of the delete area, meaning it snapped
        // fully open.
        assertTrue(holder.getWidth() > 0 && r.getScrollX() == holder.getWidth());
        tap(holder);
    }

    private static String row(Activity list, int i) {
        ViewGroup r = (ViewGroup) ((ListView) view(list, "lsv_common")).getChildAt(i);
        // Joins time, power state, repeat days and switch state with spaces, for example 12:30 Off
        // 重复：周一，周三 true.
        return ((TextView) r.findViewById(R.id.tv_task_time)).getText() + " " + ((TextView) r.findViewById(R.id.tv_power_status)).getText()
                + " " + ((TextView) r.findViewById(R.id.tv_weeken)).getText() + " " + ((Switch) r.findViewById(R.id.sh_task_status)).isChecked();
    }

    @Test
    public void timedTasks() throws Exception {
        Activity[] a = tapRow("ACCF23A1B2C3", "aircleaner", "Timed tasks");
        Activity list = a[1];
        assertTrue(list instanceof TimedTaskListActivity);
        assertTrue(view(list, "tv_empty").isShown());
        click(list, "iv_common_classify");
        Activity t = opened();
        assertEquals("Add timer", ((TextView) view(t, "tv_common_titles")).getText().toString());
        assertFalse(view(t, "tv_del_task").isShown());
        // Sets hour 12, minute 30, power off, and days tv_week1 and tv_week3.
        fillTask(t, 12, 30, "rbt_power_close", "tv_week1", "tv_week3");
        assertTrue(t.isFinishing());
        result(list, t);
        assertEquals("12:30 Off 重复：周一，周三 true", row(list, 0));
        // The task manager's own query must also find exactly one task.
        TaskManager.get().queryTasks();
        idle(500);
        assertEquals(1, TaskManager.get().getTasks().size());

        tap(view(list, "tv_task_time"));
        t = opened();
        assertEquals("Edit timer", ((TextView) view(t, "tv_common_titles")).getText().toString());
        assertEquals(12, ((NumberPicker) ((ViewGroup) view(t, "timepicker")).getChildAt(0)).getValue());
        // tv_week3 unchooses the day it set before and tv_week5 adds another, so the days read
        // 周一，周五.
        fillTask(t, 12, 30, "rbt_power_open", "tv_week3", "tv_week5");
        result(list, t);
        assertEquals("12:30 On 重复：周一，周五 true", row(list, 0));

        // The first toggle succeeds and turns the task off; after logging out, the second toggle
        // fails and leaves it off.
        tap(view(list, "sh_task_status"));
        toast("Timer changed");
        AC.accountMgr().logout();
        tap(view(list, "sh_task_status"));
        toast("Could not change the timer");
        // Deleting while logged out fails as well, so the row stays.
        swipeDelete(list);
        assertEquals("12:30 On 重复：周一，周五 false", row(list, 0));
        signIn("13900000001");
        tap(withText(a[0].getWindow().getDecorView(), "Timed tasks"));
        // Reopened after signing in, the list still shows the task off, matching the cloud.
        list = opened();
        assertEquals("12:30 On 重复：周一，周五 false", row(list, 0));
        swipeDelete(list);
        assertTrue(view(list, "tv_empty").isShown());

        click(list, "iv_common_classify");
        t = opened();
        // While logged out, saving keeps the add screen open; after signing in, pressing btn_ok
        // again saves the task.
        AC.accountMgr().logout();
        fillTask(t, 7, 5, "rbt_power_open");
        assertFalse(t.isFinishing());
        signIn("13900000001");
        click(t, "btn_ok");
        result(list, t);
        // With no days chosen, the repeat text reads 重复：永不, and hour 7, minute 5 are padded to
        // 07:05.
        assertEquals("07:05 On 重复：永不 true", row(list, 0));
        tap(view(list, "tv_task_time"));
        t = opened();
        // tv_del_task on the edit screen removes the task, and the list shows empty again.
        click(t, "tv_del_task");
        result(list, t);
        assertTrue(view(list, "tv_empty").isShown());
    }
}
