/*
 * Robolectric tests of store activation and login. They cover typing or scanning a store ID on the
 * welcome screen, the password screen for a store that needs one, the error tips, starting from a
 * saved session at the splash screen, and dropping the session when a state reports a lost token.
 * The static helpers activate and tipText are also used by the other test classes: activate fills
 * in and submits the welcome screen without waiting, and tipText reads the text of the most recent
 * popup. setUp starts the server before each test, so every test talks to a fresh server.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rensatia.alicashier.ui.login.LoginActivity;
import com.rensatia.alicashier.ui.login.SplashActivity;
import com.rensatia.alicashier.ui.login.TokenNotFoundActivity;
import com.rensatia.alicashier.ui.login.WelcomeActivity;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.StateModel;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        Server.start();
    }

    /** Types a store ID on the activation screen and presses the login button. */
    static Activity activate(String storeId) {
        // setup() takes a new WelcomeActivity through create, start and resume, so its views can
        // be found and clicked.
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ((EditText) welcome.findViewById(R.id.input_store_id)).setText(storeId);
        welcome.findViewById(R.id.btx_login).performClick();
        // Returns before the server answers; callers wait with Server.await for a started screen,
        // a saved token or a tip.
        return welcome;
    }

    static String tipText() {
        // Takes the latest popup window of the whole application, not of one activity. Before any
        // popup the method returns null, so an await comparing it with equals keeps waiting.
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return tip == null ? null : ((TextView) tip.getContentView().findViewById(R.id.ns_content)).getText().toString();
    }

    @Test
    public void storeIdActivatesAndOpensTheMainScreen() throws Exception {
        // The ID is typed in lower case here and still activates; the stored store code checked
        // below is the same as for STORE001.
        final Activity welcome = activate("store001");
        Server.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        // A non-empty token and the activation flag show that the session was saved, not only that
        // the screen changed.
        assertFalse(UserSession.getToken2(welcome).isEmpty());
        assertTrue(UserSession.getUser(welcome).isActivation());
        assertEquals("100000000000001", UserSession.getIntStoreCode2(welcome));
    }

    @Test
    public void loggedInStoreStartsAtTheMainScreen() throws Exception {
        Activity welcome = activate("STORE001");
        // This test waits for the saved token rather than for the started screen, because only the
        // session matters to the splash screen.
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // With a saved session, the splash screen starts the main screen during setup, so no await
        // is needed.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void unknownStoreShowsTheServersError() throws Exception {
        activate("NOSUCHSTORE");
        String message = RuntimeEnvironment.getApplication().getString(R.string.error_merchant_not_found);
        Server.await(() -> message.equals(tipText()));
        // A refused store leaves no token behind.
        assertTrue(UserSession.getToken2(RuntimeEnvironment.getApplication()).isEmpty());
    }

    @Test
    public void emptyStoreIdShowsItsMessage() throws Exception {
        // An empty ID is submitted as is, and its own message appears in the tip.
        activate("");
        String message = RuntimeEnvironment.getApplication().getString(R.string.msg_store_id_empty);
        Server.await(() -> message.equals(tipText()));
    }

    @Test
    public void storeThatNeedsItsPasswordLogsInOnTheLoginScreen() throws Exception {
        // STORE002 is not logged in by activation alone; the welcome screen sends it to the
        // password screen instead.
        Activity welcome = activate("STORE002");
        Server.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent toLogin = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login screen receives the store ID under "store_id", so the password is checked for
        // that store.
        assertEquals("STORE002", toLogin.getStringExtra("store_id"));

        Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText("000000");
        login.findViewById(R.id.btn_login).performClick();
        String refused = login.getString(R.string.error_username_password_error);
        Server.await(() -> refused.equals(tipText()));

        ((EditText) login.findViewById(R.id.input_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        Server.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // After this store logs in, its session marks refunds as forbidden.
        assertTrue(UserSession.isRefundForbidden(login));
    }

    @Test
    public void lostSessionClosesBackToStoreActivation() throws Exception {
        Activity welcome = activate("STORE001");
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
        // Builds a failed state with error "token_not_found" and hands it to SessionHelper
        // directly, without any server call.
        StateModel lost = new StateModel();
        lost.setState("fail");
        lost.setError("token_not_found");
        SessionHelper.handleStateError(welcome, lost);
        Intent toLost = shadowOf(welcome).getNextStartedActivity();
        assertEquals(TokenNotFoundActivity.class.getName(), toLost.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(TokenNotFoundActivity.class, toLost).setup().get();
        // Closing the lost-session screen goes back to activation, and the saved token is cleared.
        screen.findViewById(R.id.icon_close).performClick();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(UserSession.getToken2(screen).isEmpty());
    }

    @Test
    public void scannedActivationCodeActivatesTheStore() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Tapping the scan hint starts the scanner with request code 3, and the decoded text is
        // taken as the store ID.
        welcome.findViewById(R.id.or_hint).performClick();
        Intent toScan = shadowOf(welcome).getNextStartedActivity();
        assertEquals(3, toScan.getIntExtra("request_code", 0));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        capture.handleDecode(new Result("STORE001", null, null, BarcodeFormat.QR_CODE), null);
        Server.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(capture).getNextStartedActivity().getComponent().getClassName());
        assertFalse(UserSession.getToken2(capture).isEmpty());
    }
}
