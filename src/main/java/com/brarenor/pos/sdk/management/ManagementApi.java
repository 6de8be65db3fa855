/*
 * Talks to the management HTTPS server. Each public method posts a CILRequest as JSON to a fixed
 * path under the configured base address and yields a CILResponse, either by blocking or through
 * an OkHttp Call that reports to a Callback. Both paths stamp the request with the current time in
 * epoch milliseconds and put the SHA-256 of the JSON body in a "signature" header. They then
 * compare the server's "signature" header with the SHA-256 of the response body. A mismatch still
 * returns the parsed response, but with status -1 and message "sign fail". One OkHttpClient, built
 * in the constructor, is shared by all calls.
 */
package com.brarenor.pos.sdk.management;

import android.content.Context;
import android.util.Log;

import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.rensatia.alicashier.print.service.util.GsonUtil;
import com.brarenor.pos.sdk.util.HashUtils;
import com.brarenor.pos.sdk.util.HttpDnsUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;
import java.util.Date;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ManagementApi {
    public static final String TAG = ManagementApi.class.getSimpleName();

    private OkHttpClient client;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final String baseAddress = Config.ManagementServer.BASE_ADDR;
    private static final String CERT_NAME = "xunliandata.cer";

    /**
     * Uses an SSLSocketFactory built from the bundled certificate asset when one is returned. When
     * the factory is null or opening the asset throws IOException, it falls back to default TLS
     * settings. HttpDnsUtil supplies DNS resolution in every branch.
     */
    public ManagementApi(Context context) {
        InputStream inputStream = null;
        try {
            inputStream = context.getAssets().open(CERT_NAME);
            SSLSocketFactory sslSocketFactory = HttpsFactory.getSSLSocketFactory(inputStream);
            if (null != sslSocketFactory) {
                client = new OkHttpClient.Builder()
                        .sslSocketFactory(sslSocketFactory)
                        .dns(HttpDnsUtil.init(context))
                        .build();
            } else {
                client = new OkHttpClient.Builder()
                        .dns(HttpDnsUtil.init(context))
                        .build();
            }
        } catch (IOException e) {
            e.printStackTrace();
            client = new OkHttpClient.Builder()
                    .dns(HttpDnsUtil.init(context))
                    .build();
        }
    }

    /**
     * Exact, case-sensitive string comparison of the received header against the locally computed
     * hash. responseSignature must not be null; both callers pass a default of "" when the header
     * is absent.
     */
    private boolean validSignature(String responseSignature, String body) throws NoSuchAlgorithmException {
        String sign = HashUtils.sha256(body);
        if (responseSignature.equals(sign)) {
            return true;
        }
        return false;
    }


    /**
     * Blocks the calling thread until the HTTP exchange finishes, so on Android it must run off
     * the main thread.
     */
    private CILResponse callServer(CILRequest cilRequest, String action) throws IOException, NoSuchAlgorithmException {
        // The timestamp is set on the caller's request object before serialising, so it is part of
        // the signed JSON.
        cilRequest.setTimestamp(Long.toString((new Date()).getTime()));
        String json = GsonUtil.toJson(cilRequest);

        Log.d(TAG, "address:" + action);
        Log.d(TAG, "json:" + json);

        RequestBody body = RequestBody.create(JSON, json);

        // Hashes the exact JSON string that is sent, so the server can hash the same bytes.
        String sign = HashUtils.sha256(json);

        Log.d(TAG, "sign:" + sign);

        Request request = new Request.Builder()
                .url(action)
                .post(body)
                .header("signature", sign)
                .build();

        // The HTTP status code is not examined; whatever body comes back is parsed.
        Response response = client.newCall(request).execute();

        // string() reads the whole body into memory and can only be called once per response.
        String responseBody = response.body().string();

        Log.d(TAG, "responseBody:" + responseBody);

        CILResponse cilResponse = GsonUtil.fromJson(responseBody, CILResponse.class);
        // A body that Gson turns into null, such as an empty one, is reported as an IOException
        // rather than a null return.
        if (null == cilResponse) {
            throw new IOException("empty response");
        }
        String responseSignature = response.header("signature", "");

        // A bad signature does not throw, so callers must check the status for -1.
        if (false == validSignature(responseSignature, responseBody)) {
            cilResponse.setStatus(-1);
            cilResponse.setMessage("sign fail");
        }
        return cilResponse;
    }

    /**
     * Returns immediately. Results arrive on OkHttp's dispatcher thread through the listener, and
     * onError always gets null as its first argument. The same timestamp, signing and verification
     * rules as callServer apply.
     */
    private Call callServerAsync(CILRequest cilRequest, String action, final Callback<CILResponse> listener) {
        Request request = null;
        try {
            cilRequest.setTimestamp(Long.toString((new Date()).getTime()));
            String json = GsonUtil.toJson(cilRequest);

            Log.d(TAG, "address:" + action);
            Log.d(TAG, "json:" + json);

            RequestBody body = RequestBody.create(JSON, json);

            String sign = HashUtils.sha256(json);

            Log.d(TAG, "sign:" + sign);

            request = new Request.Builder()
                    .url(action)
                    .post(body)
                    .header("signature", sign)
                    .build();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (null != listener) {
                listener.onError(null, ex);
            }
        }

        Call call = client.newCall(request);
        // Both OkHttp callbacks check the listener for null, so passing no listener just discards
        // the outcome.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                if (null != listener) {
                    listener.onError(null, ex);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    String responseBody = response.body().string();

                    Log.d(TAG, "responseBody:" + responseBody);

                    CILResponse cilResponse = GsonUtil.fromJson(responseBody, CILResponse.class);
                    if (null == cilResponse) {
                        throw new IOException("empty response");
                    }
                    String responseSignature = response.header("signature", "");
                    // As in callServer, a mismatch downgrades the response to status -1 rather
                    // than failing.
                    if (false == validSignature(responseSignature, responseBody)) {
                        cilResponse.setStatus(-1);
                        cilResponse.setMessage("sign fail");
                    }

                    if (null != listener) {
                        listener.onResult(cilResponse);
                    }
                } catch (IOException | NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                    if (null != listener) {
                        listener.onError(null, ex);
                    }
                }
            }
        });
        // The returned Call can be cancelled by the caller while the request is pending.
        return call;
    }

    /**
     * Each blocking method below has an Async twin that targets the same path. The blocking
     * versions throw IOException or NoSuchAlgorithmException; the Async ones report errors through
     * the listener.
     */
    public CILResponse activeDevice(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/intellectTerm/active.json");
    }

    public CILResponse downloadParameters(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/intellectTerm/loadTermInfo.json");
    }

    public CILResponse downloadBills(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/trans/findTrans.json");
    }

    public CILResponse downloadStat(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/trans/findTransSumInfo.json");
    }

    public CILResponse checkUpdate(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/intellectTerm/findVersion.json");
    }

    public CILResponse downloadTransSettle(CILRequest cilRequest) throws IOException, NoSuchAlgorithmException {
        return callServer(cilRequest, baseAddress + "merServPlat/trans/getTransSettle.json");
    }

    /**
     * Same endpoint as activeDevice, delivered through the listener instead of a return value.
     */
    public Call activeDeviceAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/intellectTerm/active.json", listener);
    }

    public Call downloadParametersAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/intellectTerm/loadTermInfo.json", listener);
    }

    public Call downloadBillsAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/trans/findTrans.json", listener);
    }

    public Call downloadStatAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/trans/findTransSumInfo.json", listener);
    }

    public Call checkUpdateAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/intellectTerm/findVersion.json", listener);
    }

    public Call downloadTransSettleAsync(CILRequest cilRequest, Callback<CILResponse> listener) {
        return callServerAsync(cilRequest, baseAddress + "merServPlat/trans/getTransSettle.json", listener);
    }
}
