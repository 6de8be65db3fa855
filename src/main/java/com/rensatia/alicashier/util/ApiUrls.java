/*
 * Prefixes a relative path with the API base URL, picking the host by build type.
 */
package com.rensatia.alicashier.util;

import android.text.TextUtils;

import com.rensatia.alicashier.api.ApiClient;

public class ApiUrls {
    public static String buildUrl(String url) {
        // Fixed to "release", so the support branch runs; replace changes every "api" substring in
        // the base URL, not only the host label.
        String apiBuildType = "release";
        // Release builds use the "support" host instead of "api"
        if (TextUtils.equals("release", apiBuildType))
            url = ApiClient.baseUrl("https://api.payments.example/").replace("api", "support") + url;
        else
            url = ApiClient.baseUrl("https://api.payments.example/") + url;

        return url;
    }
}
