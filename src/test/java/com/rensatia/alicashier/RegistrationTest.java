/*
 * One end-to-end Robolectric test of first-run registration on a terminal. From SplashActivity it
 * follows each screen the app starts: device info, industry and MCC lists, store address with its
 * region picker, e-mail address, and the six-digit e-mail code. It then checks the fields the
 * server recorded for the merchant, and submits once more to see the review screen. follow, tap
 * and type are static helpers; follow and tap wait through Server.await, which idles the main
 * looper where server answers arrive.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.ui.login.AuditActivity;
import com.rensatia.alicashier.ui.login.CountryActivity;
import com.rensatia.alicashier.ui.login.DeviceInfoActivity;
import com.rensatia.alicashier.ui.login.EmailAddressActivity;
import com.rensatia.alicashier.ui.login.EmailAuthActivity;
import com.rensatia.alicashier.ui.login.IndustryActivity;
import com.rensatia.alicashier.ui.login.MccActivity;
import com.rensatia.alicashier.ui.login.SignSuccessActivity;
import com.rensatia.alicashier.ui.login.SplashActivity;
import com.rensatia.alicashier.ui.login.StoreAddressActivity;
import com.telbelia.TerminalPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /** Opens the screen an activity started, as the system would. */
    static Activity follow(Activity from) throws Exception {
        // Waits until the screen has started another one, then pops that intent so a later follow
        // sees only newer starts.
        Server.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        // The class is looked up from the intent's component name, so any screen can be followed;
        // visible() attaches the window so lists lay out rows and take touches.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().visible().get();
    }

    /** Taps a row of a list the way a finger does, once the server's rows are there. */
    static void tap(Activity activity, int listId, int position) throws Exception {
        RecyclerView list = activity.findViewById(listId);
        // The rows come from a server answer; findViewByPosition is non-null only once that row is
        // laid out.
        Server.await(() -> list.getLayoutManager().findViewByPosition(position) != null);
        View row = list.getLayoutManager().findViewByPosition(position);
        // A point 5 px inside the row's top-left corner, in the list's coordinates since the row's
        // left and top are relative to the list.
        float x = row.getLeft() + 5, y = row.getTop() + 5;
        long now = SystemClock.uptimeMillis();
        // DOWN and then UP 20 ms later at the same point go through the list's own touch handling,
        // as a short finger tap does, not through a click on the row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void terminalRegistersItsMerchantAndARepeatIsUnderReview() throws Exception {
        Server.start();
        // After this the device info screen shows TERM-0001 as the terminal.
        TerminalPlatform.install();
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Activity device = follow(splash);
        assertEquals(DeviceInfoActivity.class, device.getClass());
        assertEquals("TERM-0001", ((TextView) device.findViewById(R.id.device_info_terminal)).getText().toString());
        type(device, R.id.device_info_mid, "M900001");
        type(device, R.id.device_info_merchant, "Corner Bakery");
        device.findViewById(R.id.action_next).performClick();

        Activity industry = follow(device);
        assertEquals(IndustryActivity.class, industry.getClass());
        // Row 0 of the industry list is tapped twice before the MCC screen is started.
        tap(industry, R.id.list_industry, 0);
        tap(industry, R.id.list_industry, 0);
        Activity mcc = follow(industry);
        assertEquals(MccActivity.class, mcc.getClass());
        // Row 1 of the MCC list; the server later records mcc 5814 for the merchant.
        tap(mcc, R.id.list_mcc, 1);

        Activity address = follow(mcc);
        assertEquals(StoreAddressActivity.class, address.getClass());
        address.findViewById(R.id.txt_region).performClick();
        Activity regions = follow(address);
        assertEquals(CountryActivity.class, regions.getClass());
        tap(regions, R.id.list_country, 0);
        // Picking row 0 of the region list fills the address screen's field with country and
        // region joined by a comma.
        assertEquals("Australia,Tasmania", ((TextView) address.findViewById(R.id.txt_region)).getText().toString());
        type(address, R.id.input_street, "1 Harbour Road");
        type(address, R.id.input_apartment, "Shop 2");
        type(address, R.id.input_zip_code, "7000");
        address.findViewById(R.id.btx_next).performClick();

        Activity mail = follow(address);
        assertEquals(EmailAddressActivity.class, mail.getClass());
        type(mail, R.id.email_addr_input, "bakery@example.com");
        mail.findViewById(R.id.email_addr_submit).performClick();
        Activity auth = follow(mail);
        assertEquals(EmailAuthActivity.class, auth.getClass());
        // The server keeps the code it sent for each address; this reads it back.
        String code = Server.start().emailCodes.get("bakery@example.com");
        int[] boxes = {R.id.email_auth_code1, R.id.email_auth_code2, R.id.email_auth_code3,
                R.id.email_auth_code4, R.id.email_auth_code5, R.id.email_auth_code6};
        for (int i = 0; i < 6; i++) {
            // Each box takes one digit of the six-digit code.
            type(auth, boxes[i], code.substring(i, i + 1));
        }
        auth.findViewById(R.id.email_auth_submit).performClick();
        assertEquals(SignSuccessActivity.class, follow(auth).getClass());
        // Registrations are kept by the MID typed on the device screen; city holds the region
        // chosen above.
        assertEquals("5814", Server.start().registrations.get("M900001").get("mcc").getAsString());
        assertEquals("Tasmania", Server.start().registrations.get("M900001").get("city").getAsString());

        // Submitting again from the same code screen registers the merchant a second time, which
        // now leads to the audit screen showing the under-review message.
        auth.findViewById(R.id.email_auth_submit).performClick();
        Activity audit = follow(auth);
        assertEquals(AuditActivity.class, audit.getClass());
        assertEquals(audit.getString(R.string.audit_message_under_review), ((TextView) audit.findViewById(R.id.audit_message)).getText().toString());
    }
}
