package com.telbelia.payment;

import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.StringUtils;

import java.math.BigDecimal;
import java.util.Currency;

public abstract class FinancialRequest extends AeviRequest {

    /**
     * Only the names of these constants are used as bundle keys. They can share names with
     * subclass option enums without clashing, because each enum is private.
     */
    private enum RequestOption {
        AMOUNT,
        CURRENCY,
        MERCHANT_ID,
        ACCOUNT_TYPES,
        CARD_ENTRY_TYPES,
        CARD_TYPES,
        REFERENCE_NUMBERS
    }

    protected FinancialRequest(Bundle bundle) {
        super(bundle);
    }

    protected FinancialRequest(BigDecimal amount) {
        // Runs setAmount during construction, so its instanceof TokenRequest check sees the real
        // subclass and applies the zero-allowed rule only to token requests.
        setAmount(amount);
    }

    /**
     * Retrieve the full list of accepted account types for this request.
     *
     * @return a list of {@link AccountType} enum values, empty if none were specified
     */
    public AccountType[] getAcceptedAccountTypes() {
        // Stored names are turned back into enums with valueOf, so an unknown name throws
        // IllegalArgumentException. A missing or empty array gives an empty result, not null.
        String[] values = getBundle().getStringArray(RequestOption.ACCOUNT_TYPES.toString());
        AccountType[] accountTypes = new AccountType[0];
        if (values != null && values.length > 0) {
            accountTypes = new AccountType[values.length];
            for (int i = 0; i < values.length; i++) {
                accountTypes[i] = AccountType.valueOf(values[i]);
            }
        }
        return accountTypes;
    }

    /**
     * Retrieve the full list of accepted card entry types for this request.
     *
     * @return a list of {@link CardEntryType} enum values, empty if none were specified
     */
    public CardEntryType[] getAcceptedCardEntryTypes() {
        String[] values = getBundle().getStringArray(RequestOption.CARD_ENTRY_TYPES.toString());
        CardEntryType[] cardEntryTypes = new CardEntryType[0];
        if (values != null && values.length > 0) {
            cardEntryTypes = new CardEntryType[values.length];
            for (int i = 0; i < values.length; i++) {
                cardEntryTypes[i] = CardEntryType.valueOf(values[i]);
            }
        }
        return cardEntryTypes;
    }

    /**
     * Retrieve the full list of accepted card types for this request.
     *
     * @return a list of {@link CardType} enum values, empty if none were specified
     */
    public CardType[] getAcceptedCardTypes() {
        String[] values = getBundle().getStringArray(RequestOption.CARD_TYPES.toString());
        CardType[] cardTypes = new CardType[0];
        if (values != null && values.length > 0) {
            cardTypes = new CardType[values.length];
            for (int i = 0; i < values.length; i++) {
                cardTypes[i] = CardType.valueOf(values[i]);
            }
        }
        return cardTypes;
    }

    /**
     * @return the transaction amount for the associated request.
     */
    public BigDecimal getAmount() {
        return BundleHelper.getAmount(getBundle(), RequestOption.AMOUNT);
    }

    /**
     * Get the currency specifically set for the associated request object.
     *
     * @return the {@link Currency} used for the request, or null if none was specifically set for this request
     */
    public Currency getCurrency() {
        // A blank value gives null. A non-blank code that is not a valid ISO 4217 code makes
        // Currency.getInstance throw.
        String value = BundleHelper.getString(getBundle(), RequestOption.CURRENCY);
        if (StringUtils.isBlank(value)) {
            return null;
        } else {
            return Currency.getInstance(value);
        }
    }

