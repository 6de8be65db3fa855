package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.Version;

import java.math.BigDecimal;

/**
 * Payment request used to specify payment attributes specific only to payment transactions.
 */
public class PaymentRequest extends FinancialRequest {

    /**
     * Constant names are the bundle keys for the optional tip and cash out amounts.
     */
    private enum RequestOption {
        TIP_AMOUNT, CASH_OUT_AMOUNT
    }

    public final static Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used only by fromIntent to wrap a bundle taken from an intent.
     */
    private PaymentRequest(Bundle bundle) {
        super(bundle);
    }

    /**
     * Create a payment request with a given amount.
     *
     * @param amount The amount to pay.
     */
    public PaymentRequest(BigDecimal amount) {
        super(amount);
    }

    /**
     * Create a payment request from an existing intent.
     *
     * @param intent The intent to create the request from.
     * @return The created request object.
     * @throws AeviRequestDataMissingException if the intent data is not valid.
     */
    public static PaymentRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new PaymentRequest(BundleHelper.bundleFromIntent(intent, PaymentRequest.class.getName()));
    }

    /**
     * Get the cash out amount attached to this payment request.
     *
     * @return The cash out amount.
     */
    public BigDecimal getCashOutAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT);
    }

    /**
     * Get the tip amount attached to this payment request.
     *
     * @return The tip amount.
     */
    public BigDecimal getTipAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.TIP_AMOUNT);
    }

    /**
     * Gets the total amount (amount, tip amount and cash out amount if applicable).
     *
     * @return The total amount for the transaction.
     */
    public BigDecimal getTotalAmount() {
        // Sums the base amount, tip and cash out; for example 10.00 plus a 1.50 tip plus 20.00
        // cash out gives 31.50.
        return getAmount().add(getTipAmount()).add(getCashOutAmount());
    }

    /**
     * Get the transaction type.
     *
     * @return The transaction type.
     */
    @Override
    public TransactionType getTransactionType() {
        return TransactionType.PAYMENT;
    }

    /**
     * Set the cash out amount for this payment request.
     *
     * @param amount The cash out amount to set.
     * @return This request.
     */
    public PaymentRequest setCashOutAmount(BigDecimal amount) {
        // Null is refused and negative amounts raise InvalidAmountException, while zero passes.
        if (amount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        } else if (amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putAmount(getBundle(), RequestOption.CASH_OUT_AMOUNT, amount);
        return this;
    }

    /**
     * Set the tip amount for this payment request.
     *
     * @param amount The tip amount to set.
     * @return This request.
     */
    public PaymentRequest setTipAmount(BigDecimal amount) {
        // Same rules as setCashOutAmount: null and negative amounts are refused, zero is accepted.
        if (amount == null) {
            throw new IllegalArgumentException("Amount may not be null.");
        } else if (amount.doubleValue() < 0) {
            throw new InvalidAmountException("Amount must be a positive number.");
        }

        BundleHelper.putAmount(getBundle(), RequestOption.TIP_AMOUNT, amount);
        return this;
    }

}
