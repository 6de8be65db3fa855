package com.rensatia.alicashier.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The payment brands the app knows, in the order their logos are shown; a brand's id is its place
 * in that order, and any other code gets an id after all of them.
 */
public class PaymentBrands {
    /**
     * Ids are indexes into this array, so inserting or reordering codes changes every later id.
     */
    private static final String[] CODES = {"ALP", "WXP", "UPI", "VIS", "MCC", "FPS", "JKO", "GRB", "TRU"};
    private static final String UNKNOWN = "UNKNOWN";
    /** The known codes, as a list. */
    public static final List<String> paymentCodes = Arrays.asList(CODES);

    public static int paymentIdOf(String code) {
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i].equals(code)) {
                return i;
            }
        }
        // Unknown and null codes get CODES.length, 9, which paymentCodeOf maps to "UNKNOWN".
        return CODES.length;
    }

    public static String paymentCodeOf(int id) {
        return id >= 0 && id < CODES.length ? CODES[id] : UNKNOWN;
    }

    /**
     * The codes of the first list that the second also holds, in the first list's order.
     */
    public static List<String> findDuplicates(List<String> codes, List<String> others) {
        List<String> both = new ArrayList<>();
        for (String code : codes) {
            if (others.contains(code)) {
                both.add(code);
            }
        }
        return both;
    }
}
