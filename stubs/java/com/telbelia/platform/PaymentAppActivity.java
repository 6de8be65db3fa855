// Stand-in for the terminal's payment application: the activity that serves the actions
// "com.telbelia.payment.REQUEST" and "com.telbelia.payment.CONFIGURATION". It answers a
// configuration request with what it supports, and a payment request (payment, refund, MoTo,
// pre-authorisation, completion, reversal, deposit, token) with a transaction result computed from
// the request: currency, merchant and transaction type are checked, the total is taken, and the
// transaction goes into a ledger (shared preferences "payment-app-ledger") that reversals and
// completions are checked against. There is no card and no acquirer: a valid request is approved.
package com.telbelia.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.telbelia.payment.AeviRequest;
import com.telbelia.payment.AeviRequestDataMissingException;
import com.telbelia.payment.CompletionRequest;
import com.telbelia.payment.FinancialRequest;
import com.telbelia.payment.PaymentAppConfiguration;
import com.telbelia.payment.PaymentAppConfigurationRequest;
import com.telbelia.payment.PaymentRequest;
import com.telbelia.payment.ReversalRequest;
import com.telbelia.payment.TransactionReferenceCode;
import com.telbelia.payment.TransactionReferences;
import com.telbelia.payment.TransactionResult;
import com.telbelia.payment.TransactionType;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;

public class PaymentAppActivity extends Activity {

    public static final String TERMINAL_ID = "TERM-0001";
    private static final List<String> CURRENCIES = Arrays.asList("EUR", "GBP", "USD");
    private static final String[][] MERCHANTS = {{"M-001", "Corner Shop"}, {"M-002", "Corner Shop Online"}};
    /** Deposits are not taken. */
    private static final List<TransactionType> SUPPORTED = Arrays.asList(TransactionType.PAYMENT,
            TransactionType.REFUND, TransactionType.MOTO_PAYMENT, TransactionType.MOTO_REFUND, TransactionType.REVERSAL,
            TransactionType.PRE_AUTHORISATION, TransactionType.COMPLETION, TransactionType.TOKEN);
    /** The configuration key of each request API and the transaction type it carries. */
    private static final Object[][] APIS = {{"PAYMENT_REQUEST", TransactionType.PAYMENT},
            {"REFUND_REQUEST", TransactionType.REFUND}, {"MOTO_REQUEST", TransactionType.MOTO_PAYMENT},
            {"MOTO_REFUND_REQUEST", TransactionType.MOTO_REFUND}, {"PRE_AUTH", TransactionType.PRE_AUTHORISATION},
            {"REVERSAL", TransactionType.REVERSAL}, {"DEPOSIT", TransactionType.DEPOSIT},
            {"TOKEN_REQUEST", TransactionType.TOKEN}};

    private static final String LEDGER = "payment-app-ledger";

    /** Sets the API version this payment application reports (2.3.0 unless set). */
    public static void setVersion(Context context, String version) {
        context.getSharedPreferences(LEDGER, MODE_PRIVATE).edit().putString("version", version).apply();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent answer = new Intent();
        // Either action is answered at once and the activity finishes in onCreate without showing
        // a screen. It returns RESULT_OK even when the transaction fails, because the failure is
        // carried only in the result bundle's status and error code.
        if (PaymentAppConfigurationRequest.CONFIGURATION_ENTRY_POINT.equals(getIntent().getAction())) {
            answer.putExtra(PaymentAppConfiguration.class.getName(), configuration());
        } else {
            answer.putExtra(TransactionResult.class.getName(), process(getIntent()));
        }
        setResult(RESULT_OK, answer);
        finish();
    }

    private Bundle configuration() {
        Bundle bundle = new Bundle();
        bundle.putString("VENDOR", "Payment application stand-in");
        bundle.putString("VERSION", getSharedPreferences(LEDGER, MODE_PRIVATE).getString("version", "2.3.0"));
        bundle.putStringArray("SUPPORTED_CURRENCIES", CURRENCIES.toArray(new String[0]));
        bundle.putString("DEFAULT_CURRENCY", CURRENCIES.get(0));
        Bundle merchants = new Bundle();
        for (String[] merchant : MERCHANTS) {
            merchants.putString(merchant[0], merchant[1]);
        }
        bundle.putBundle("MERCHANTS", merchants);
        String[] types = new String[SUPPORTED.size()];
        for (int i = 0; i < types.length; i++) {
            types[i] = SUPPORTED.get(i).name();
        }
        bundle.putStringArray("SUPPORTED_TRANSACTIONS", types);
        for (Object[] api : APIS) {
            if (SUPPORTED.contains(api[1])) {
                bundle.putStringArray((String) api[0], new String[0]);
            }
        }
        return bundle;
    }

