/*
 * Tests the feedback screen reached from the person tab: typing text, adding pictures from the
 * gallery picker after a storage permission request, and sending to the cloud, whose feedbackLog
 * records each submission. Before each test, four real JPEG files are written and a media store
 * provider that lists them is registered, so the picker has pictures to show. settle lets work on
 * other threads finish by alternating real sleeps with simulated idling.
 */
package com.galbemex.client.person;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import yx.com.common.R;
import yx.com.common.activity.person.SelectPicActivity;

import static com.galbemex.client.AppDriver.*;
import static com.galbemex.client.person.PersonTabTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    /**
     * Paths of the JPEGs written before each test, in order; the media store query returns them in
     * that same order.
     */
    private final List<String> gallery = new ArrayList<>();

    /** Four JPEG files on the phone, and a media store that lists them. */
    @Before
    public void world() throws IOException {
        ACStandIn.reset();
        // Four 40×30 bitmaps are compressed to JPEG at quality 90, so each file decodes as a real
        // image.
        for (int i = 0; i < 4; i++) {
            File f = new File(app().getExternalFilesDir(null), "p" + i + ".jpg");
            try (FileOutputStream o = new FileOutputStream(f)) {
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
            }
            gallery.add(f.getPath());
        }
        // Registered under MediaStore.AUTHORITY, so the app's image queries reach this provider.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
            public boolean onCreate() {
                return true;
            }

            public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
                // Ignores the projection, selection and order, and returns every gallery path in
                // the DATA column.
                MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
                for (String p : gallery) c.addRow(new Object[]{p});
                return c;
            }

            public String getType(Uri uri) {
                return null;
            }

            public Uri insert(Uri uri, ContentValues values) {
                return null;
            }

            public int delete(Uri uri, String selection, String[] args) {
                return 0;
            }

            public int update(Uri uri, ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /**
     * Twenty rounds of a 50 ms real sleep followed by an idle, about one real second, for work
     * done on other threads.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            idle(0);
        }
    }

    private static Activity feedbackScreen() {
        Activity main = PersonTabTest.personTab("13900000001");
        ((ListView) view(main, "lsv_cmd")).getChildAt(1).performClick();
        return next();
    }

    /**
     * i counts the grid's cells in layout order.
     */
    private static View cell(Activity a, int i, int id) {
        return ((GridView) view(a, "gv_common")).getChildAt(i).findViewById(id);
    }

    /**
     * Taps the add cell in the first slot, checks that storage read permission was requested, then
     * answers with result under request code 1.
     */
    private static void allowGallery(Activity a, int result) {
        cell(a, 0, R.id.iv_add_pic).performClick();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        while (shadowOf(app()).getNextStartedActivity() != null) ; // the system's permission dialog
        a.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{result});
    }

    /**
     * Text plus three gallery pictures reach the cloud together with the signed-in phone number.
     */
    @Test
    public void sendsTextWithThreePicturesFromTheGallery() throws InterruptedException {
        Activity s = feedbackScreen();
        ((EditText) view(s, "et_suggestion")).setText("Fan is noisy");
        // "Fan is noisy" has 12 characters, shown against the limit of 200.
        assertEquals("12/200", PersonTabTest.text(s, "tv_text_num"));
        allowGallery(s, PackageManager.PERMISSION_GRANTED);
        Intent request = shadowOf(app()).getNextStartedActivity();
        Activity pick = open(new Intent(request));
        assertTrue(pick instanceof SelectPicActivity);
        settle();
        // The picker grid shows five cells for the four photos.
        assertEquals(5, ((GridView) view(pick, "gv_common")).getChildCount());
        // Selecting cells 1 to 4 tries to pick four photos; the fourth is refused with a toast
        // because at most three are allowed.
        for (int i = 1; i <= 4; i++) cell(pick, i, R.id.rbtn_select).performClick();
        assertToast("最多可以选择3张照片！");
        click(pick, "tv_common_edit");
        // The picker's result is handed back to the feedback screen by hand, with the original
        // request intent.
        shadowOf(s).receiveResult(request, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
        settle();
        for (int i = 0; i < 3; i++) assertNotNull(((ImageView) cell(s, i, R.id.iv_add_pic)).getDrawable());
        // With three pictures chosen, the fourth cell's add button is no longer shown.
        assertFalse(cell(s, 3, R.id.iv_add_pic).isShown());

        click(s, "tv_common_edit");
        assertToast("Feedback sent");
        assertTrue(s.isFinishing());
        // The first logged submission; each field holds a list of values.
        Map<String, List<Object>> sent = ACStandIn.feedbackLog().get(0);
        assertEquals("Fan is noisy", sent.get("description").get(0));
        assertEquals("13900000001", sent.get("telephoneNumber").get(0));
        assertEquals(3, sent.get("pictures").size());
    }

    /**
     * A denied permission only toasts and opens nothing; after logout, sending fails with a toast,
     * the screen stays open and nothing is logged.
     */
    @Test
    public void deniedGalleryAndCloudErrorKeepTheScreenOpen() throws InterruptedException {
        Activity s = feedbackScreen();
        allowGallery(s, PackageManager.PERMISSION_DENIED);
        assertToast(" no Permission");
        assertNull(shadowOf(app()).getNextStartedActivity());
        AC.accountMgr().logout();
        ((EditText) view(s, "et_suggestion")).setText("Hello");
        click(s, "tv_common_edit");
        assertToast("Feedback not sent: not logged in");
        assertFalse(s.isFinishing());
        assertTrue(ACStandIn.feedbackLog().isEmpty());
    }
}
