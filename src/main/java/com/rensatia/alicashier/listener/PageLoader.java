/*
 * Contract for a paged source: item count, item strings, reload and clear.
 */
package com.rensatia.alicashier.listener;

public interface PageLoader {
    public int getCount();

    public String[] getItems();

    public void reload();

    public void clear();
}
