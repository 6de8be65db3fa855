/*
 * Runs a loopback ISO 8583 host for the terminal's SDK to talk to. Each connection is served on
 * its own thread: one length-prefixed request is read, parsed, answered and the socket closed,
 * with any error printed and dropped. Within handle, a request that carries field 64, or whose
 * type doesn't start with "08", must carry a MAC under the terminal's current MAC key, else it
 * gets code A0 and nothing else happens. Network management requests (0800/0820, field 60 kind not
 * 07 or 08) are keyed by field 60's code and must come in order: 352 gives the RSA key, 350 the
 * master key under the terminal's random key, 351 activates it, and 003 issues the MAC key that
 * every later trade needs. Trades go to HostTrades, and their replies are MACed once a MAC key
 * exists. Each terminal is looked up by field 41 and created on first use; handle and the record
 * accessors synchronize on the host.
 */
package standin;

import com.brarenor.core.iso.EncodingType;
import com.brarenor.core.iso.FormatType;
import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.MessageParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

/**
 * Stand-in for the acquirer host (not part of this project): ISO 8583 over TCP on 127.0.0.1,
 * framed as the SDK frames it (2-byte length, TPDU, header, message), parsed and built with the
 * SDK's own ISO library. It keeps, per terminal (field 41), the keys it hands out: its RSA key
 * pair, the terminal master key sent under the terminal's random key, and the PIN, MAC and data
 * keys of each sign-in under the master key. It serves AID and CA public key downloads from
 * its own lists (CA keys it generates, with their SHA-1 check sums).
 */
public class AcquirerHost {
    static final String RID = "A000000333";
    private static final int PAGE = 4;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** What the host keeps about one terminal. */
    public static final class Terminal {
        byte[] randomKey;
        byte[] tmk;
        boolean tmkActive;
        byte[] pinKey;
        byte[] macKey;
        byte[] dataKey;

        public byte[] pinKey() {
            return pinKey;
        }

        public byte[] macKey() {
            return macKey;
        }
    }

    private final KeyPair rsa;
    private final List<String> aids = Arrays.asList("A000000333010101", "A000000333010102", "A000000333010103");
    private final Map<String, KeyPair> caKeys = new LinkedHashMap<String, KeyPair>();
    private final Map<String, Terminal> terminals = new HashMap<String, Terminal>();
    private final HostTrades trades = new HostTrades();
    private ServerSocket server;
    private Thread acceptor;

