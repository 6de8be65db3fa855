package standin;

import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the acquirer host's trade side (not part of this project), used by AcquirerHost:
 * card accounts with balances and PINs, payment-code wallets, and every trade recorded with the
 * reference (field 37) and authorisation (field 38) numbers it gave. Voids, refunds, completions
 * and tips are checked against what was recorded.
 */
public class HostTrades {
    /** One recorded trade. Amounts in fen. */
    public static final class Record {
        public final String kind;
        public final String terminal;
        public final String account;
        public final long amount;
        public final String batch;
        public final String trace;
        public final String ref;
        public final String auth;
        public String status = "DONE"; // DONE, PENDING (scan code), FAILED, CANCELLED, VOIDED
        long refunded;
        long completed;
        int pendingQueries;
        Record original;

        Record(String kind, String terminal, String account, long amount, String batch, String trace, String ref, String auth) {
            this.kind = kind;
            this.terminal = terminal;
            this.account = account;
            this.amount = amount;
            this.batch = batch;
            this.trace = trace;
            this.ref = ref;
            this.auth = auth;
        }

        @Override
        public String toString() {
            return kind + " " + account + " " + amount + " fen ref " + ref + " auth " + auth + " " + status;
        }
    }

    private static final class Account {
        long balance;
        long held;
        final String pin;
        final int pendingQueries;

        Account(long balance, String pin, int pendingQueries) {
            this.balance = balance;
            this.pin = pin;
            this.pendingQueries = pendingQueries;
        }
    }

    private final Map<String, Account> accounts = new HashMap<String, Account>();
    private final List<Record> records = new ArrayList<Record>();
    private final Map<String, ByteArrayOutputStream> signing = new HashMap<String, ByteArrayOutputStream>();
    private final Map<String, byte[]> signatures = new HashMap<String, byte[]>();
    private long nextRef = 1;

    HostTrades() {
    }

    synchronized void account(String pan, String balance, String pin) {
        accounts.put(pan, new Account(fen(balance), pin, 0));
    }

    synchronized void wallet(String payCode, String balance, int pendingQueries) {
        accounts.put(payCode, new Account(fen(balance), null, pendingQueries));
    }

    synchronized String balance(String key) {
        Account a = accounts.get(key);
        return a == null ? null : new BigDecimal(a.balance).movePointLeft(2).toPlainString();
    }

    synchronized List<Record> records() {
        return new ArrayList<Record>(records);
    }

    synchronized byte[] signature(String ref) {
        return signatures.get(ref);
    }

