package standin;

import com.brarenor.pos.sdk.constant.TransConstants;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the POS management platform (not part of this project): HTTP on 127.0.0.1 with
 * the SDK's JSON requests and its "signature" header (SHA-256 of the body, both ways). It keeps
 * the terminals it knows (serial number, merchant, terminal code) and which are activated and
 * with what device token, hands activated terminals their parameters (the acquirer host's
 * address among them), and answers bills, statistics and settlement from the trades the
 * acquirer host recorded for the terminal.
 */
public class ManagementServer {
    private static final class Device {
        final String merCode;
        final String merName;
        final String termCode;
        boolean active;
        String deviceToken;

        Device(String merCode, String merName, String termCode) {
            this.merCode = merCode;
            this.merName = merName;
            this.termCode = termCode;
        }
    }

    /** The SDK's trade code (TransConstants) for each kind of trade the host records. */
    private static final Map<String, String> CODES = new HashMap<String, String>();

    static {
        CODES.put("SALE", TransConstants.TC_CONSUME);
        CODES.put("SALE_VOID", TransConstants.TC_CANCEL);
        CODES.put("REFUND", TransConstants.TC_REFUND);
        CODES.put("PREAUTH", TransConstants.TC_PRE_AUTH);
        CODES.put("PREAUTH_VOID", TransConstants.TC_PRE_AUTH_CANCEL);
        CODES.put("COMPLETION", TransConstants.TC_PRE_AUTH_COMPLETION);
        CODES.put("COMPLETION_VOID", TransConstants.TC_PRE_AUTH_COMPLETION_CANCEL);
        CODES.put("TIP", TransConstants.TC_TIP_TAKE);
        CODES.put("TIP_VOID", TransConstants.TC_TIP_REVOKE);
        CODES.put("DCC2EDC", TransConstants.TC_PER_TO_EDC);
        CODES.put("QR", TransConstants.TC_SC_ORDER_PLAN);
        CODES.put("QR_VOID", TransConstants.TC_SC_ORDER_BACKOUT);
        CODES.put("QR_REFUND", TransConstants.TC_SC_ORDER_REFUND);
    }

    private final Map<String, Device> devices = new HashMap<String, Device>();
    private volatile AcquirerHost acquirer;
    private String apkName;
    private String versionCode;
    private String changeLog;
    private HttpServer server;

    public synchronized ManagementServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/merServPlat/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
        return this;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** The acquirer host whose address terminals get and whose records answer bills. */
    public void attach(AcquirerHost host) {
        acquirer = host;
    }

    public synchronized void provision(String snCode, String merCode, String merName, String termCode) {
        devices.put(snCode, new Device(merCode, merName, termCode));
    }

    public synchronized void release(String apkName, String versionCode, String changeLog) {
        this.apkName = apkName;
        this.versionCode = versionCode;
        this.changeLog = changeLog;
    }

    public synchronized String deviceToken(String snCode) {
        Device d = devices.get(snCode);
        return d == null ? null : d.deviceToken;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String body = read(exchange.getRequestBody());
        JsonObject out = new JsonObject();
        String sign = exchange.getRequestHeaders().getFirst("signature");
        if (sign == null || !sign.equals(sha256(body))) {
            out.addProperty("status", 9);
            out.addProperty("message", "bad signature");
        } else {
            String path = exchange.getRequestURI().getPath();
            answer(path.substring(path.lastIndexOf('/') + 1), new JsonParser().parse(body).getAsJsonObject(), out);
        }
        byte[] reply = out.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().add("signature", sha256(out.toString()));
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream os = exchange.getResponseBody();
        os.write(reply);
        os.close();
    }

