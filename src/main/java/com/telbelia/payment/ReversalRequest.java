package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

/**
 * Reversal request used to reverse transactions.
 *
 */
public class ReversalRequest extends AeviRequest {

    /**
     * REFERENCE_NUMBERS is the key for the nested bundle of reference codes.
     */
    private enum RequestOption {
        REFERENCE_NUMBERS
    }

    public final static Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used by fromIntent; unlike the public constructor it does not check that references are
     * present.
     */
    private ReversalRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a reversal request with some transaction reference numbers.
     *
     * @param transactionReferences A set of reference numbers from the transaction to reverse.
     */
    public ReversalRequest(TransactionReferences transactionReferences) {
        // This class extends AeviRequest rather than FinancialRequest, so the references are its
        // only data and null is refused.
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }

        setTransactionReferences(transactionReferences);
    }

    /**
     * Create a reversal request from an existing intent.
     *
     * @param intent The intent to create the request from.
     * @return The created request object.
     * @throws AeviRequestDataMissingException if the intent data is not valid.
     */
    public static ReversalRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new ReversalRequest(BundleHelper.bundleFromIntent(intent, ReversalRequest.class.getName()));
    }

    private ReversalRequest setTransactionReferences(TransactionReferences transactionReferences) {
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }

        // Stores a bundle built from the codes at this moment, not the object itself.
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), transactionReferences.getBundle());
        return this;
    }

    /**
     * Get the set of transaction references.
     *
     * @return A set of references for the transaction to reverse.
     */
    public TransactionReferences getTransactionReferences() {
        // Rebuilt on every call; a missing entry gives empty references, not null.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    /**
     * Get the transaction type.
     *
     * @return The transaction type.
     */
    @Override
    public TransactionType getTransactionType() {
        return TransactionType.REVERSAL;
    }

}
