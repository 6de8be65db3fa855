/*
 * Shows a short toast of the message, or nothing when the context or message is null or empty.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts; an empty message shows nothing.
 */
public class ToastUtils {

    public static void showToast(Context context, String message) {
        if (context == null || message == null || message.isEmpty()) {
            return;
        }
        // The application context is used, so the toast holds no reference to a calling activity.
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
