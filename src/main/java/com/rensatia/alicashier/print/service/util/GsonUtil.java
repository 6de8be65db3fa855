/*
 * Converts between JSON and objects with Gson, building a new instance on every call with IDENTITY
 * naming, so JSON keys must equal the Java field names exactly.
 */
package com.rensatia.alicashier.print.service.util;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtil {

    /**
     * Json 转为 Entity
     */
    public static <T> T fromJson(String jsonString, Class<T> cls) {
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        Gson gson = gsonBuilder.create();

        // Non-empty input is trimmed first. For null or empty input Gson returns null, and
        // malformed JSON throws Gson's runtime syntax exception.
        if (!TextUtils.isEmpty(jsonString))
            jsonString = jsonString.trim();

        T object = gson.fromJson(jsonString, cls);

        return object;
    }

    public static String toJson(Object object) {
        Gson gson = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .create();

        return gson.toJson(object);
    }
}