    /**
     * Get any additional reference data attached to the associated request
     *
     * @return the names and corresponding values of the reference data as a {@link TransactionReferences} object.
     */
    public TransactionReferences getExtraReferences() {
        return TransactionReferences.fromBundle(getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString()));
    }

    /**
     * @return the merchant ID for the associated request, as set by {@link #setMerchantId(String)}.
     */
    public String getMerchantId() {
        return BundleHelper.getString(getBundle(), RequestOption.MERCHANT_ID, null);
    }

    /**
     * Specify the account types which are accepted.
     *
     * @param accountTypes the {@link AccountType} enum value(s) of types which are accepted.
     * @return the request object
     * @throws IllegalArgumentException if one of the account types is equal to {@link AccountType#UNDEFINED}
     */
    public FinancialRequest setAcceptedAccountTypes(AccountType... accountTypes) throws IllegalArgumentException {
        // UNDEFINED is rejected before anything is written, so a bad call leaves the previous list
        // in place. An empty varargs call stores an empty array.
        for (AccountType value : accountTypes) {
            if (value == AccountType.UNDEFINED) {
                throw new IllegalArgumentException("Invalid Account Type: " + value.toString());
            }
        }

        String[] values = new String[accountTypes.length];
        for (int i = 0; i < accountTypes.length; i++) {
            values[i] = accountTypes[i].toString();
        }
        getBundle().putStringArray(RequestOption.ACCOUNT_TYPES.toString(), values);

        return this;
    }

    /**
     * Specify the card entry types which are accepted.
     *
     * @param cardEntryTypes the {@link CardEntryType} enum value(s) of types which are accepted.
     * @return the request object
     * @throws IllegalArgumentException if one of the card entry types is equal to {@link CardEntryType#UNDEFINED}
     */
    public FinancialRequest setAcceptedCardEntryTypes(CardEntryType... cardEntryTypes) throws IllegalArgumentException {
        for (CardEntryType value : cardEntryTypes) {
            if (value == CardEntryType.UNDEFINED) {
                throw new IllegalArgumentException("Invalid Card Entry Type: " + value.toString());
            }
        }

        String[] values = new String[cardEntryTypes.length];
        for (int i = 0; i < cardEntryTypes.length; i++) {
            values[i] = cardEntryTypes[i].toString();
        }
        getBundle().putStringArray(RequestOption.CARD_ENTRY_TYPES.toString(), values);

        return this;
    }

    /**
     * Specify the card types which are accepted.
     *
     * @param cardTypes the {@link CardType} enum value(s) of types which are accepted.
     * @return the request object
     * @throws IllegalArgumentException if one of the card types is equal to {@link CardType#UNDEFINED}
     */
    public FinancialRequest setAcceptedCardTypes(CardType... cardTypes) throws IllegalArgumentException {
        for (CardType value : cardTypes) {
            if (value == CardType.UNDEFINED) {
                throw new IllegalArgumentException("Invalid Card Type: " + value.toString());
            }
        }

        String[] values = new String[cardTypes.length];
        for (int i = 0; i < cardTypes.length; i++) {
            values[i] = cardTypes[i].toString();
        }
        getBundle().putStringArray(RequestOption.CARD_TYPES.toString(), values);

        return this;
    }

    /**
     * Sets the amount for the financial transaction. Token requests accept zero, all others require a positive amount.
     *
     * @param amount the amount value
     * @return the request object
     */
    public FinancialRequest setAmount(BigDecimal amount) {
        if (amount == null) {
            throw new InvalidAmountException("Amount may not be null.");
        }
        // Both checks go through doubleValue. A positive amount far too small for double
        // precision, such as 1E-400, becomes 0.0 and is rejected.
        boolean tokenRequest = this instanceof TokenRequest;
        if (tokenRequest) {
            if (amount.doubleValue() < 0.0d) {
                throw new InvalidAmountException("Amount must be zero or a positive number.");
            }
        } else {
            if (amount.doubleValue() <= 0.0d) {
                throw new InvalidAmountException("Amount must be a positive number.");
            }
        }
        BundleHelper.putAmount(getBundle(), RequestOption.AMOUNT, amount);
        return this;
    }

    /**
     * Set the currency to be used for this transaction.
     *
     * @param currency the {@link Currency} as specified by ISO 4217.
     * @return the request object
     * @throws IllegalArgumentException if the currency is set to null
     */
    public FinancialRequest setCurrency(Currency currency) {
        if (currency == null) {
            throw new IllegalArgumentException("Currency cannot be set to null");
        }
        BundleHelper.putString(getBundle(), RequestOption.CURRENCY, currency.getCurrencyCode());
        return this;
    }

    /**
     * Specify additional reference details for this request, such as an order number.
     *
     * @param referenceName  the field name e.g. Order Number
     * @param referenceValue the field value e.g. 123-456
     * @return the request object
     * @throws IllegalArgumentException if either parameter is set to null.
     */
    public FinancialRequest setExtraReference(String referenceName, String referenceValue) {
        if (referenceName == null) {
            throw new IllegalArgumentException("Transaction Reference Name must not be null");
        } else if (referenceValue == null) {
            throw new IllegalArgumentException("Transaction Reference Value must not be null");
        }
        // Existing references are merged rather than replaced. Setting the same name again
        // overwrites only that one value.
        Bundle references = getBundle().getBundle(RequestOption.REFERENCE_NUMBERS.toString());
        if (references == null) {
            references = new Bundle();
        }
        references.putString(referenceName, referenceValue);
        getBundle().putBundle(RequestOption.REFERENCE_NUMBERS.toString(), references);
        return this;
    }

    /**
     * Specify a merchant ID to be used for this transaction.
     *
     * @param merchantId the merchant identifier
     * @return the request object
     */
    public FinancialRequest setMerchantId(String merchantId) {
        // Null is passed through unchecked; getMerchantId then returns its null default.
        BundleHelper.putString(getBundle(), RequestOption.MERCHANT_ID, merchantId);
        return this;
    }
}
