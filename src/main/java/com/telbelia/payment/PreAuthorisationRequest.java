package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Pre-Authorisation request used to specify payment attributes specific to pre-authorisation transactions.
 *
 */
public class PreAuthorisationRequest extends FinancialRequest {

    public final static Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used only by fromIntent, so intent data bypasses the public amount constructor.
     */
    private PreAuthorisationRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a pre-authorisation request with a given amount.
     *
     * @param amount The amount to pre-authorise.
     */
    public PreAuthorisationRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Create a pre-authorisation request from an existing intent.
     *
     * @param intent The intent to create the request from.
     * @return The created request object.
     * @throws AeviRequestDataMissingException if the intent data is not valid.
     */
    public static PreAuthorisationRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // The bundle is looked up in the intent under this class's full name.
        return new PreAuthorisationRequest(BundleHelper.bundleFromIntent(intent, PreAuthorisationRequest.class.getName()));
    }

    /**
     * Always PRE_AUTHORISATION, whichever way the request was built.
     */
    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PRE_AUTHORISATION;
    }
}
