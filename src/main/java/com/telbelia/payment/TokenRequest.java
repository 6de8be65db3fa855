package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Token request used to request card tokens.
 *
 */
public class TokenRequest extends FinancialRequest {

    /**
     * Unlike the other request types, which use 2.1.0, token requests carry 2.3.0.
     */
    public final static Version COMPATIBILITY = new Version(2, 3, 0);

    /**
     * Used only by fromIntent to wrap the bundle read from the intent.
     */
    private TokenRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a token request with a given amount.
     *
     * @param amount The amount for the request.
     */
    public TokenRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Create a token request from an existing intent.
     *
     * @param intent The intent to create the request from.
     * @return The created request object.
     * @throws AeviRequestDataMissingException if the intent data is not valid.
     */
    public static TokenRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new TokenRequest(BundleHelper.bundleFromIntent(intent, TokenRequest.class.getName()));
    }

    /**
     * Get the transaction type.
     *
     * @return The transaction type.
     */
    @Override
    public TransactionType getTransactionType() {
        // Always TOKEN, whichever constructor built the request.
        return TransactionType.TOKEN;
    }

}
