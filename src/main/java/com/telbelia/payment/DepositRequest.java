package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Request to deposit the specified amount.
 */
public class DepositRequest extends FinancialRequest {

    /**
     * Specifies the Request Compatibility for the SDK and AppSDK, so that it can be determined whether the installed
     * version supports the feature in the request.
     */
    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used only by fromIntent. It skips the amount validation that the public constructor applies.
     */
    private DepositRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Creates a Deposit Request for the specified amount.
     *
     * @param amount the amount of money to be deposited
     */
    public DepositRequest(BigDecimal amount) {
        // The amount is validated by setAmount in the superclass, so zero and negative values
        // throw InvalidAmountException.
        super(amount);
    }

    /**
     * Creates a request object from the intent provided.
     *
     * @param intent the intent from which this request data is extracted
     * @return the request object
     * @throws AeviRequestDataMissingException thrown when the data is not found in the intent.
     */
    public static DepositRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // Looks up the extra under this class name, as written by addToIntent.
        return new DepositRequest(BundleHelper.bundleFromIntent(intent, DepositRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.DEPOSIT;
    }

}
