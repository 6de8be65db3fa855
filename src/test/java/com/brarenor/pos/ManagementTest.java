/*
 * Runs the management API against a ManagementServer and a PosTestBed's acquirer host under
 * Robolectric. One server is started for the whole class, and its address is written into Config
 * before any ManagementApi exists. Each test then builds a fresh bed, attaches that bed's host to
 * the server, provisions the terminal serial again and makes a new ManagementApi. The tests check
 * that parameter download waits for activation, that downloaded parameters redirect the SDK's
 * socket settings, and that bills, statistics, the settlement slip and update checks reflect
 * trades the host recorded.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcelable;

import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.newland.N900PrintStyleHelper;
import com.brarenor.pos.newland.N900Printer;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.constant.TransConstants;
import com.brarenor.pos.sdk.management.ManagementApi;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.ReceiptUtil;
import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.printer.PrinterResult;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.ManagementServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ManagementTest {
    private static final String SN = "N900SN0001";
    /**
     * Shared by every test in the class; it is started once in startServer and stopped once in
     * stopServer.
     */
    private static ManagementServer server;
    private PosTestBed bed;
    private ManagementApi api;

    @BeforeClass
    public static void startServer() throws Exception {
        server = new ManagementServer().start();
        // ManagementApi copies the base address when it loads: set it first
        Config.ManagementServer.BASE_ADDR = server.baseUrl();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() throws Exception {
        bed = new PosTestBed(RuntimeEnvironment.getApplication());
        // Each test's bed starts a new acquirer host, so the server is attached to that host
        // before anything is downloaded; the port check in the first test depends on the
        // parameters naming this host.
        server.attach(bed.host);
        server.provision(SN, "898100012340001", "示例商户", PosTestBed.TERMINAL_ID);
        api = new ManagementApi(bed.context);
    }

    @After
    public void tearDown() throws Exception {
        bed.close();
    }

    /**
     * Builds the minimal request that every call here uses: the provisioned serial and the bed's
     * terminal ID.
     */
    private static CILRequest request() {
        CILRequest r = new CILRequest();
        r.setSnCode(SN);
        r.setTermCode(PosTestBed.TERMINAL_ID);
        return r;
    }

    @Test
    public void activationThenParametersPointTheSdkAtTheHost() throws Exception {
        // Before activation, parameter download is answered with status 2 rather than 0.
        CILResponse early = api.downloadParameters(request());
        assertEquals(2, early.getStatus());
        CILRequest active = request();
        active.setDeviceToken("token-1");
        assertEquals(0, api.activeDevice(active).getStatus());
        assertEquals("token-1", server.deviceToken(SN));

        // PORT is set to a value the host will not have, so the assertion below proves that
        // setSystemParams rewrote it from the downloaded parameters.
        Config.SocketServer.PORT = 1;
        CILResponse params = api.downloadParameters(request());
        assertEquals(0, params.getStatus());
        CILSDK.setSystemParams(params.getData());
        assertEquals(bed.host.port(), Config.SocketServer.PORT);
        bed.signIn();
        // After the parameters are set and sign-in is done, Config.IsoMsg carries the merchant
        // name the server was provisioned with.
        assertEquals("示例商户", Config.IsoMsg.MERCHANT_NAME);
    }

    @Test
    public void billsStatisticsAndUpdatesComeFromWhatWasRecorded() throws Exception {
        // request() sets no device token, and activation still answers with status 0.
        assertEquals(0, api.activeDevice(request()).getStatus());
        bed.signIn();
        bed.host.account("6222020200112233445", "100.00", "123456");
        TransactionInfo sale = new TransactionInfo("CONSUME_TYPE");
        sale.setAmount("12.34");
        sale.setCardType(1);
        bed.cardTrade(sale, bed.readCard(N900Terminal.Card.stripe("6222020200112233445=25121010000000000000", null),
                "123456", "12.34").card);

        // One approved 12.34 sale was made, so the bill list holds exactly that transaction and
        // the statistics show 1 sale totalling 12.34 with 0 voids or refunds.
        CILResponse bills = api.downloadBills(request());
        assertEquals(1, bills.getTxn().length);
        assertEquals("12.34", bills.getTxn()[0].getTransAmt());
        CILResponse stat = api.downloadStat(request());
        assertEquals("1", stat.getData().getTransCount());
        assertEquals("12.34", stat.getData().getTransAmtSum());
        assertEquals("0", stat.getData().getBackTransCount());

        CILResponse settle = api.downloadTransSettle(request());
        // The settlement response becomes a receipt plus its detail list, and the helper returns
        // the slip as byte parts. Each part is printed in turn with mode 0, and any print error
        // fails the test through the callback.
        for (byte[] part : new N900PrintStyleHelper().printSettlesDetail(ReceiptUtil.responseToSettleReceipt(settle, "20241213"),
                ReceiptUtil.responseToExtraInfoList(settle.getData().getTransSettleList(), ReceiptUtil.TransSettleDetails))) {
            new N900Printer(bed.connection).print(part, 0, new Callback<PrinterResult>() {
                @Override
                public void onResult(PrinterResult r) {
                }

                @Override
                public void onError(Parcelable data, Exception e) {
                    throw new AssertionError(e);
                }
            });
        }
        // The printed text is read only after all parts have gone out; the checks look for the
        // consume transaction's label line and the merchant code line.
        String slip = N900Terminal.get().printed();
        assertTrue(slip, slip.contains("   " + TransConstants.getTextByTransCode(TransConstants.TC_CONSUME) + "  "));
        assertTrue(slip.contains("(MERCHANT CODE):898100012340001\n"));

        // Publishes version 12 of the named package, so checkUpdate for that package returns a URL
        // ending in name-version.apk.
        server.release("com.example.pos", "12", "fixes");
        CILRequest update = request();
        update.setApkName("com.example.pos");
        assertTrue(api.checkUpdate(update).getData().getApkUrl().endsWith("com.example.pos-12.apk"));
    }
}
