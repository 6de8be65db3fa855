/*
 * Null-safe emptiness checks where a null collection counts as empty, and isEmpty is simply the
 * negation of isNotEmpty.
 */
package com.rensatia.alicashier.util;

import java.util.Collection;

public class CollectionUtils {
    public static boolean isEmpty(Collection collection) {
        return !isNotEmpty(collection);
    }

    public static boolean isNotEmpty(Collection collection) {
        return (collection == null || collection.isEmpty()) ? false : true;
    }
}
