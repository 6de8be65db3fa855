package com.newland.me;

import com.newland.mtype.Device;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.ModuleType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Newland N900 terminal hardware behind the device SDK stand-in: the card in
 * the slot, on the reader or swiped, the PIN typed on its keypad, and the paper it prints on
 * (a text file: system property n900.printer.file, default target/n900-printer.txt). Examples
 * and tests present cards and PINs here; the SDK reads them through the mtype modules.
 */
public final class N900Terminal {
    private static N900Terminal instance;

    private final Device device;
    private Card card;
    private boolean busy;
    private boolean cancelled;
    private final StringBuilder printed = new StringBuilder();

    private N900Terminal() {
        device = new Device(this);
    }

    public static synchronized N900Terminal get() {
        if (instance == null) {
            instance = new N900Terminal();
        }
        return instance;
    }

    /** A fresh terminal: no keys, no card, nothing printed. */
    public static synchronized N900Terminal reset() {
        instance = new N900Terminal();
        return instance;
    }

    public Device device() {
        return device;
    }

    /** A card that the reader will see: swiped, inserted (IC) or tapped (contactless). */
    public static final class Card {
        public final int kind; // 0 stripe, 1 IC, 2 contactless
        public final String track2;
        public final String track3;
        public final String pan;
        public final String expiry; // YYMMDD
        public final String sequenceNumber;
        public final String aid;

        private Card(int kind, String track2, String track3, String pan, String expiry, String psn, String aid) {
            this.kind = kind;
            this.track2 = track2;
            this.track3 = track3;
            this.pan = pan;
            this.expiry = expiry;
            this.sequenceNumber = psn;
            this.aid = aid;
        }

        /** track2 like "6222020200112233445=25122010000000000000" (PAN, '=', YYMM, service code...). */
        public static Card stripe(String track2, String track3) {
            String pan = track2.substring(0, track2.indexOf('='));
            String exp = track2.substring(track2.indexOf('=') + 1, track2.indexOf('=') + 5) + "31";
            return new Card(0, track2, track3, pan, exp, null, null);
        }

        public static Card chip(String pan, String expiryYYMMDD, String psn, String aid) {
            return new Card(1, pan + "=" + expiryYYMMDD.substring(0, 4) + "2200000000000", null, pan, expiryYYMMDD, psn, aid);
        }

        public static Card contactless(String pan, String expiryYYMMDD, String psn, String aid) {
            return new Card(2, pan + "=" + expiryYYMMDD.substring(0, 4) + "2200000000000", null, pan, expiryYYMMDD, psn, aid);
        }
    }

    public synchronized void present(Card card) {
        this.card = card;
        notifyAll();
    }

    /** Waits for a card of one of the given kinds; null on timeout or cancel. */
    public synchronized Card waitForCard(boolean stripe, boolean ic, boolean rf, long timeout, TimeUnit unit)
            throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        busy = true;
        cancelled = false;
        try {
            while (!cancelled) {
                if (card != null && ((card.kind == 0 && stripe) || (card.kind == 1 && ic) || (card.kind == 2 && rf))) {
                    return card;
                }
                long left = end - System.nanoTime();
                if (left <= 0) {
                    return null;
                }
                TimeUnit.NANOSECONDS.timedWait(this, left);
            }
            return null;
        } finally {
            busy = false;
        }
    }

    public synchronized void cancelWait() {
        cancelled = true;
        notifyAll();
    }

    /** The card now presented (the swiper and EMV kernel read it); it stays until removed. */
    public synchronized Card card() {
        return card;
    }

    public synchronized void removeCard() {
        card = null;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    /** The cardholder types a PIN: the keypad returns its format-0 block under the PIN key. */
    public byte[] enterPin(String pin, String pan) {
        return ((PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT)).pinBlock(pin, pan);
    }

    /** Appends printed text to the paper file. */
    public synchronized void print(String text) {
        printed.append(text);
        File file = printerFile();
        File dir = file.getAbsoluteFile().getParentFile();
        if (dir != null) {
            dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("printer paper file: " + e.getMessage(), e);
        }
    }

    public synchronized String printed() {
        return printed.toString();
    }

    public static File printerFile() {
        return new File(System.getProperty("n900.printer.file", "target/n900-printer.txt"));
    }
}
