/*
 * Tests the spaces tab and the screens it opens (creating a space, the space's device screen,
 * renaming and adding devices) under a Chinese locale. spacesTab builds the account, the bindings
 * and an optional "Home" space through the same baomiservice calls the app makes, then opens tab 1
 * and keeps the main activity in main. Screens the app starts are opened through screen(), which
 * stores the request in asked so that back() can return the finished screen's result to its
 * caller. For that reason each back() must follow the screen() that opened its screen, with no
 * other screen() in between. Assertions read views by id or text, the toasts, the per-device
 * command logs and the cloud replies fetched by svc.
 */
package com.galbemex.client.spaces;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.spacialLinkage.AddDevice2SpaceActivity;
import com.galbemex.client.activity.spacialLinkage.SpacialLinkageDeviceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Spaces tab (Chinese locale only) and the space screens. Device ids in the stand-in: C3 = 1, C4 = 2, C5 = 3. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class SpacesTest {
    /**
     * P is the only account; C3, C4 and C5 are the physical ids that spacesTab can bind.
     */
    static final String P = "13900000002", C3 = "ACCF23A1B2C3", C4 = "ACCF23A1B2C4", C5 = "ACCF23A1B2C5";
    /**
     * The main screen opened by spacesTab, used by the tests and as the target of back().
     */
    Activity main;
    /**
     * Intent from the latest screen() call; back() delivers the result against it, so it must
     * belong to the screen being closed.
     */
    Intent asked;

    @Before
    public void world() {
        ACStandIn.reset();
    }

    /** Signs in, binds the devices, puts the ids (csv) in a space "Home" through the cloud, opens the spaces tab. */
    private ListView spacesTab(String ids, String... pids) {
        signIn(P);
        // Picks the product from the physical id: C3 binds as aircleaner, C4 as bmi400bg5s3162,
        // and any other id as cmf300.
        for (String pid : pids) bind(pid.equals(C3) ? "aircleaner" : pid.equals(C4) ? "bmi400bg5s3162" : "cmf300", pid);
        // ids is a comma-separated list of cloud device ids; for example, "1,3" puts C3 and C5 in
        // Home, and null leaves the user with no space.
        if (ids != null) svc("userSpaceAdd", "spaceName", "Home", "deviceIds", ids);
        main = startSignedIn(P);
        ((TabHost) view(main, "tabhost")).getTabWidget().getChildAt(1).performClick();
        // Tab 1 was just selected as the spaces tab; idle(500) lets its cloud load finish before
        // lv_space is read.
        idle(500);
        return (ListView) view(main, "lv_space");
    }

    /** A baomiservice call as another phone of the same user makes it; returns the reply. */
    private ACMsg svc(String name, String... kv) {
        // out is a one-slot array so the anonymous callback can store the reply.
        ACMsg m = new ACMsg(), out[] = {null};
        m.setName(name);
        // kv alternates key and value; an odd count throws ArrayIndexOutOfBoundsException on the
        // last key.
        for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
        AC.sendToService("", "baomiservice", 1, m, new PayloadCallback<ACMsg>() {
            public void success(ACMsg o) {
                out[0] = o;
            }

            public void error(ACException e) {
                // Any cloud error fails the test inside the callback.
                throw new AssertionError(e);
            }
        });
        // The reply is read only after idle(0); if the call has not completed by then, null is
        // returned.
        idle(0);
        return out[0];
    }

    /** Opens the screen the app started; its extras cross a parcel as between processes. */
    private Activity screen() {
        // Takes the next activity the application started, which is null when none was started.
        asked = shadowOf(app()).getNextStartedActivity();
        Parcel p = Parcel.obtain();
        // The round trip through a Parcel gives the new screen copies of the extras, so anything
        // that cannot be parcelled fails here as it would between processes.
        asked.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        return open(copy);
    }

    /** Hands a finished screen's result back to the screen that asked for it. */
    private void back(Activity to, Activity from) {
        // The screen must have finished itself before its result is handed back.
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(asked, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(500);
    }

    private static View in(View v, String id) {
        // Resolves the id by its resource name in the app package; findViewById searches v and its
        // descendants.
        return v.findViewById(app().getResources().getIdentifier(id, "id", app().getPackageName()));
    }

    private static boolean shows(View v, String text) {
        return withText(v, text) != null;
    }

    private static void save(Activity a, String name) {
        ((EditText) view(a, "et_name")).setText(name);
        click(a, "tv_common_edit");
    }

    private static void pick(Activity a, String name) {
        // The row root is taken as the direct parent of the matching text view, so the name text
        // must be a direct child of the row.
        in((View) withText(view(a, "lsv_common"), name).getParent(), "rbtn_select").performClick();
    }

    /**
     * Rows of the space screen's menu as the tests use them: 0 renames, 1 deletes, 2 adds devices.
     */
    private static void menu(Activity space, int row) {
        click(space, "iv_common_classify");
        ListView m = (ListView) in(popup(R.id.lvMenu).getContentView(), "lvMenu");
        m.performItemClick(m.getChildAt(row), row, row);
        idle(500);
    }

    private static void swipe(View row) {
        long t = SystemClock.uptimeMillis();
        // A leftward drag at y = 20 from x = 300 through 200 to 50, then release: 250 px in all,
        // with every event sharing one timestamp.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_UP, 50}})
            row.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], e[1], 20, 0));
    }

    /** DlgUtils shows toasts from a timer thread: waits for this one, then forgets the shown ones. */
    private static void toast(String text) throws InterruptedException {
        assertTrue(text, toastShown(text));
        // Clearing the recorded toasts makes a later toast() with the same text wait for a new one
        // rather than match this one.
        ShadowToast.reset();
    }

    @Test
    public void listShowsEachSpaceWithDeviceCountsByState() throws Exception {
        // C4 reports power off, so with C3 on and C5 offline, each state count is one.
        ACStandIn.deviceState(C4, Map.of("powerMode", false), null);
        ListView lv = spacesTab("1,2,3", C3, C4, C5);
        assertEquals(1, lv.getCount());
        for (String s : new String[]{"Home", "共3台设备", "On1 units", "Off1 units", "Offline1 units"}) assertTrue(s, shows(lv, s));
    }

    @Test
    public void withNoDeviceAddingASpacePromptsAndLeadsToTheDeviceTab() {
        spacesTab(null);
        // With no device, the empty placeholder is shown.
        assertTrue(view(main, "rl_holder").isShown());
        click(main, "iv_add_space");
        // Adding a space with no device asks first; OK switches to tab 0, the device tab.
        View dlg = popup("You have no devices yet. Add one now?").getContentView();
        in(dlg, "tv_ok").performClick();
        idle(500);
        assertEquals(0, ((TabHost) view(main, "tabhost")).getCurrentTab());
    }

    @Test
    public void createASpaceFromANameAndDevicesNotYetInASpace() throws Exception {
        // Home already holds device 2 (C4), so C3 is the only candidate for a new space.
        spacesTab("2", C3, C4);
        click(main, "iv_add_space");
        Activity add = screen();
        assertTrue(add instanceof AddDevice2SpaceActivity);
        ListView cand = (ListView) view(add, "lsv_common");
        assertEquals(1, cand.getCount());
        assertTrue(shows(cand, C3));
        save(add, "");
        toast("Enter a space name");
        pick(add, C3);
        assertTrue(shows(view(add, "tv_num_select"), "已选择1个设备"));
        // Unbinding C3 (id 1) outside the screen makes the save fail; the screen stays open with
        // its name and selection.
        svc("unbindDevice", "deviceId", "1");
        save(add, "Study");
        toast("Service unavailable, try again later");
        assertFalse(add.isFinishing());
        // Rebinding C3 lets the same save succeed.
        bind("aircleaner", C3);
        save(add, "Study");
        toast("Space created");
        back(main, add);
        ListView lv = (ListView) view(main, "lv_space");
        assertEquals(2, lv.getCount());
        assertTrue(shows(lv, "Study"));
        // The cloud list records Study with device 1 under powerOn.
        assertTrue(svc("userSpaceDeviceList").toString().contains("\"spaceName\":\"Study\",\"powerOn\":[1]"));
    }

    @Test
    public void openOrCloseAllDevicesOfASpaceFromTheListAndFromItsScreen() throws Exception {
        ListView lv = spacesTab("1,2", C3, C4);
        // All off sends one command per device in Home; C3 receives a single zero byte.
        withText(lv, "All off").performClick();
        idle(500);
        toast("总共发送2条关机命令！");
        List<ACDeviceMsg> c3 = ACStandIn.commandLog(C3);
        assertEquals(1, c3.size());
        assertArrayEquals(new byte[]{0}, c3.get(0).getContent());
        assertEquals(1, ACStandIn.commandLog(C4).size());
        withText(lv, "Details").performClick();
        Activity space = screen();
        assertTrue(space instanceof SpacialLinkageDeviceActivity);
        click(space, "tv_open_all");
        toast("总共发送2条开机命令！");
        // All on from the space screen sends C3 a single one byte; C4's two commands differ, so
        // its off and on commands are encoded differently.
        assertArrayEquals(new byte[]{1}, ACStandIn.commandLog(C3).get(1).getContent());
        List<ACDeviceMsg> c4 = ACStandIn.commandLog(C4);
        assertEquals(2, c4.size());
        assertFalse(Arrays.equals(c4.get(0).getContent(), c4.get(1).getContent()));
    }

    @Test
    public void spaceScreenShowsStatesAndRenamesAndDeletesTheSpace() throws Exception {
        ACStandIn.deviceState(C4, Map.of("powerMode", false), null);
        ListView lv = spacesTab("1,2,3", C3, C4, C5);
        withText(lv, "Details").performClick();
        Activity space = screen();
        ListView rows = (ListView) view(space, "lv_space");
        assertEquals(3, rows.getCount());
        // C3 is on, C4 is off because of the state set above, and C5 is offline; the two PM2.5
        // readings appear among the rows.
        for (String s : new String[]{"Home", "已开机", "已关机", "已离线", "PM2.5:35", "PM2.5:80"}) assertTrue(s, shows(space.getWindow().getDecorView(), s));
        // Menu row 0 opens the rename screen, prefilled with the current name.
        menu(space, 0);
        Activity rename = screen();
        assertEquals("Home", ((EditText) view(rename, "et_name")).getText().toString());
        save(rename, "");
        toast("Enter a space name");
        save(rename, "Den");
        toast("Space renamed");
        back(space, rename);
        assertEquals("Den", ((TextView) view(space, "tv_common_titles")).getText().toString());
        // The spaces tab list also shows the new name.
        assertTrue(shows(lv, "Den"));
        menu(space, 1);
        // Menu row 1 asks for confirmation; its text says the devices in the space are kept.
        in(popup("确认删除此空间?\n(此空间内的设备仍将保留)").getContentView(), "tv_ok").performClick();
        idle(500);
        assertTrue(space.isFinishing());
        assertEquals(0, lv.getCount());
        // After deletion, both the tab and the cloud have no spaces.
        assertTrue(svc("userSpaceDeviceList").toString().contains("\"data\":[]"));
    }

    @Test
    public void addDevicesToASpaceAndRemoveOneBySwiping() throws Exception {
        ACStandIn.deviceState(C4, Map.of("powerMode", false), null);
        // Home holds devices 1 and 3 (C3 and C5); C4 is bound but in no space.
        ListView lv = spacesTab("1,3", C3, C4, C5);
        withText(lv, "Details").performClick();
        Activity space = screen();
        ListView rows = (ListView) view(space, "lv_space");
        // Child 1 is the offline row, which is C5.
        View offline = rows.getChildAt(1);
        assertTrue(shows(offline, "已离线"));
        // The swipe scrolls the row sideways to reveal rl_holder, whose click removes C5 from the
        // space.
        swipe(offline);
        assertTrue(offline.getScrollX() > 0);
        in(offline, "rl_holder").performClick();
        idle(500);
        assertEquals(1, rows.getCount());
        assertTrue(shows(lv, "共1台设备"));
        menu(space, 2);
        Activity add = screen();
        // The candidates are C4 and now C5, both outside any space.
        assertEquals(2, ((ListView) view(add, "lsv_common")).getCount());
        // Confirming with nothing picked shows a toast and adds nothing.
        click(add, "tv_common_edit");
        toast("Select a device");
        pick(add, C4);
        pick(add, C5);
        click(add, "tv_common_edit");
        toast("Devices added");
        assertTrue(add.isFinishing());
        assertEquals(3, rows.getCount());
        for (String s : new String[]{"已开机", "已关机", "已离线", "PM2.5:35", "PM2.5:80"}) assertTrue(s, shows(rows, s));
        for (String s : new String[]{"共3台设备", "On1 units", "Off1 units", "Offline1 units"}) assertTrue(s, shows(lv, s));
        // Every bound device now belongs to a space.
        assertTrue(svc("deviceNotInSpace").toString().contains("\"data\":[]"));
    }
}
