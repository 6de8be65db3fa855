/*
 * Checks app start on a fresh Robolectric install: the application has its database session and
 * push registrations, the splash forwards to WelcomeActivity and finishes, and the welcome screen
 * records a screen-view hit. A second test checks that locking navigation on a payment terminal
 * hides home and recent apps but leaves back.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;

import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.push.PushManager;
import com.rensatia.alicashier.ui.login.SplashActivity;
import com.rensatia.alicashier.ui.login.WelcomeActivity;
import com.rensatia.alicashier.util.DeviceUtils;
import com.telbelia.TerminalPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newInstallStartsAtStoreActivation() {
        EvoCashierApp app = (EvoCashierApp) RuntimeEnvironment.getApplication();
        // Getting a DAO shows the DAO session already exists once the application has been
        // created.
        assertNotNull(app.getDaoSession().getExcpTransModelDao());
        List<Map<String, String>> pushInfo = PushManager.getPushInfo();
        // Exactly three push entries are expected, and index 1 must be the jpush one with a
        // non-empty token.
        assertEquals(3, pushInfo.size());
        assertEquals("jpush", pushInfo.get(1).get("pushType"));
        assertFalse(pushInfo.get(1).get("pushToken").isEmpty());

        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The splash finishes itself after starting the next screen.
        assertTrue(splash.isFinishing());

        Robolectric.buildActivity(WelcomeActivity.class, next).setup();
        // Only the newest hit is checked, so hits recorded earlier, such as any from the splash,
        // do not affect the result.
        List<Map<String, String>> hits = app.getAppComponent().getHits();
        Map<String, String> last = hits.get(hits.size() - 1);
        assertEquals("screenview", last.get("&t"));
        assertEquals("WelcomeActivity", last.get("&cd"));
    }

    @Test
    public void paymentTerminalHidesHomeAndRecentApps() {
        TerminalPlatform platform = TerminalPlatform.install();
        // idle() drains the main looper so work lockNavigation posted to the main thread has run
        // before the bar is checked.
        DeviceUtils.lockNavigation(RuntimeEnvironment.getApplication());
        TerminalPlatform.idle();
        assertFalse(platform.systemBar.isHomeButtonVisible());
        assertFalse(platform.systemBar.isRecentAppsButtonVisible());
        assertTrue(platform.systemBar.isBackButtonVisible());
    }
}
