/*
 * Reads the outcome of a transaction from a bundle carried in an intent, with one typed getter for
 * each ResultOption key. Getters read the bundle on every call, and several of them supply their
 * own fallbacks for missing entries.
 */
package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;

import java.util.Date;

/**
 * Result of a transaction, returned by payment application to calling activity.
 */
public class TransactionResult extends BundleWrapper {

    protected enum ResultOption {
        TRANSACTION_STATUS, TRANSACTION_ERROR_CODE, MERCHANT_ID, MERCHANT_NAME, TERMINAL_ID, TIME_STAMP, TRANSACTION_REFERENCES
    }

    protected TransactionResult() {
    }

    protected TransactionResult(Bundle bundle) {
        super(bundle);
    }

    public static TransactionResult fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // Passes this class's full name to BundleHelper to select the bundle inside the intent.
        return new TransactionResult(BundleHelper.bundleFromIntent(intent, TransactionResult.class.getName()));
    }

    public String getMerchantId() {
        return BundleHelper.getString(getBundle(), ResultOption.MERCHANT_ID);
    }

    public String getTerminalId() {
        return BundleHelper.getString(getBundle(), ResultOption.TERMINAL_ID);
    }

    /**
     * Gets the time stamp stored for this transaction.
     *
     * @return The date time for when the transaction was processed.
     */
    public Date getTimeStamp() {
        // Bundle.getLong yields 0 for a missing key, so an absent time stamp becomes a Date at the
        // epoch rather than null.
        long timeStamp = getBundle().getLong(ResultOption.TIME_STAMP.name());
        return new Date(timeStamp);
    }

    public TransactionErrorCode getTransactionErrorCode() {
        return BundleHelper.get(getBundle(), ResultOption.TRANSACTION_ERROR_CODE, TransactionErrorCode.class, TransactionErrorCode.UNDEFINED);
    }

    public TransactionReferences getTransactionReferences() {
        // A missing nested bundle reaches fromBundle as null and yields an empty
        // TransactionReferences, not null.
        return TransactionReferences.fromBundle(getBundle().getBundle(ResultOption.TRANSACTION_REFERENCES.toString()));
    }

    public TransactionStatus getTransactionStatus() {
        // CANCELLED is passed as the default value.
        return BundleHelper.get(getBundle(), ResultOption.TRANSACTION_STATUS, TransactionStatus.class, TransactionStatus.CANCELLED);
    }
}
