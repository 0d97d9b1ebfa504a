/*
 * Starts the app signed in under different locales and cloud worlds and checks the main screen:
 * how many tabs appear, what the third tab loads, the prompt on back, and whether a newer
 * published version brings an update offer. ACStandIn.reset rebuilds the cloud before every test,
 * and the last test runs it again on an edited copy of the world file.
 */
package com.galbemex.client.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TabHost;

import androidx.fragment.app.FragmentActivity;

import com.accloud.cloudservice.ACStandIn;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.PreferenceUtil;
import yx.com.common.view.MainPager.WebviewFragment;

import static com.galbemex.client.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
    @Before
    public void world() {
        ACStandIn.reset();
    }

    private static TabHost tabs(Activity main) {
        return (TabHost) view(main, "tabhost");
    }

    /**
     * Starting from the launch screen, a Chinese-locale sign-in stores "zh" as the current
     * language and reaches the main screen with the bound device loaded into DeviceManager.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void signedInStartStoresLanguageAndOpensMainWithDevices() {
        signIn("13900000001");
        bind("aircleaner", "ACCF23A1B2C3");
        launch();
        assertEquals("zh", PreferenceUtil.getString("cur_language", null));
        // Lets the launch screen start the main activity before next() takes it.
        idle(0);
        assertTrue(next() instanceof MainActivity);
        assertEquals("ACCF23A1B2C3", DeviceManager.get().getDevices().get(0).getPhysicalDeviceId());
    }

    /**
     * The Chinese locale gives four tabs; the tab at index 2 holds the fragment tagged Tab_Title3,
     * a WebViewFragment whose web view loads an https address.
     */
    @Test
    @Config(qualifiers = "zh-rCN")
    public void chineseLocaleAddsSpacesAndMallTabs() {
        Activity main = startSignedIn("13900000001");
        assertEquals(4, tabs(main).getTabWidget().getTabCount());
        assertNotNull(withText(tabs(main).getTabWidget(), app().getString(R.string.Tab_Title2)));
        tabs(main).getTabWidget().getChildAt(2).performClick();
        idle(100);
        Object mall = ((FragmentActivity) main).getSupportFragmentManager().findFragmentByTag(app().getString(R.string.Tab_Title3));
        assertTrue(mall instanceof WebviewFragment);
        WebView web = (WebView) ((WebviewFragment) mall).getView().findViewById(R.id.wv_common);
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("https://"));
    }

    /**
     * The default locale gives two tabs and no update offer; back asks before leaving, and the
     * negative button keeps the main screen open.
     */
    @Test
    public void englishTabsWithoutUpdateAndBackAsksBeforeLeaving() {
        Activity main = startSignedIn("13900000001");
        // 2500 ms is longer than the 2100 ms after which the update test finds its offer.
        idle(2500);
        assertNull(popup(app().getString(R.string.version_update)));
        assertEquals(2, tabs(main).getTabWidget().getTabCount());
        assertNotNull(withText(tabs(main).getTabWidget(), app().getString(R.string.Tab_Title4)));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.msg_exit_app), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(ask.isShowing());
        assertFalse(main.isFinishing());
    }

    /**
     * versionCode 1 becomes 2 in a copy of the world, so the cloud publishes a newer version; the
     * property is restored and the copy deleted right after reset.
     */
    @Test
    public void newerPublishedVersionOffersUpdate() throws Exception {
        String world = System.getProperty("accloud.world");
        Path w = Files.createTempFile("world", ".json");
        Files.writeString(w, Files.readString(Paths.get(world), StandardCharsets.UTF_8).replace("\"versionCode\": 1", "\"versionCode\": 2"));
        System.setProperty("accloud.world", w.toString());
        try {
            ACStandIn.reset();
        } finally {
            System.setProperty("accloud.world", world);
            Files.delete(w);
        }
        startSignedIn("13900000001");
        idle(2100);
        PopupWindow offer = popup(app().getString(R.string.version_update));
        assertTrue(offer.isShowing());
        // OK on the offer starts an ACTION_VIEW intent for the download address.
        offer.getContentView().findViewById(R.id.tv_ok).performClick();
        Intent get = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, get.getAction());
        assertEquals("https://download.example/install/", get.getDataString());
    }
}
