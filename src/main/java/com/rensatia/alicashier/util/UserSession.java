/*
 * Reads and writes the logged-in user as JSON through AppPrefs. Each getter parses the stored JSON
 * again through getUser, so a change saved by saveUser or setToken is seen on the next call.
 * String fields pass through nonNull and lists fall back to new empty ones.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.model.UserModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in store: the login's user info, kept as JSON in AppPrefs. Every getter works with no
 * saved user, returning "" or an empty list.
 */
public class UserSession {

    /**
     * When fromJson2 returns null, a new empty UserModel stands in, so callers never get null.
     */
    public static UserModel getUser(Context context) {
        UserModel user = JsonUtils.fromJson2(AppPrefs.getInstance().getUserInfo(context), UserModel.class);
        return user != null ? user : new UserModel();
    }

    public static void saveUser(Context context, UserModel user) {
        AppPrefs.getInstance().setUserInfo(context, JsonUtils.toJson2(user));
    }

    /**
     * Forgets the user, so the app starts at store activation again.
     */
    public static void reset(Context context) {
        // An empty string replaces the stored JSON rather than removing the entry.
        AppPrefs.getInstance().setUserInfo(context, "");
    }

    public static String getToken2(Context context) {
        return nonNull(getUser(context).getToken());
    }

    /**
     * The whole user is read, changed and written back, so the other fields keep their stored
     * values.
     */
    public static void setToken(Context context, String token) {
        UserModel user = getUser(context);
        user.setToken(token);
        saveUser(context, user);
    }

    /**
     * The store code that the scanpay paths name as {sid}.
     */
    public static String getIntStoreCode2(Context context) {
        return nonNull(getUser(context).getIntStoreCode());
    }

    public static String getTermCode2(Context context) {
        return nonNull(getUser(context).getTermCode());
    }

    /**
     * getTermCode2 never returns null, so trim() always has a string to work on.
     */
    public static String getTermCodeTrimmed(Context context) {
        return getTermCode2(context).trim();
    }

    public static String getCurrency2(Context context) {
        return nonNull(getUser(context).getCurrency());
    }

    public static String getCurrencySymbol(Context context) {
        return CurrencyUtils.getCurrencySign(context, getCurrency2(context));
    }

    public static String getMerchantName(Context context) {
        return nonNull(getUser(context).getMerchantName());
    }

    public static String getStoreName2(Context context) {
        return nonNull(getUser(context).getStoreName());
    }

    public static List<String> getPaymentBrands2(Context context) {
        // When no list is stored, each call makes a fresh empty one, and adding to it changes
        // nothing saved.
        List<String> brands = getUser(context).getPaymentBrands();
        return brands != null ? brands : new ArrayList<String>();
    }

    public static List<String> getPermissions(Context context) {
        List<String> permissions = getUser(context).getPermissions();
        return permissions != null ? permissions : new ArrayList<String>();
    }

    public static boolean isRefundForbidden(Context context) {
        return getUser(context).isAPPRefundForbidden();
    }

    /**
     * Null and "" both come out as "", so callers can concatenate or compare without a null check.
     */
    private static String nonNull(String value) {
        return TextUtils.isEmpty(value) ? "" : value;
    }
}
