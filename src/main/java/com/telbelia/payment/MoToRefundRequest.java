package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * A MoTo refund request for the specified amount.
 */
public class MoToRefundRequest extends FinancialRequest {

    /**
     * Specifies the Request Compatibility for the SDK and AppSDK, so that it can be determined whether the installed
     * version supports the feature in the request.
     */
    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used only by fromIntent. It does not run the constructor's amount check.
     */
    private MoToRefundRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Creates a MoToRefund Request for the specified amount.
     *
     * @param amount the amount of money to be refunded
     */
    public MoToRefundRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Creates a request object from the intent provided.
     *
     * @param intent the intent from which this request data is extracted
     * @return the request object
     * @throws AeviRequestDataMissingException thrown when the data is not found in the intent.
     */
    public static MoToRefundRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // Reads the extra stored under this class name.
        return new MoToRefundRequest(BundleHelper.bundleFromIntent(intent, MoToRefundRequest.class.getName()));
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_REFUND;
    }

}
