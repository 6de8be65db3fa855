package com.newland.mtype.module.common.emv;

import com.newland.me.N900Terminal;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import standin.PosCrypto;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers. A small level-2 kernel: it selects
 * the card's application among the loaded AIDs (none fits: fallback), asks a contact card's
 * online PIN, builds the transaction data and an ARQC under the card's key, and goes online.
 */
public class EmvTransController {
    private static final Map<String, Integer> ATC = new HashMap<String, Integer>();

    private final EmvModule module;
    private final N900Terminal terminal;
    private final EmvLevel2ControllerExtListener listener;
    private final Semaphore pinEntered = new Semaphore(0);
    private volatile Boolean finished;
    private volatile byte[] pinBlock;

    EmvTransController(EmvModule module, N900Terminal terminal, EmvLevel2ControllerExtListener listener) {
        this.module = module;
        this.terminal = terminal;
        this.listener = listener;
    }

    public void startEmv(final BigDecimal amount, final BigDecimal otherAmount, final boolean forceOnline) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                runKernel(amount, otherAmount);
            }
        }, "n900-emv").start();
    }

    private void runKernel(BigDecimal amount, BigDecimal otherAmount) {
        EmvTransInfo info = new EmvTransInfo();
        try {
            N900Terminal.Card card = terminal.card();
            if (card == null || card.kind == 0) {
                listener.onError(this, new Exception("no chip card"));
                finish(info);
                return;
            }
            byte[] track2 = PosCrypto.unhex(padF(card.track2.replace('=', 'D')));
            info.setCard(card.pan, card.sequenceNumber, card.expiry, track2);
            if (!module.supports(card.aid)) {
                info.setExecuteRslt(0x0A);
                listener.onFallback(info);
                return;
            }
            fillTransactionData(info, card, amount, otherAmount);
            if (card.kind == 1) {
                listener.onRequestPinEntry(this, info);
                if (finished == null && !pinEntered.tryAcquire(60, TimeUnit.SECONDS)) {
                    finished = false;
                }
                if (pinBlock != null && pinBlock.length > 0) {
                    info.put(0x9F34, new byte[]{0x02, 0x03, 0x00}); // online enciphered PIN
                }
            }
            if (finished == null) {
                info.setExecuteRslt(0x04);
                listener.onRequestOnline(this, info);
            }
        } catch (Exception e) {
            listener.onError(this, e);
        }
        finish(info);
    }

    private void finish(EmvTransInfo info) {
        try {
            listener.onEmvFinished(finished != null && finished, info);
        } catch (Exception e) {
            listener.onError(this, e);
        }
    }

    private void fillTransactionData(EmvTransInfo info, N900Terminal.Card card, BigDecimal amount, BigDecimal other)
            throws Exception {
        int atc;
        // Under EMV the application transaction counter in 9F36 is kept by the card and read from
        // it. In this stub it is a per-PAN counter held in this process, starting at 1 for a PAN
        // not seen before.
        synchronized (ATC) {
            atc = ATC.containsKey(card.pan) ? ATC.get(card.pan) + 1 : 1;
            ATC.put(card.pan, atc);
        }
        byte[] un = new byte[4];
        new SecureRandom().nextBytes(un);
        info.put(0x9F02, bcd12(amount));
        info.put(0x9F03, bcd12(other));
        info.put(0x9F1A, PosCrypto.unhex("0156"));
        info.put(0x5F2A, PosCrypto.unhex("0156"));
        info.put(0x95, new byte[5]);
        info.put(0x9A, PosCrypto.unhex(new SimpleDateFormat("yyMMdd", Locale.ROOT).format(new Date())));
        info.put(0x9C, new byte[]{0});
        info.put(0x9F37, un);
        info.put(0x82, PosCrypto.unhex("7C00"));
        info.put(0x9F36, new byte[]{(byte) (atc >> 8), (byte) atc});
        info.put(0x9F33, PosCrypto.unhex("E0E1C8"));
        info.put(0x9F35, new byte[]{0x22});
        info.put(0x9F1E, "N900SIM1".getBytes(StandardCharsets.US_ASCII));
        info.put(0x84, PosCrypto.unhex(card.aid));
        info.put(0x9F09, PosCrypto.unhex("0030"));
        info.put(0x9F10, PosCrypto.unhex("07010103A00000"));
        info.put(0x9F27, new byte[]{(byte) 0x80});
        info.put(0x9F34, PosCrypto.unhex("1F0302"));
        StringBuilder cdol = new StringBuilder();
        for (int t : new int[]{0x9F02, 0x9F03, 0x9F1A, 0x95, 0x5F2A, 0x9A, 0x9C, 0x9F37, 0x82, 0x9F36}) {
            cdol.append(PosCrypto.hex(info.tag(t)));
        }
        // Under EMV the chip card computes the ARQC in 9F26, and its cryptogram information data
        // in 9F27, with its issuer-held key in answer to GENERATE AC. In this stub the terminal
        // side derives the cryptogram instead, from SHA-256 of "card-key:" plus the PAN and a hash
        // of the CDOL data, and 9F27 and the issuer application data in 9F10 are fixed values.
        info.put(0x9F26, arqc(card.pan, PosCrypto.unhex(cdol.toString())));
    }

    /** The card's cryptogram: its key (from the PAN) over the hash of the CDOL data. */
    public static byte[] arqc(String pan, byte[] cdolData) throws Exception {
        byte[] key = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256")
                .digest(("card-key:" + pan).getBytes(StandardCharsets.US_ASCII)), 16);
        byte[] h = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(cdolData), 8);
        return PosCrypto.ecb(key, h, true);
    }

    private static byte[] bcd12(BigDecimal yuan) {
        return PosCrypto.unhex(String.format("%012d", yuan.movePointRight(2).longValue()));
    }

    private static String padF(String s) {
        return s.length() % 2 == 0 ? s : s + "F";
    }

    public void doEmvFinish(boolean success) {
        finished = success;
        pinEntered.release();
    }

    public void transferConfirm(boolean confirm) {
        if (!confirm) {
            finished = false;
        }
    }

    public void sendPinInputResult(byte[] pinBlock) {
        this.pinBlock = pinBlock;
        pinEntered.release();
    }
}
