package com.brarenor.pos;

import android.os.Parcelable;

import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.printer.PrinterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The POS SDK example (README): the N900 device stand-in and the acquirer host stand-in on
 * 127.0.0.1. Run: mvn -B -q test -Dtest=PosSdkExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PosSdkExample {
    @Test
    public void run() throws Exception {
        // connect the device, point the SDK at the host, build the transaction APIs
        PosTestBed bed = new PosTestBed(RuntimeEnvironment.getApplication());
        System.out.println("acquirer host stand-in on 127.0.0.1:" + bed.host.port() + ", N900 connected");

        // key management: RSA key, master key, sign-in (work keys), AID and CA key downloads
        bed.signIn();
        System.out.println("signed in: PIN, MAC and data keys loaded into the device");
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        bed.manageApi.loadICPublicKey(bed.pos.getN900KeysLoader());
        System.out.println("AIDs and CA public keys loaded into the EMV module");

        // a swiped card; the cardholder types 123456 on the keypad
        PosTestBed.Read read = bed.readCard(
                N900Terminal.Card.stripe("6222020200112233445=25121010000000000000", null), "123456", "12.34");
        if (read.error != null) {
            throw read.error;
        }
        System.out.println("card read: " + read.card.getCardNumber() + " expires " + read.card.getCardExpirationDate()
                + ", PIN block " + read.card.getPinBins().length + " bytes under the PIN key");

        // a receipt printed on the device
        Trans trans = new Trans();
        trans.setMerCode("898100012340001");
        trans.setTermCode(PosTestBed.TERMINAL_ID);
        trans.setCardNo(read.card.getCardNumber());
        trans.setTransAmt("12.34");
        trans.setTransDatetime("1213153000");
        Receipt receipt = ReceiptUtil.transToReceipt(bed.context, trans);
        receipt.setMerName("示例商户");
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
        bed.close();
    }
}
