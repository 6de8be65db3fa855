/*
 * Robolectric tests of refunds started from the main screen's orders tab. A test pays an order
 * through OrdersTest, looks its number up to open a detail screen, and goes through
 * RefundActivity's amount and RefundAuthActivity's six-digit password. It follows each started
 * intent to the success, failure or not-supported screen, and checks what the server received and
 * how the order reads afterwards. Robolectric starts no activity itself, so each screen is built
 * from the intent the previous one started, and intents are popped so a later check sees only new
 * ones. setUp logs in and opens the tab, and tearDown clears the app's per-start state.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.ui.orders.OrderDetailNoRefundActivity;
import com.rensatia.alicashier.ui.orders.OrderDetailPartRefundActivity;
import com.rensatia.alicashier.ui.refund.RefundActivity;
import com.rensatia.alicashier.ui.refund.RefundAuthActivity;
import com.rensatia.alicashier.ui.refund.RefundFailActivity;
import com.rensatia.alicashier.ui.refund.RefundNotSupportActivity;
import com.rensatia.alicashier.ui.refund.RefundSuccessActivity;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.ResponseMessages;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RefundTest {
    /**
     * Built afresh in setUp; the FPS test replaces it after logging in a second store.
     */
    private MainActivity main;

    /** Logged in, on the main screen's refund tab. */
    @Before
    public void setUp() throws Exception {
        OrdersTest.loggedIn();
        // openMain restarts the app's static state and waits for the update check's version dialog
        // before the tab is clicked.
        main = Server.openMain(0);
        // Switches to the tab holding the order number field and its submit button; idling lets
        // the fragment change run.
        main.findViewById(R.id.orders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each test starts the app afresh: its once-per-start check and its last-click memory reset. */
    @After
    public void tearDown() throws Exception {
        Server.restartApp();
    }

    /** Looks an order number up on the refund tab; returns the detail screen it opens. */
    private Intent lookUp(String orderNum) throws Exception {
        EditText number = main.findViewById(R.id.et_order_number);
        number.requestFocus();
        number.setText(orderNum);
        main.findViewById(R.id.refund_submit).performClick();
        // The lookup asks the server, and its answer arrives on the main looper; await idles it
        // until a detail screen is queued, which is then popped.
        Server.await(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    /** From a detail screen: the refund amount screen, an amount, and the refund password. */
    private RefundAuthActivity refund(Activity detail, int refundButton, String amount, String password) throws Exception {
        detail.findViewById(refundButton).performClick();
        // Opening the amount screen needs no server answer, so the intent is already queued after
        // the click.
        Intent toRefund = shadowOf(detail).getNextStartedActivity();
        assertEquals(RefundActivity.class.getName(), toRefund.getComponent().getClassName());
        RefundActivity refund = Robolectric.buildActivity(RefundActivity.class, toRefund).setup().get();
        // With null the screen's own amount stays: the full amount for an unrefunded order, or
        // what is left after a part refund (15.00 of 20.00 in the part-refund test).
        if (amount != null) {
            ((EditText) refund.findViewById(R.id.amount_input)).setText(amount);
        }
        refund.findViewById(R.id.pos_refund).performClick();
        Intent toAuth = shadowOf(refund).getNextStartedActivity();
        RefundAuthActivity auth = Robolectric.buildActivity(RefundAuthActivity.class, toAuth).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));   // the cashier takes a moment
        // No submit button is clicked; filling the sixth box is all the tests do before waiting
        // for the auth screen's next screen.
        int[] boxes = {R.id.digit_box_1, R.id.digit_box_2, R.id.digit_box_3, R.id.digit_box_4, R.id.digit_box_5, R.id.digit_box_6};
        for (int i = 0; i < 6; i++) {
            ((EditText) auth.findViewById(boxes[i])).setText(password.substring(i, i + 1));
        }
        return auth;
    }

    /**
     * Waits for the server's answer to start a screen, then pops it.
     */
    private static Intent next(Activity from) throws Exception {
        Server.await(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void aPaidOrderIsRefundedInFull() throws Exception {
        // payScanned returns the new order's number; its 20.00 comes back below as transAmt
        // 000000002000, twelve digits in cents.
        String orderNum = OrdersTest.payScanned("20.00");
        Intent toDetail = lookUp(orderNum);
        // An order with nothing refunded opens the no-refund detail screen.
        assertEquals(OrderDetailNoRefundActivity.class.getName(), toDetail.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, toDetail).setup().get();

        // Null amount: the full 20.00 is refunded with password 123456.
        RefundAuthActivity auth = refund(detail, R.id.refund_item, null, "123456");
        assertEquals(android.view.View.VISIBLE, ((com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar) auth.findViewById(R.id.circle_loading)).getVisibility());   // the circle turns while the refund waits
        Intent toSuccess = next(auth);
        assertEquals(RefundSuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        // The success screen receives the server's response under pay_data.
        QPResponse refunded = toSuccess.getParcelableExtra("pay_data");
        assertEquals("000000002000", refunded.getTransAmt());
        assertEquals(orderNum, refunded.getOrigOrderNum());
        Robolectric.buildActivity(RefundSuccessActivity.class, toSuccess).setup();

        // the order now reads as refunded in full
        Trans order = lookUp(orderNum).getParcelableExtra("trans");
        assertEquals("40", order.getTransStatus());
    }

    @Test
    public void aPartRefundLeavesTheRestToRefund() throws Exception {
        String orderNum = OrdersTest.payScanned("20.00");
        // Today's date in the dd/MM/yyyy form OrdersTest.report takes.
        String today = new java.text.SimpleDateFormat("dd/MM/yyyy").format(new java.util.Date());
        int[] before = OrdersTest.report(today);
        Activity detail = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, lookUp(orderNum)).setup().get();
        // Refunds 5.00 of the 20.00 and waits for the screen that follows.
        next(refund(detail, R.id.refund_item, "5.00", "123456"));
        int[] after = OrdersTest.report(today);   // the day's report counts the refund
        // Entry 0 of the report is unchanged by the refund, while entry 2 grows by one.
        assertEquals(before[0], after[0]);
        assertEquals(before[2] + 1, after[2]);

        // With part of the amount refunded, the lookup now opens the part-refund detail screen.
        Intent toPart = lookUp(orderNum);
        assertEquals(OrderDetailPartRefundActivity.class.getName(), toPart.getComponent().getClassName());
        Activity part = Robolectric.buildActivity(OrderDetailPartRefundActivity.class, toPart).setup().get();
        part.findViewById(R.id.refund_action).performClick();
        RefundActivity again = Robolectric.buildActivity(RefundActivity.class, shadowOf(part).getNextStartedActivity()).setup().get();
        // 20.00 paid less 5.00 refunded leaves 15.00 prefilled.
        assertEquals("15.00", ((EditText) again.findViewById(R.id.amount_input)).getText().toString());
        // start returns the running server; received lists its rfdp requests in arrival order, so
        // the last one is this test's 5.00 refund, sent as 000000000500.
        java.util.List<JsonObject> refunds = Server.start().scanPay.received("rfdp");
        JsonObject sent = refunds.get(refunds.size() - 1);
        assertEquals("000000000500", sent.get("transAmt").getAsString());
    }

    @Test
    public void aWrongRefundPasswordShowsTheServersAnswer() throws Exception {
        String orderNum = OrdersTest.payScanned("8.00");
        Activity detail = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, lookUp(orderNum)).setup().get();
        // A wrong password, 000000, for an 8.00 order.
        RefundAuthActivity auth = refund(detail, R.id.refund_item, null, "000000");
        // A response with code X4 is made only to look up the message the app shows for that code.
        QPResponse x4 = new QPResponse();
        x4.setRespCode("X4");
        String refused = ResponseMessages.getResponseMessage(auth, x4);
        Server.await(() -> refused.equals(LoginTest.tipText()));
        assertEquals("", AppPrefs.getInstance().getPublicKey(auth));   // fetched afresh next time
        // The refusal starts no screen, and the order's refunded amount stays 0.
        assertEquals(null, shadowOf(auth).peekNextStartedActivity());
        Trans order = lookUp(orderNum).getParcelableExtra("trans");
        assertEquals("0", order.getRefundAmt());
    }

    @Test
    public void anEmptyOrUnknownOrderNumberOpensNoOrder() throws Exception {
        // Submitting with an empty field shows the empty-number tip without asking the server.
        main.findViewById(R.id.refund_submit).performClick();
        String message = main.getString(R.string.msg_order_number_empty);
        Server.await(() -> message.equals(LoginTest.tipText()));
        ((EditText) main.findViewById(R.id.et_order_number)).setText("799999999999999");
        main.findViewById(R.id.refund_submit).performClick();
        String notFound = main.getString(R.string.error_trade_not_found);
        Server.await(() -> notFound.equals(LoginTest.tipText()));
        assertEquals(null, shadowOf(main).peekNextStartedActivity());
    }

    @Test
    public void anOrderPastTheRefundPeriodAndAnFpsOrderAreNotRefunded() throws Exception {
        // STORE001's order of 2019 on record (stubs/payments/orders.json) is past its refund period
        Activity old = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, lookUp("719030112000001")).setup().get();
        // Refunding this order ends on RefundFailActivity instead of success.
        assertEquals(RefundFailActivity.class.getName(), next(refund(old, R.id.refund_item, null, "123456")).getComponent().getClassName());

        // a store taking FPS and UPI only: its keypad shows an EMV code, paid by an FPS wallet
        Activity welcome = LoginTest.activate("STORE004");
        next(welcome);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Types 7 on the keypad and charges it; for this store the QR pay screen is started with
        // chcd EMV.
        main.findViewById(R.id.btn_digit_7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btn_charge).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent toQr = shadowOf(main).getNextStartedActivity();
        assertEquals("EMV", toQr.getStringExtra("chcd"));
        Activity qrPay = Robolectric.buildActivity(com.rensatia.alicashier.ui.pay.QrPayActivity.class, toQr).setup().get();
        java.util.List<JsonObject> sent = Server.start().scanPay.received("paut");
        // Waits until the QR screen's paut request with paymentBrand EMV has reached the server;
        // its orderNum is the order paid below.
        Server.await(() -> !sent.isEmpty() && "EMV".equals(sent.get(sent.size() - 1).get("paymentBrand").getAsString()));
        String orderNum = sent.get(sent.size() - 1).get("orderNum").getAsString();
        // The server acts as a wallet paying that order from its QR code.
        Server.start().scanPay.payerScans("https://pay.wallet.example/qr/" + orderNum, "700011112222333344");
        // Moves the main looper's clock six seconds on, so delayed work the QR screen scheduled
        // runs and sees the payment.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(com.rensatia.alicashier.ui.pay.PaySuccessActivity.class.getName(), next(qrPay).getComponent().getClassName());

        main.findViewById(R.id.orders).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity detail = Robolectric.buildActivity(OrderDetailNoRefundActivity.class, lookUp(orderNum)).setup().get();
        // For this order the refund button opens RefundNotSupportActivity straight away, with no
        // server wait.
        detail.findViewById(R.id.refund_item).performClick();
        assertEquals(RefundNotSupportActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }
}
