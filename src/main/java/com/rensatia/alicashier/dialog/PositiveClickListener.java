/*
 * Callback for a dialog's positive button, given the button's request code.
 */
package com.rensatia.alicashier.dialog;

public interface PositiveClickListener {
    void onPositiveClick(int requestCode);
}
