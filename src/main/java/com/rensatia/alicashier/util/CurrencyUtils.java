/*
 * Resolves the sign printed beside amounts for a currency code, and whether the session currency
 * has no decimal places. Both answers come first from the currency list in the cached update
 * parameters. A fixed code-to-symbol table and a fixed zero-decimal pair serve as fallbacks.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.model.CurrencyInfo;

public class CurrencyUtils {
    /**
     * Returns an empty CurrencyInfo instead of null when no code matches, so callers can read its
     * fields without a null check.
     */
    private static CurrencyInfo findCurrency(Context context, String currCode) {
        for (CurrencyInfo info : UpdateParamsCache.getParams(context).getSystem().getCurrencyList()) {
            if (currCode.equals(info.getCode())) {
                return info;
            }
        }
        return new CurrencyInfo();
    }

    public static String getCurrencySign(Context context, String currCode) {
        try {
            // An empty configured sign, a null code or a failing cache read all end in the fixed
            // symbol table below.
            return !TextUtils.isEmpty(findCurrency(context, currCode).getSign()) ? findCurrency(context, currCode).getSign() : getCurrencySymbol(currCode);
        } catch (Exception e) {
            return getCurrencySymbol(currCode);
        }
    }

    public static String getCurrencySymbol(String currCode) {
        if (TextUtils.isEmpty(currCode)) {
            return "";
        }
        // The string switch is exact and case-sensitive, so lowercase codes reach the default.
        switch (currCode) {
            case "GBP":
                return "\u00a3";
            case "HKD":
                return "HK\uff04";
            case "USD":
                return "$";
            case "JPY":
                return "\uffe5";
            case "CAD":
                return "$";
            case "EUR":
                return "\u20ac";
            case "NZD":
                return "$";
            case "KRW":
                return "\u20a9";
            case "THB":
                return "\u0e3f";
            case "AUD":
                return "$";
            case "CHF":
                return "CHF";
            case "SGD":
                return "$";
            case "CNY":
                return "\u00a5";
            case "DKK":
                return "kr.";
            case "SEK":
            case "NOK":
                return "kr";
            case "RUB":
                return "\u20bd";
            case "AED":
                return "AED";
            case "MYR":
                return "RM";
            case "IDR":
                return "Rp";
            // An unlisted code is displayed as the code itself, so something is always printed for
            // non-empty input.
            default:
                return currCode;
        }
    }

    public static boolean isZeroDecimalCurrent(Context context) {
        try {
            // Uses the configured decimal count, and falls back to the fixed JPY/KRW check only if
            // that lookup throws.
            return findCurrency(context, UserSession.getCurrency2(context)).getDecimal() == 0;
        } catch (Exception e) {
            return isZeroDecimalCode(UserSession.getCurrency2(context));
        }
    }

    public static boolean isZeroDecimalCode(String code) {
        return TextUtils.equals(code, "JPY") || TextUtils.equals(code, "KRW");
    }
}
