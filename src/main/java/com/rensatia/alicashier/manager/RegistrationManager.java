package com.rensatia.alicashier.manager;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.UserSession;

/**
 * Whether this terminal is registered to a store, and so may print its receipts.
 */
public class RegistrationManager {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static final RegistrationManager instance = new RegistrationManager();

    public static RegistrationManager getInstance() {
        return instance;
    }

    /**
     * A store is logged in on this terminal and the receipt print switch is on.
     */
    public boolean canPrint(Context context) {
        // Both must hold: a null or empty token2 means no store is logged in, whatever the print
        // switch says.
        return !TextUtils.isEmpty(UserSession.getToken2(context)) && AppPrefs.getInstance().isReceiptPrint(context);
    }
}
