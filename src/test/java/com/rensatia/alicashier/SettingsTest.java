/*
 * Robolectric tests of the more tab and the screens it opens: password change and its error
 * messages, feedback, the update offer and APK download, help pages served by the server, and the
 * voice, receipt and scan-mode switches with logout. logIn, moreTab, open and typePasswords drive
 * the real screens and wait on the server through Server.await. fetch reads a served page over
 * HTTPS using the socket factory the app builds from its own certificate resource. tearDown clears
 * the app's per-start state so the next test's main screen checks for updates again.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.rensatia.alicashier.api.SslSocketFactories;
import com.rensatia.alicashier.ui.login.LoginActivity;
import com.rensatia.alicashier.ui.settings.AboutActivity;
import com.rensatia.alicashier.ui.settings.ChangePasswordActivity;
import com.rensatia.alicashier.ui.settings.CollectQRCodeHelpActivity;
import com.rensatia.alicashier.ui.settings.FeedbackActivity;
import com.rensatia.alicashier.ui.settings.FeedbackSuccessActivity;
import com.rensatia.alicashier.ui.settings.MyCollectQRCodeActivity;
import com.rensatia.alicashier.ui.settings.TransactionLogActivity;
import com.rensatia.alicashier.update.AppUpdater;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.UserSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @After
    public void tearDown() throws Exception {
        Server.restartApp();
    }

    /** Logs the store in through the Welcome screen (and the login screen, with its password). */
    static Activity logIn(String storeId, String password) throws Exception {
        // start only starts the server the first time and returns the same one after.
        Server.start();
        Activity welcome = LoginTest.activate(storeId);
        // Welcome starts its next screen only after the server answers; that intent is popped
        // here.
        Server.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // Null is for stores that are ready after activation: the screen Welcome started is left
        // unopened and Welcome is returned.
        if (password == null) {
            return welcome;
        }
        Activity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        ((EditText) login.findViewById(R.id.input_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        // Either a started screen (login accepted) or a tip (refused) ends the wait; callers check
        // which.
        Server.await(() -> shadowOf(login).peekNextStartedActivity() != null || LoginTest.tipText() != null);
        return login;
    }

    /** The main screen at the more tab. */
    static MainActivity moreTab() {
        // Position 4 selects the more tab.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra(MainActivity.EXTRA_POSITION, 4)).setup().get();
    }

    /** Clicks the view and builds the screen it starts, checking its class. */
    static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // These clicks start their screen at once, with no server round trip, so the intent is
        // read without waiting.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void typePasswords(Activity screen, String old, String fresh, String confirm) {
        ((EditText) screen.findViewById(R.id.edit_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.edit_new_password)).setText(fresh);
        ((EditText) screen.findViewById(R.id.edit_confirm_password)).setText(confirm);
        screen.findViewById(R.id.btn_ok).performClick();
    }

    static String fetch(String url) throws Exception {
        HttpsURLConnection connection = (HttpsURLConnection) new URL(url).openConnection();
        // The same factory the app builds from its raw certificate resource, so the connection to
        // the HTTPS server is accepted.
        connection.setSSLSocketFactory(SslSocketFactories.createSslSocketFactory(RuntimeEnvironment.getApplication(),
                new int[]{R.raw.alicashiererver2017to2018}));
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body until read reports the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        // STORE003's password is 135790; a good login starts MainActivity.
        Activity login = logIn("STORE003", "135790");
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        String oldToken = UserSession.getToken2(login);
        ChangePasswordActivity screen = open(moreTab(), R.id.tv_change_password, ChangePasswordActivity.class);
        typePasswords(screen, "135790", "noodle2024", "noodle2024");
        // Changing the password gives the session a new token; waiting for it shows the server
        // accepted the change.
        Server.await(() -> !UserSession.getToken2(screen).equals(oldToken));
        assertFalse(UserSession.getToken2(screen).isEmpty());

        // The old password is now refused with the wrong-password tip, while the new one reaches
        // MainActivity.
        Activity refused = logIn("STORE003", "135790");
        assertEquals(refused.getString(R.string.error_username_password_error), LoginTest.tipText());
        Activity relogin = logIn("STORE003", "noodle2024");
        Server.await(() -> shadowOf(relogin).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(relogin).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badNewPasswordsAndAWrongOldOneShowTheirMessages() throws Exception {
        logIn("STORE001", null);
        ChangePasswordActivity screen = Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
        // Each row holds the old password, new one, confirmation and expected tip: a mismatched
        // confirmation, new equal to old, six characters, letters only, a space, and a wrong old
        // password.
        String[][] cases = {
                {"123456", "harbour2024", "harbour2025", screen.getString(R.string.msg_password_inconsistent)},
                {"harbour24", "harbour24", "harbour24", screen.getString(R.string.msg_passwords_identical)},
                {"123456", "hb2024", "hb2024", screen.getString(R.string.msg_password_min_length)},
                {"123456", "harbourcafe", "harbourcafe", screen.getString(R.string.msg_password_hybrid)},
                {"123456", "harbour 2024", "harbour 2024", screen.getString(R.string.msg_password_special_characters)},
                {"654321", "harbour2024", "harbour2024", screen.getString(R.string.error_old_password_error)},
        };
        String token = UserSession.getToken2(screen);
        for (String[] c : cases) {
            typePasswords(screen, c[0], c[1], c[2]);
            // Each case waits until its own tip is shown before the next is typed.
            Server.await(() -> c[3].equals(LoginTest.tipText()));
        }
        // None of the cases changes the session token.
        assertEquals(token, UserSession.getToken2(screen));
    }

    @Test
    public void feedbackIsSentFromTheAboutScreen() throws Exception {
        logIn("STORE001", null);
        AboutActivity about = open(moreTab(), R.id.about_setting, AboutActivity.class);
        FeedbackActivity feedback = open(about, R.id.btn_feedback, FeedbackActivity.class);
        // Send stays disabled while the text is empty.
        assertFalse(feedback.findViewById(R.id.btn_send_feedback).isEnabled());
        ((EditText) feedback.findViewById(R.id.edit_feedback)).setText("Please add a tip button");
        // The typed text is 23 characters, shown against the 400 limit.
        assertEquals("23/400", ((TextView) feedback.findViewById(R.id.text_count)).getText().toString());
        feedback.findViewById(R.id.btn_send_feedback).performClick();
        Server.await(() -> shadowOf(feedback).peekNextStartedActivity() != null);
        assertEquals(FeedbackSuccessActivity.class.getName(), shadowOf(feedback).getNextStartedActivity().getComponent().getClassName());
        // feedbackOf returns what the server received for that store.
        assertTrue(Server.start().feedbackOf("STORE001").contains("Please add a tip button"));
    }

    @Test
    public void newerVersionIsOfferedAndDownloaded() throws Exception {
        logIn("STORE001", null);
        MainActivity main = moreTab();
        // The dialog appears once the update check answers; its message starts with the server's
        // release notes.
        Server.await(() -> main.getSupportFragmentManager().findFragmentByTag("version") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("version");
        View shown = dialog.getDialog().findViewById(R.id.message);
        assertTrue(((TextView) shown).getText().toString().startsWith("Faster payments"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.more_badge).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.txt_new_version_prompt).getVisibility());

        // The download URL saved by the update check; apkFile maps it to the local file the
        // download is written to.
        String url = AppPrefs.getInstance().getAppUrl(main);
        dialog.getDialog().findViewById(R.id.positive).performClick();
        File apk = AppUpdater.apkFile(main, url);
        // Waits until the file exists, then compares it byte for byte with the file the server
        // serves.
        Server.await(apk::exists);
        assertArrayEquals(Files.readAllBytes(new File("stubs/payments/web/download/alicashier-1.3.0.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // While a newer version is known, the About screen shows its update row.
        assertEquals(View.VISIBLE, about.findViewById(R.id.layout_update).getVisibility());
    }

    @Test
    public void appAtTheLatestVersionIsNotOfferedOne() throws Exception {
        logIn("STORE001", null);
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The installed version name is set to the server's latest, and a stored offer of it is
        // left from before.
        info.versionName = "1.3.0";
        // what an earlier run was offered is cleared once the server says there is nothing newer
        AppPrefs.getInstance().setNewVersion(RuntimeEnvironment.getApplication(), "1.3.0");
        MainActivity main = moreTab();
        // The check clears the stored version, so no dialog, badge or prompt shows.
        Server.await(() -> AppPrefs.getInstance().getNewVersion(main).isEmpty());
        assertNull(main.getSupportFragmentManager().findFragmentByTag("version"));
        assertEquals(View.GONE, main.findViewById(R.id.more_badge).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.txt_new_version_prompt).getVisibility());
    }

    @Test
    public void helpPagesLoadFromTheServer() throws Exception {
        logIn("STORE001", null);
        MyCollectQRCodeActivity mine = open(moreTab(), R.id.rl_collect, MyCollectQRCodeActivity.class);
        String mineUrl = shadowOf((WebView) mine.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The page URL starts with the API base and a transtime query; the fetched page has the
        // store's heading.
        assertTrue(mineUrl.startsWith(System.getProperty("alicashier.api.url") + "app/collectqr?transtime=2"));
        assertTrue(fetch(mineUrl).contains("<h1>Harbour Street Cafe</h1>"));

        // The title bar's right text opens the help page, also served by the server.
        CollectQRCodeHelpActivity help = open(mine, R.id.ct_right_text, CollectQRCodeHelpActivity.class);
        String helpUrl = shadowOf((WebView) help.findViewById(R.id.web_view)).getLastLoadedUrl();
        assertTrue(helpUrl.startsWith(System.getProperty("alicashier.api.url") + "pages/help/collect_qr_code_help.html?app="));
        assertTrue(fetch(helpUrl).contains("<h1>Collecting by QR code</h1>"));
    }

    @Test
    public void switchesAreKeptAndLogoutEndsTheSession() throws Exception {
        // The model is set before logging in; with it the receipt-print row is expected visible.
        ShadowBuild.setModel("N900");
        Activity welcome = logIn("STORE001", null);
        MainActivity main = moreTab();
        boolean voice = AppPrefs.getInstance().isVoiceRemind(main);
        // Each tap flips the stored voice setting.
        main.findViewById(R.id.rl_right_image).performClick();
        assertEquals(!voice, AppPrefs.getInstance().isVoiceRemind(main));
        CheckBox print = main.findViewById(R.id.cb_activate);
        assertEquals(View.VISIBLE, main.findViewById(R.id.cb_layout).getVisibility());
        boolean printing = AppPrefs.getInstance().isReceiptPrint(main);
        print.performClick();
        assertEquals(!printing, AppPrefs.getInstance().isReceiptPrint(main));

        TransactionLogActivity scanMode = open(main, R.id.setting_tv_logo_name, TransactionLogActivity.class);
        boolean barCode = AppPrefs.getInstance().isBarCode(main);
        ((ListView) scanMode.findViewById(R.id.list_view)).performItemClick(null, barCode ? 1 : 0, 0);
        assertEquals(!barCode, AppPrefs.getInstance().isBarCode(main));

        // Logging out clears the session token, waited for through the Welcome screen's context,
        // and starts LoginActivity.
        main.findViewById(R.id.txt_activate).performClick();
        Server.await(() -> UserSession.getToken2(welcome).isEmpty());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