    public AcquirerHost() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024, RANDOM);
        rsa = g.generateKeyPair();
        for (String index : new String[]{"01", "02", "03", "04", "08"}) {
            caKeys.put(index, g.generateKeyPair());
        }
    }

    /** Listens on 127.0.0.1 on a free port; each connection carries one request and its reply. */
    public synchronized AcquirerHost start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket s = server.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "acquirer-conn").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "acquirer-host");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int port() {
        return server.getLocalPort();
    }

    public synchronized void stop() throws IOException {
        if (server != null) {
            server.close();
        }
    }

    public synchronized Terminal terminal(String terminalId) {
        Terminal t = terminals.get(terminalId);
        if (t == null) {
            t = new Terminal();
            terminals.put(terminalId, t);
        }
        return t;
    }

    /** A card account: its balance (yuan) and PIN. */
    public void account(String pan, String balance, String pin) {
        trades.account(pan, balance, pin);
    }

    /** Balance of a card account, or of a payment code's wallet, in yuan. */
    public synchronized String balance(String panOrPayCode) {
        return trades.balance(panOrPayCode);
    }

    /** A wallet behind a payment code: its balance, and how many status queries see it pending. */
    public void wallet(String payCode, String balance, int pendingQueries) {
        trades.wallet(payCode, balance, pendingQueries);
    }

    /** The trades recorded, oldest first. */
    public synchronized List<HostTrades.Record> records() {
        return trades.records();
    }

    /** An uploaded e-signature, by the trade's reference number (null until complete). */
    public synchronized byte[] signature(String ref) {
        return trades.signature(ref);
    }

    public List<String> aids() {
        return aids;
    }

    public List<String> caKeyIndexes() {
        return new ArrayList<String>(caKeys.keySet());
    }

    private void serve(Socket s) {
        try {
            s.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(s.getInputStream());
            int len = in.readUnsignedShort();
            byte[] body = new byte[len];
            in.readFully(body);
            IsoMessage reply = handle(new MessageParser().parse(body));
            OutputStream out = s.getOutputStream();
            out.write(reply.toBytes());
            out.flush();
        } catch (Exception e) {
            System.err.println("acquirer host: " + e);
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }

    synchronized IsoMessage handle(IsoMessage req) throws Exception {
        String type = req.getMsgType();
        String f60 = value(req, 60);
        String code = f60 != null && f60.length() >= 11 ? f60.substring(8, 11) : "";
        Terminal t = terminal(value(req, 41));
        IsoMessage rsp = reply(req);
        String kind = f60 != null && f60.length() >= 2 ? f60.substring(0, 2) : "";
        if (req.getField(64) != null || !type.startsWith("08")) {
            IsoField mac = req.getField(64);
            req.setField(64, null);
            byte[] mab = req.pack();
            if (mac == null || t.macKey == null || !PosCrypto.hex(PosCrypto.macEcb(t.macKey, mab)).equals(mac.getValue())) {
                rsp.setField(39, ascii(2, "A0")); // MAC wrong: refused, nothing recorded
                return rsp;
            }
        }
        if (("0800".equals(type) || "0820".equals(type)) && !"07".equals(kind) && !"08".equals(kind)) {
            manage(req, rsp, t, code);
        } else {
            trades.handle(req, rsp, t, type + "/" + value(req, 3) + "/" + kind);
            if (t.macKey != null) {
                rsp.setField(64, new IsoField(8, EncodingType.ENCODING_TYPE_BINARY,
                        PosCrypto.hex(PosCrypto.macEcb(t.macKey, rsp.pack()))));
            }
        }
        return rsp;
    }

    private void manage(IsoMessage req, IsoMessage rsp, Terminal t, String code) throws Exception {
        String rc = "00";
        switch (code) {
            case "352": { // RSA public key download
                RSAPublicKey pub = (RSAPublicKey) rsa.getPublic();
                Map<String, String> tlv = new LinkedHashMap<String, String>();
                tlv.put("9F06", RID);
                tlv.put("9F22", "01");
                tlv.put("DF04", PosCrypto.hex(unsigned(pub.getPublicExponent())));
                tlv.put("DF02", PosCrypto.hex(unsigned(pub.getModulus())));
                rsp.setField(62, tlv(tlv));
                break;
            }
            case "350": { // master key, sent under the terminal's random key
                Map<String, String> in = tlvIn(req);
                byte[] random;
                try {
                    Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                    c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
                    random = c.doFinal(PosCrypto.unhex(in.get("DF23")));
                } catch (Exception e) {
                    random = null;
                }
                if (random == null || in.get("DF24") == null
                        || !PosCrypto.hex(PosCrypto.kcv(random)).startsWith(in.get("DF24"))) {
                    rc = "A7";
                    break;
                }
                t.randomKey = random;
                t.tmk = key(16);
                t.tmkActive = false;
                Map<String, String> out = new LinkedHashMap<String, String>();
                out.put("DF21", PosCrypto.hex(PosCrypto.ecb(random, t.tmk, true)));
                out.put("DF22", PosCrypto.hex(Arrays.copyOf(PosCrypto.kcv(t.tmk), 4)));
                rsp.setField(62, tlv(out));
                break;
            }
            case "351": // master key activation
                if (t.tmk == null) {
                    rc = "A7";
                } else {
                    t.tmkActive = true;
                }
                break;
            case "003": { // sign-in: new PIN, MAC and data keys under the master key
                if (!t.tmkActive) {
                    rc = "A7";
                    break;
                }
                t.pinKey = key(16);
                t.macKey = key(8);
                t.dataKey = key(16);
                String block = PosCrypto.hex(PosCrypto.ecb(t.tmk, t.pinKey, true)) + kcv4(t.pinKey)
                        + PosCrypto.hex(PosCrypto.ecb(t.tmk, t.macKey, true)) + "0000000000000000" + kcv4(t.macKey)
                        + PosCrypto.hex(PosCrypto.ecb(t.tmk, t.dataKey, true)) + kcv4(t.dataKey);
                rsp.setField(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, block));
                break;
            }
            case "382": // AID list, paged
                rsp.setField(62, page(req, listTlv(aids)));
                break;
            case "372": { // CA public key list, paged
                List<Map<String, String>> items = new ArrayList<Map<String, String>>();
                for (String index : caKeys.keySet()) {
                    Map<String, String> m = new LinkedHashMap<String, String>();
                    m.put("9F06", RID);
                    m.put("9F22", index);
                    m.put("DF05", PosCrypto.hex("20301231".getBytes(StandardCharsets.US_ASCII)));
                    items.add(m);
                }
                rsp.setField(62, page(req, items));
                break;
            }
            case "380": { // one AID's parameters
                String aid = tlvIn(req).get("9F06");
                if (!aids.contains(aid)) {
                    rc = "25";
                    break;
                }
                Map<String, String> p = new LinkedHashMap<String, String>();
                p.put("9F06", aid);
                p.put("DF01", "00");
                p.put("9F08", "0030");
                p.put("DF11", "D84000A800");
                p.put("DF12", "D84004F800");
                p.put("DF13", "0010000000");
                p.put("9F1B", "00000000");
                p.put("DF18", "01");
                p.put("9F7B", "000000100000");
                rsp.setField(62, tlv(p));
                break;
            }
            case "370": { // one CA public key
                Map<String, String> in = tlvIn(req);
                KeyPair kp = RID.equals(in.get("9F06")) ? caKeys.get(in.get("9F22")) : null;
                if (kp == null) {
                    rc = "25";
                    break;
                }
                RSAPublicKey pub = (RSAPublicKey) kp.getPublic();
                byte[] mod = unsigned(pub.getModulus());
                byte[] exp = unsigned(pub.getPublicExponent());
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(PosCrypto.unhex(RID));
                sha.update(PosCrypto.unhex(in.get("9F22")));
                sha.update(mod);
                sha.update(exp);
                Map<String, String> p = new LinkedHashMap<String, String>();
                p.put("9F06", RID);
                p.put("9F22", in.get("9F22"));
                p.put("DF05", PosCrypto.hex("20301231".getBytes(StandardCharsets.US_ASCII)));
                p.put("DF06", "01");
                p.put("DF07", "01");
                p.put("DF02", PosCrypto.hex(mod));
                p.put("DF04", PosCrypto.hex(exp));
                p.put("DF03", PosCrypto.hex(sha.digest()));
                rsp.setField(62, new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR,
                        "31" + tlv(p).getValue()));
                break;
            }
            case "381":
            case "371":
            case "002":
                break;
            default:
                rc = "40";
        }
        rsp.setField(39, ascii(2, rc));
    }

    /** Status byte ('0' none, '1' all here, '2' more follow, '3' last part) then the items' TLVs. */
    private IsoField page(IsoMessage req, List<Map<String, String>> items) {
        String status = tlvlessAscii(req);
        int from = status.length() > 1 ? Integer.parseInt(status.substring(1).trim()) : 0;
        int to = Math.min(items.size(), from + PAGE);
        char s = items.isEmpty() ? '0' : to < items.size() ? '2' : from > 0 ? '3' : '1';
        StringBuilder hex = new StringBuilder(PosCrypto.hex(new byte[]{(byte) s}));
        for (Map<String, String> m : items.subList(Math.min(from, items.size()), to)) {
            hex.append(tlv(m).getValue());
        }
        return new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR, hex.toString());
    }

    private static List<Map<String, String>> listTlv(List<String> values) {
        List<Map<String, String>> out = new ArrayList<Map<String, String>>();
        for (String v : values) {
            Map<String, String> m = new LinkedHashMap<String, String>();
            m.put("9F06", v);
            out.add(m);
        }
        return out;
    }

    /** A reply: type + 10, TPDU addresses swapped, fields 11, 41, 42, 60 echoed, date and time. */
    IsoMessage reply(IsoMessage req) {
        String tpdu = req.getTpdu();
        if (tpdu.length() == 10) {
            tpdu = tpdu.substring(0, 2) + tpdu.substring(6, 10) + tpdu.substring(2, 6);
        }
        String type = String.format("%04d", Integer.parseInt(req.getMsgType()) + 10);
        IsoMessage rsp = new IsoMessage(tpdu, req.getHeader(), type);
        for (int f : new int[]{11, 41, 42, 60}) {
            if (req.getField(f) != null) {
                rsp.setField(f, req.getField(f));
            }
        }
        Date now = new Date();
        rsp.setField(12, new IsoField(6, EncodingType.ENCODING_TYPE_BCD, new SimpleDateFormat("HHmmss", Locale.ROOT).format(now)));
        rsp.setField(13, new IsoField(4, EncodingType.ENCODING_TYPE_BCD, new SimpleDateFormat("MMdd", Locale.ROOT).format(now)));
        return rsp;
    }

    static String value(IsoMessage m, int field) {
        return m.getField(field) == null ? null : m.getField(field).getValue();
    }

    static IsoField ascii(int len, String v) {
        return new IsoField(len, EncodingType.ENCODING_TYPE_ASCII, v);
    }

    private static IsoField tlv(Map<String, String> tags) {
        IsoField f = new IsoField(EncodingType.ENCODING_TYPE_BINARY, FormatType.FORMAT_TYPE_LLLVAR);
        f.setSubFields(tags);
        return f;
    }

    private static Map<String, String> tlvIn(IsoMessage req) {
        return req.getField(62) == null ? new HashMap<String, String>() : req.getField(62).getTlvTags();
    }

    /** Field 62 of a status upload: ASCII text ("100", "12"...). */
    private static String tlvlessAscii(IsoMessage req) {
        String hex = value(req, 62);
        return hex == null ? "" : new String(PosCrypto.unhex(hex), StandardCharsets.US_ASCII);
    }

    private static String kcv4(byte[] key) {
        return PosCrypto.hex(Arrays.copyOf(PosCrypto.kcv(key), 4));
    }

    private static byte[] key(int n) {
        byte[] k = new byte[n];
        RANDOM.nextBytes(k);
        return k;
    }

    private static byte[] unsigned(BigInteger v) {
        byte[] b = v.toByteArray();
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }
}
