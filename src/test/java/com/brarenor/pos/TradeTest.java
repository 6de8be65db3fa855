/*
 * Runs card and scan-code transactions end to end against the AcquirerHost and checks response
 * codes and the balances the host keeps. Each test gets a fresh bed, signs in, opens an account
 * holding 100.00 with PIN 123456 and reads a swiped card once. info builds each TransactionInfo.
 * For follow-up trades it also copies the original Trans's reference, authorisation code, batch,
 * trace, card number and time, so the host can find that trade. Balances are checked after the
 * steps that move money.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.sdk.manage.N900SerialNumGenerator;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.SharedPreferencesUtils;
import com.newland.me.N900Terminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeTest {
    private static final String PAN = "6222020200112233445";
    private PosTestBed bed;
    /**
     * A swipe read in setUp with the correct PIN and reused by most trades.
     */
    private CardInfo swiped;

    @Before
    public void setUp() throws Exception {
        bed = new PosTestBed(RuntimeEnvironment.getApplication());
        bed.signIn();
        bed.host.account(PAN, "100.00", "123456");
        swiped = bed.readCard(N900Terminal.Card.stripe(PAN + "=25121010000000000000", null), "123456", "12.34").card;
    }

    @After
    public void tearDown() throws Exception {
        bed.close();
    }

    /**
     * original is null for a first trade; for voids, refunds, completions, tips and signature
     * uploads it is the trade being referred to.
     */
    private static TransactionInfo info(String type, String amount, Trans original) {
        TransactionInfo info = new TransactionInfo(type);
        info.setAmount(amount);
        info.setCardType(1);
        if (original != null) {
            info.setReferenceNumber(original.getRefNum());
            info.setRevAuthCode(original.getRevAuthCode());
            info.setBatchNum(original.getBatchNum());
            info.setTraceNum(original.getTraceNum());
            info.setCardNum(original.getCardNo());
            info.setTransDatetime(original.getTransDatetime());
        }
        return info;
    }

    @Test
    public void aCardSaleIsApprovedThenVoidedOnce() throws Exception {
        Trans sale = bed.cardTrade(info("CONSUME_TYPE", "12.34", null), swiped);
        assertEquals("00", sale.getRespCode());
        assertEquals("PER", sale.getTransCode());
        // 100.00 − 12.34 = 87.66.
        assertEquals("87.66", bed.host.balance(PAN));
        Trans voided = bed.cardTrade(info("BACKOUT_TYPE", "12.34", sale), swiped);
        assertEquals("00", voided.getRespCode());
        assertEquals("100.00", bed.host.balance(PAN));
        // A second void of the same sale is refused with 12.
        assertEquals("12", bed.cardTrade(info("BACKOUT_TYPE", "12.34", sale), swiped).getRespCode());
    }

    @Test
    public void refundsStopAtTheRecordedSaleAndWrongPinsAndBalancesAreRefused() throws Exception {
        Trans sale = bed.cardTrade(info("CONSUME_TYPE", "12.34", null), swiped);
        // A 10.00 refund raises the balance to 97.66. A further 5.00 would make 15.00 refunded,
        // more than the 12.34 sale, so it is refused with 61 and the balance stays at 97.66.
        assertEquals("00", bed.cardTrade(info("REFUND_TYPE", "10.00", sale), swiped).getRespCode());
        assertEquals("61", bed.cardTrade(info("REFUND_TYPE", "5.00", sale), swiped).getRespCode());
        assertEquals("97.66", bed.host.balance(PAN));
        // 500.00 is more than the 97.66 balance, so it is refused with 51.
        assertEquals("51", bed.cardTrade(info("CONSUME_TYPE", "500.00", null), swiped).getRespCode());
        // A read with the wrong PIN gives a card whose PIN block the host refuses with 55.
        CardInfo wrongPin = bed.readCard(N900Terminal.Card.stripe(PAN + "=25121010000000000000", null), "654321", "1").card;
        assertEquals("55", bed.cardTrade(info("CONSUME_TYPE", "1.00", null), wrongPin).getRespCode());
    }

    @Test
    public void aTradeWhoseMacIsWrongIsRefused() throws Exception {
        // The device still holds the old work keys, so its MAC does not match what the host
        // expects; the trade is refused with A0 and no money moves.
        bed.manageApi.loadWorkKey(); // the host issues new keys that the device never loads
        assertEquals("A0", bed.cardTrade(info("CONSUME_TYPE", "1.00", null), swiped).getRespCode());
        assertEquals("100.00", bed.host.balance(PAN));
    }

    @Test
    public void preAuthorisationIsHeldThenCompletedWithinItsAmount() throws Exception {
        // The 50.00 hold leaves 50.00 available. A 60.00 sale gets 51, a 60.00 completion exceeds
        // the hold and gets 61, and a 40.00 completion is taken, leaving 100.00 − 40.00 = 60.00.
        Trans auth = bed.cardTrade(info("PREAUTH_TYPE", "50.00", null), swiped);
        assertEquals("00", auth.getRespCode());
        assertEquals("51", bed.cardTrade(info("CONSUME_TYPE", "60.00", null), swiped).getRespCode());
        assertEquals("61", bed.cardTrade(info("PREAUTH_COMPLETE_TYPE", "60.00", auth), swiped).getRespCode());
        assertEquals("00", bed.cardTrade(info("PREAUTH_COMPLETE_TYPE", "40.00", auth), swiped).getRespCode());
        assertEquals("60.00", bed.host.balance(PAN));
    }

    @Test
    public void chipAndContactlessCardsPayAndTheBalanceIsAsked() throws Exception {
        // AIDs are loaded before the chip and contactless reads, which name the application
        // A000000333010101.
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        CardInfo chip = bed.readCard(N900Terminal.Card.chip(PAN, "251231", "1", "A000000333010101"), "123456", "20.00").card;
        TransactionInfo sale = info("CONSUME_TYPE", "20.00", null);
        // The card type follows the read: 2 for the chip read here and 3 for the tap below,
        // against 1 for the swipe that info sets.
        sale.setCardType(2);
        assertEquals("00", bed.cardTrade(sale, chip).getRespCode());
        CardInfo tap = bed.readCard(N900Terminal.Card.contactless(PAN, "251231", "2", "A000000333010101"), "123456", "5.00").card;
        TransactionInfo tapSale = info("CONSUME_TYPE", "5.00", null);
        tapSale.setCardType(3);
        assertEquals("00", bed.cardTrade(tapSale, tap).getRespCode());
        TransactionInfo balance = info("BALANCE_TYPE", "0", null);
        // After the 20.00 and 5.00 sales, the inquiry made with the swiped card reports 75.00,
        // with transaction code PBI.
        Trans inquiry = bed.cardTrade(balance, swiped);
        assertEquals("PBI", inquiry.getTransCode());
        assertEquals("75.00", inquiry.getTransAmt());
    }

    @Test
    public void theBatchMovesOnOnceWhenTheTraceNumberWraps() {
        // The counters are seeded in shared preferences before the generator is built, with the
        // trace number at 999999 and the batch at 7.
        SharedPreferencesUtils.put(bed.context, "KEY_SERIAL_NUM", 999999);
        SharedPreferencesUtils.put(bed.context, "KEY_BATCH_NUM", 7);
        N900SerialNumGenerator numbers = new N900SerialNumGenerator(bed.context);
        assertEquals("999999", numbers.getSerialNum());
        // In the asserted sequence, the first batch read gives 000007, the next 000008, a repeat
        // still 000008, and the trace then restarts at 000001; the batch moved on once, not on
        // every read.
        assertEquals("000007", numbers.getBatchNum());
        assertEquals("000008", numbers.getBatchNum());
        assertEquals("000008", numbers.getBatchNum());
        assertEquals("000001", numbers.getSerialNum());
    }

    @Test
    public void aScanCodePaymentIsPendingThenFinal() throws Exception {
        String code = "281234567890123456";
        // The wallet holds 50.00.
        bed.host.wallet(code, "50.00", 2);
        TransactionInfo pay = info("QR_TYPE", "8.00", null);
        pay.setScanCodeId(code);
        Trans pending = bed.otherTrade(4, pay);
        // The order comes back 09; the query built from the pending Trans then brings 00 with
        // brand ALP, and 50.00 − 8.00 = 42.00 remains.
        assertEquals("09", pending.getRespCode());
        TransactionInfo query = info("QR_QUERY_TYPE", "8.00", pending);
        query.setScanCodeId(code);
        query.setPosTnputStyle("040");
        query.setPeriod(300);
        query.setLimitTime(6);
        Trans paid = bed.otherTrade(4, query);
        assertEquals("00", paid.getRespCode());
        assertEquals("ALP", paid.getCardBrand());
        assertEquals("42.00", bed.host.balance(code));
    }

    @Test
    public void aTipIsAddedToASaleAndTheSignatureUploadedInParts() throws Exception {
        Trans sale = bed.cardTrade(info("CONSUME_TYPE", "10.00", null), swiped);
        // A 2.00 tip on the 10.00 sale takes the balance from 90.00 to 88.00, and revoking the tip
        // restores 90.00.
        Trans tip = bed.otherTrade(5, info("TIP_TAKE_TYPE", "2.00", sale));
        assertEquals("00", tip.getRespCode());
        assertEquals("88.00", bed.host.balance(PAN));
        assertEquals("00", bed.otherTrade(5, info("TIP_REVOKE_TYPE", "2.00", tip)).getRespCode());
        assertEquals("90.00", bed.host.balance(PAN));

        byte[] image = null;
        // the first image, of exactly 800 bytes, goes as the only part of an upload in parts
        for (int size : new int[]{800, 1900}) {
            image = new byte[size];
            // Seed 7 makes the bytes the same on every run. Each image is written to a temp file
            // whose path the upload reads.
            new Random(7).nextBytes(image);
            File file = File.createTempFile("sign", ".jbg");
            file.deleteOnExit();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
            TransactionInfo sign = info("UPLOAD_ELECTROIC_SIGN_TYPE", "10.00", sale);
            sign.setJbgPath(file.getPath());
            sign.setOriginal("from_consume_activity");
            sign.setLocalTransDate("1213");
            sign.setLocalTransTime("153000");
            assertEquals("00", bed.otherTrade(5, sign).getRespCode());
        }
        // After both uploads the host holds the second, 1900-byte image, so joining its parts must
        // give back exactly those bytes.
        assertNotNull(bed.host.signature(sale.getRefNum()));
        assertArrayEquals(image, bed.host.signature(sale.getRefNum()));
    }
}