    private synchronized void answer(String action, JsonObject req, JsonObject out) {
        String sn = text(req, "snCode");
        Device d = sn == null ? null : devices.get(sn);
        JsonObject data = new JsonObject();
        int status = 0;
        String message = "success";
        if (d == null && !"findVersion.json".equals(action)) {
            status = 1;
            message = "unknown device";
        } else if ("active.json".equals(action)) {
            d.active = true;
            d.deviceToken = text(req, "deviceToken");
            data.addProperty("snCode", sn);
            data.addProperty("merCode", d.merCode);
            data.addProperty("merName", d.merName);
            data.addProperty("termCode", d.termCode);
        } else if ("findVersion.json".equals(action)) {
            if (apkName == null || !apkName.equals(text(req, "apkName"))) {
                status = 3;
                message = "no such application";
            } else {
                data.addProperty("apkName", apkName);
                data.addProperty("versionCode", versionCode);
                data.addProperty("changeLog", changeLog);
                data.addProperty("apkUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/apk/" + apkName + "-" + versionCode + ".apk");
            }
        } else if (!d.active) {
            status = 2;
            message = "device not activated";
        } else if ("loadTermInfo.json".equals(action)) {
            data.addProperty("snCode", sn);
            data.addProperty("merCode", d.merCode);
            data.addProperty("merName", d.merName);
            data.addProperty("termCode", d.termCode);
            data.addProperty("transIp1", "127.0.0.1");
            data.addProperty("transPort1", String.valueOf(acquirer.port()));
            data.addProperty("transIp2", "127.0.0.1");
            data.addProperty("transPort2", String.valueOf(acquirer.port()));
            data.addProperty("transOuttime", "30");
            data.addProperty("transTpdu", "6000030000");
            data.addProperty("msgEncryptFlag", "0");
            data.addProperty("print", "1");
        } else if ("findTrans.json".equals(action)) {
            List<HostTrades.Record> mine = records(d);
            int size = req.has("size") && req.get("size").getAsInt() > 0 ? req.get("size").getAsInt() : 10;
            int page = req.has("page") && req.get("page").getAsInt() > 0 ? req.get("page").getAsInt() : 1;
            JsonArray txn = new JsonArray();
            for (int i = mine.size() - 1 - (page - 1) * size; i >= 0 && txn.size() < size; i--) {
                txn.add(trans(mine.get(i), d));
            }
            out.add("txn", txn);
        } else if ("findTransSumInfo.json".equals(action)) {
            long[] sums = new long[10];
            for (HostTrades.Record r : records(d)) {
                if (!"DONE".equals(r.status) && !"VOIDED".equals(r.status)) {
                    continue; // pending, cancelled or failed scan-code orders
                }
                String k = r.kind;
                int i = k.equals("SALE") || k.equals("COMPLETION") ? 0
                        : k.equals("REFUND") || k.equals("SALE_VOID") || k.equals("COMPLETION_VOID") ? 1
                        : k.equals("QR") ? 2 : k.equals("QR_VOID") || k.equals("QR_REFUND") ? 3
                        : k.equals("TIP") ? 4 : -1;
                if (i >= 0) {
                    sums[2 * i]++;
                    sums[2 * i + 1] += r.amount;
                }
            }
            String[] names = {"trans", "backTrans", "sctTrans", "sctBackTrans", "tipsTrans"};
            for (int i = 0; i < names.length; i++) {
                data.addProperty(names[i] + "Count", String.valueOf(sums[2 * i]));
                data.addProperty(names[i] + "AmtSum", yuan(sums[2 * i + 1]));
            }
        } else if ("getTransSettle.json".equals(action)) {
            JsonArray list = new JsonArray();
            for (HostTrades.Record r : records(d)) {
                if (text(req, "termBatchId") != null && !text(req, "termBatchId").equals(r.batch)) {
                    continue;
                }
                if (!"DONE".equals(r.status)) {
                    continue; // voided (its void is listed), pending, cancelled or failed: nothing to settle
                }
                JsonObject s = new JsonObject();
                s.addProperty("acctNum", mask(r.account));
                s.addProperty("beforeTransCode", CODES.get(r.kind));
                s.addProperty("cardBrand", HostTrades.brand(r.account));
                s.addProperty("cardType", r.kind.startsWith("QR") ? "#" : "0"); // "#" scan code, "0" card of unknown type
                s.addProperty("respAuthCode", r.auth);
                s.addProperty("termTraceNum", r.trace);
                s.addProperty("transAmt", yuan(r.amount));
                list.add(s);
            }
            data.addProperty("merCode", d.merCode);
            data.addProperty("termCode", d.termCode);
            data.addProperty("termBatchId", text(req, "termBatchId"));
            data.add("transSettleList", list);
        } else {
            status = 4;
            message = "unknown action";
        }
        out.addProperty("status", status);
        out.addProperty("message", message);
        if (data.size() > 0) {
            out.add("data", data);
        }
    }

    private List<HostTrades.Record> records(Device d) {
        List<HostTrades.Record> mine = new ArrayList<HostTrades.Record>();
        if (acquirer != null) {
            for (HostTrades.Record r : acquirer.records()) {
                if (d.termCode.equals(r.terminal)) {
                    mine.add(r);
                }
            }
        }
        return mine;
    }

    private static JsonObject trans(HostTrades.Record r, Device d) {
        JsonObject t = new JsonObject();
        t.addProperty("transCode", CODES.get(r.kind));
        t.addProperty("cardNo", mask(r.account));
        t.addProperty("transAmt", yuan(r.amount));
        t.addProperty("batchNum", r.batch);
        t.addProperty("traceNum", r.trace);
        t.addProperty("refNum", r.ref);
        t.addProperty("revAuthCode", r.auth);
        t.addProperty("respCode", "FAILED".equals(r.status) ? "51" : "00");
        t.addProperty("revFlag", "VOIDED".equals(r.status) ? "1" : "0");
        t.addProperty("merCode", d.merCode);
        t.addProperty("termCode", d.termCode);
        return t;
    }

    private static String mask(String account) {
        return account.length() < 10 ? account : account.substring(0, 6) + "******" + account.substring(account.length() - 4);
    }

    private static String yuan(long fen) {
        return new BigDecimal(fen).movePointLeft(2).toPlainString();
    }

    private static String text(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            b.write(buf, 0, n);
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    static String sha256(String text) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return PosCrypto.hex(d).toLowerCase(java.util.Locale.ROOT);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
