package com.rensatia.alicashier.util;

import java.util.UUID;

/**
 * Ids that make each scanpay message unique.
 */
public class MessageIdUtils {
    public static String generateMsgId() {
        // A random UUID without hyphens: 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
