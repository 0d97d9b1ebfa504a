/*
 * Edits each row of the profile page reached from the person tab and checks the row text, the
 * cloud profile and the logout path. The helpers share two fields and must run in order: profile
 * opens the page and stores it in info, edit taps a row and stores the start intent in request,
 * and save closes the edit screen and delivers its result to info as the answer to that request.
 * Rows that award points keep their screen open while an animation plays, which save waits out
 * with idle(3000). The second test checks that empty inputs and a logged-out save each leave the
 * screen open with a toast.
 */
package com.galbemex.client.person;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACObject;
import com.galbemex.client.R;
import com.galbemex.client.activity.login.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.galbemex.client.AppDriver.*;
import static com.galbemex.client.person.PersonTabTest.assertToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The profile page: set by profile and read by edit, save and row, so profile must run before
     * the others.
     */
    private Activity info;
    /**
     * The intent the profile page started for the screen being edited, kept so that screen's
     * result can be delivered back as the answer to it.
     */
    private Intent request;

    @Before
    public void world() {
        // Resets ACStandIn before each test, since each test opens the profile of the same
        // account.
        ACStandIn.reset();
    }

    private Activity profile() {
        Activity main = PersonTabTest.personTab("13900000001");
        click(main, "iv_detail");
        return info = next();
    }

    /** Taps a profile row and opens the screen it starts, keeping the request to answer it. */
    private Activity edit(int row) {
        ((ListView) view(info, "lsv_cmd")).getChildAt(row).performClick();
        // getNextStartedActivity takes the start request off Robolectric's queue; it is both kept
        // for the reply and used to open the screen.
        request = shadowOf(app()).getNextStartedActivity();
        // Opens a copy, so the stored request keeps the form in which it was started.
        return open(new Intent(request));
    }

    /** Saves, lets the points animation play and the screen close, hands its result back; returns the row's text. */
    private String save(Activity a, int row, boolean points) {
        click(a, "tv_common_edit");
        if (points) {
            // A row that awards points must not finish straight away; idle(3000) lets its
            // animation run out first.
            assertFalse(a.isFinishing());
            idle(3000);
            assertEquals(View.GONE, view(a, "integral_view").getVisibility()); // hidden when the animation ends
        }
        assertTrue(a.isFinishing());
        // The result code and intent are handed to info through receiveResult, matched to the
        // stored request, and the row is read only after idling.
        shadowOf(info).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle(0);
        return row(row);
    }

    private String row(int row) {
        return ((TextView) ((ListView) view(info, "lsv_cmd")).getChildAt(row).findViewById(R.id.tv_content)).getText().toString();
    }

    private static ACObject cloudProfile() {
        // A one-element array lets the callback hand back the profile; the value stays null if the
        // callback has not run by idle(0).
        ACObject[] got = new ACObject[1];
        AC.accountMgr().getUserProfile(new PayloadCallback<ACObject>() {
            public void success(ACObject o) {
                got[0] = o;
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        return got[0];
    }

    /** Types a value into a wheel's field and leaves it, as a user does. */
    private static void turn(Activity a, int wheel, String value) {
        // Each child of lin_wheels is a NumberPicker whose child 0 is its text field; in the
        // birthday screen, wheel 0 takes the year and wheel 1 the month.
        View in = ((ViewGroup) ((ViewGroup) view(a, "lin_wheels")).getChildAt(wheel)).getChildAt(0);
        in.requestFocus();
        ((TextView) in).setText(value);
        // NumberPicker takes a typed value when its field loses focus, so focus is cleared and
        // moved to tv_birthday to commit it.
        in.clearFocus();
        view(a, "tv_birthday").requestFocus();
    }

    @Test
    public void editsEachProfileRowThenLogsOut() {
        profile();
        Activity a = edit(1);
        ((EditText) view(a, "et_nick_name")).setText("Ann");
        assertEquals("Ann", save(a, 1, false));

        a = edit(2);
        click(a, "rbtn_weman");
        // Gender awards points, so save waits for the animation; the cloud stores the female
        // choice as 0.
        assertEquals("Female", save(a, 2, true));
        assertEquals(0, cloudProfile().getInt("gender"));
        // Reopening the gender screen must show the saved choice checked.
        assertTrue(((RadioButton) view(edit(2), "rbtn_weman")).isChecked());

        a = edit(3);
        turn(a, 0, "1990");
        turn(a, 1, "3");
        // Year 1990 and month 3 come back as 1990-03, with the month padded to two digits.
        assertEquals("1990-03", save(a, 3, true));
        assertEquals("1990-03", cloudProfile().getString("birthDate"));

        // On the industry screen, clicking rbtn_select in list item 2 must save as Finance.
        a = edit(4);
        ((ViewGroup) ((ListView) view(a, "lsv_common")).getChildAt(2)).findViewById(R.id.rbtn_select).performClick();
        idle(0);
        assertEquals("Finance", save(a, 4, true));
        assertEquals("Finance", cloudProfile().getString("industry"));

        ACMsg who = new ACMsg();
        // A user search by phone number confirms that the nickname saved in the first step reached
        // the cloud.
        who.setName("userSearch");
        who.put("key", "13900000001");
        String[] nick = new String[1];
        AC.sendToService("", "baomiservice", 1, who, new PayloadCallback<ACMsg>() {
            public void success(ACMsg m) {
                nick[0] = m.getString("nick_name");
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        assertEquals("Ann", nick[0]);

        click(info, "tv_logout");
        assertTrue(next() instanceof LoginActivity);
        assertFalse(AC.accountMgr().isLogin());
        // Logging out opens the login screen, ends the session and finishes the profile page.
        assertTrue(info.isFinishing());
        // personTab signs in again, so row 2 reading Female shows the gender was kept in the cloud
        // across sessions.
        profile();
        assertEquals("Female", row(2));
    }

    @Test
    public void emptyInputsAndCloudErrorsKeepTheScreenOpen() throws InterruptedException {
        profile();
        Activity a = edit(1);
        click(a, "tv_common_edit");
        // Each empty form is refused with its own toast: the nickname, birthday and industry
        // screens are checked in turn.
        assertToast("Enter a nickname");
        a = edit(3);
        click(a, "tv_common_edit");
        assertToast("Choose your birthday");
        a = edit(4);
        click(a, "tv_common_edit");
        assertToast("Choose your industry");

        // While logged out, the gender save fails at the cloud; after the 3 s wait the error toast
        // appears and the screen stays open.
        AC.accountMgr().logout();
        a = edit(2);
        click(a, "tv_common_edit");
        idle(3000);
        assertToast("Service unavailable, try again later");
        assertFalse(a.isFinishing());
    }
}
