package com.rensatia.alicashier.util;

import java.util.regex.Pattern;

/**
 * Checks of what the merchant types: e-mail addresses and passwords, and the width of characters.
 */
public class EmailValidator {
    /**
     * The top-level domain must be two or more letters. Quoted local parts and IP-literal domains
     * are refused.
     */
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** Letters, digits and the printable ASCII signs; anything else is refused in a password. */
    private static final Pattern PASSWORD_CHARACTERS = Pattern.compile("^[\\x21-\\x7E]+$");

    public static boolean isValid(String email) {
        return email != null && EMAIL.matcher(email).matches();
    }

    /**
     * Whether the password mixes letters and digits.
     */
    public static boolean isHybridPassword(String password) {
        boolean letter = false;
        boolean digit = false;
        // Throws on null. Only ASCII letters and digits count, e.g. "abc123" passes and "abcdef"
        // fails.
        for (char ch : password.toCharArray()) {
            letter |= (ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z');
            digit |= ch >= '0' && ch <= '9';
        }
        return letter && digit;
    }

    /**
     * Whether the password holds only allowed characters (no spaces, no non-ASCII characters).
     */
    public static boolean checkSpecialCharacters(String password) {
        // Throws on null. An empty password fails, since the pattern needs at least one character.
        return PASSWORD_CHARACTERS.matcher(password).matches();
    }

    /**
     * Whether the character takes two columns: CJK ideographs, kana, hangul and full-width forms.
     */
    public static boolean isWideChar(char ch) {
        // Characters outside these blocks, surrogate halves included, count as one column.
        Character.UnicodeBlock block = Character.UnicodeBlock.of(ch);
        return block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == Character.UnicodeBlock.HIRAGANA
                || block == Character.UnicodeBlock.KATAKANA
                || block == Character.UnicodeBlock.HANGUL_SYLLABLES
                || block == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }
}
