/*
 * Drives the person tab's firmware-upgrade screens under Robolectric against the cloud state held
 * by ACStandIn. upgradeList signs a user in, binds one or two devices and opens the upgrade list,
 * and each test then starts either a single-device upgrade or an update-all. The screens poll from
 * a timer thread in real time, so waitFor takes turns sleeping and idling the main looper until a
 * condition holds. Results are checked on screen and also by asking the cloud service for the
 * updates still pending, so a finished upgrade must leave that count at 0.
 */
package com.galbemex.client.person;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.function.BooleanSupplier;

import yx.com.common.manager.DeviceManager;

import static com.galbemex.client.AppDriver.*;
import static com.galbemex.client.person.PersonTabTest.assertToast;
import static com.galbemex.client.person.PersonTabTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    @Before
    public void world() {
        // Resets ACStandIn before each test, since every test below binds its devices afresh with
        // the same phone number and device ids.
        ACStandIn.reset();
    }

    /** The upgrade list of the person tab, for a user with the living-room purifier (1.0.0, firmware 1.1.0 out). */
    private static Activity upgradeList(boolean bedroomToo) {
        // unbindLivingRoom later removes cloud device 1, which it takes to be the purifier bound
        // first here.
        signIn("13900000001");
        bind("aircleaner", "ACCF23A1B2C3");
        if (bedroomToo) {
            bind("bmi400bg5s3162", "ACCF23A1B2C4");
            // The bedroom device gets its own reported firmware version, which gives the list a
            // second row; updatesAllDevices expects both rows.
            ACStandIn.deviceState("ACCF23A1B2C4", Map.of("swVersion", "1.9.0"), null);
        }
        Activity main = PersonTabTest.personTab("13900000001");
        click(main, "tv_ota");
        return next();
    }

    /** The upgrade pages poll the cloud every 10 s on a timer thread, in real time. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Runs at most 250 rounds of 100 ms, about 25 s, which covers two 10 s polls; idle(0)
        // between sleeps runs whatever the timer thread posted to the main looper.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            idle(0);
        }
        // Checks once more after the loop, so a condition that is still false after 25 s fails the
        // test.
        assertTrue(done.getAsBoolean());
    }

    private static int pendingUpdates() {
        ACMsg q = new ACMsg();
        q.setName("checkUpdateAll");
        // A one-element array lets the anonymous callback hand back the count; if the callback has
        // not run by idle(0), the method returns 0.
        int[] n = new int[1];
        AC.sendToService("", "baomiservice", 1, q, new PayloadCallback<ACMsg>() {
            public void success(ACMsg m) {
                n[0] = ((java.util.List<?>) m.map().get("data")).size();
            }

            public void error(ACException e) {
                // An error from the service fails the test instead of being read as zero pending
                // updates.
                throw new AssertionError(e);
            }
        });
        idle(0);
        return n[0];
    }

    @Test
    public void updatesOneDeviceToTheFinishedPage() throws InterruptedException {
        Activity list = upgradeList(false);
        ListView rows = (ListView) view(list, "lsv_common");
        assertEquals(1, rows.getChildCount());
        assertEquals("1.1.0", ((TextView) rows.getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
        // Clicks the row view itself, unlike aListRowOpensItsOwnDevicesUpgradePage, which goes
        // through the ListView's item click.
        rows.getChildAt(0).performClick();
        Activity ota = next();
        assertEquals("当前版本：1.0.0", text(ota, "tv_version"));
        assertEquals("最新版本：1.1.0", text(ota, "tv_new_version"));
        assertEquals("修复已知问题", text(ota, "tv_update_info"));
        click(ota, "tv_update");
        assertTrue(withText(ota.getWindow().getDecorView(), app().getString(R.string.ota_updating)) != null);
        // The null check keeps the text of tv_version from being read while that view is absent.
        waitFor(() -> view(ota, "tv_version") != null && "当前版本：1.1.0".equals(text(ota, "tv_version")));
        // Once the page shows 1.1.0, the cloud must also report no pending updates.
        assertEquals(0, pendingUpdates());
    }

    @Test
    public void updatesAllDevices() throws InterruptedException {
        Activity list = upgradeList(true);
        assertEquals(2, ((ListView) view(list, "lsv_common")).getChildCount());
        click(list, "tv_update_all");
        // The update-all button's own label tracks progress, so the wait below reads that label.
        assertEquals("正在升级", text(list, "tv_update_all"));
        waitFor(() -> "升级完成".equals(text(list, "tv_update_all")));
        // Devices that have been upgraded drop out of the list.
        assertEquals(0, ((ListView) view(list, "lsv_common")).getChildCount());
        assertEquals(0, pendingUpdates());
    }

    @Test
    public void aListRowOpensItsOwnDevicesUpgradePage() {
        Activity list = upgradeList(false);
        ListView rows = (ListView) view(list, "lsv_common");
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        idle(0);
        // The version fields are looked up in the list activity, not in a newly started one.
        assertEquals("当前版本：1.0.0", text(list, "tv_version"));
        assertEquals("最新版本：1.1.0", text(list, "tv_new_version"));
    }

    @Test
    public void updateAllGoesOnPastADeviceUnboundMeanwhile() throws InterruptedException {
        Activity list = upgradeList(true);
        // The device is removed from the cloud before the phone reloads its list, so update-all
        // starts with one device already gone.
        unbindLivingRoom();
        DeviceManager.get().queryDevices(); // this phone's list is reloaded
        idle(0);
        click(list, "tv_update_all");
        // The wait ends when one row is left, and that remaining row's content must read 1.1.0.
        waitFor(() -> ((ListView) view(list, "lsv_common")).getChildCount() == 1);
        assertEquals("1.1.0", ((TextView) ((ListView) view(list, "lsv_common")).getChildAt(0).findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void backFromTheUpdatingPageEndsItsPolling() throws InterruptedException {
        Activity list = upgradeList(false);
        ((ListView) view(list, "lsv_common")).getChildAt(0).performClick();
        Activity ota = next();
        click(ota, "tv_update");
        // Back is pressed right after the upgrade starts, before any poll has run.
        ota.onBackPressed();
        idle(0);
        // 11 s is just past the 10 s poll interval, so a poll that kept running would have fired
        // at least once; the version must still read 1.0.0.
        Thread.sleep(11000); // past the first poll, which finds the device up to date
        idle(0);
        assertEquals("当前版本：1.0.0", text(ota, "tv_version"));
    }

    /** The user unbinds the living-room purifier from another phone. */
    private static void unbindLivingRoom() {
        ACMsg unbind = new ACMsg();
        unbind.setName("unbindDevice");
        // The null callback means the reply is never checked.
        unbind.put("deviceId", 1L);
        AC.sendToService("", "baomiservice", 1, unbind, null);
        idle(0);
    }

    @Test
    public void cloudRefusalShowsTheErrorPageAndItsRetry() throws InterruptedException {
        Activity list = upgradeList(false);
        ((ListView) view(list, "lsv_common")).getChildAt(0).performClick();
        Activity ota = next();
        // The device is unbound after the upgrade page has opened, so the cloud refuses the update
        // that tv_update then asks for.
        unbindLivingRoom();
        click(ota, "tv_update");
        assertTrue(withText(ota.getWindow().getDecorView(), app().getString(R.string.ota_update_err)) != null);
        // tv_ok retries from the error page; with the device still unbound, the retry ends in the
        // service-offline toast.
        click(ota, "tv_ok");
        assertToast(app().getString(R.string.err_service_offline));
    }
}
