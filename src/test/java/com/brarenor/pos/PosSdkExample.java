/*
 * Walks the whole SDK flow once under Robolectric and prints each step to standard output instead
 * of asserting. A PosTestBed supplies the device and the acquirer host, and a ManagementServer
 * activates the terminal and serves parameters that name that host. Keys, AIDs and CA keys are
 * then loaded; a swiped card is read with a PIN, sold, printed and voided; a scan-code order is
 * placed and polled until final; and the platform's statistics are fetched. The steps share the
 * bed, the card read and each trade's returned Trans, so they must run in this order.
 */
package com.brarenor.pos;

import android.os.Parcelable;

import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.management.ManagementApi;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.printer.PrinterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.ManagementServer;

/**
 * The POS SDK example (README): the N900 device stand-in, the acquirer host stand-in and the
 * management platform stand-in, both on 127.0.0.1. Run: mvn -B -q test -Dtest=PosSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PosSdkExample {
    @Test
    public void run() throws Exception {
        // connect the device, build the transaction APIs; the acquirer host stand-in starts
        PosTestBed bed = new PosTestBed(RuntimeEnvironment.getApplication());
        System.out.println("acquirer host stand-in on 127.0.0.1:" + bed.host.port() + ", N900 connected");

        // management platform: activate the terminal, download its parameters (they name the host)
        ManagementServer platform = new ManagementServer().start();
        // Attach and provision come before any download, so the parameters served for this serial
        // name the host the bed started.
        platform.attach(bed.host);
        platform.provision("N900SN0001", "898100012340001", "示例商户", PosTestBed.TERMINAL_ID);
        // Must be assigned before ManagementApi is constructed on the next line.
        com.brarenor.pos.sdk.constant.Config.ManagementServer.BASE_ADDR = platform.baseUrl();
        ManagementApi management = new ManagementApi(bed.context);
        CILRequest device = new CILRequest();
        device.setSnCode("N900SN0001");
        device.setTermCode(PosTestBed.TERMINAL_ID);
        System.out.println("activation: status " + management.activeDevice(device).getStatus());
        // The downloaded parameters become the SDK's system parameters, and the next line reads
        // the host address and merchant name back from them.
        CILSDK.setSystemParams(management.downloadParameters(device).getData());
        System.out.println("parameters: acquirer host " + CILSDK.getSystemParams().getTransIp1() + ":"
                + CILSDK.getSystemParams().getTransPort1() + ", merchant " + CILSDK.getSystemParams().getMerName());

        // key management: RSA key, master key, sign-in (work keys), AID and CA key downloads
        bed.signIn();
        System.out.println("signed in: PIN, MAC and data keys loaded into the device");
        // Both loads go through the device's key loader and come after sign-in has put the work
        // keys in.
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        bed.manageApi.loadICPublicKey(bed.pos.getN900KeysLoader());
        System.out.println("AIDs and CA public keys loaded into the EMV module");

        // a swiped card; the cardholder types 123456 on the keypad (the host keeps the account)
        bed.host.account("6222020200112233445", "100.00", "123456");
        // The bed presents the card and types 123456 when the SDK asks for a PIN. The result holds
        // either the card or the SDK's error, and an error ends the run.
        PosTestBed.Read read = bed.readCard(
                N900Terminal.Card.stripe("6222020200112233445=25121010000000000000", null), "123456", "12.34");
        if (read.error != null) {
            throw read.error;
        }
        System.out.println("card read: " + read.card.getCardNumber() + " expires " + read.card.getCardExpirationDate()
                + ", PIN block " + read.card.getPinBins().length + " bytes under the PIN key");

        // a sale with that card, and its void
        Trade.getInstance();
        TransactionInfo sale = new TransactionInfo("CONSUME_TYPE");
        sale.setAmount("12.34");
        sale.setCardType(1);
        // The account starts at 100.00, so the balance printed after this 12.34 sale is 87.66.
        Trans trans = bed.cardTrade(sale, read.card);
        System.out.println("sale: response " + trans.getRespCode() + ", ref " + trans.getRefNum() + ", auth "
                + trans.getRevAuthCode() + "; balance now " + bed.host.balance("6222020200112233445"));

        // a receipt printed on the device
        Receipt receipt = ReceiptUtil.transToReceipt(bed.context, trans);
        receipt.setMerName("示例商户");
        // printCommonReceipt builds the print script for the receipt; the callback prints the
        // printer file path and the text that came out, or else the failure.
        new N900Printer(bed.connection).print(new N900PrintStyleHelper().printCommonReceipt(receipt, null, "BPP", false, true),
                2, new Callback<PrinterResult>() {
                    @Override
                    public void onResult(PrinterResult result) {
                        System.out.println("printed (" + N900Terminal.printerFile() + "):\n" + result.getPrintedText());
                    }

                    @Override
                    public void onError(Parcelable data, Exception e) {
                        System.out.println("print failed: " + e);
                    }
                });

        // The void names the sale by its reference number, authorisation code, batch and trace
        // numbers; once approved, the balance returns to 100.00.
        TransactionInfo backout = new TransactionInfo("BACKOUT_TYPE");
        backout.setAmount("12.34");
        backout.setCardType(1);
        backout.setReferenceNumber(trans.getRefNum());
        backout.setRevAuthCode(trans.getRevAuthCode());
        backout.setBatchNum(trans.getBatchNum());
        backout.setTraceNum(trans.getTraceNum());
        System.out.println("void: response " + bed.cardTrade(backout, read.card).getRespCode()
                + "; balance now " + bed.host.balance("6222020200112233445"));

        // a scan-code payment: pending until the payer confirms, polled until final
        bed.host.wallet("281234567890123456", "50.00", 2);
        TransactionInfo qr = new TransactionInfo("QR_TYPE");
        qr.setAmount("8.00");
        qr.setScanCodeId("281234567890123456");
        Trans order = bed.otherTrade(4, qr);
        System.out.println("scan-code order: response " + order.getRespCode() + " (pending)");
        // The query carries the pending order's batch and trace numbers so it refers to that
        // order; when it returns, the wallet shows 50.00 − 8.00 = 42.00.
        TransactionInfo query = new TransactionInfo("QR_QUERY_TYPE");
        query.setScanCodeId("281234567890123456");
        query.setPosTnputStyle("040");
        query.setBatchNum(order.getBatchNum());
        query.setTraceNum(order.getTraceNum());
        query.setPeriod(300);
        query.setLimitTime(6);
        Trans paid = bed.otherTrade(4, query);
        System.out.println("scan-code query: response " + paid.getRespCode() + ", " + paid.getCardBrand()
                + " " + paid.getTransAmt() + "; wallet now " + bed.host.balance("281234567890123456"));

        // statistics from the management platform
        CILResponse.Info stat = management.downloadStat(device).getData();
        System.out.println("statistics: " + stat.getTransCount() + " sale(s) " + stat.getTransAmtSum() + ", "
                + stat.getBackTransCount() + " void/refund(s) " + stat.getBackTransAmtSum() + ", "
                + stat.getSctTransCount() + " scan-code " + stat.getSctTransAmtSum());
        // Stops the management platform, and through close also the acquirer host.
        platform.stop();
        bed.close();
    }
}
