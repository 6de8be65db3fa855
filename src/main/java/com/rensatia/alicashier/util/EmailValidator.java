package com.rensatia.alicashier.util;

import java.util.regex.Pattern;

/**
 * Checks on what the merchant types: e-mail addresses.
 */
public class EmailValidator {
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }
}
