/*
 * Callback for taps and long presses on a list item, given its view and position.
 */
package com.rensatia.alicashier.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
