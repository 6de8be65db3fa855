package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Refund request used to create and process refund transactions.
 *
 */
public class RefundRequest extends FinancialRequest {

    public final static Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used only by fromIntent, wrapping the bundle read from the intent.
     */
    private RefundRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a refund request for a given amount.
     *
     * @param amount The amount we want to refund.
     */
    public RefundRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Create a refund request from an existing intent.
     *
     * @param intent The intent to create the request from.
     * @return The created request object.
     * @throws AeviRequestDataMissingException if the intent data is not valid.
     */
    public static RefundRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // The bundle is looked up in the intent under this class's full name.
        return new RefundRequest(BundleHelper.bundleFromIntent(intent, RefundRequest.class.getName()));
    }

    /**
     * Get the transaction type.
     *
     * @return The transaction type.
     */
    @Override
    public TransactionType getTransactionType() {
        // Always REFUND, whichever constructor built the request.
        return TransactionType.REFUND;
    }

}