    private Bundle process(Intent intent) {
        Bundle result = new Bundle();
        result.putString("TERMINAL_ID", TERMINAL_ID);
        result.putLong("TIME_STAMP", System.currentTimeMillis());
        AeviRequest request;
        try {
            request = AeviRequest.fromIntent(intent);
        } catch (AeviRequestDataMissingException e) {
            return failed(result, "MALFORMED_REQUEST");
        }
        TransactionType type = request.getTransactionType();
        if (!SUPPORTED.contains(type)) {
            return failed(result, "TRANSACTION_TYPE_NOT_SUPPORTED");
        }
        SharedPreferences ledger = getSharedPreferences(LEDGER, MODE_PRIVATE);
        Bundle references = new Bundle();
        String merchantId = MERCHANTS[0][0];
        String currency = CURRENCIES.get(0);
        BigDecimal amount;
        if (request instanceof FinancialRequest) {
            FinancialRequest financial = (FinancialRequest) request;
            if (financial.getCurrency() != null) {
                currency = financial.getCurrency().getCurrencyCode();
            }
            if (!CURRENCIES.contains(currency)) {
                return failed(result, "CURRENCY_NOT_SUPPORTED");
            }
            if (financial.getMerchantId() != null) {
                merchantId = financial.getMerchantId();
            }
            if (merchantName(merchantId) == null) {
                return failed(result, "UNKNOWN_MERCHANT");
            }
            amount = request instanceof PaymentRequest ? ((PaymentRequest) request).getTotalAmount() : financial.getAmount();
            for (TransactionReferenceCode code : financial.getExtraReferences().getTransactionCodes()) {
                references.putString(code.getName(), code.getValue());
            }
        } else {
            // a reversal or completion: it refers to a transaction in the ledger
            TransactionReferences earlier = request instanceof ReversalRequest
                    ? ((ReversalRequest) request).getTransactionReferences()
                    : ((CompletionRequest) request).getTransactionReferences();
            TransactionReferenceCode id = earlier.getTransactionReferenceCode("TRANSACTION_ID");
            // Each ledger entry, keyed by transaction id, holds type|amount|currency|merchant as
            // written further down. An unknown id reads as an empty string, which splits to a
            // single element and so fails the length check.
            String[] original = id == null ? null : ledger.getString(id.getValue(), "").split("\\|");
            if (original == null || original.length < 4) {
                return failed(result, "TRANSACTION_NOT_FOUND");
            }
            boolean reversible = type == TransactionType.REVERSAL
                    ? !original[0].equals(TransactionType.REVERSAL.name()) && !ledger.contains("reversed-" + id.getValue())
                    : original[0].equals(TransactionType.PRE_AUTHORISATION.name());
            if (!reversible) {
                return failed(result, type == TransactionType.REVERSAL ? "NON_REVERSAL_TRANSACTION" : "MALFORMED_REQUEST");
            }
            if (type == TransactionType.REVERSAL) {
                ledger.edit().putBoolean("reversed-" + id.getValue(), true).apply();
            }
            amount = new BigDecimal(original[1]);
            currency = original[2];
            merchantId = original[3];
            references.putString("ORIGINAL_TRANSACTION_ID", id.getValue());
        }
        int number = ledger.getInt("next-id", 1);
        String transactionId = String.format("TX%06d", number);
        ledger.edit().putInt("next-id", number + 1)
                .putString(transactionId, type.name() + "|" + amount.toPlainString() + "|" + currency + "|" + merchantId)
                .apply();
        references.putString("TRANSACTION_ID", transactionId);
        references.putString("TRANSACTION_TYPE", type.name());
        references.putString("AMOUNT", amount.toPlainString());
        references.putString("CURRENCY", currency);
        if (type == TransactionType.TOKEN) {
            // The token is a hex hash of the merchant id joined to the transaction id and is not
            // derived from any card. Two tokens can match only where String.hashCode collides.
            references.putString("TOKEN", Integer.toHexString((merchantId + transactionId).hashCode()));
        }
        result.putString("TRANSACTION_STATUS", "APPROVED");
        result.putString("TRANSACTION_ERROR_CODE", "NONE");
        result.putString("MERCHANT_ID", merchantId);
        result.putString("MERCHANT_NAME", merchantName(merchantId));
        result.putBundle("TRANSACTION_REFERENCES", references);
        return result;
    }

    private static Bundle failed(Bundle result, String errorCode) {
        result.putString("TRANSACTION_STATUS", "ERROR");
        result.putString("TRANSACTION_ERROR_CODE", errorCode);
        return result;
    }

    private static String merchantName(String merchantId) {
        for (String[] merchant : MERCHANTS) {
            if (merchant[0].equals(merchantId)) {
                return merchant[1];
            }
        }
        return null;
    }
}
