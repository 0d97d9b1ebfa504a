/*
 * Exercises the device-sharing screens end to end under Robolectric. Each test first creates
 * accounts and bindings through the static helpers and opens the app signed in as one phone. It
 * then taps through the share list, people list, search and QR screens, and checks both the rows
 * shown and what another account sees after signing in. The private helpers find views by text or
 * id, climb to clickable ancestors, and take each newly started screen from next(), so a test must
 * call them in the order the screens open. Cloud calls are stepped with idle(...) rather than
 * waited on. QR images are decoded back to text with zxing so their codes can be compared.
 */
package com.galbemex.client.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.service.ACMsg;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.CaptureManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import yx.com.common.R;
import yx.com.common.utils.QRMsgDlg;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a device. A owns the devices, B is the world's named account, C has no name. */
@RunWith(RobolectricTestRunner.class)
public class ShareDeviceTest {
    /**
     * A, B and C become accounts only when a test calls signIn for them; rows show 测试用户 for B and
     * the bare number for C.
     */
    static final String A = "13900000001", B = "13800000000", C = "13900000002";

    @Before
    public void world() {
        // Resets the cloud state that the static AC managers share, because every test builds its
        // own accounts, devices and share codes.
        ACStandIn.reset();
    }

    @Test
    public void personTabListsOwnedDevicesAndRemovesAPerson() {
        signIn(C);
        signIn(A);
        signIn(B);
        // B binds the third device (cloud id 3) and shares it with A, so A also sees a device it
        // does not own, which the share list must leave out.
        bind("cmf300", "ACCF23A1B2C5");
        share(3, A);
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        bind("bmi400bg5s3162", "ACCF23A1B2C4");
        // A shares device 1 (C3) with B only and device 2 (C4) with both B and C, which gives the
        // one-name and two-people summaries checked below.
        share(1, B);
        share(2, B);
        share(2, C);
        Activity list = shareList(startSignedIn(A));
        // Only the two devices A owns are listed; C5, which B shared to A, is absent.
        assertEquals(Arrays.asList("ACCF23A1B2C3", "ACCF23A1B2C4"), rows(list, R.id.tv_name));
        assertEquals(Arrays.asList("Shared with 测试用户", "Shared with 2 people"), rows(list, R.id.tv_info));
        tap(text(list, "ACCF23A1B2C4"));
        Activity men = next();
        assertEquals(Arrays.asList("测试用户", C), rows(men, R.id.tv_name));
        ((ListView) view(men, "lsv_common")).getChildAt(0).findViewById(R.id.tv_del).performClick();
        // The delete button of row 0 (B) removes that person; idle(500) lets the cloud call and
        // the list refresh finish.
        idle(500);
        assertEquals(Arrays.asList(C), rows(men, R.id.tv_name));
        // Reopening the people list checks that the removal reached the cloud and not just the
        // adapter.
        tap(text(list, "ACCF23A1B2C4"));
        assertEquals(Arrays.asList(C), rows(next(), R.id.tv_name));
    }

    @Test
    public void shareByPhoneFromTheDeviceCard() {
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        Activity men = shareCard(startSignedIn(A));
        // A freshly bound device has nobody to share with yet.
        assertEquals(new ArrayList<>(), rows(men, R.id.tv_name));
        Activity s = search(add(men), B);
        // The digits were typed one at a time, and the field shows them grouped 3-4-4.
        assertEquals("138 0000 0000", ((EditText) view(s, "et_common_titles")).getText().toString());
        assertEquals("测试用户", ((TextView) view(s, "tv_name")).getText().toString());
        assertEquals(B, ((TextView) view(s, "tv_phone")).getText().toString());
        // Adding shares the device with B, confirms with a toast and closes the search screen; B's
        // own main screen then lists the device.
        click(s, "btn_add");
        assertToast("添加成功！");
        assertTrue(s.isFinishing());
        assertNotNull(text(startSignedIn(B), "ACCF23A1B2C3"));
    }

