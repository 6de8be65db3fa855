package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * Amounts travel as whole minor units (cents, or yen for a zero-decimal currency), padded to 12
 * digits when sent; the screens show them in major units with the currency's decimals.
 */
public class AmountUtils {

    private static BigDecimal toDecimal(String amount) {
        // Null or empty input reads as zero. Other text that isn't a plain number throws
        // NumberFormatException.
        return TextUtils.isEmpty(amount) ? BigDecimal.ZERO : new BigDecimal(amount.trim());
    }

    private static int decimals(Context context) {
        // A zero-decimal currency has no unit below the major one, so no point is moved.
        return CurrencyUtils.isZeroDecimalCurrent(context) ? 0 : 2;
    }

    /**
     * Minor units to the shown amount, e.g. "000000001234" to "12.34".
     */
    public static String formatAmount(String minorUnits, Context context) {
        int decimals = decimals(context);
        // E.g. "1234" with 2 decimals gives "12.34"; with 0 decimals it stays "1234".
        return toDecimal(minorUnits).movePointLeft(decimals).setScale(decimals, RoundingMode.HALF_UP).toPlainString();
    }

    /**
     * A whole amount with thousands separators, e.g. "1234567" to "1,234,567".
     */
    public static String formatWholeAmount(String amount) {
        return new DecimalFormat("#,##0").format(toDecimal(amount));
    }

    /**
     * A shown amount to the 12-digit minor units the server takes, e.g. "12.34" to "000000001234".
     */
    public static String toPaddedCents(String amount, Context context) {
        // E.g. "12.345" becomes 1234.5 and rounds half up to 1235. longValueExact throws
        // ArithmeticException if the value doesn't fit a long.
        long minor = toDecimal(amount).movePointRight(decimals(context)).setScale(0, RoundingMode.HALF_UP).longValueExact();
        // %012d pads to at least 12 digits. A larger value gives more digits, and a negative one a
        // leading minus.
        return String.format("%012d", minor);
    }

    public static String add(String a, String b) {
        return toDecimal(a).add(toDecimal(b)).toPlainString();
    }

    public static String subtract(String a, String b) {
        return toDecimal(a).subtract(toDecimal(b)).toPlainString();
    }

    public static String subtractScaled(String a, String b, int scale) {
        // E.g. "10" minus "3.333" at scale 2 gives "6.67".
        return toDecimal(a).subtract(toDecimal(b)).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    public static int signum(String amount) {
        return toDecimal(amount).signum();
    }

    public static boolean isPositive(String amount) {
        return signum(amount) > 0;
    }

    public static double parseAmount(String amount) {
        return toDecimal(amount).doubleValue();
    }

    /**
     * A number of up to five digits, zero-padded, e.g. "49507" or "00042".
     */
    public static String toFiveDigitCode(String number) {
        // Throws NumberFormatException on non-digit text. More than five digits are kept in full,
        // not cut.
        return String.format("%05d", Integer.parseInt(number));
    }
}
