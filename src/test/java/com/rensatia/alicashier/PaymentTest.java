/*
 * Robolectric tests of taking a payment from the main screen's keypad tab. They cover a QR code
 * paid by the payer's wallet, a wallet that cannot pay, a payer code read through the camera or
 * passed as a decode result, an unknown payer code, an unconfirmed scan that ends cancelled, and a
 * zero amount. setUp logs in through OrdersTest.loggedIn, which returns the payments server, and
 * opens the main screen at tab 0. The server's scanPay part records the requests the app sends, by
 * type, and can act as a payer scanning a QR code. charge types the amount, choose picks a row of
 * the payment sheet, pass advances the main looper's clock so countdowns and polling run, and
 * latest reads a field of the last recorded request.
 */
package com.rensatia.alicashier;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.ui.pay.PayFailActivity;
import com.rensatia.alicashier.ui.pay.PaySuccessActivity;
import com.rensatia.alicashier.ui.pay.QrPayActivity;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import standin.payments.PaymentsServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    /**
     * The payments server of this test, used to inspect the requests received and to act as the
     * payer.
     */
    private PaymentsServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = OrdersTest.loggedIn();
        main = Server.openMain(0);
    }

    @After
    public void tearDown() throws Exception {
        // Restarts the app after each test, so no session or screen carries over.
        Server.restartApp();
    }

    /** Types an amount on the keypad tab and presses charge. */
    private void charge(int... digits) {
        // Indexed by digit, so keys[d] is the button for digit d.
        int[] keys = {R.id.btn_digit_0, R.id.btn_digit_1, R.id.btn_digit_2, R.id.btn_digit_3, R.id.btn_digit_4,
                R.id.btn_digit_5, R.id.btn_digit_6, R.id.btn_digit_7, R.id.btn_digit_8, R.id.btn_digit_9};
        // a tap is taken once the previous one has been handled (the buttons drop double taps)
        for (int digit : digits) {
            main.findViewById(keys[digit]).performClick();
            // Idling the looper after each tap lets it be handled before the next one. Without
            // this, quick taps could be dropped as double taps.
            shadowOf(Looper.getMainLooper()).idle();
        }
        main.findViewById(R.id.btn_charge).performClick();
        // The charge click shows the payment sheet, and idling lets it appear before choose looks
        // for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Chooses a row of the payment sheet the keypad shows; returns the screen it starts. */
    private Intent choose(int row) {
        // The most recently shown dialog is the sheet opened by charge.
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(row).performClick();
        // Pops the Intent, so a later peek sees only screens started after it.
        return shadowOf(main).getNextStartedActivity();
    }

    /** Lets the screen's countdown run for some seconds, with the server's answers arriving. */
    private static void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds; i++) {
            // idleFor moves the looper clock on by one second and runs the tasks that fall due.
            // The short real sleep gives background network work time to answer, and the second
            // idle runs callbacks posted meanwhile.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static String latest(List<JsonObject> requests, String key) {
        // Reads the last request's field as a string. It throws on an empty list, which is why the
        // cancellation test checks the size first.
        return requests.get(requests.size() - 1).get(key).getAsString();
    }

    @Test
    public void qrPaymentIsPaidWhenTheWalletScansIt() throws Exception {
        // The last two digits typed are cents: 1, 2, 5, 0 becomes "12.50".
        charge(1, 2, 5, 0);
        Intent toQr = choose(R.id.layout_alipay);
        assertEquals(QrPayActivity.class.getName(), toQr.getComponent().getClassName());
        assertEquals("12.50", toQr.getStringExtra("amount"));
        // The Alipay row sends channel code "ALP" to the QR screen.
        assertEquals("ALP", toQr.getStringExtra("chcd"));

        QrPayActivity qrPay = Robolectric.buildActivity(QrPayActivity.class, toQr).setup().get();
        ImageView qr = qrPay.findViewById(R.id.iv_qr_image);
        // The QR image appears once the server has answered the order request.
        Server.await(() -> qr.getDrawable() != null);
        List<JsonObject> sent = server.scanPay.received("paut");
        // The request carries the amount as 12 zero-padded digits of cents: 12.50 →
        // "000000001250".
        assertEquals("000000001250", latest(sent, "transAmt"));
        // Keeps the order number the app generated, so the simulated scan and the success check
        // refer to the same order.
        String orderNum = latest(sent, "orderNum");

        pass(6);   // polled once: not paid yet
        assertNull(shadowOf(qrPay).peekNextStartedActivity());
        // The payer scans the QR link for this order with a payer code; the app's next poll sees
        // the payment.
        server.scanPay.payerScans("https://pay.wallet.example/qr/" + orderNum, "281234567890123456");
        pass(5);
        Server.await(() -> shadowOf(qrPay).peekNextStartedActivity() != null);
        Intent toSuccess = shadowOf(qrPay).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        QPResponse paid = toSuccess.getParcelableExtra("pay_data");
        assertEquals("00", paid.getRespCode());
        // The success data names the original order as paid, with response code "00".
        assertEquals(orderNum, paid.getOrigOrderNum());

        PaySuccessActivity success = Robolectric.buildActivity(PaySuccessActivity.class, toSuccess).setup().get();
        assertTrue(((TextView) success.findViewById(R.id.pay_success_total)).getText().toString().contains("12.50"));
    }

    @Test
    public void qrPaymentTheWalletCantPayShowsTheFailure() throws Exception {
        // 9, 0, 0 is 9.00. The payer code used below leads the server to refuse the payment.
        charge(9, 0, 0);
        QrPayActivity qrPay = Robolectric.buildActivity(QrPayActivity.class, choose(R.id.layout_alipay)).setup().get();
        ImageView qr = qrPay.findViewById(R.id.iv_qr_image);
        Server.await(() -> qr.getDrawable() != null);
        String orderNum = latest(server.scanPay.received("paut"), "orderNum");
        server.scanPay.payerScans("https://pay.wallet.example/qr/" + orderNum, "289999000011112222");
        pass(5);
        Server.await(() -> shadowOf(qrPay).peekNextStartedActivity() != null);
        Intent toFail = shadowOf(qrPay).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), toFail.getComponent().getClassName());

        PayFailActivity fail = Robolectric.buildActivity(PayFailActivity.class, toFail).setup().get();
        // code 51: not enough money
        assertEquals(fail.getString(R.string.resp_code_51), ((TextView) fail.findViewById(R.id.pay_fail_tip)).getText().toString());
    }

    @Test
    public void scannedCodeIsPaidAtOnce() throws Exception {
        charge(3, 0, 0, 0);
        Intent toScan = choose(R.id.layout_scan);
        assertEquals(CaptureActivity.class.getName(), toScan.getComponent().getClassName());
        // The payer-code scanner carries request code 1.
        assertEquals(1, toScan.getIntExtra("request_code", 0));
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, toScan).setup().get();
        // the preview surface comes up, the camera opens and shows the payer's code
        capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.surface_view)).getHolder());
        // Reads the camera manager's private "camera" field through reflection to reach the Camera
        // it opened.
        java.lang.reflect.Field cameraField = capture.getCameraManager().getClass().getDeclaredField("camera");
        cameraField.setAccessible(true);
        Camera camera = (Camera) cameraField.get(capture.getCameraManager());
        // The frame has to match the preview size, because the decoder reads it with those
        // dimensions.
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Delivers the frame to the preview callback as if the camera had produced it. Decoding it
        // starts the payment with no confirm step.
        shadowOf(camera).invokePreviewCallback(frame("281234567890123456", size.width, size.height));
        Server.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent toSuccess = shadowOf(capture).getNextStartedActivity();
        assertEquals(PaySuccessActivity.class.getName(), toSuccess.getComponent().getClassName());
        QPResponse paid = toSuccess.getParcelableExtra("pay_data");
        assertEquals("alice@wallet.example", paid.getConsumerAccount());
        // 3, 0, 0, 0 is 30.00, sent as "000000003000".
        assertEquals("000000003000", latest(server.scanPay.received("purc"), "transAmt"));
    }

    /** A camera preview frame (NV21: the luminance plane, then colour) showing a QR code. */
    private static byte[] frame(String code, int width, int height) throws Exception {
        // The code is drawn as a square as large as the shorter side, so it fits inside the frame.
        int side = Math.min(width, height);
        BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, side, side);
        // NV21 holds width×height luminance bytes followed by half as many colour bytes. For
        // example, 640×480 gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // 0x80 is the neutral value for the colour bytes. The loop below overwrites only the
        // luminance plane.
        java.util.Arrays.fill(frame, (byte) 0x80);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Centres the code. For 640×480, side is 480, so qx = x − 80 and qy = y. Pixels
                // outside the square stay light.
                int qx = x - (width - side) / 2, qy = y - (height - side) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < side && qy < side && qr.get(qx, qy);
                // Dark modules become luminance 0 and everything else 255.
                frame[y * width + x] = (byte) (dark ? 0 : 255);
            }
        }
        return frame;
    }

    @Test
    public void anUnknownPayerCodeShowsTheServersTextUntilTheCashierScansAgain() throws Exception {
        charge(4, 0, 0);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, choose(R.id.layout_scan)).setup().get();
        // The server does not recognise this payer code.
        capture.handleDecode(new Result("999999999999999999", null, null, BarcodeFormat.QR_CODE), null);
        TextView tip = capture.findViewById(R.id.error_tip);
        // The tip shows the server's own text, not a string from the app's resources.
        Server.await(() -> "Payer code not recognised, please scan again".equals(tip.getText().toString()));
        capture.findViewById(R.id.ok).performClick();
        // OK hides the tip, so the cashier can scan again without leaving the scanner.
        assertEquals(android.view.View.GONE, capture.findViewById(R.id.include_tip_layout).getVisibility());
        assertNull(shadowOf(capture).peekNextStartedActivity());
    }

    @Test
    public void scannedCodeLeftUnconfirmedIsCancelled() throws Exception {
        charge(5, 0, 0);
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, choose(R.id.layout_scan)).setup().get();
        capture.handleDecode(new Result("134567890123456789", null, null, BarcodeFormat.QR_CODE), null);
        // Waits until a purchase request carrying this exact scanned code has been recorded. The
        // size check keeps latest from reading an empty list.
        Server.await(() -> server.scanPay.received("purc").size() > 0 && latest(server.scanPay.received("purc"), "scanCodeId").equals("134567890123456789"));
        String orderNum = latest(server.scanPay.received("purc"), "orderNum");
        // Lets 64 seconds of the screen's countdown pass while the app keeps asking about the
        // order.
        pass(64);
        Server.await(() -> shadowOf(capture).peekNextStartedActivity() != null);
        Intent toFail = shadowOf(capture).getNextStartedActivity();
        assertEquals(PayFailActivity.class.getName(), toFail.getComponent().getClassName());
        // The fail screen gets type "pay_fail_b". The app has sent a cancel naming the original
        // order and has made at least 10 status inquiries.
        assertEquals("pay_fail_b", toFail.getStringExtra("fail_type"));
        assertEquals(orderNum, latest(server.scanPay.received("canc"), "origOrderNum"));
        assertTrue(server.scanPay.received("inqy").size() >= 10);
    }

    @Test
    public void keypadRefusesAZeroAmount() throws Exception {
        // 0, 0 is a zero amount, so charging only shows the no-amount tip and starts no screen.
        charge(0, 0);
        String message = main.getString(R.string.text_no_amount);
        Server.await(() -> message.equals(LoginTest.tipText()));
        assertNull(shadowOf(main).peekNextStartedActivity());
    }
}