    @Test
    public void recentContactsShareAnotherDevice() {
        signIn(C);
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        bind("bmi400bg5s3162", "ACCF23A1B2C4");
        Activity main = startSignedIn(A);
        // Sharing C3 first with B and then with C makes both of them recent contacts for the next
        // device.
        Activity add = add(shareCard(main));
        click(search(add, B), "btn_add");
        click(search(add, C), "btn_add");
        // From the share list, C4 opens its people screen, and from there the add screen.
        tap(text(shareList(main), "ACCF23A1B2C4"));
        add = add(next());
        // The add screen lists the recent contacts, B by name and C by number.
        assertEquals(Arrays.asList("测试用户", C), rows(add, R.id.tv_name));
        ((ListView) view(add, "lsv_common")).getChildAt(1).findViewById(R.id.rbtn_select).performClick();
        // Selecting row 1 (C) shares C4 directly, with no search; idle lets the call finish before
        // the toast is checked.
        idle(500);
        assertToast("添加成功！");
        assertNotNull(text(startSignedIn(C), "ACCF23A1B2C4"));
    }

    @Test
    public void qrShareCodeRefreshesAndTheOtherAccountScansIt() throws Exception {
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        Activity add = add(shareCard(startSignedIn(A)));
        // Opens the QR dialog, which holds a fresh share code.
        click(add, "tv_common_edit");
        PopupWindow dlg = popup(R.id.iv_device_qr);
        View refresh = dlg.getContentView().findViewById(R.id.lin_refresh);
        String first = qr(dlg).getText();
        // The refresh control stays hidden while the code is still current.
        assertEquals(View.GONE, refresh.getVisibility());
        // 20 minutes cannot pass on java.util.Timer here: run the dialog's pending timer task as the timer would.
        Object l = field(PopupWindow.class, "mOnDismissListener", dlg);
        ((TimerTask) field(QRMsgDlg.class, "mTimeTask", field(l.getClass(), "this$0", l))).run();
        // idle(0) flushes the main looper after the timer task runs, so the visibility check sees
        // its effect.
        idle(0);
        assertEquals(View.VISIBLE, refresh.getVisibility());
        // Refreshing fetches a new share code, so the decoded text must differ and the control
        // hides again.
        refresh.performClick();
        idle(500);
        Result code = qr(dlg);
        assertNotEquals(first, code.getText());
        assertEquals(View.GONE, refresh.getVisibility());
        // B scans the refreshed code, which binds the device to B as shared and lists it on B's
        // main screen.
        Activity main = startSignedIn(B);
        scan(main, code);
        assertToast("分享设备成功！");
        assertNotNull(text(main, "ACCF23A1B2C3"));
    }

