/*
 * Checks card reading end to end on a PosTestBed that is signed in before each test and closed
 * after. Each read takes a card, a PIN and an amount. The test then compares the resulting card
 * number, expiry, track data, PIN block and EMV field 55 with what the card and the host's keys
 * imply. The chip and contactless tests load the host's AID parameters first.
 */
package com.brarenor.pos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.newland.me.N900Terminal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

import standin.PosCrypto;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CardReadingTest {
    /**
     * Every card in these tests carries this PAN, and pinOf needs it to read a PIN block back.
     */
    private static final String PAN = "6222020200112233445";
    private PosTestBed bed;

    @Before
    public void setUp() throws Exception {
        bed = new PosTestBed(RuntimeEnvironment.getApplication());
        // Sign-in gives the terminal its work keys, including the PIN key that pinOf relies on.
        bed.signIn();
    }

    @After
    public void tearDown() throws Exception {
        bed.close();
    }

    private String pinOf(byte[] block) {
        // Runs the PIN block through the host's PIN key for this terminal. The PIN is then read
        // from the clear block against the PAN, so a match shows the block was made under the key
        // that sign-in loaded.
        byte[] clear = PosCrypto.ecb(bed.host.terminal(PosTestBed.TERMINAL_ID).pinKey(), block, false);
        return PosCrypto.pinFromBlock(clear, PAN);
    }

    @Test
    public void swipedCardWithPinGivesCardInfoWithPinBlockUnderTheLoadedKey() throws Exception {
        // Track 2 holds the PAN, then '=', the expiry 2512 (YYMM) and the service code 101. The
        // expected expiry is those four digits.
        String track2 = PAN + "=25121010000000000000";
        PosTestBed.Read r = bed.readCard(N900Terminal.Card.stripe(track2, null), "123456", "1.00");
        assertNull(r.error);
        assertEquals(PAN, r.card.getCardNumber());
        assertEquals("2512", r.card.getCardExpirationDate());
        assertArrayEquals(track2.getBytes(StandardCharsets.US_ASCII), r.card.getTrack2());
        assertEquals("123456", pinOf(r.card.getPinBins()));
    }

    @Test
    public void swipeIsRefusedForAChipCardAndWhenThePinIsCancelled() throws Exception {
        // This card's service code starts with 2, which on track 2 marks a chip card, so the swipe
        // is refused with the reader's chip-card message instead of being read.
        PosTestBed.Read chip = bed.readCard(N900Terminal.Card.stripe(PAN + "=25122010000000000000", null), "1234", "1.00");
        assertEquals("此卡是芯片卡,请插卡或挥卡", chip.error.getMessage());
        // A null PIN means PIN entry is cancelled, and the read ends with that error.
        PosTestBed.Read cancelled = bed.readCard(N900Terminal.Card.stripe(PAN + "=25121010000000000000", null), null, "1.00");
        assertEquals("PIN input is canceled", cancelled.error.getMessage());
    }

    @Test
    public void icCardIsReadThroughEmvWithField55AndPin() throws Exception {
        // The last test shows that an AID outside the loaded set gives no field 55, so the AIDs
        // are loaded before the chip read.
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        // The expiry 251231 is in YYMMDD form, and 001 is the card sequence number that
        // getSequenceSerialNum returns.
        PosTestBed.Read r = bed.readCard(N900Terminal.Card.chip(PAN, "251231", "001", "A000000333010101"), "8888", "12.34");
        assertNull(r.error);
        assertEquals(PAN, r.card.getCardNumber());
        assertEquals("001", r.card.getSequenceSerialNum());
        assertEquals("8888", pinOf(r.card.getPinBins()));
        // Tag 9F02 with length 06 carries the amount 12.34 as 000000001234 in minor units. 9F2608
        // is the cryptogram tag with its eight-byte length, and only this header is matched
        // because the value varies. Field 55 itself is the failure message.
        assertTrue(r.card.getField55(), r.card.getField55().contains("9F0206000000001234"));
        assertTrue(r.card.getField55().contains("9F2608"));
    }

    @Test
    public void contactlessAsksThePinOnlineAndAnUnknownAidFallsBack() throws Exception {
        bed.manageApi.loadAidParamter(bed.pos.getN900KeysLoader());
        // The tap still yields a PIN block, with the PIN taken online, and the expiry 2611 is cut
        // from 261130.
        PosTestBed.Read tap = bed.readCard(N900Terminal.Card.contactless(PAN, "261130", "002", "A000000333010102"), "4321", "5.00");
        assertEquals("4321", pinOf(tap.card.getPinBins()));
        assertEquals("2611", tap.card.getCardExpirationDate());
        // A000000999101010 is not among the loaded AIDs, so card data comes back but field 55 is
        // null.
        PosTestBed.Read other = bed.readCard(N900Terminal.Card.chip(PAN, "251231", "001", "A000000999101010"), "4321", "5.00");
        assertNull(other.card.getField55());
    }
}
