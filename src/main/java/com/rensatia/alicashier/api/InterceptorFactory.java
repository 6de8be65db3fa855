package com.rensatia.alicashier.api;

import okhttp3.Interceptor;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Builds the interceptor that logs each call of the API client.
 */
public class InterceptorFactory {

    public static class Builder {
        /**
         * BASIC logs request lines and response codes, sizes and times, but no headers or bodies.
         */
        private HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.BASIC;

        public Interceptor build() {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(level);
            return interceptor;
        }
    }
}
