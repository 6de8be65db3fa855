package com.brarenor.core.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts in yuan ("12.34") to and from field 4's twelve digits of fen ("000000001234").
 */
public class AmountFormatter {
    public static String format(String yuan) {
        long fen = new BigDecimal(yuan.trim()).movePointRight(2).setScale(0, RoundingMode.HALF_UP).longValueExact();
        if (fen < 0 || fen > 999999999999L) {
            throw new IllegalArgumentException("amount out of range: " + yuan);
        }
        return String.format("%012d", fen);
    }

    public static String parse(String fen) {
        return new BigDecimal(fen.trim()).movePointLeft(2).setScale(2, RoundingMode.UNNECESSARY).toPlainString();
    }
}
