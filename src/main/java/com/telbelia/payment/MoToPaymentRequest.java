package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * @see MoToRequestType for available request types
 */
public class MoToPaymentRequest extends FinancialRequest {

    /**
     * Specifies the Request Compatibility for the SDK and AppSDK, so that it can be determined whether the installed
     * version supports the feature in the request.
     */
    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * The private enum is separate from FinancialRequest's, and only MOTO_REQUEST_TYPE's name is
     * used as the key.
     */
    private enum RequestOption {
        MOTO_REQUEST_TYPE
     }

    private MoToPaymentRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Creates a MoToPayment Request for the specified amount.
     *
     * @param amount the amount of money to be paid in the transaction.
     */
    public MoToPaymentRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Creates a request object from the intent provided.
     *
     * @param intent the intent from which this request data is extracted
     * @return the request object
     * @throws AeviRequestDataMissingException thrown when the data is not found in the intent.
     */
    public static MoToPaymentRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new MoToPaymentRequest(BundleHelper.bundleFromIntent(intent, MoToPaymentRequest.class.getName()));
    }

    /**
     * Retrieve the MoTo Request Type for the associated request object.
     *
     * @return the MoTo Request Type for this transaction.
     * @see MoToRequestType
     */
    public MoToRequestType getMoToRequestType() {
        // A missing or empty value gives NONE. Any other value must match a MoToRequestType name
        // exactly, or valueOf throws.
        String type = BundleHelper.getString(getBundle(), RequestOption.MOTO_REQUEST_TYPE);

        //Will return NONE if the type is empty or not set.
        return type == null || type.isEmpty() ? MoToRequestType.NONE : MoToRequestType.valueOf(type);
    }

    @Override
    public TransactionType getTransactionType() {
        return TransactionType.MOTO_PAYMENT;
    }

    /**
     * Set the MoTo Request Type for the associated request object. MoToRequestType.NONE is used if this is not set.
     *
     * @param moToRequestType the value for this transaction.
     * @return the request object
     * @see MoToRequestType
     */
    public MoToPaymentRequest setMoToRequestType(MoToRequestType moToRequestType) {
        // Null is rejected so that only a real constant name is stored. To go back to the default,
        // pass NONE.
        if (moToRequestType == null) {
            throw new IllegalArgumentException("The MoToRequestType cannot be set to null");
        }

        BundleHelper.putString(getBundle(), RequestOption.MOTO_REQUEST_TYPE, moToRequestType.toString());
        return this;
    }
}
