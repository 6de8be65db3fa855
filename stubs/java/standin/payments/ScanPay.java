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

    /** Decrypts what the app encrypted with the server's public key (the refund password). */
    final java.util.function.Function<String, String> decrypter;

    /** The orders already on record (stubs/payments/orders.json) are kept before any new one. */
    ScanPay(JsonArray stores, JsonArray wallets, JsonArray recorded, java.util.function.Function<String, String> decrypter) {
        this.stores = stores;
        this.wallets = wallets;
        this.decrypter = decrypter;
        for (JsonElement element : recorded) {
            orders.put(str(element.getAsJsonObject(), "orderNum"), element.getAsJsonObject());
            orderNums.add(str(element.getAsJsonObject(), "orderNum"));
        }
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
                case "rfdp":
                    return refund(store, request);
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
            JsonObject answer = answer(request, "14");
            answer.addProperty("errorDetail", "Payer code not recognised, please scan again");
            return answer;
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
        if ("EMV".equals(order.get("paymentBrand").getAsString())) {
            // an EMV code (FPS, UPI) is paid by the wallet that scans it: the order takes its brand
            order.add("paymentBrand", wallet.get("brand"));
            order.add("chcd", wallet.get("brand"));
        }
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

    /** When a record was made: its sysTransTime, in the form now() writes. */
    static Date timeOf(JsonObject record) throws java.text.ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmssZ", Locale.US).parse(record.get("sysTransTime").getAsString());
    }

    // ---- what the app reads back: orders, refunds, reference numbers, daily statistics ----

    /** The store's records, newest first: paid or refunded payments, and refunds. */
    List<JsonObject> recordsOf(JsonObject store) {
        List<JsonObject> records = new ArrayList<>();
        String code = store.get("intStoreCode").getAsString();
        synchronized (this) {
            for (int i = orderNums.size() - 1; i >= 0; i--) {
                JsonObject order = orders.get(orderNums.get(i));
                if (order.get("mchntid").getAsString().equals(code) && PAID.equals(order.get("status").getAsString())) {
                    records.add(order);
                }
            }
        }
        return records;
    }

    /**
     * getOrders: one order by orderNum, or a page (index, size) of the store's successful
     * records; "size" in the answer is the number of rows in it.
     */
    JsonObject getOrders(JsonObject store, Map<String, String> form) {
        List<JsonObject> records = recordsOf(store);
        String orderNum = form.get("orderNum");
        List<JsonObject> rows = new ArrayList<>();
        if (orderNum != null && !orderNum.isEmpty()) {
            for (JsonObject record : records) {
                if (record.get("orderNum").getAsString().equals(orderNum)) {
                    rows.add(record);
                }
            }
            if (rows.isEmpty()) {
                throw new PaymentsServer.Refusal("trade_not_found");
            }
        } else {
            int index = Integer.parseInt(PaymentsServer.required(form.get("index")));
            int size = form.containsKey("size") ? Integer.parseInt(form.get("size")) : 15;
            rows = records.subList(Math.min(index, records.size()), Math.min(index + size, records.size()));
        }
        return txnAnswer(rows);
    }

    /** getRefunds: the refunds of one order, newest first. */
    JsonObject getRefunds(JsonObject store, Map<String, String> form) {
        String orderNum = PaymentsServer.required(form.get("orderNum"));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject record : recordsOf(store)) {
            if (record.has("origOrderNum") && record.get("origOrderNum").getAsString().equals(orderNum)) {
                rows.add(record);
            }
        }
        return txnAnswer(rows);
    }

    /** associateOrder: the cashier's reference (ticket) number kept on the order. */
    JsonObject associateOrder(JsonObject store, Map<String, String> form) {
        String orderNum = PaymentsServer.required(form.get("orderNum"));
        String ticketNum = PaymentsServer.required(form.get("ticketNum"));
        for (JsonObject record : recordsOf(store)) {
            if (record.get("orderNum").getAsString().equals(orderNum)) {
                record.addProperty("ticketNum", ticketNum);
                return PaymentsServer.success();
            }
        }
        throw new PaymentsServer.Refusal("trade_not_found");
    }

    /**
     * getDailyStatistics: the day's (yyyyMMdd in the app's zone, "offset" minutes from UTC)
     * payments and refunds; totalFee is what stays after refunds, totalCount counts both.
     */
    JsonObject getDailyStatistics(JsonObject store, Map<String, String> form) {
        String day = PaymentsServer.required(form.get("day"));
        int offset = form.containsKey("offset") ? Integer.parseInt(form.get("offset")) : 480;
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dayFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        long pay = 0, refund = 0;
        int payCount = 0, refundCount = 0;
        JsonObject pax = new JsonObject();
        for (JsonObject record : recordsOf(store)) {
            Date time;
            try {
                time = timeOf(record);
            } catch (java.text.ParseException e) {
                continue;
            }
            if (!dayFormat.format(new Date(time.getTime() + offset * 60000L)).equals(day)) {
                continue;
            }
            boolean isRefund = "RFDP".equals(record.get("busicd").getAsString());
            long amount = cents(record);
            String brand = record.get("paymentBrand").getAsString();
            if (!pax.has(brand)) {
                JsonObject counts = new JsonObject();
                for (String key : new String[]{"payAmt", "payCount", "refundAmt", "refundCount"}) {
                    counts.addProperty(key, "0");
                }
                pax.add(brand, counts);
            }
            JsonObject counts = pax.getAsJsonObject(brand);
            String amountKey = isRefund ? "refundAmt" : "payAmt", countKey = isRefund ? "refundCount" : "payCount";
            counts.addProperty(amountKey, String.valueOf(Long.parseLong(counts.get(amountKey).getAsString()) + amount));
            counts.addProperty(countKey, String.valueOf(Integer.parseInt(counts.get(countKey).getAsString()) + 1));
            if (isRefund) {
                refund += amount;
                refundCount++;
            } else {
                pay += amount;
                payCount++;
            }
        }
        JsonObject answer = PaymentsServer.success();
        answer.addProperty("totalFee", String.valueOf(pay - refund));
        answer.addProperty("totalCount", String.valueOf(payCount + refundCount));
        answer.addProperty("refdTotalFee", String.valueOf(refund));
        answer.addProperty("refdCount", String.valueOf(refundCount));
        answer.addProperty("isSupportTips", false);
        answer.addProperty("subtotalAmt", "0");
        answer.addProperty("tipsAmt", "0");
        answer.add("paxInfo", pax);
        return answer;
    }

    /** Records as the app's txn[] items (Trans, with MRequest under "m_request"). */
    JsonObject txnAnswer(List<JsonObject> rows) {
        JsonArray txn = new JsonArray();
        for (JsonObject record : rows) {
            JsonObject request = new JsonObject();
            for (String key : new String[]{"orderNum", "origOrderNum", "txamt", "currency", "chcd", "paymentBrand",
                    "busicd", "terminalid", "mchntid", "tradeFrom"}) {
                if (record.has(key)) {
                    request.add(key, record.get(key));
                }
            }
            request.addProperty("discountAmt", "0");
            request.addProperty("subtotalAmt", "0");
            request.addProperty("tipsAmt", "0");
            request.addProperty("totalFee", record.get("txamt").getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("response", "00");
            item.add("system_date", record.get("sysTransTime"));
            item.add("sysTransTime", record.get("sysTransTime"));
            boolean isRefund = "RFDP".equals(record.get("busicd").getAsString());
            long refunded = record.has("refundAmt") ? record.get("refundAmt").getAsLong() : 0;
            item.addProperty("transStatus", !isRefund && refunded >= cents(record) ? "40" : "30");
            item.addProperty("refundAmt", String.valueOf(refunded));
            for (String key : new String[]{"ticketNum", "consumerAccount", "retrievalRefNum"}) {
                if (record.has(key)) {
                    item.add(key, record.get(key));
                }
            }
            if (record.has("channelOrderNum")) {
                item.add("chanOrderNo", record.get("channelOrderNum"));
            }
            item.add("m_request", request);
            txn.add(item);
        }
        JsonObject answer = PaymentsServer.success();
        answer.addProperty("size", rows.size());
        answer.add("txn", txn);
        return answer;
    }

    /**
     * rfdp: a refund of a paid order, taken when the store's refund password (sent encrypted)
     * matches and the amount is not more than what is left of the order; it goes back to the
     * payer's wallet and is recorded against the order. Codes: X4 password not verified, F5 no
     * such order, F8 a brand that can't refund (FPS), YG paid longer ago than the store's refund
     * period (refundPeriodDays), F4 more than is left.
     */
    JsonObject refund(JsonObject store, JsonObject request) {
        String password;
        try {
            password = decrypter.apply(str(request, "authPassword"));
        } catch (RuntimeException e) {
            password = null;
        }
        if (!store.get("password").getAsString().equals(password)) {
            return answer(request, "X4");
        }
        JsonObject order = orders.get(String.valueOf(str(request, "origOrderNum")));
        if (order == null || !PAID.equals(order.get("status").getAsString())
                || !store.get("intStoreCode").getAsString().equals(order.get("mchntid").getAsString())
                || "RFDP".equals(order.get("busicd").getAsString())) {
            return answer(request, "F5");
        }
        if ("FPS".equals(order.get("paymentBrand").getAsString())) {
            return answer(request, "F8");
        }
        try {
            long paidAt = timeOf(order).getTime();
            if (System.currentTimeMillis() - paidAt > store.get("refundPeriodDays").getAsLong() * 24 * 60 * 60 * 1000L) {
                return answer(request, "YG");
            }
        } catch (java.text.ParseException e) {
            throw new IllegalStateException(e);
        }
        long amount = Long.parseLong(str(request, "transAmt"));
        long left = cents(order) - order.get("refundAmt").getAsLong();
        if (amount <= 0 || amount > left) {
            return answer(request, "F4");
        }
        JsonObject refund = newOrder(store, request, "RFDP", order.get("paymentBrand").getAsString());
        refund.addProperty("origOrderNum", order.get("orderNum").getAsString());
        refund.addProperty("currency", order.get("currency").getAsString());
        refund.addProperty("status", PAID);
        refund.addProperty("respCode", "00");
        refund.addProperty("channelOrderNum", "CH" + sequence.incrementAndGet());
        refund.addProperty("retrievalRefNum", String.format(Locale.US, "%012d", sequence.get()));
        if (order.has("consumerAccount")) {
            refund.add("consumerAccount", order.get("consumerAccount"));
        }
        order.addProperty("refundAmt", order.get("refundAmt").getAsLong() + amount);
        if (order.has("wallet")) {
            JsonObject wallet = walletOf(order.get("wallet").getAsString());
            wallet.addProperty("balance", wallet.get("balance").getAsLong() + amount);
        }
        JsonObject answer = orderAnswer(request, refund);
        answer.addProperty("origOrderNum", order.get("orderNum").getAsString());
        return answer;
    }
}