    /** key: message type / processing code / field 60.1. */
    synchronized void handle(IsoMessage req, IsoMessage rsp, AcquirerHost.Terminal t, String key) {
        String pan = AcquirerHost.value(req, 2);
        long amount = req.getField(4) == null ? 0 : Long.parseLong(AcquirerHost.value(req, 4));
        for (int f : new int[]{2, 3, 4, 22, 25, 49}) {
            if (req.getField(f) != null) {
                rsp.setField(f, req.getField(f));
            }
        }
        String rc;
        Record r = null;
        switch (key) {
            case "0200/000000/22": // sale
            case "0100/030000/10": { // pre-authorisation
                rc = checkCard(req, t, pan);
                Account a = accounts.get(pan);
                if ("00".equals(rc) && a.balance - a.held < amount) {
                    rc = "51";
                }
                if ("00".equals(rc)) {
                    boolean sale = key.endsWith("22");
                    if (sale) {
                        a.balance -= amount;
                    } else {
                        a.held += amount;
                    }
                    r = record(sale ? "SALE" : "PREAUTH", req, pan, amount);
                }
                break;
            }
            case "0200/200000/23": // sale void
            case "0200/200000/21": // completion void
            case "0100/200000/11": { // pre-authorisation void
                String kind = key.endsWith("23") ? "SALE" : key.endsWith("21") ? "COMPLETION" : "PREAUTH";
                Record o = original(req, kind);
                rc = o == null ? "25" : !"DONE".equals(o.status) || o.refunded > 0 || o.completed > 0 ? "12"
                        : o.amount != amount ? "13" : checkCard(req, t, o.account);
                if ("00".equals(rc)) {
                    Account a = accounts.get(o.account);
                    if ("PREAUTH".equals(kind)) {
                        a.held -= o.amount;
                    } else {
                        a.balance += o.amount;
                    }
                    if ("COMPLETION".equals(kind)) {
                        o.original.completed -= o.amount;
                        a.held += o.amount;
                    }
                    o.status = "VOIDED";
                    r = record(kind + "_VOID", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0220/200000/25": { // refund
                Record o = original(req, "SALE");
                rc = o == null ? "25" : "VOIDED".equals(o.status) ? "12"
                        : o.refunded + amount > o.amount ? "61" : "00";
                if ("00".equals(rc)) {
                    o.refunded += amount;
                    accounts.get(o.account).balance += amount;
                    r = record("REFUND", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0200/000000/20": { // pre-authorisation completion
                Record o = original(req, "PREAUTH");
                rc = o == null ? "25" : !"DONE".equals(o.status) ? "12"
                        : o.completed + amount > o.amount ? "61" : checkCard(req, t, o.account);
                if ("00".equals(rc)) {
                    Account a = accounts.get(o.account);
                    a.held -= amount;
                    a.balance -= amount;
                    o.completed += amount;
                    r = record("COMPLETION", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0200/310000/01": { // balance inquiry
                rc = checkCard(req, t, pan);
                if ("00".equals(rc)) {
                    Account a = accounts.get(pan);
                    rsp.setField(54, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                            "1002156C" + String.format("%012d", a.balance - a.held)));
                }
                break;
            }
            case "0220/950000/95": { // tip on a sale
                Record o = original(req, "SALE");
                rc = o == null ? "25" : !"DONE".equals(o.status) ? "12" : "00";
                if ("00".equals(rc) && accounts.get(o.account).balance < amount) {
                    rc = "51";
                }
                if ("00".equals(rc)) {
                    accounts.get(o.account).balance -= amount;
                    r = record("TIP", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0200/200000/95": { // tip void
                Record o = original(req, "TIP");
                rc = o == null ? "25" : !"DONE".equals(o.status) ? "12" : o.amount != amount ? "13" : "00";
                if ("00".equals(rc)) {
                    accounts.get(o.account).balance += o.amount;
                    o.status = "VOIDED";
                    r = record("TIP_VOID", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0220/960000/00": { // DCC trade settled in local currency
                Record o = original(req, "SALE");
                rc = o == null ? "25" : "00";
                if (o != null) {
                    r = record("DCC2EDC", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0200/000000/00": { // scan-code order: pending until the payer confirms
                String code = ascii(req, 62);
                Account a = accounts.get(code);
                rc = a == null ? "14" : "00";
                if (a != null) {
                    r = record("QR", req, code, amount);
                    r.status = "PENDING";
                    r.pendingQueries = a.pendingQueries;
                    rc = settle(r);
                }
                break;
            }
            case "0200/310000/00": // scan-code order status
            case "0200/220000/00": { // scan-code order cancel
                Record o = original(req, "QR");
                rc = o == null ? "25" : "00";
                if (o != null && key.startsWith("0200/31")) {
                    if ("PENDING".equals(o.status)) {
                        o.pendingQueries--;
                    }
                    rc = settle(o);
                } else if (o != null) {
                    if ("DONE".equals(o.status)) {
                        accounts.get(o.account).balance += o.amount - o.refunded;
                    }
                    o.status = "CANCELLED";
                }
                if (o != null) {
                    rsp.setField(4, new IsoField(12, EncodingType.ENCODING_TYPE_BCD, String.format("%012d", o.amount)));
                    r = o;
                }
                break;
            }
            case "0200/200000/00": // scan-code revoke
            case "0220/200000/00": { // scan-code refund
                Record o = original(req, "QR");
                boolean revoke = key.startsWith("0200");
                rc = o == null ? "25" : !"DONE".equals(o.status) ? "12"
                        : revoke ? (o.refunded > 0 || o.amount != amount ? "13" : "00")
                        : o.refunded + amount > o.amount ? "61" : "00";
                if ("00".equals(rc)) {
                    accounts.get(o.account).balance += amount;
                    if (revoke) {
                        o.status = "VOIDED";
                    } else {
                        o.refunded += amount;
                    }
                    r = record(revoke ? "QR_VOID" : "QR_REFUND", req, o.account, amount);
                    r.original = o;
                }
                break;
            }
            case "0820/null/07":
            case "0820/null/08": { // e-signature, whole or in parts
                rc = sign(req);
                break;
            }
            default:
                rc = "40";
        }
        if (r != null) {
            rsp.setField(37, AcquirerHost.ascii(12, r.ref));
            rsp.setField(38, AcquirerHost.ascii(6, r.auth));
            if (r.kind.startsWith("QR")) {
                rsp.setField(46, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR,
                        r.ref + "|" + mask(r.account) + "|" + brand(r.account)));
            }
            rsp.setField(63, new IsoField(EncodingType.ENCODING_TYPE_ASCII, FormatType.FORMAT_TYPE_LLLVAR, brand(r.account)));
        }
        rsp.setField(39, AcquirerHost.ascii(2, rc));
    }

    /** A pending scan-code order is paid once its queries are used up: 09 while pending. */
    private String settle(Record o) {
        if ("PENDING".equals(o.status) && o.pendingQueries <= 0) {
            Account a = accounts.get(o.account);
            if (a.balance >= o.amount) {
                a.balance -= o.amount;
                o.status = "DONE";
            } else {
                o.status = "FAILED";
            }
        }
        return "PENDING".equals(o.status) ? "09" : "DONE".equals(o.status) ? "00"
                : "FAILED".equals(o.status) ? "51" : "12";
    }

    /** Known card, and the PIN of field 52 (if sent) is the account's PIN. */
    private String checkCard(IsoMessage req, AcquirerHost.Terminal t, String pan) {
        Account a = pan == null ? null : accounts.get(pan);
        if (a == null || a.pin == null) {
            return "14";
        }
        String block = AcquirerHost.value(req, 52);
        if (block != null) {
            String pin = PosCrypto.pinFromBlock(PosCrypto.ecb(t.pinKey, PosCrypto.unhex(block), false), pan);
            if (!a.pin.equals(pin)) {
                return "55";
            }
        }
        return "00";
    }

    /** The trade a message refers to: by field 37, else field 62 (scan code), else field 61, else field 38. */
    private Record original(IsoMessage req, String kind) {
        String ref = AcquirerHost.value(req, 37);
        if (ref == null || ref.trim().isEmpty()) {
            ref = kind.equals("QR") && req.getField(62) != null ? ascii(req, 62) : null;
        }
        String f61 = AcquirerHost.value(req, 61);
        String auth = AcquirerHost.value(req, 38);
        for (int i = records.size() - 1; i >= 0; i--) {
            Record r = records.get(i);
            if (!r.kind.equals(kind)) {
                continue;
            }
            if (ref != null && !ref.trim().isEmpty()) {
                if (r.ref.equals(ref.trim())) {
                    return r;
                }
            } else if (f61 != null && f61.length() >= 12 && !f61.startsWith("000000000000")) {
                if ((r.batch + r.trace).equals(f61.substring(0, 12))) {
                    return r;
                }
            } else if (auth != null && r.auth.equals(auth)) {
                return r;
            }
        }
        return null;
    }

    private String sign(IsoMessage req) {
        String f60 = AcquirerHost.value(req, 60);
        String ref = AcquirerHost.value(req, 37);
        String key = ref != null ? ref.trim() : AcquirerHost.value(req, 11);
        String data = AcquirerHost.value(req, 62);
        if (data == null || f60 == null || f60.length() < 11) {
            return "30";
        }
        if (f60.startsWith("07")) {
            signing.put(key, new ByteArrayOutputStream());
        } else if (!signing.containsKey(key)) {
            return "25";
        }
        byte[] part = PosCrypto.unhex(data);
        signing.get(key).write(part, 0, part.length);
        if ((f60.startsWith("07") && f60.substring(8, 11).equals("800")) || (f60.length() >= 12 && f60.charAt(11) == '9')) {
            signatures.put(key, signing.remove(key).toByteArray());
        }
        return "00";
    }

    private Record record(String kind, IsoMessage req, String account, long amount) {
        String f60 = AcquirerHost.value(req, 60);
        String batch = f60 != null && f60.length() >= 8 ? f60.substring(2, 8) : "000000";
        long n = nextRef++;
        String ref = new SimpleDateFormat("MMdd", Locale.ROOT).format(new Date()) + String.format("%08d", n);
        Record r = new Record(kind, AcquirerHost.value(req, 41), account, amount, batch,
                AcquirerHost.value(req, 11), ref, String.format("%06d", (n * 7919) % 1000000));
        records.add(r);
        return r;
    }

    private static String ascii(IsoMessage req, int field) {
        String hex = AcquirerHost.value(req, field);
        return hex == null ? null : new String(PosCrypto.unhex(hex), StandardCharsets.US_ASCII);
    }

    static String brand(String account) {
        return account.startsWith("28") ? "ALP" : account.startsWith("13") ? "WXP" : "CUP";
    }

    private static String mask(String account) {
        return account.length() < 10 ? account : account.substring(0, 6) + "******" + account.substring(account.length() - 4);
    }

    private static long fen(String yuan) {
        return new BigDecimal(yuan).movePointRight(2).longValueExact();
    }
}
