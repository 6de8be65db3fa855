/*
 * Turns server error codes into localized strings. The entry points fall back to a default when
 * there is no context, state or code, and otherwise translate the code through a fixed table of
 * string resources. Codes not in the table come back unchanged, so the user sees the raw code.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.model.StateModel;

public class ErrorMessages {
    /**
     * Uses an empty default, so a missing error code shows nothing.
     */
    public static String getErrorMessage(Context context, StateModel stateModel) {
        return getErrorMessageOrDefault(context, stateModel, "");
    }

    /**
     * defaultMessage is a string resource id; it is resolved only when a context exists, and a
     * null context returns an empty string.
     */
    public static String getErrorMessageRes(Context context, StateModel stateModel, int defaultMessage) {
        if (context != null)
            return ErrorMessages.getErrorMessageOrDefault(context, stateModel, context.getString(defaultMessage));
        else
            return "";
    }

    /**
     * The default applies only when there is no code. Once a code is present the table result
     * wins, even when it is empty or just the raw code, e.g. "token_not_found" returns "" rather
     * than defaultMessage.
     */
    public static String getErrorMessageOrDefault(Context context, StateModel stateModel, String defaultMessage) {
        if (context == null || stateModel == null || TextUtils.isEmpty(stateModel.getError()))
            return defaultMessage;
        else
            return getErrorMessageByCode(context, stateModel.getError());
    }

    public static String getErrorMessageByCode(Context context, String errorCode) {
        // Guards the getString calls below, which need a context.
        if (context == null || TextUtils.isEmpty(errorCode))
            return "";
        // Matching is exact and case-sensitive, so "Coupon_Expired" falls to the default branch
        // and is shown as is.
        switch (errorCode) {
            case "username_length_too_long":
                return context.getString(R.string.error_username_length_too_long);
            case "username_password_error":
                return context.getString(R.string.error_username_password_error);
            case "cdkey_expired":
                return context.getString(R.string.error_cdkey_expired);
            case "merchant_not_found":
                return context.getString(R.string.error_merchant_not_found);
            case "terminal_not_found":
                return context.getString(R.string.error_terminal_not_found);
            case "terminal_disable":
                return context.getString(R.string.error_terminal_disable);
            case "coupon_not_exist":
                return context.getString(R.string.error_coupon_not_exist);
            case "coupon_consumed":
                return context.getString(R.string.error_coupon_consumed);
            case "coupon_expired":
                return context.getString(R.string.error_coupon_expired);
            case "coupon_not_effect":
                return context.getString(R.string.error_coupon_not_effect);
            case "coupon_mer_not_matched":
                return context.getString(R.string.error_coupon_mer_not_matched);
            case "coupon_store_not_matched":
                return context.getString(R.string.error_coupon_store_not_matched);
            case "associate_fail":
                return context.getString(R.string.error_associate_fail);
            case "user_has_one_times":
                return context.getString(R.string.error_user_has_one_times);
            case "user_has_two_times":
                return context.getString(R.string.error_user_has_two_times);
            case "user_has_three_times":
                return context.getString(R.string.error_user_has_three_times);
            case "user_lock":
                return context.getString(R.string.error_user_lock);
            // Maps to an empty string, so this code produces no visible message.
            case "token_not_found":
                return "";
            case "token_expired":
                return context.getString(R.string.error_token_expired);
            case "params_empty":
                return context.getString(R.string.error_params_empty);
            case "network_error":
                return context.getString(R.string.error_network_error);
            case "decrypt_error":
                return context.getString(R.string.error_decrypt_error);
            case "system_error":
                return context.getString(R.string.error_system_error);
            case "old_password_error":
                return context.getString(R.string.error_old_password_error);
            case "order_no_length_too_long":
                return context.getString(R.string.error_order_no_length_too_long);
            case "trade_not_found":
                return context.getString(R.string.error_trade_not_found);
            case "invalid_order_no":
                return context.getString(R.string.error_invalid_order_no);
            case "email_duplicate":
                return context.getString(R.string.error_email_duplicate);
            // Unmapped codes are returned verbatim, e.g. an unlisted code "abc" returns "abc".
            default:
                return errorCode;
        }
    }
}
