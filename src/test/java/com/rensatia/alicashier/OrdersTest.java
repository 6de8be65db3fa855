/*
 * Robolectric tests of the orders screens, each run after a store is activated against a
 * PaymentsServer. Payments are made through the scanner screen, whose answer carries the new order
 * number. The helpers open the bills tab, wait until its list has loaded, and read the list, the
 * detail and reference screens and the daily report back. Tests share the static helpers, and the
 * daily report test compares totals before and after its own payments, so payments recorded
 * earlier on the same day do not change its result.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.rensatia.alicashier.adapter.TransHistoryAdapter;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.ui.orders.DailyReportActivity;
import com.rensatia.alicashier.ui.orders.EnterRefNumberActivity;
import com.rensatia.alicashier.ui.orders.OrderDetailNoRefundActivity;
import com.rensatia.alicashier.ui.orders.OrdersFragment;
import com.rensatia.alicashier.ui.settings.TransactionLogActivity;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.payments.PaymentsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric, so activities are built and driven in the JVM, and started activities are
 * only recorded as intents.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private PaymentsServer server;

    @Before
    public void setUp() throws Exception {
        // Every test begins logged in; the returned server stays in this field for the test's
        // lifetime.
        server = loggedIn();
    }

    /** Each test starts the app afresh: the main screen's once-per-start check runs again. */
    @After
    public void tearDown() throws Exception {
        // JUnit runs this after every test, including one that failed, so a failure does not carry
        // state into the next test.
        Server.restartApp();
    }

    /** Store STORE001 activated on the Welcome screen (its start of the main screen taken). */
    static PaymentsServer loggedIn() throws Exception {
        // The server must be up before activation, which talks to it.
        PaymentsServer server = Server.start();
        Activity welcome = LoginTest.activate("STORE001");
        // Activation ends by starting the main screen; waiting for that intent shows the login has
        // finished.
        Server.await(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // Takes the recorded intent off the Welcome screen's queue, so the caller's later peeks on
        // that screen do not see it.
        shadowOf(welcome).getNextStartedActivity();
        return server;
    }

    /** Pays an amount on the scanner with a wallet code that pays at once; returns its order number. */
    static String payScanned(String amount) throws Exception {
        // The intent carries the request code and the amount as text, for example "42.00".
        Intent toScan = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), CaptureActivity.class)
                .putExtra("request_code", 1).putExtra("amount", amount);
        // setup() takes the screen through create, start and resume, so it is ready to take a
        // decoded code.
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        // Hands the code to the screen as if the camera had read a QR code.
        capture.handleDecode(new Result("281234567890123456", null, null, BarcodeFormat.QR_CODE), null);
        // The screen starts the result screen only after the server has answered the payment.
        Server.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        // The order number comes from the parcelable "pay_data" extra that the result screen is
        // started with.
        return ((com.rensatia.alicashier.api.QPResponse) shadowOf(capture).getNextStartedActivity()
                .getParcelableExtra("pay_data")).getOrderNum();
    }

    /** The main screen on the bills tab, its orders list loaded. */
    static OrdersFragment openBills(MainActivity main) throws Exception {
        // Clicking the tab queues a fragment transaction; idling the main looper lets it run, so
        // the fragments exist below.
        main.findViewById(R.id.bills).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The bills tab's fragment in main_content holds the orders list as its first child
        // fragment.
        OrdersFragment orders = (OrdersFragment) tabs.getChildFragmentManager().getFragments().get(0);
        RecyclerView list = orders.getView().findViewById(R.id.list_orders);
        // Waits until at least one row has arrived.
        Server.await(() -> list.getAdapter().getItemCount() > 0);
        // the list loads when its view is made and again when the tab resumes: both answers are in
        okhttp3.Dispatcher http = ((okhttp3.OkHttpClient) ApiClient.getRetrofit().callFactory()).dispatcher();
        // Waits until OkHttp has no call running, so the later of the two loads has answered too.
        Server.await(() -> http.runningCallsCount() == 0);
        // Runs the main-thread callbacks of that last answer, so the list is final when it is
        // returned.
        shadowOf(Looper.getMainLooper()).idle();
        return orders;
    }

    /**
     * Returns the adapter's own list, so later reads see rows added by paging or refreshes.
     */
    static List<Trans> rows(OrdersFragment orders) {
        return ((TransHistoryAdapter) ((RecyclerView) orders.getView().findViewById(R.id.list_orders)).getAdapter()).getTransList();
    }

    @Test
    public void billsListTheRecordedPaymentsNewestFirstAndPage() throws Exception {
        // Sixteen payments, the amounts counting up from 1.00 to 16.00; the first, and oldest,
        // order number is kept.
        String first = payScanned("1.00");
        for (int i = 2; i <= 16; i++) {
            payScanned(i + ".00");
        }
        MainActivity main = Server.openMain(0);
        OrdersFragment orders = openBills(main);
        // The first page holds 15 rows, so one of the 16 payments is left for the next page.
        assertEquals(15, rows(orders).size());
        // The newest payment comes first: 16.00 is sent as 1600 cents, padded to twelve digits as
        // "000000001600".
        assertEquals("000000001600", rows(orders).get(0).getM_request().getTxamt());

        orders.loadMoreOrders(15, 15);   // what scrolling to the last row asks
        Server.await(() -> rows(orders).size() > 15);
        // The second page brings the 16th row, at index 15, which is the oldest payment.
        assertEquals(first, rows(orders).get(15).getM_request().getOrderNum());
    }

    @Test
    public void aPaidOrderOpensItsDetailScreenAndTakesAReferenceNumber() throws Exception {
        // references are taken where order numbers show as text: the QR code collection method
        Activity log = Robolectric.buildActivity(TransactionLogActivity.class).setup().get();
        // Item 1 sets the collection method that is not the bar code, as the transaction log test
        // shows.
        shadowOf((android.widget.ListView) log.findViewById(R.id.list_view)).performItemClick(1);
        String orderNum = payScanned("42.00");
        MainActivity main = Server.openMain(0);
        OrdersFragment orders = openBills(main);
        RecyclerView list = orders.getView().findViewById(R.id.list_orders);
        // Clicking the newest row starts the detail screen on the main activity.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.transaction_layout).performClick();
        Intent toDetail = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderDetailNoRefundActivity.class.getName(), toDetail.getComponent().getClassName());

        // The detail screen is built from the recorded intent, as the platform would start it.
        OrderDetailNoRefundActivity detail = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, toDetail).setup().get();
        assertEquals(orderNum, toDetail.<Trans>getParcelableExtra("trans").getM_request().getOrderNum());
        // The more button opens a dialog; its reference entry starts the reference screen.
        detail.findViewById(R.id.more_item).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.enter_ref_num).performClick();
        Intent toRef = shadowOf(detail).getNextStartedActivity();
        assertEquals(EnterRefNumberActivity.class.getName(), toRef.getComponent().getClassName());

        // The reference screen is built from the recorded intent, like the detail screen.
        EnterRefNumberActivity ref = Robolectric.buildActivity(EnterRefNumberActivity.class, toRef).setup().get();
        ((EditText) ref.findViewById(R.id.ref_number)).setText("TABLE-7");
        ref.findViewById(R.id.submit_button).performClick();
        // The orders list still open on the main screen refreshes and shows the reference on the
        // paid order.
        Server.await(() -> "TABLE-7".equals(rows(orders).get(0).getTicketNum()));
        assertEquals(orderNum, rows(orders).get(0).getM_request().getOrderNum());
    }

    @Test
    public void dailyReportFromTheDateBarTotalsTheDaysPayments() throws Exception {
        // The report screen takes its day as text in the form dd/MM/yyyy.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        // Totals read before paying, so only this test's payments are measured.
        int[] before = report(today);
        payScanned("10.00");
        payScanned("2.50");
        MainActivity main = Server.openMain(0);
        openBills(main).getView().findViewById(R.id.tv_dailyReport).performClick();
        // The date bar starts the report with its own "day" extra, which is read back here.
        int[] after = report(shadowOf(main).getNextStartedActivity().getStringExtra("day"));
        // 10.00 plus 2.50 adds 1250 cents; two payments and no refunds are added.
        assertEquals(1250, after[0] - before[0]);
        assertEquals(2, after[1] - before[1]);
        assertEquals(0, after[2] - before[2]);

        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class,
                new Intent().putExtra("day", today)).setup().get();
        TextView paid = report.findViewById(R.id.order_payment_amount);
        Server.await(() -> !paid.getText().toString().isEmpty());
        // Picking another day loads that day's report into the same screen.
        report.onSelected("01/01/2020");   // the date picker's answer: a day without payments
        Server.await(() -> "0".equals(paid.getText().toString()));
    }

    /** The daily report's paid amount (in cents), payment count and refund count for a day. */
    static int[] report(String day) throws Exception {
        // Each call builds a fresh report screen for the given day.
        DailyReportActivity report = Robolectric.buildActivity(DailyReportActivity.class,
                new Intent().putExtra("day", day)).setup().get();
        TextView paid = report.findViewById(R.id.order_payment_amount);
        // The screen shows the amount only after the server has answered.
        Server.await(() -> !paid.getText().toString().isEmpty());
        // Keeps digits only, so a shown "12.50" becomes "1250" cents; when no digit is left, 0 is
        // taken.
        String amount = paid.getText().toString().replaceAll("[^0-9]", "");
        // The counts are parsed as shown; a count that is not a whole number fails the test.
        return new int[]{amount.isEmpty() ? 0 : Integer.parseInt(amount),
                Integer.parseInt(((TextView) report.findViewById(R.id.order_payment_count)).getText().toString()),
                Integer.parseInt(((TextView) report.findViewById(R.id.order_refund_count)).getText().toString())};
    }

    @Test
    public void transactionLogKeepsTheChosenCollectionMethod() throws Exception {
        Activity log = Robolectric.buildActivity(TransactionLogActivity.class).setup().get();
        android.widget.ListView list = log.findViewById(R.id.list_view);
        // The log offers exactly two collection methods.
        assertEquals(2, list.getAdapter().getCount());
        shadowOf(list).performItemClick(1);
        // Item 1 is stored in AppPrefs as not the bar code, and item 0 below as the bar code; the
        // choice is read back through the preferences.
        assertFalse(AppPrefs.getInstance().isBarCode(log));
        shadowOf(list).performItemClick(0);
        assertTrue(AppPrefs.getInstance().isBarCode(log));
    }
}
