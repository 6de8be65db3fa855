package com.telbelia.helpers;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.payment.AeviRequestDataMissingException;

import java.math.BigDecimal;

/**
 * Bundle access keyed by enum constants: a value is stored under the constant's name.
 */
public final class BundleHelper {

    /**
     * Private, so the class can't be instantiated; every member is static.
     */
    private BundleHelper() {
    }

    /**
     * A missing intent and a missing extra both end in the same checked exception, so callers
     * handle one case and never see a null bundle.
     */
    public static Bundle bundleFromIntent(Intent intent, String key) throws AeviRequestDataMissingException {
        Bundle bundle = intent == null ? null : intent.getBundleExtra(key);
        if (bundle == null) {
            throw new AeviRequestDataMissingException("No " + key + " data in the intent");
        }
        return bundle;
    }

    /**
     * Keys are the constant's toString(), which is its name unless the enum overrides it. Writer
     * and reader must use the same constant.
     */
    public static boolean contains(Bundle bundle, Enum<?> key) {
        return bundle.containsKey(key.toString());
    }

    public static String getString(Bundle bundle, Enum<?> key) {
        return bundle.getString(key.toString());
    }

    public static String getString(Bundle bundle, Enum<?> key, String defaultValue) {
        return bundle.getString(key.toString(), defaultValue);
    }

    public static void putString(Bundle bundle, Enum<?> key, String value) {
        bundle.putString(key.toString(), value);
    }

    /**
     * Never null: callers iterate over the result directly.
     */
    public static String[] getStringArray(Bundle bundle, Enum<?> key) {
        String[] values = bundle.getStringArray(key.toString());
        return values == null ? new String[0] : values;
    }

    public static void putStringArray(Bundle bundle, Enum<?> key, String[] values) {
        bundle.putStringArray(key.toString(), values);
    }

    /**
     * Amounts travel as plain decimal text so no precision is lost; an absent amount is zero.
     */
    public static BigDecimal getAmount(Bundle bundle, Enum<?> key) {
        String value = bundle.getString(key.toString());
        // Text that isn't a decimal number makes new BigDecimal throw NumberFormatException; it
        // does not read as zero.
        return value == null ? BigDecimal.ZERO : new BigDecimal(value);
    }

    public static void putAmount(Bundle bundle, Enum<?> key, BigDecimal amount) {
        // toPlainString avoids exponent form, so 1E+3 is stored as "1000" and getAmount reads back
        // the same value. A null amount throws here; to mean zero, store nothing.
        bundle.putString(key.toString(), amount.toPlainString());
    }

    /**
     * Reads an enum stored by its name; an absent value gives the default.
     */
    public static <E extends Enum<E>> E get(Bundle bundle, Enum<?> key, Class<E> type, E defaultValue) {
        String name = bundle.getString(key.toString());
        // A stored name that matches no constant of type throws IllegalArgumentException; only an
        // absent value gives the default.
        return name == null ? defaultValue : Enum.valueOf(type, name);
    }
}
