/*
 * Robolectric tests of coupon handling: a coupon number typed or scanned on the main screen's
 * coupon tab is verified with the server, then redeemed, and redeemed coupons appear in the
 * history list. Before each test, setUp activates store STORE001 through LoginTest.activate and
 * waits until the welcome screen starts its next screen, so every test begins with a saved
 * session. Tests follow the app from screen to screen by reading the Intent an activity started
 * and building the next activity from that Intent, and Server.await waits for asynchronous server
 * answers. tearDown puts the default time zone back and restarts the app, so state does not leak
 * between tests.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rensatia.alicashier.adapter.ConsumeRecordAdapter;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.model.CouponVerifyModel;
import com.rensatia.alicashier.ui.coupon.CouponConfirmActivity;
import com.rensatia.alicashier.ui.coupon.CouponDetailActivity;
import com.rensatia.alicashier.ui.coupon.CouponDetailH5Activity;
import com.rensatia.alicashier.ui.coupon.CouponHistoryFragment;
import com.rensatia.alicashier.ui.coupon.RedeemSuccessActivity;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UserSession;

import org.junit.After;
import org.junit.Before;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CouponTest {
    /**
     * The activation screen from setUp. It is only used there, to see that activation has
     * finished.
     */
    private Activity welcome;

    @Before
    public void setUp() throws Exception {
        Server.start();
        welcome = LoginTest.activate("STORE001");
        // A started screen means activation succeeded and the session is saved; without this wait
        // the test could open the main screen before there is a token.
        Server.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Drops the recorded start so that nothing is left queued on the welcome screen.
        shadowOf(welcome).clearNextStartedActivities();
    }

    /** Each test is a run of its own: the next main screen checks with the server again. */
    @After
    public void tearDown() throws Exception {
        // Passing null to TimeZone.setDefault restores the JVM's original default zone, which
        // undoes the UTC zone set by the history test.
        TimeZone.setDefault(null);
        Server.restartApp();
    }

    /** The main screen at the coupon tab. */
    static MainActivity couponTab() throws Exception {
        return Server.openMain(2);
    }

    /** Types the number on the coupon tab and searches. */
    static void search(MainActivity main, String couponId) {
        ((EditText) main.findViewById(R.id.coupon_edt)).setText(couponId);
        // Clicking search sends the typed number to the server. The result arrives asynchronously,
        // so callers wait for a started screen or a tip.
        main.findViewById(R.id.search_btn).performClick();
    }

    /**
     * Waits until the activity has started another screen, then pops that Intent.
     * getNextStartedActivity removes it, so a second call returns the start after it.
     */
    static Intent nextStarted(Activity activity) throws Exception {
        Server.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void typedCouponIsVerifiedAndRedeemed() throws Exception {
        MainActivity main = couponTab();
        search(main, "CP10001");
        Intent toConfirm = nextStarted(main);
        assertEquals(CouponConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        // Moving to the confirm screen finishes the main screen, so going back does not land on
        // the old tab.
        assertTrue(main.isFinishing());

        // Building the activity from the received Intent gives it the verified coupon carried in
        // its extras.
        Activity confirm = Robolectric.buildActivity(CouponConfirmActivity.class, toConfirm).setup().get();
        assertEquals("HK$20 off any order", ((TextView) confirm.findViewById(R.id.coupon_name_tv)).getText().toString());
        // This coupon's confirm screen offers the more-details link, unlike the detail screen
        // opened from history (see the check at the end of the history test).
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.more_details_tv).getVisibility());
        confirm.findViewById(R.id.redeem_btn).performClick();
        Intent toSuccess = nextStarted(confirm);
        assertEquals(RedeemSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        // The success screen receives the redemption record under "consumerecord"; a non-empty
        // trace number shows the server answered the redeem request.
        ConsumeRecord record = toSuccess.getParcelableExtra("consumerecord");
        assertEquals("HK$20 off any order", record.getCouponName());
        assertFalse(record.getSysTraceNum().isEmpty());

        Activity success = Robolectric.buildActivity(RedeemSuccessActivity.class, toSuccess).setup().get();
        success.findViewById(R.id.more_details_tv).performClick();
        // There is no await here because the click starts the page at once, without a server call.
        Intent toPage = shadowOf(success).getNextStartedActivity();
        assertEquals(CouponDetailH5Activity.class.getName(), toPage.getComponent().getClassName());
        // The page address ends with the coupon's own number, CP10001.
        assertTrue(toPage.getStringExtra("more_url").endsWith("/pages/coupons/CP10001.html"));
        success.findViewById(R.id.btn_done).performClick();
        Intent home = shadowOf(success).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Done returns to the main screen with position 2, the same coupon tab that couponTab
        // opens.
        assertEquals(2, home.getIntExtra(MainActivity.EXTRA_POSITION, -1));
    }

    @Test
    public void unknownUsedExpiredOrForeignCouponsShowTheServersError() throws Exception {
        MainActivity main = couponTab();
        // Before anything is typed, the search button is disabled.
        assertFalse(main.findViewById(R.id.search_btn).isEnabled());
        // Each row pairs a coupon number with the tip text the app should show for the server's
        // refusal, taken from the app's string resources.
        String[][] cases = {
                {"NOSUCHCOUPON", main.getString(R.string.error_coupon_not_exist)},
                {"CP20003", main.getString(R.string.error_coupon_consumed)},
                {"CP20001", main.getString(R.string.error_coupon_expired)},
                {"CP20002", main.getString(R.string.error_coupon_not_effect)},
                {"CP10003", main.getString(R.string.error_coupon_store_not_matched)},
        };
        // The same main screen is reused for every case; each search replaces the text in the
        // field.
        for (String[] c : cases) {
            search(main, c[0]);
            Server.await(() -> c[1].equals(LoginTest.tipText()));
        }
        // No failed search starts any screen.
        assertTrue(shadowOf(main).peekNextStartedActivity() == null);
    }

    @Test
    public void scannedCouponReachesTheConfirmScreen() throws Exception {
        MainActivity main = couponTab();
        main.findViewById(R.id.scan_btn).performClick();
        Intent toScan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());
        // The scanner started from the coupon tab carries request code 4. The activation scan in
        // LoginTest uses 3 and the payer-code scan in PaymentTest uses 1.
        assertEquals(4, toScan.getIntExtra("request_code", 0));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        // Passing a decoded result straight to handleDecode skips the camera; the decoded text
        // becomes the coupon number.
        capture.handleDecode(new Result("CP10004", null, null, BarcodeFormat.QR_CODE), null);
        Server.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent toConfirm = shadowOf(capture).getNextStartedActivity();
        assertEquals(CouponConfirmActivity.class.getName(), toConfirm.getComponent().getClassName());
        // The confirm screen gets the verified coupon under "coupon", with the number that was
        // scanned.
        assertEquals("CP10004", ((CouponVerifyModel) toConfirm.getParcelableExtra("coupon")).getCouponID());
    }

    @Test
    public void historyListsRedeemedCouponsAndOpensTheirDetails() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));   // a device outside GMT+8
        // A plain AppCompatActivity hosts the fragment. commitNow attaches it synchronously, so
        // the list view can be looked up on the next line.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, CouponHistoryFragment.newInstance()).commitNow();
        RecyclerView list = host.findViewById(R.id.coupon_history_list);
        // The adapter fills asynchronously once the history arrives from the server.
        Server.await(() -> list.getAdapter().getItemCount() > 0);
        // RecyclerView creates its row views only during layout. Measuring and laying it out at a
        // fixed 480×800 makes the first rows exist as children for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        ConsumeRecord first = ((ConsumeRecordAdapter) list.getAdapter()).getRecords().get(0);
        // The first row's date must match the GMT+8 formatting of its consume time, not the
        // device's UTC zone.
        assertEquals(DateUtils.formatDateGmt8FromString(first.getConsumeTime()),
                ((TextView) list.getChildAt(0).findViewById(R.id.txt_date)).getText().toString());
        View row = null;
        // The loop stops at the first visible row named "Free tea"; row then holds its clickable
        // item view.
        for (int i = 0; i < list.getChildCount() && row == null; i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.txt_name);
            if ("Free tea".equals(name.getText().toString())) {
                row = list.getChildAt(i).findViewById(R.id.single_item_my_coupon);
                // redeemed at 10:15 device time (UTC), shown as the GMT+8 time
                assertEquals("18:15:00", ((TextView) list.getChildAt(i).findViewById(R.id.txt_time)).getText().toString());
            }
        }
        // Clicking the row starts the detail screen synchronously, so no await is needed.
        row.performClick();
        Intent toDetail = shadowOf(host).getNextStartedActivity();
        assertEquals(CouponDetailActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(CouponDetailActivity.class, toDetail).setup().get();
        assertEquals("Free tea", ((TextView) detail.findViewById(R.id.coupon_name_tv)).getText().toString());
        // Opened from history, the detail screen hides the more-details link that the confirm
        // screen shows.
        assertEquals(View.GONE, detail.findViewById(R.id.more_details_tv).getVisibility());
    }
}
