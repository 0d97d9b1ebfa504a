package com.galbemex.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACUserDevice;
import com.accloud.service.ACUserInfo;
import com.galbemex.MainApplication;
import com.accloud.service.ACException;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Test helper: drives the app as Android would (launcher, intents resolved through the manifest, time). */
public final class AppDriver {
    private static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    private AppDriver() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Starts the launcher activity from the manifest. */
    public static Activity launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens the activity that an intent resolves to through the manifest, as Android would. */
    public static Activity open(Intent intent) {
        if (intent.getComponent() == null) {
            ResolveInfo ri = app().getPackageManager().resolveActivity(intent, 0);
            if (ri == null) throw new AssertionError("no activity for " + intent);
            intent.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
        }
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> a = Robolectric.buildActivity(c, intent).setup();
            OPENED.add(a);
            idle(0);
            return a.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Recreates an opened activity, as Android does after a rotation, and returns the new one. */
    public static Activity recreate(Activity a) {
        for (ActivityController<? extends Activity> c : OPENED)
            if (c.get() == a) {
                c.recreate();
                idle(0);
                return c.get();
            }
        throw new AssertionError("not opened: " + a);
    }

    /** Destroys the opened activities that have finished, as Android does once they close. */
    public static void destroyFinished() {
        for (Iterator<ActivityController<? extends Activity>> i = OPENED.iterator(); i.hasNext(); ) {
            ActivityController<? extends Activity> a = i.next();
            if (a.get().getApplication() != app()) i.remove(); // an earlier test's
            else if (a.get().isFinishing()) {
                a.pause().stop().destroy();
                i.remove();
            }
        }
        idle(0);
    }

    /** Opens the activity most recently started by the app, or null when none was. */
    public static Activity next() {
        Intent i = shadowOf(app()).getNextStartedActivity();
        return i == null ? null : open(i);
    }

    /** Signs a phone number in through the cloud and caches the profile as LoginActivity does, with the SMS code that the stand-in sent. */
    public static void signIn(String phone) {
        AC.accountMgr().sendVerifyCode(phone, 1, new VoidCallback() {
            public void success() {
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        AC.accountMgr().loginWithVerifyCode(phone, ACStandIn.lastSmsCode(phone), new PayloadCallback<ACUserInfo>() {
            public void success(ACUserInfo info) {
                MainApplication.setUserInfo(app(), info, false);
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
    }

    /** Binds a device of the world file to the signed-in user, through the cloud. */
    public static void bind(String subDomain, String physicalDeviceId) {
        AC.bindMgr().bindDevice(subDomain, physicalDeviceId, physicalDeviceId, new PayloadCallback<ACUserDevice>() {
            public void success(ACUserDevice d) {
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
    }

    /** A share code for the signed-in owner's device, from the cloud. */
    public static String shareCode(String subDomain, long deviceId) {
        String[] code = new String[1];
        AC.bindMgr().getShareCode(subDomain, deviceId, new PayloadCallback<String>() {
            public void success(String c) {
                code[0] = c;
            }

            public void error(ACException e) {
                throw new AssertionError(e);
            }
        });
        idle(0);
        return code[0];
    }

    /** Signs the phone in, then starts the app from the launcher and follows it to its main screen. */
    public static Activity startSignedIn(String phone) {
        signIn(phone);
        launch();
        idle(3000);
        return next();
    }

    /** Whether a toast with this text was shown: the app shows toasts from timer threads (DlgUtils), so this waits up to 5 s. */
    public static boolean toastShown(String text) {
        for (int i = 0; i < 250; i++) {
            try {
                if (ShadowToast.showedToast(text)) return true;
                Thread.sleep(20);
            } catch (ConcurrentModificationException | InterruptedException e) {
                // a timer thread added a toast while the list was read: read again
            }
        }
        return false;
    }

    public static View view(Activity a, String idName) {
        return a.findViewById(app().getResources().getIdentifier(idName, "id", app().getPackageName()));
    }

    /** The first shown view whose text is the given text. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * The shown popup window whose content holds this view id, or null. AddDeviceFragment shows a popup when
     * AMap's thread reports a failed fix, at any time, so the latest popup is not always the one meant.
     */
    public static PopupWindow popup(int id) {
        return popup(id, null);
    }

    /** The shown popup window whose content shows this text, or null. */
    public static PopupWindow popup(String text) {
        return popup(0, text);
    }

    private static PopupWindow popup(int id, String text) {
        for (View w : WindowManagerGlobal.getInstance().getWindowViews())
            if (w.getClass().getEnclosingClass() == PopupWindow.class && (text == null ? w.findViewById(id) != null : withText(w, text) != null))
                return ReflectionHelpers.getField(w, "this$0");
        return null;
    }

    public static void click(Activity a, String idName) {
        view(a, idName).performClick();
        idle(500);
    }
}
