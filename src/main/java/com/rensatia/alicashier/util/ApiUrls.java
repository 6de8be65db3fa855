package com.rensatia.alicashier.util;

import android.text.TextUtils;

public class ApiUrls {
    public static String buildUrl(String url) {
        // Fixed to "release", so the non-release branch is never taken.
        String apiBuildType = "release";
        // Release builds use the "support" host instead of "api"
        // The API's base URL, as ApiClient takes it (a setting may point the app at another server).
        String base = System.getProperty("alicashier.api.url", "https://api.payments.example/");
        if (TextUtils.equals("release", apiBuildType))
            url = base.replace("api", "support") + url;
        else
            url = base + url;

        return url;
    }
}
