/*
 * Stand-in for the payments server behind the app's ApiService (the real one can't be had here).
 * An HTTPS server on 127.0.0.1 with the certificate the app pins (stubs/payments-server.p12), its
 * stores and currencies in plain files (stubs/payments/*.json). It does the real work: it hands out
 * its RSA public key and decrypts what the app encrypts with it, logs stores in and issues a token
 * per login, checks the token on later calls, and answers with the field names of the app's
 * models. Start it, then point the app at it with the system property "alicashier.api.url".
 */
package standin.payments;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PaymentsServer {
    /** How long a login's token stays valid. */
    static final long TOKEN_LIFETIME_MS = 12 * 60 * 60 * 1000L;

    final Gson gson = new Gson();
    final File dataDir;
    final JsonArray stores;
    final JsonArray currencies;
    /** Scan-code payments: orders, wallets, what the app sent. */
    public final ScanPay scanPay;
    final JsonArray countries;
    final JsonArray mccCategories;
    /** Merchant registrations by merchant number, and the e-mail codes sent. */
    public final Map<String, JsonObject> registrations = new ConcurrentHashMap<>();
    public final Map<String, String> emailCodes = new ConcurrentHashMap<>();
    final JsonArray coupons;
    /** Where the server answers, once started (for the URLs of the pages it serves). */
    String baseUrl;
    private final KeyPair keyPair;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** The feedback the stores sent: store ID, time and message of each. */
    private final java.util.List<JsonObject> feedback = new java.util.concurrent.CopyOnWriteArrayList<>();
    private HttpsServer server;

    /** A logged-in store: the token's owner, when the token stops being valid, and whether it has the parameters. */
    static class Session {
        final JsonObject store;
        final long expiresAt;
        boolean paramsDownloaded;

        Session(JsonObject store, long expiresAt) {
            this.store = store;
            this.expiresAt = expiresAt;
        }
    }

    /** Thrown by a handler to answer {"state":"fail","error":code}. */
    static class Refusal extends RuntimeException {
        Refusal(String error) {
            super(error);
        }
    }

    public PaymentsServer(File dataDir) throws Exception {
        this.dataDir = dataDir;
        stores = readArray("stores.json");
        currencies = readArray("currencies.json");
        scanPay = new ScanPay(stores, readArray("wallets.json"), readArray("orders.json"), this::decrypt);
        countries = readArray("countries.json");
        mccCategories = readArray("mcc.json");
        coupons = readArray("coupons.json");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keyPair = generator.generateKeyPair();
    }

    JsonArray readArray(String name) throws IOException {
        return new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
                StandardCharsets.UTF_8)).getAsJsonArray();
    }

    /** Starts on a free port of 127.0.0.1; returns the base URL the app is to use. */
    public String start(File keyStoreFile, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
        return baseUrl;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = readAll(exchange.getRequestBody());
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            form.putAll(parseForm(new String(body, StandardCharsets.UTF_8)));
        }
        Object answer;
        int status = 200;
        try {
            answer = route(path, form, body);
            if (answer == null) {
                status = 404;
                answer = fail("not_found");
            }
        } catch (Refusal refusal) {
            answer = fail(refusal.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = fail("system_error");
        }
        byte[] out = answer instanceof Page ? ((Page) answer).bytes : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", answer instanceof Page ? ((Page) answer).type : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The answer to one call, or null for a path this server doesn't serve. */
    Object route(String path, Map<String, String> form, byte[] body) {
        if (path.startsWith("/scanpay/")) {
            return scanPay.route(path, body);
        }
        switch (path) {
            case "/app/getPublicKey/v0":
                return getPublicKey();
            case "/app/login/v2":
                return login(form);
            case "/app/loginAuth/v1":
                return authenticateLogin(form);
            case "/app/logout/v0":
                sessionOf(form);
                sessions.remove(form.get("token"));
                return success();
            case "/app/getCountryList/v1":
                return countryList(form);
            case "/app/getMccList/v1":
                return mccList();
            case "/app/mailbox/validate/v1":
                return validateEmail(form);
            case "/app/merchant/entry/v1":
                return registerMerchant(form);
            case "/app/orders/v1":
                return scanPay.getOrders(sessionOf(form).store, form);
            case "/app/order/refunds/v0":
                return scanPay.getRefunds(sessionOf(form).store, form);
            case "/app/order/associate/v0":
                return scanPay.associateOrder(sessionOf(form).store, form);
            case "/app/summary/day/v2":
                return scanPay.getDailyStatistics(sessionOf(form).store, form);
            case "/app/networkQuality/v1":
                return networkQuality(form);
            case "/app/paramsDownload/v1":
                return downloadParams(form);
            case "/coupon/verify/v0":
                return verifyCoupon(form);
            case "/coupon/consume/v0":
                return consumeCoupon(form);
            case "/coupon/consumeRecords/v0":
                return consumeRecords(form);
            case "/app/password/update/v1":
                return updatePassword(form);
            case "/app/feedBack/v1":
                return sendFeedback(form);
            case "/app/update/v0":
                return checkUpdate(form);
            case "/app/collectqr":
                return collectQrPage(form);
            default:
                return page(path);
        }
    }

    /** A file served as it is (web pages, the update package). */
    static class Page {
        final byte[] bytes;
        final String type;

        Page(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /** The file under web/ at the path (index.html for a directory), or null if there is none. */
    Page page(String path) {
        File file = new File(new File(dataDir, "web"), path.endsWith("/") ? path + "index.html" : path);
        try {
            if (path.contains("..") || !file.isFile()) {
                return null;
            }
            String type = path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
            return new Page(Files.readAllBytes(file.toPath()), type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The coupon of the call's couponId that the session's store may use at the call's time. */
    JsonObject usableCoupon(Session session, Map<String, String> form) {
        String couponId = required(form.get("couponId"));
        String time = required(form.get("transtime"));
        for (JsonElement element : coupons) {
            JsonObject coupon = element.getAsJsonObject();
            if (!coupon.get("couponId").getAsString().equalsIgnoreCase(couponId)) {
                continue;
            }
            if (coupon.has("storeId") && !coupon.get("storeId").equals(session.store.get("storeId"))) {
                throw new Refusal("coupon_store_not_matched");
            }
            if (coupon.has("consumeTime")) {
                throw new Refusal("coupon_consumed");
            }
            // times are yyyyMMddHHmmss (GMT+8), as the app's transtime: they compare as strings
            if (time.compareTo(coupon.get("effectTime").getAsString()) < 0) {
                throw new Refusal("coupon_not_effect");
            }
            if (time.compareTo(coupon.get("expireTime").getAsString()) > 0) {
                throw new Refusal("coupon_expired");
            }
            return coupon;
        }
        throw new Refusal("coupon_not_exist");
    }

    /** The coupon's fields as the app reads them, its detail page's URL made whole. */
    JsonObject couponAnswer(JsonObject coupon) {
        JsonObject answer = success();
        for (String key : new String[]{"couponType", "couponName", "useCondition", "effectTime", "expireTime", "remark"}) {
            answer.add(key, coupon.get(key));
        }
        String url = coupon.get("detailUrl").getAsString();
        answer.addProperty("detailUrl", url.isEmpty() || url.startsWith("http") ? url : baseUrl + url);
        return answer;
    }

    JsonObject verifyCoupon(Map<String, String> form) {
        return couponAnswer(usableCoupon(sessionOf(form), form));
    }

    /** Uses the coupon up: it is marked consumed by the store and its record is answered. */
    JsonObject consumeCoupon(Map<String, String> form) {
        Session session = sessionOf(form);
        synchronized (coupons) {
            JsonObject coupon = usableCoupon(session, form);
            coupon.add("consumedBy", session.store.get("storeId"));
            coupon.addProperty("consumeTime", form.get("transtime"));
            coupon.addProperty("traceNum", form.get("traceNum"));
            coupon.addProperty("sysTraceNum", String.format("%012d", System.nanoTime() % 1000000000000L));
            return consumeRecord(coupon);
        }
    }

    JsonObject consumeRecord(JsonObject coupon) {
        JsonObject record = couponAnswer(coupon);
        for (String key : new String[]{"consumeTime", "traceNum", "sysTraceNum"}) {
            if (coupon.has(key)) {
                record.add(key, coupon.get(key));
            }
        }
        return record;
    }

    /** The store's consumed coupons, newest first, from "index" on, "size" at most. */
    JsonObject consumeRecords(Map<String, String> form) {
        JsonElement storeId = sessionOf(form).store.get("storeId");
        java.util.List<JsonObject> records = new java.util.ArrayList<>();
        synchronized (coupons) {
            for (JsonElement element : coupons) {
                JsonObject coupon = element.getAsJsonObject();
                if (storeId.equals(coupon.get("consumedBy"))) {
                    JsonObject record = consumeRecord(coupon);
                    record.remove("state");
                    records.add(record);
                }
            }
        }
        records.sort((a, b) -> b.get("consumeTime").getAsString().compareTo(a.get("consumeTime").getAsString()));
        int index = Integer.parseInt(form.getOrDefault("index", "0"));
        int size = Integer.parseInt(form.getOrDefault("size", "20"));
        JsonArray page = new JsonArray();
        for (int i = index; i < Math.min(records.size(), index + size); i++) {
            page.add(records.get(i));
        }
        JsonObject answer = success();
        answer.add("consumeRecords", page);
        return answer;
    }

    /** Checks the old password, keeps the new one; the store's token is replaced by a new one. */
    JsonObject updatePassword(Map<String, String> form) {
        Session session = sessionOf(form);
        String oldPassword = decrypt(required(form.get("oldpassword")));
        String newPassword = decrypt(required(form.get("newpassword")));
        synchronized (stores) {
            if (!session.store.get("password").getAsString().equals(oldPassword)) {
                throw new Refusal("old_password_error");
            }
            session.store.addProperty("password", newPassword);
        }
        sessions.remove(form.get("token"));
        return loginAnswer(session.store, newToken(session.store));
    }

    JsonObject sendFeedback(Map<String, String> form) {
        Session session = sessionOf(form);
        JsonObject entry = new JsonObject();
        entry.add("storeId", session.store.get("storeId"));
        entry.addProperty("transtime", form.get("transtime"));
        entry.addProperty("feedBackMsg", required(form.get("feedBackMsg")));
        feedback.add(entry);
        return success();
    }

    /** The messages of the feedback a store sent, oldest first. */
    public java.util.List<String> feedbackOf(String storeId) {
        java.util.List<String> messages = new java.util.ArrayList<>();
        for (JsonObject entry : feedback) {
            if (entry.get("storeId").getAsString().equals(storeId)) {
                messages.add(entry.get("feedBackMsg").getAsString());
            }
        }
        return messages;
    }

    /**
     * The latest version (version.json, read on each call) when it is newer than the app's
     * "appVer": its name, download URL and description; nothing more when the app is up to date.
     */
    JsonObject checkUpdate(Map<String, String> form) {
        JsonObject latest;
        try {
            latest = new JsonParser().parse(new String(Files.readAllBytes(new File(dataDir, "version.json").toPath()),
                    StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        JsonObject answer = success();
        if (compareVersions(latest.get("version").getAsString(), required(form.get("appVer"))) > 0) {
            answer.add("version", latest.get("version"));
            answer.addProperty("url", baseUrl + latest.get("url").getAsString());
            answer.add("description", latest.get("description"));
        }
        return answer;
    }

    /** Compares dotted versions part by part as numbers ("1.10.0" is after "1.2.0"). */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** The store's collection QR code page: what a customer scans to pay the store. */
    Page collectQrPage(Map<String, String> form) {
        JsonObject store = sessionOf(form).store;
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                + store.get("storeName").getAsString() + "</title></head><body><h1>"
                + store.get("storeName").getAsString() + "</h1><p>Collection code: "
                + store.get("intStoreCode").getAsString() + "</p></body></html>";
        return new Page(html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
    }

    JsonObject getPublicKey() {
        JsonObject answer = success();
        answer.addProperty("publicKey", Base64.getEncoder().encodeToString(keyPair.getPublic().getEncoded()));
        return answer;
    }

    /** The store whose ID the app sent encrypted in "evidence". */
    JsonObject storeOf(String evidence) {
        String storeId = decrypt(required(evidence));
        for (JsonElement element : stores) {
            JsonObject store = element.getAsJsonObject();
            if (store.get("storeId").getAsString().equals(storeId)) {
                return store;
            }
        }
        throw new Refusal("merchant_not_found");
    }

    /**
     * A store that logs in with its ID alone gets a token; one that needs its password gets its
     * info without a token, and logs in through loginAuth.
     */
    JsonObject login(Map<String, String> form) {
        JsonObject store = storeOf(form.get("evidence"));
        boolean needsPassword = store.get("needsPassword").getAsBoolean();
        return loginAnswer(store, needsPassword ? "" : newToken(store));
    }

    JsonObject authenticateLogin(Map<String, String> form) {
        JsonObject store = storeOf(form.get("evidence"));
        if (!store.get("password").getAsString().equals(decrypt(required(form.get("password"))))) {
            throw new Refusal("username_password_error");
        }
        return loginAnswer(store, newToken(store));
    }

    JsonObject loginAnswer(JsonObject store, String token) {
        JsonObject info = new JsonObject();
        info.addProperty("token", token);
        for (String key : new String[]{"intStoreCode", "storeName", "merchantName", "termCode", "currency"}) {
            info.add(key, store.get(key));
        }
        info.add("paymentBrands", store.get("paymentBrands"));
        info.add("permissions", store.get("permissions"));
        JsonObject answer = success();
        answer.add("info", info);
        answer.add("isAPPRefundForbidden", store.get("isAPPRefundForbidden"));
        answer.add("appUpdateParams", updateParams(store));
        return answer;
    }

    JsonObject updateParams(JsonObject store) {
        JsonObject storeParams = new JsonObject();
        storeParams.add("storeName", store.get("storeName"));
        storeParams.add("transCurrency", store.get("currency"));
        storeParams.add("paymentBrands", store.get("paymentBrands"));
        JsonObject system = new JsonObject();
        system.add("currencyList", currencies);
        JsonObject params = new JsonObject();
        params.add("store", storeParams);
        params.add("system", system);
        return params;
    }

    /** The countries, or with "geonameId" the regions of that country. */
    JsonObject countryList(Map<String, String> form) {
        JsonArray list = new JsonArray();
        String parent = form.get("geonameId");
        for (JsonElement element : countries) {
            JsonObject country = element.getAsJsonObject();
            if (parent == null) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"geonameId", "name", "countryName"}) {
                    item.add(key, country.get(key));
                }
                list.add(item);
            } else if (country.get("geonameId").getAsString().equals(parent)) {
                for (JsonElement region : country.getAsJsonArray("regions")) {
                    JsonObject item = region.getAsJsonObject().deepCopy();
                    item.add("countryName", country.get("countryName"));
                    list.add(item);
                }
            }
        }
        JsonObject answer = success();
        answer.add("countryList", list);
        return answer;
    }

    JsonObject mccList() {
        JsonObject answer = success();
        answer.add("mccInfoList", mccCategories);
        return answer;
    }

    /** Sends a six-digit code to the address (logged here); a registered address is refused. */
    JsonObject validateEmail(Map<String, String> form) {
        String email = required(form.get("email"));
        for (JsonObject registration : registrations.values()) {
            if (registration.get("email").getAsString().equalsIgnoreCase(email)) {
                throw new Refusal("email_duplicate");
            }
        }
        String code = String.format("%06d", new java.security.SecureRandom().nextInt(1000000));
        emailCodes.put(email, code);
        System.out.println("PaymentsServer: mail to " + email + ": verification code " + code);
        JsonObject answer = success();
        answer.addProperty("verificationCode", code);
        return answer;
    }

    /**
     * Keeps the registration for review. A merchant already registered is under review, or was
     * submitted from another terminal.
     */
    JsonObject registerMerchant(Map<String, String> form) {
        String merNum = required(form.get("merNum"));
        for (String key : new String[]{"merName", "username", "mcc", "email"}) {
            required(form.get(key));
        }
        if (!emailCodes.containsKey(form.get("email"))) {
            throw new Refusal("params_empty");
        }
        JsonObject earlier = registrations.get(merNum);
        if (earlier != null) {
            boolean sameTerminal = earlier.get("username").getAsString().equals(form.get("username"));
            JsonObject answer = fail(sameTerminal ? "merchant_under_review" : "merchant_submitted_elsewhere");
            answer.add("registerTime", earlier.get("registerTime"));
            return answer;
        }
        JsonObject registration = gson.toJsonTree(form).getAsJsonObject();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(java.util.TimeZone.getTimeZone("GMT+8"));
        registration.addProperty("registerTime", format.format(new java.util.Date()));
        registrations.put(merNum, registration);
        return success();
    }

    JsonObject networkQuality(Map<String, String> form) {
        Session session = sessionOf(form);
        JsonObject answer = success();
        answer.addProperty("needDownloadParams", !session.paramsDownloaded);
        answer.addProperty("needUploadParams", false);
        return answer;
    }

    JsonObject downloadParams(Map<String, String> form) {
        Session session = sessionOf(form);
        JsonObject answer = success();
        answer.add("appUpdateParams", updateParams(session.store));
        session.paramsDownloaded = true;
        return answer;
    }

    String newToken(JsonObject store) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, new Session(store, System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        return token;
    }

    /** The session of the call's token, refused as the app expects when unknown or expired. */
    Session sessionOf(Map<String, String> form) {
        String token = form.get("token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) {
            throw new Refusal("token_not_found");
        }
        if (System.currentTimeMillis() > session.expiresAt) {
            sessions.remove(token);
            throw new Refusal("token_expired");
        }
        return session;
    }

    String decrypt(String base64) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyPair.getPrivate());
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Refusal("decrypt_error");
        }
    }

    static String required(String value) {
        if (value == null || value.isEmpty()) {
            throw new Refusal("params_empty");
        }
        return value;
    }

    static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", "success");
        return answer;
    }

    static JsonObject fail(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("state", "fail");
        answer.addProperty("error", error);
        return answer;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> form = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return form;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                form.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalArgumentException(e);
            }
        }
        return form;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
