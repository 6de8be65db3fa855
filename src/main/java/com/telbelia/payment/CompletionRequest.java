package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;

/**
 * Completion request for a previous transaction, which is identified by its {@link TransactionReferences}.
 */
public class CompletionRequest extends AeviRequest {

    private enum RequestOption {
        REFERENCE_NUMBERS
    }

    private CompletionRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Constructor that takes the transaction reference details necessary to reference the previous transaction.
     *
     * @param transactionReferences the {@link TransactionReferences} for the associated transaction.
     */
    public CompletionRequest(TransactionReferences transactionReferences) {
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        // The references are copied into this request's bundle under REFERENCE_NUMBERS. The
        // private bundle constructor skips this step, so a request read from an intent may not
        // have them.
        setTransactionReferences(transactionReferences);
    }

    /**
     * Creates a request object from the intent provided. This is a convenience method for
     * {@link BundleHelper#bundleFromIntent(Intent, String)} using the class name of this request object.
     *
     * @param intent the intent from which this request data is extracted
     * @return the request object
     * @throws AeviRequestDataMissingException thrown when the data is not found in the intent.
     */
    public static CompletionRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // Reads the extra keyed by this class name, the same key that addToIntent writes.
        return new CompletionRequest(BundleHelper.bundleFromIntent(intent, CompletionRequest.class.getName()));
    }

    /**
     * Used to set the details of the associated transaction, so that this completion 'references' a previous transaction.
     *
     * @param transactionReferences the {@link TransactionReferences} for the associated transaction.
     * @return the request object
     */
    private CompletionRequest setTransactionReferences(TransactionReferences transactionReferences) {
        if (transactionReferences == null) {
            throw new IllegalArgumentException("transactionReferences must not be null");
        }
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), transactionReferences.getBundle());
        return this;
    }

    /**
     * Used to retrieve the details of the associated transaction, so that this completion transaction can 'reference' a
     * previous transaction.
     *
     * @return the {@link TransactionReferences} for the associated transaction.
     */
    public TransactionReferences getTransactionReferences() {
        // Passes on whatever getBundle returns for the key, which is null when no references were
        // ever stored.
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.COMPLETION;
    }

}
