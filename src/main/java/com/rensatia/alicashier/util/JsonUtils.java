/*
 * Wraps Gson with identity field naming, so JSON keys must equal Java field names, and turns any
 * error into null.
 */
package com.rensatia.alicashier.util;

import android.text.TextUtils;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class JsonUtils {
    public static <T> T fromJson2(String jsonString, Class<T> classOfT) {
        try {
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
            // Non-empty input is trimmed first; malformed JSON or a type mismatch ends in the
            // catch and returns null.
            return gson.fromJson(!TextUtils.isEmpty(jsonString) ? jsonString.trim() : jsonString, classOfT);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static String toJson2(Object object) {
        try {
            Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).create();
            return gson.toJson(object);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
