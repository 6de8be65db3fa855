package com.rensatia.alicashier.print;

import android.content.Context;

/**
 * Keeps one ReceiptPrinter for the print service: the one it already has, or a new one.
 */
public class ReceiptPrinterFactory {

    public static ReceiptPrinter obtain(ReceiptPrinter printer, Context context) {
        // Reuses a printer that already exists, so its device is not initialised a second time.
        return printer != null ? printer : new ReceiptPrinter(context);
    }
}
