/*
 * Creates numeric order numbers from the current time plus random digits, and picks which order
 * number of a response to use.
 */
package com.rensatia.alicashier.util;

import android.text.TextUtils;

import com.rensatia.alicashier.api.QPResponse;

import java.math.BigDecimal;
import java.security.SecureRandom;

public class OrderNoUtils {
    /**
     * Layout is "7", timestamp characters 3–7, a code for the seconds since midnight, and five
     * random digits; e.g. 14:30:05 gives 14*3600+30*60+5 = 52205 for toFiveDigitCode.
     */
    public static String generateOrderNo() {
        StringBuilder orderNo = new StringBuilder();
        orderNo.append("7");
        String currentCompactTimestamp = DateUtils.getCurrentCompactTimestamp();
        String numDate = currentCompactTimestamp.substring(3, 8);
        orderNo.append(numDate);
        orderNo.append(AmountUtils.toFiveDigitCode(
                new BigDecimal(currentCompactTimestamp.substring(8, 10)).multiply(new BigDecimal(3600))
                        .add(new BigDecimal(currentCompactTimestamp.substring(10, 12)).multiply(new BigDecimal(60)))
                        .add(new BigDecimal(currentCompactTimestamp.substring(12, 14)))
                        .toString()
        ));

        SecureRandom secureRandom = new SecureRandom();
        // The random digits separate orders created within the same second.
        for (int i = 0; i < 5; i++) {
            orderNo.append(secureRandom.nextInt(10));
        }

        return orderNo.toString();
    }

    public static String getOrderNumFromResponse(QPResponse qpResponse) {
        if (qpResponse == null)
            return "";

        // For "INQY" responses the original order number is returned, otherwise the response's own
        // order number.
        if (TextUtils.equals("INQY", qpResponse.getLocalTransType()))
            return qpResponse.getOrigOrderNum();
        else
            return qpResponse.getOrderNum();
    }
}
