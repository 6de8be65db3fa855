package com.rensatia.alicashier;

import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.util.concurrent.Callable;

import standin.payments.PaymentsServer;

/**
 * The stand-in payments server, started once per test JVM, with the app pointed at it.
 */
public final class Server {
    /**
     * One server per test JVM: every test shares it and the state it holds.
     */
    private static PaymentsServer server;

    /**
     * Synchronized so two callers can't both see null and start two servers.
     */
    public static synchronized PaymentsServer start() throws Exception {
        if (server == null) {
            server = new PaymentsServer(new File("stubs/payments"));
            // Only the first call sets the property; later calls leave the address unchanged.
            System.setProperty("alicashier.api.url", server.start(new File("stubs/payments-server.p12"), "changeit"));
        }
        return server;
    }

    /** Each test starts the app afresh: the main screen's once-per-start check and the last click are forgotten. */
    public static void restartApp() throws Exception {
        MainActivity.resetUpdateCheck();
        // lastId is private and static, so it is reset by reflection; setInt(null, ...) works only
        // on a static field.
        java.lang.reflect.Field lastClick = com.rensatia.alicashier.util.ClickDebouncer.class.getDeclaredField("lastId");
        lastClick.setAccessible(true);
        lastClick.setInt(null, 0);
    }

    /**
     * Opens the main screen of an app started afresh at a tab and lets its update check answer (the
     * stand-in's version is newer, so the version dialog shows): a dialog a test taps open afterwards
     * is the latest one.
     */
    public static MainActivity openMain(int position) throws Exception {
        restartApp();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra(MainActivity.EXTRA_POSITION, position)).setup().get();
        await(() -> main.getSupportFragmentManager().findFragmentByTag("version") != null);
        return main;
    }

    /** Runs the main looper until the condition holds (server answers arrive on it), 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // The condition is checked before any idling, so one that already holds returns at once.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            // The pause gives the server's threads time to post their answers before the next
            // idle.
            Thread.sleep(20);
        }
    }
}
