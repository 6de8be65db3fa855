/*
 * Drives AuthDelegateActivity the way another app would, through a VIEW intent whose URI carries
 * the amount and order, against a PaymentsServer. After logging in, a test waits for the payment
 * QR code and has the payer scan the order the activity sent to the server. It then advances the
 * main looper until the success or failure fragment appears. The activity's result intent carries
 * a JSON "response" whose resultCode each test checks. AuthSession is a singleton shared across
 * tests, so tearDown releases any request left open.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.rensatia.alicashier.auth.AuthSession;
import com.rensatia.alicashier.auth.PayFailedFragment;
import com.rensatia.alicashier.auth.PaySuccessFragment;
import com.rensatia.alicashier.ui.auth.AuthDelegateActivity;
import com.rensatia.alicashier.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import standin.payments.PaymentsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthDelegateTest {
    private PaymentsServer server;

    /** A request a test leaves open is answered, as leaving its screen does. */
    @After
    public void tearDown() {
        if (AuthSession.getInstance().isBusy()) {
            // Otherwise the next test's request would find the session busy and be refused.
            AuthSession.getInstance().respondWithCode(-3);
        }
    }

    private void logIn() throws Exception {
        // Starts the server and activates store STORE001, then waits until the second token is
        // stored before any request is made.
        server = Server.start();
        Activity welcome = LoginTest.activate("STORE001");
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
    }

    /** Another app asks for a payment by the VIEW intent. */
    private static AuthDelegateActivity request(String amount) {
        Uri uri = Uri.parse("evocashier://delegate/paut?transAmt=" + amount
                + "&transCurrency=HKD&termID=TERM0001&paymentBrand=ALP&orderNum=SHOP-1");
        // setup() takes the activity through create, start and resume, so it may already be
        // finishing when it is returned.
        return Robolectric.buildActivity(AuthDelegateActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    /** The QR code shown to the payer, and the order it stands for. */
    private String shownOrder(AuthDelegateActivity activity) throws Exception {
        ImageView qr = activity.findViewById(R.id.qr_image);
        // The drawable appears only once the server has answered. The last paut request the server
        // received then gives the order number behind the code.
        Server.await(() -> qr.getDrawable() != null);
        List<JsonObject> sent = server.scanPay.received("paut");
        return sent.get(sent.size() - 1).get("orderNum").getAsString();
    }

    /** The screen's polling runs for some seconds, the server's answers arriving. */
    private static <T extends Fragment> T waitFor(FragmentActivity activity, Class<T> type) throws Exception {
        // Searches for up to 15 seconds. Result fragments are looked for among the children of
        // each top-level fragment and count only once their view exists.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                for (Fragment child : f.getChildFragmentManager().getFragments()) {
                    if (type.isInstance(child) && child.getView() != null) {
                        return type.cast(child);
                    }
                }
            }
            // Moving the main looper on by a second lets the screen's polling timers fire, and the
            // short sleep gives the server's answers time to arrive.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static JsonObject result(Activity activity) {
        // Parses the response extra of the activity's result intent as a JSON object.
        return new JsonParser().parse(shadowOf(activity).getResultIntent().getStringExtra("response")).getAsJsonObject();
    }

    @Test
    public void paidRequestReturnsThePaymentToTheCaller() throws Exception {
        logIn();
        AuthDelegateActivity activity = request("12.50");
        // The payer scans the URL for the shown order with a wallet code that the server pays.
        server.scanPay.payerScans("https://pay.wallet.example/qr/" + shownOrder(activity), "281234567890123456");
        PaySuccessFragment success = waitFor(activity, PaySuccessFragment.class);
        success.getView().findViewById(R.id.paySuccessDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();   // the click's debouncer lets taps through again
        assertTrue(activity.isFinishing());
        // Success returns RESULT_OK, with resultCode 0 and the payment's respCode 00.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        JsonObject response = result(activity);
        assertEquals(0, response.get("resultCode").getAsInt());
        assertEquals("00", response.getAsJsonObject("response").get("respCode").getAsString());
    }

    @Test
    public void failedPaymentReturnsTheFailure() throws Exception {
        logIn();
        AuthDelegateActivity activity = request("9.00");
        // A different payer code leads to the failure screen, whose button returns RESULT_CANCELED
        // with resultCode 1.
        server.scanPay.payerScans("https://pay.wallet.example/qr/" + shownOrder(activity), "289999000011112222");
        PayFailedFragment failed = waitFor(activity, PayFailedFragment.class);
        failed.getView().findViewById(R.id.btn_failed_solution).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(1, result(activity).get("resultCode").getAsInt());
    }

    @Test
    public void secondRequestWhileBusyIsRefusedAndTheFirstGoesOn() throws Exception {
        logIn();
        AuthDelegateActivity first = request("12.50");
        // Waiting for the QR code makes sure the first request is under way before the second
        // arrives.
        shownOrder(first);
        AuthDelegateActivity second = request("3.00");
        assertTrue(second.isFinishing());
        // The second request is refused with resultCode -1, while the first stays open.
        assertEquals(-1, result(second).get("resultCode").getAsInt());
        assertFalse(first.isFinishing());
    }

    @Test
    public void requestWhenNotActivatedIsRefused() throws Exception {
        // Without logIn, the request is refused at once with RESULT_CANCELED and resultCode -2.
        AuthDelegateActivity activity = request("12.50");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals(-2, result(activity).get("resultCode").getAsInt());
    }
}
