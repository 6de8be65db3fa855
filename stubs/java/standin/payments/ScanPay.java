/*
 * The stand-in payments server's scan-code payments (the scanpay JSON endpoints): orders recorded
 * per request, paid by the payer's wallet as the wallets' data (stubs/payments/wallets.json) says.
 * A wallet code scanned by the cashier pays at once, or waits for its owner to confirm in the
 * wallet, or is refused for its balance; a merchant QR code waits until a wallet scans it. The
 * payer's side acts through payerScans / payerConfirms, as a wallet app would.
 */
package standin.payments;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class ScanPay {

    /** Order states. */
    static final String PENDING = "pending", PAID = "paid", FAILED = "failed", CANCELLED = "cancelled";

    final JsonArray stores;
    final JsonArray wallets;
    /** Orders by order number, in the order they were made. */
    final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    final List<String> orderNums = new ArrayList<>();
    /** Every request body the app sent, by endpoint ("purc", "paut", ...), oldest first. */
    final Map<String, List<JsonObject>> received = new ConcurrentHashMap<>();
    private final AtomicLong sequence = new AtomicLong(100000);

    ScanPay(JsonArray stores, JsonArray wallets) {
        this.stores = stores;
        this.wallets = wallets;
    }

    /** The answer to a scanpay path "/scanpay/mer/{sid}/{type}/v0", or null for another path. */
    JsonObject route(String path, byte[] body) {
        String[] parts = path.split("/");
        if (parts.length != 6 || !"scanpay".equals(parts[1]) || !"mer".equals(parts[2])) {
            return null;
        }
        String sid = parts[3];
        String type = parts[4];
        JsonObject request = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        received.computeIfAbsent(type, k -> new ArrayList<>()).add(request);
        JsonObject store = storeOf(sid);
        if (store == null) {
            return answer(request, "03");
        }
        synchronized (this) {
            switch (type) {
                case "purc":
                    return purchase(store, request);
                case "paut":
                    return preAuth(store, request);
                case "inqy":
                    return inquiry(request);
                case "canc":
                    return cancel(request);
                default:
                    return null;
            }
        }
    }

    /** The requests the app sent to one endpoint ("purc", "paut", "inqy", "canc", ...). */
    public List<JsonObject> received(String type) {
        return received.getOrDefault(type, new ArrayList<>());
    }

    JsonObject storeOf(String intStoreCode) {
        for (JsonElement element : stores) {
            if (element.getAsJsonObject().get("intStoreCode").getAsString().equals(intStoreCode)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject walletOf(String code) {
        for (JsonElement element : wallets) {
            if (element.getAsJsonObject().get("code").getAsString().equals(code)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject newOrder(JsonObject store, JsonObject request, String busicd, String brand) {
        JsonObject order = new JsonObject();
        order.addProperty("orderNum", str(request, "orderNum"));
        order.addProperty("busicd", busicd);
        order.addProperty("chcd", brand);
        order.addProperty("paymentBrand", brand);
        order.addProperty("txamt", str(request, "transAmt"));
        order.addProperty("currency", str(request, "transCurrency"));
        order.addProperty("terminalid", str(request, "termId"));
        order.addProperty("mchntid", store.get("intStoreCode").getAsString());
        order.addProperty("tradeFrom", str(request, "tradeFrom"));
        order.addProperty("merTransTime", str(request, "merTransTime"));
        order.addProperty("sysTransTime", now());
        order.addProperty("status", PENDING);
        order.addProperty("refundAmt", 0L);
        orders.put(order.get("orderNum").getAsString(), order);
        orderNums.add(order.get("orderNum").getAsString());
        return order;
    }

    JsonObject purchase(JsonObject store, JsonObject request) {
        JsonObject wallet = walletOf(str(request, "scanCodeId"));
        if (wallet == null) {
            return answer(request, "14");
        }
        JsonObject order = newOrder(store, request, "PURC", wallet.get("brand").getAsString());
        order.addProperty("wallet", wallet.get("code").getAsString());
        walletPays(order, wallet);
        return orderAnswer(request, order);
    }

    JsonObject preAuth(JsonObject store, JsonObject request) {
        JsonObject order = newOrder(store, request, "PAUT", str(request, "paymentBrand"));
        order.addProperty("qrcode", "https://pay.wallet.example/qr/" + order.get("orderNum").getAsString());
        return orderAnswer(request, order);
    }

    JsonObject inquiry(JsonObject request) {
        JsonObject order = orders.get(str(request, "origOrderNum"));
        if (order == null) {
            return answer(request, "25");
        }
        JsonObject answer = orderAnswer(request, order);
        answer.addProperty("localTransType", "INQY");
        return answer;
    }

    /** A pending order is closed unpaid; a paid one is reversed and its money goes back. */
    JsonObject cancel(JsonObject request) {
        JsonObject order = orders.get(str(request, "origOrderNum"));
        if (order == null) {
            return answer(request, "25");
        }
        String status = order.get("status").getAsString();
        if (PAID.equals(status)) {
            JsonObject wallet = walletOf(order.get("wallet").getAsString());
            wallet.addProperty("balance", wallet.get("balance").getAsLong() + cents(order));
        }
        if (PENDING.equals(status) || PAID.equals(status)) {
            order.addProperty("status", CANCELLED);
            order.addProperty("respCode", "12");
        }
        return answer(request, "00");
    }

    /**
     * The wallet pays the order now, or (a wallet that asks its owner) leaves it waiting for
     * payerConfirms, or refuses it for its balance ("51").
     */
    void walletPays(JsonObject order, JsonObject wallet) {
        order.addProperty("wallet", wallet.get("code").getAsString());
        order.addProperty("consumerAccount", wallet.get("account").getAsString());
        long amount = cents(order);
        if (wallet.get("balance").getAsLong() < amount) {
            order.addProperty("status", FAILED);
            order.addProperty("respCode", "51");
        } else if (wallet.get("confirm").getAsBoolean() && !order.has("confirmed")) {
            order.addProperty("status", PENDING);
            order.addProperty("respCode", "09");
        } else {
            wallet.addProperty("balance", wallet.get("balance").getAsLong() - amount);
            order.addProperty("status", PAID);
            order.addProperty("respCode", "00");
            order.addProperty("channelOrderNum", "CH" + sequence.incrementAndGet());
            order.addProperty("retrievalRefNum", String.format(Locale.US, "%012d", sequence.get()));
            order.addProperty("sysTransTime", now());
        }
    }

    /** The payer's wallet scans the QR code the app shows. */
    public synchronized void payerScans(String qrcode, String walletCode) {
        for (JsonObject order : orders.values()) {
            if (order.has("qrcode") && order.get("qrcode").getAsString().equals(qrcode)
                    && PENDING.equals(order.get("status").getAsString())) {
                walletPays(order, walletOf(walletCode));
                return;
            }
        }
        throw new IllegalArgumentException("no open order for " + qrcode);
    }

    /** The payer confirms a waiting payment in the wallet app. */
    public synchronized void payerConfirms(String orderNum) {
        JsonObject order = orders.get(orderNum);
        if (order == null || !PENDING.equals(order.get("status").getAsString()) || !order.has("wallet")) {
            throw new IllegalArgumentException("no payment waiting for " + orderNum);
        }
        order.addProperty("confirmed", true);
        walletPays(order, walletOf(order.get("wallet").getAsString()));
    }

    /** The state of an order as the scanpay answers report it. */
    JsonObject orderAnswer(JsonObject request, JsonObject order) {
        String status = order.get("status").getAsString();
        String code = PENDING.equals(status) ? "09" : order.has("respCode") ? order.get("respCode").getAsString() : "09";
        JsonObject answer = answer(request, code);
        answer.addProperty("origOrderNum", order.get("orderNum").getAsString());
        answer.addProperty("paymentBrand", order.get("paymentBrand").getAsString());
        answer.addProperty("transAmt", order.get("txamt").getAsString());
        answer.addProperty("transCurrency", order.get("currency").getAsString());
        answer.addProperty("sysTransTime", order.get("sysTransTime").getAsString());
        for (String key : new String[]{"consumerAccount", "channelOrderNum", "retrievalRefNum", "qrcode"}) {
            if (order.has(key)) {
                answer.add(key, order.get(key));
            }
        }
        if (!answer.has("orderNum") || answer.get("orderNum").isJsonNull()) {
            answer.addProperty("orderNum", order.get("orderNum").getAsString());
        }
        return answer;
    }

    static JsonObject answer(JsonObject request, String respCode) {
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"msgId", "orderNum", "termId", "merTransTime", "origOrderNum"}) {
            if (request.has(key)) {
                answer.add(key, request.get(key));
            }
        }
        answer.addProperty("respCode", respCode);
        return answer;
    }

    static long cents(JsonObject order) {
        return Long.parseLong(order.get("txamt").getAsString());
    }

    static String str(JsonObject object, String key) {
        return object.has(key) && !object.get(key).isJsonNull() ? object.get(key).getAsString() : null;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return format.format(new Date());
    }
}
