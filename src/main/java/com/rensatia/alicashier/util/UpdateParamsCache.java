package com.rensatia.alicashier.util;

import android.content.Context;

import com.rensatia.alicashier.model.AppUpdateParams;

/**
 * The update parameters of the last login, kept as JSON in AppPrefs.
 */
public class UpdateParamsCache {

    /**
     * Overwrites the previous login's parameters.
     */
    public static void save(Context context, AppUpdateParams params) {
        AppPrefs.getInstance().setUpdateParams(context, JsonUtils.toJson2(params));
    }

    /**
     * Null when no login has stored parameters yet.
     */
    public static AppUpdateParams getParams(Context context) {
        // Parsing goes through JsonUtils, so the stored JSON must match AppUpdateParams.
        return JsonUtils.fromJson2(AppPrefs.getInstance().getUpdateParams(context), AppUpdateParams.class);
    }
}
