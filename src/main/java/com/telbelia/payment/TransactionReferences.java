package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Transaction reference codes. These are used to provide references to transactions in order to do
 * things such as reversals.
 */
public final class TransactionReferences {

    private List<TransactionReferenceCode> transactionReferenceCodes;

    private TransactionReferences() {
        transactionReferenceCodes = new ArrayList<>();
    }

    /**
     * Construct and return a new instance from a bundle.
     *
     * @param bundle The bundle to create the object from.
     * @return The new object.
     */
    public static TransactionReferences fromBundle(Bundle bundle) {
        TransactionReferences transactionReferences = new TransactionReferences();

        // A missing bundle gives empty references, never null.
        if (bundle == null) {
            return transactionReferences;
        }

        // Entries with a blank key or value are dropped, as are non-string values, which getString
        // reads as null. Order follows the bundle's key set.
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (StringUtils.isNotBlank(value) && StringUtils.isNotBlank(key)) {
                transactionReferences.transactionReferenceCodes.add(new TransactionReferenceCode(key, value));
            }
        }
        return transactionReferences;
    }

    /**
     * Get a bundle output of transaction reference codes.
     *
     * @return The reference codes wrapped in a bundle.
     */
    public Bundle getBundle() {
        // A new bundle is built on each call, so changing it does not affect this object.
        Bundle bundle = new Bundle();
        for (TransactionReferenceCode transactionReferenceCode : transactionReferenceCodes) {
            bundle.putString(transactionReferenceCode.getName(), transactionReferenceCode.getValue());
        }
        return bundle;
    }

    /**
     * Get the codes stored in this object.
     *
     * @return The current set of codes (can be empty)
     */
    public TransactionReferenceCode[] getTransactionCodes() {
        return transactionReferenceCodes.toArray(new TransactionReferenceCode[transactionReferenceCodes.size()]);
    }

    /**
     * Gets the first transaction reference code that has a matching name to the one given. Returns
     * null if not found.
     *
     * @param name A name to match against the set.
     * @return The first matching reference with the given name, null otherwise.
     */
    public TransactionReferenceCode getTransactionReferenceCode(String name) {
        // Returns the first match only; a null name matches nothing, since equals(null) is false.
        for (TransactionReferenceCode referenceCode : transactionReferenceCodes) {
            if (referenceCode.getName().equals(name)) {
                return referenceCode;
            }
        }
        return null;
    }
}