    @Test
    public void unknownNumberCloudErrorAndBadCode() throws Exception {
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        Activity add = add(shareCard(startSignedIn(A)));
        // 13911112222 belongs to no account, so the app shows an invite QR code carrying the
        // download link instead of a search result.
        Activity s = search(add, "13911112222");
        assertEquals("https://download.example/install/", qr(popup(R.id.iv_device_qr)).getText());
        assertFalse(view(s, "lin_search_result").isShown());
        // With no session, the QR button cannot get a share code and reports the service as
        // offline.
        AC.accountMgr().logout();
        click(add, "tv_common_edit");
        assertToast(app().getString(R.string.err_service_offline));
        // This code was never issued. The failure toast can arrive after idle returns, so the loop
        // polls up to 100 × 20 ms = 2 s before asserting.
        scan(startSignedIn(B), new Result("NOSUCHCODE12", null, null, BarcodeFormat.QR_CODE));
        for (int i = 0; i < 100 && !String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("分享失败："); i++) Thread.sleep(20);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("分享失败："));
    }

    @Test
    public void signInAgainAfterLogOutThenAnotherUserBindsByShareCode() {
        signIn(A);
        bind("aircleaner", "ACCF23A1B2C3");
        // Two separate codes for device 1, taken while A is signed in.
        String first = shareCode("aircleaner", 1), second = shareCode("aircleaner", 1);
        Activity main = startSignedIn(B);
        // B binds with the first code; logging out and back in must keep the shared device listed.
        scan(main, new Result(first, null, null, BarcodeFormat.QR_CODE));
        main = logOutAndSignIn(main, B);
        assertNotNull(text(main, "ACCF23A1B2C3"));
        // C binds with the second code, so one device ends up shared with two accounts through
        // separate codes.
        main = logOutAndSignIn(main, C);
        scan(main, new Result(second, null, null, BarcodeFormat.QR_CODE));
        assertToast("分享设备成功！");
        assertNotNull(text(main, "ACCF23A1B2C3"));
    }

    /** Me › Profile › Log out, then the phone signs in on the login screen; returns the main screen it opens. */
    private static Activity logOutAndSignIn(Activity main, String phone) {
        tap(text(main, "Me"));
        click(main, "iv_detail");
        click(next(), "tv_logout");
        Activity login = next();
        // Clears the screens that logout closed before the login form is filled in.
        destroyFinished();
        ((EditText) view(login, "et_phone")).setText(phone);
        // Requesting a code stores it in the cloud; the test reads it back through lastSmsCode
        // instead of receiving an SMS.
        click(login, "tv_get_code");
        ((EditText) view(login, "et_get_code")).setText(ACStandIn.lastSmsCode(phone));
        ((CheckBox) view(login, "cb_is_agree")).setChecked(true);
        // Signs in with the verification code, then idles long enough for the round trip and for
        // the main screen to start.
        click(login, "tv_login");
        idle(3000);
        destroyFinished();
        return next();
    }

    /**
     * Sends the app's own shareDevice request with no callback, as whichever account signed in
     * last; idle(0) lets the queued call run. deviceId is the cloud id, not the physical id
     * string.
     */
    private static void share(long deviceId, String phone) {
        ACMsg m = new ACMsg();
        m.setName("shareDevice");
        m.put("deviceId", deviceId);
        m.put("mobile", phone);
        AC.sendToService("", "baomiservice", 1, m, null);
        idle(0);
    }

    private static View text(Activity a, String t) {
        return withText(a.getWindow().getDecorView(), t);
    }

    /**
     * Text views inside rows usually carry no listener, so this climbs to the nearest ancestor
     * that has one; if none does, the cast fails once the climb leaves the view tree.
     */
    private static void tap(View v) {
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle(500);
    }

    private static Activity shareList(Activity main) {
        tap(text(main, "Me"));
        click(main, "tv_share");
        return next();
    }

    /**
     * Only laid-out rows exist as views. Selecting the last item makes the ListView lay out the
     * Share device row near the end, so the text search can find it.
     */
    private static Activity shareCard(Activity main) {
        ListView lv = list(main.getWindow().getDecorView());
        lv.setSelection(lv.getCount() - 1);
        idle(100);
        tap(text(main, "Share device"));
        return next();
    }

    /**
     * Depth-first search that returns the first ListView found, or null when the tree has none.
     */
    private static ListView list(View v) {
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView l = list(((ViewGroup) v).getChildAt(i));
            if (l != null) return l;
        }
        return null;
    }

    private static Activity add(Activity men) {
        click(men, "tv_add_share_men");
        return next();
    }

    /**
     * Typing each character separately lets any watcher on the field react as it would to
     * keystrokes; tv_common_edit starts the search.
     */
    private static Activity search(Activity add, String phone) {
        click(add, "tv_search_share_men");
        Activity s = next();
        EditText et = (EditText) view(s, "et_common_titles");
        for (char c : phone.toCharArray()) et.append(String.valueOf(c));
        click(s, "tv_common_edit");
        return s;
    }

    /**
     * Reads only the rows currently laid out as children, not the adapter's full count, so a long
     * list is cut to what fits on screen.
     */
    private static List<String> rows(Activity a, int id) {
        ListView l = (ListView) view(a, "lsv_common");
        List<String> r = new ArrayList<>();
        for (int i = 0; i < l.getChildCount(); i++) r.add(String.valueOf(((TextView) l.getChildAt(i).findViewById(id)).getText()));
        return r;
    }

    /**
     * Copies the QR bitmap's ARGB pixels and decodes them with zxing; if no code is found,
     * NotFoundException fails the test.
     */
    private static Result qr(PopupWindow dlg) throws Exception {
        Bitmap b = ((BitmapDrawable) ((ImageView) dlg.getContentView().findViewById(R.id.iv_device_qr)).getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px))));
    }

    /** Menu → scan, then the capture screen returns the result as zxing does. */
    private static void scan(Activity main, Result r) {
        // Opens the main menu; item 1 of its list is the scan entry.
        click(main, "btn_menu");
        ((ListView) popup(R.id.lvMenu).getContentView().findViewById(R.id.lvMenu)).performItemClick(null, 1, 1);
        idle(0);
        // Instead of running the camera, the capture request is answered with the result intent
        // that CaptureManager builds from the given zxing result.
        ShadowActivity.IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(req.intent, Activity.RESULT_OK, CaptureManager.resultIntent(new BarcodeResult(r, null), null));
        idle(1000);
    }

    private static void assertToast(String t) {
        assertTrue(t, toastShown(t));
    }

    /**
     * Reads a private field declared on exactly class c from object o; getDeclaredField does not
     * look in superclasses.
     */
    private static Object field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }
}
