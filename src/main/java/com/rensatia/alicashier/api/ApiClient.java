/*
 * Builds one shared Retrofit instance on first use and hands out ApiService proxies from it. The
 * HTTP client under it adds Cache-Control no-store to each request and buffers each response body.
 * It applies 30-second connect, read and write timeouts. When a socket factory can be built from
 * the bundled certificates, it trusts only those. Retrofit callbacks are posted to the main
 * looper.
 */
package com.rensatia.alicashier.api;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.app.EvoCashierApp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private volatile static Retrofit retrofit;

    /**
     * Each call creates a new proxy, but all of them share the one Retrofit instance and its
     * OkHttp client.
     */
    public static ApiService getService() {
        return getRetrofit().create(ApiService.class);
    }

    /**
     * The server's base URL: the setting "alicashier.api.url" where one is given (another server,
     * such as a test's), else the app's own URL.
     */
    public static String baseUrl(String ownUrl) {
        return System.getProperty("alicashier.api.url", ownUrl);
    }

    /**
     * Double-checked locking: the volatile field makes the fully built instance visible to other
     * threads, and the second null check inside the lock stops two threads from each building a
     * client.
     */
    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    retrofit = new Retrofit.Builder()
                            .addConverterFactory(GsonConverterFactory.create())
                            .baseUrl(baseUrl("https://api.payments.example/"))
                            .client(createHttpClient())
                            // Answers are handled on the main thread, where the callbacks update
                            // the screens.
                            .callbackExecutor(new Executor() {
                                private final Handler mainHandler = new Handler(Looper.getMainLooper());

                                @Override
                                public void execute(Runnable command) {
                                    mainHandler.post(command);
                                }
                            })
                            .build();
                }
            }
        }
        return retrofit;
    }

    private static OkHttpClient createHttpClient() {

        //使用内置证书校验服务端
        int [] sslClientCert = {R.raw.alicashiererver2017to2018};
        // This is null when there is no app Context or the certificates cannot be loaded, and then
        // the builder keeps OkHttp's default trust.
        SSLSocketFactory sslSocketFactory = SslSocketFactories.createSslSocketFactory(EvoCashierApp.getAppContext(), sslClientCert);

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        //禁止缓存
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                Request request2 = request.newBuilder().addHeader("Cache-Control", "no-store").build();

                Response response = chain.proceed(request2);

                // Reading the body consumes the network stream, so a new body is built from the
                // same string and content type, and code downstream gets a body held fully in
                // memory.
                String str = response.body().string();

                MediaType mediaType = response.body().contentType();
                response = response.newBuilder().body(ResponseBody.create(mediaType, str)).build();
                return response;
            }
        }).connectTimeout(30, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS);

        // It is added after the cache interceptor, so it runs inside that one and sees the request
        // with the no-store header already set.
        builder.addInterceptor(new InterceptorFactory.Builder().build());

        if (sslSocketFactory != null) {
            try {
                // If building the trust manager throws, the exception is only printed, and the
                // builder keeps its default TLS settings even though a socket factory was created.
                builder.sslSocketFactory(new SSLSocketFactoryCompat(sslSocketFactory),
                        SslSocketFactories.createTrustManager(EvoCashierApp.getAppContext(), sslClientCert));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        OkHttpClient httpClient = builder.build();
        return httpClient;
    }
}
