/*
 * Robolectric tests of receipt printing. The test screen prints through the bound print service,
 * and PrintHandleService prints queued requests and posts a PrintResult for each. Every printed
 * receipt is read back as text from the printer's paper file. The setup logs in and makes binding
 * to PrintService hand back a created service's binder, which the screen's printing needs.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.model.DailyReportModel;
import com.rensatia.alicashier.model.PayModel;
import com.rensatia.alicashier.model.PrintResult;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.print.PrintHandleService;
import com.rensatia.alicashier.print.service.PrintService;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.UserSession;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import printer.EvoPrinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs on Robolectric; services are built by hand, and binding answers only as the setup arranges.
 */
@RunWith(RobolectricTestRunner.class)
public class PrintTest {
    /** Paid at 2021/01/19 18:05:12 here, in the form the server sends (its zone is this machine's). */
    private static final String PAYMENT = "{\"orderNum\":\"720121900123456\",\"termId\":\"TERM0001\",\"paymentBrand\":\"ALP\","
            + "\"transAmt\":\"000000012345\",\"transCurrency\":\"HKD\",\"sysTransTime\":\"20210119180512"
            + new java.text.SimpleDateFormat("Z").format(new java.util.GregorianCalendar(2021, 0, 19).getTime()) + "\"}";

    /** A print screen as the payment result screen is one: the customer copy goes once the printer is there. */
    public static class PrintScreen extends ReceiptPrintActivity {
        /**
         * Counts finished prints; the tests wait for it to reach 1 and then 2.
         */
        int printed;

        @Override
        protected void onPrintServiceConnected() {
            // Prints as soon as the service connects, the way the payment result screen prints its
            // customer copy.
            printQpResponse("Customer Copy", JsonUtils.fromJson2(PAYMENT, QPResponse.class), "pay_result");
        }

        @Override
        protected void onPrintDone() {
            printed++;
        }
    }

    /**
     * Posts may come from a thread other than the test's, which polls the size meanwhile; this
     * list can be read while it is being added to.
     */
    private final List<PrintResult> results = new CopyOnWriteArrayList<>();

