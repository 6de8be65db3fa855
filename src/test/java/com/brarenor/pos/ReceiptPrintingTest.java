/*
 * Prints receipts through N900Printer to the N900 terminal and checks the text that comes out. A
 * fresh PosTestBed per test supplies the connection. The print helper sends a script and keeps the
 * PrinterResult that the callback delivers. The tests then read the terminal's printed text to
 * check labels, amounts, the formatted time and the trailing feed lines, and to check that script
 * commands do not appear as paper text.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;

import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.printer.PrinterResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ReceiptPrintingTest {
    private PosTestBed bed;
    /**
     * Written by the print callback; each print replaces it.
     */
    private PrinterResult result;

    @Before
    public void setUp() throws Exception {
        bed = new PosTestBed(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        bed.close();
    }

    private void print(byte[] script) {
        new N900Printer(bed.connection).print(script, 2, new Callback<PrinterResult>() {
            @Override
            public void onResult(PrinterResult r) {
                result = r;
            }

            @Override
            public void onError(Parcelable data, Exception e) {
                throw new AssertionError(e);
            }
        });
        // This check holds only if print delivers its callback before it returns, which this
        // helper relies on.
        assertNotNull(result);
    }

    @Test
    public void aSaleReceiptIsPrintedOnTheDevice() {
        Trans trans = new Trans();
        trans.setMerCode("898100012340001");
        trans.setTermCode(PosTestBed.TERMINAL_ID);
        trans.setCardNo("622202******3445");
        trans.setTransAmt("12.34");
        trans.setTraceNum("000007");
        // The packed value 1213153000 comes out on paper as -12-13 15:30:00, as checked below; the
        // year in front of it is left out of the check.
        trans.setTransDatetime("1213153000");
        Receipt receipt = ReceiptUtil.transToReceipt(bed.context, trans);
        receipt.setMerName("测试商户");
        print(new N900PrintStyleHelper().printCommonReceipt(receipt, null, "BPP", false, true));
        String paper = N900Terminal.get().printed();
        assertTrue(paper, paper.contains("商户名称(MERCHANT NAME):测试商户\n"));
        assertTrue(paper.contains("卡号(CARD NO):622202******3445\n"));
        assertTrue(paper.contains("CNY 12.34"));
        assertTrue(paper.contains("-12-13 15:30:00"));
        // The receipt ends with three line feeds.
        assertTrue(paper.endsWith("\n\n\n"));
    }

    @Test
    public void scriptCommandsStayOnTheirOwnLines() {
        // For an empty Receipt, the first printed line, trimmed, is exactly the asserted text, so
        // no script command line comes before it.
        print(new N900PrintStyleHelper().printCommonReceipt(new Receipt(), null, "BPP", false, false));
        String firstLine = N900Terminal.get().printed().split("\n")[0];
        assertEquals("无", firstLine.trim());
        // A QR script appears on paper as a [QRCODE ...] line holding its content, and the raw !hz
        // command does not appear.
        print(new N900PrintStyleHelper().printQRCodeReceipt("https://pay.example/q/1", 1, 6));
        String paper = N900Terminal.get().printed();
        assertTrue(paper, paper.contains("[QRCODE https://pay.example/q/1]"));
        assertFalse(paper.contains("!hz"));
    }
}
