package com.rensatia.alicashier.util;

import android.text.TextUtils;

public class ApiUrls {
    public static String buildUrl(String url) {
        // Fixed to "release", so the non-release branch is never taken.
        String apiBuildType = "release";
        // Release builds use the "support" host instead of "api"
        if (TextUtils.equals("release", apiBuildType))
            url = "https://api.payments.example/".replace("api", "support") + url;
        else
            url = "https://api.payments.example/" + url;

        return url;
    }
}