    /**
     * EventBus calls this only while the test is registered, which happens in the last test.
     */
    @Subscribe
    public void onPrinted(PrintResult result) {
        results.add(result);
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        Server.start();
        // Sets the device model that the app reads through Build.MODEL.
        ShadowBuild.setModel("N900");
        app = RuntimeEnvironment.getApplication();
        Activity welcome = LoginTest.activate("STORE001");
        // A non-empty token shows the activation has finished.
        Server.await(() -> !UserSession.getToken2(welcome).isEmpty());
        // the platform binds the screen to the in-app print service
        Intent bind = new Intent(app, PrintService.class);
        // Makes bindService with this intent connect to a created PrintService and get its binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, PrintService.class),
                Robolectric.buildService(PrintService.class, bind).create().get().onBind(bind));
    }

    private String paper() throws Exception {
        // An absent file means nothing was printed, which is read as empty text.
        File paper = EvoPrinter.paperFile(app);
        return paper.exists() ? new String(Files.readAllBytes(paper.toPath()), StandardCharsets.UTF_8) : "";
    }

    @Test
    public void screenPrintsThePaymentAndTheDailyReportThroughThePrintService() throws Exception {
        PrintScreen screen = Robolectric.buildActivity(PrintScreen.class).setup().get();
        // Building the screen binds the service, and the connection callback prints.
        Server.await(() -> screen.printed == 1);
        String receipt = paper();
        assertTrue(receipt, receipt.contains("Harbour Foods Ltd"));
        assertTrue(receipt, receipt.contains("** Customer copy **"));
        // The amount "000000012345" prints as 123.45 with the currency appended, giving
        // "123.45HKD".
        assertTrue(receipt, receipt.contains("123.45HKD"));
        assertTrue(receipt, receipt.contains("720121900123456"));
        // The server time carries this machine's zone offset, so it prints as the same local time.
        assertTrue(receipt, receipt.contains("Payment time 2021/01/19 18:05:12"));

        DailyReportModel report = JsonUtils.fromJson2("{\"date\":\"19/01/2021\",\"totalReceived\":\"HKD 100.00\","
                + "\"paymentAmount\":\"HKD 123.45\",\"refundAmount\":\"HKD 23.45\",\"paymentCounts\":\"3\",\"refundCounts\":\"1\"}",
                DailyReportModel.class);
        // A second print on the same screen; the paper is checked again once it is done.
        screen.printDailyReport(report);
        Server.await(() -> screen.printed == 2);
        receipt = paper();
        assertTrue(receipt, receipt.contains("Daily settlement report"));
        assertTrue(receipt, receipt.contains("19/01/2021"));
        assertTrue(receipt, receipt.contains("Total received        HKD 100.00"));
        assertTrue(receipt, receipt.contains("Number of refunds              1"));
    }

    @Test
    public void printSwitchOffPrintsNothing() throws Exception {
        // Turns off the receipt printing switch, so the screen must neither bind nor print.
        AppPrefs.getInstance().setReceiptPrint(app, false);
        PrintScreen screen = Robolectric.buildActivity(PrintScreen.class).setup().get();
        screen.printPaymentResult(JsonUtils.fromJson2(PAYMENT, QPResponse.class), "pay_result");
        // Runs any queued main-thread work, so a bind, had one been started, would show below.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(screen.printing);
        assertEquals("", paper());
    }

    @Test
    public void printHandleServicePrintsAPaymentAndPostsItsResult() throws Exception {
        // The payment amount "000000004200" is expected to print as "42.00HKD".
        PayModel pay = JsonUtils.fromJson2("{\"txamt\":\"000000004200\",\"currency\":\"HKD\",\"orderNum\":\"720121900654321\","
                + "\"terminalid\":\"TERM0001\",\"system_date\":\"2021-01-19 18:10:00\"}", PayModel.class);
        // Only starts the service; the intent is taken here so it can be delivered by hand.
        PrintHandleService.printPayResult(app, "pay_result", pay, "Merchant Copy");
        Intent started = shadowOf(app).getNextStartedService();
        // a bill printed while the payment's receipt still waits its turn
        Trans bill = JsonUtils.fromJson2("{\"system_date\":\"2021-01-19 18:20:00\",\"m_request\":{\"txamt\":\"000000000700\","
                + "\"currency\":\"HKD\",\"orderNum\":\"720121900777777\",\"terminalid\":\"TERM0001\"}}", Trans.class);
        PrintHandleService.printTrans(app, "bill_detail", bill, "Merchant Copy");
        Intent second = shadowOf(app).getNextStartedService();
        EventBus.getDefault().register(this);
        try {
            // Both start commands reach one service instance, in order, with start ids 1 and 2.
            Robolectric.buildService(PrintHandleService.class, started).create().startCommand(0, 1)
                    .withIntent(second).startCommand(0, 2);
            Server.await(() -> {
                // Each poll moves the clock on by 500 ms, so delayed work in the service can run.
                ShadowSystemClock.advanceBy(Duration.ofMillis(500));
                return results.size() == 2;
            });
        } finally {
            EventBus.getDefault().unregister(this);
        }
        // the merchant copy is printed, then the next one will be the customer's
        assertTrue(results.get(0).isPrinted());
        // The first result's message names the copy to print next.
        assertEquals("Customer Copy", results.get(0).getMessage());
        String receipt = paper();
        assertTrue(receipt, receipt.contains("** Merchant copy **"));
        assertTrue(receipt, receipt.contains("42.00HKD"));
        assertTrue(receipt, receipt.contains("720121900654321"));
        // Both order numbers are on the paper, so the bill printed after the payment.
        assertTrue(receipt, receipt.contains("720121900777777"));
    }
}
