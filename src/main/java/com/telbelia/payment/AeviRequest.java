package com.telbelia.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.SparseArray;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.StringUtils;
import com.telbelia.printing.model.PrintPayload;

import java.util.EnumSet;
import java.util.Iterator;

/**
 * Base class for Aevi protocol requests.
 */
public abstract class AeviRequest extends BundleWrapper {

    /**
     * The action string ends up as this package name plus ".REQUEST", so moving the class to
     * another package changes the intent action that callers and receivers must agree on.
     */
    public static final String PACKAGE_NAME = AeviRequest.class.getPackage().getName();
    public static final String REQUEST_ENTRY_POINT = PACKAGE_NAME + ".REQUEST";

    private static final String KEY_PRINT_DATA = AeviRequest.class.getName() + ".printdata";
    private static final String KEY_PRINT_DATA_MAP = AeviRequest.class.getName() + ".printdatamap";

    protected AeviRequest() {

    }

    protected AeviRequest(Bundle bundle) {
        super(bundle);
    }

    public static Intent createPaymentRequestIntent() {
        return new Intent(REQUEST_ENTRY_POINT);
    }

    /**
     * Works out the concrete request type from the extra key that addToIntent writes, which is the
     * request class name. The checks run in a fixed order and the first matching extra wins. An
     * intent with no known key throws instead of returning null.
     */
    public static AeviRequest fromIntent(Intent intent) {
        AeviRequest request;

        if (intent == null) {
            throw new IllegalArgumentException("intent must not be null");
        }

        if (intent.hasExtra(PaymentRequest.class.getName())) {
            request = PaymentRequest.fromIntent(intent);
        } else if (intent.hasExtra(RefundRequest.class.getName())) {
            request = RefundRequest.fromIntent(intent);
        } else if (intent.hasExtra(MoToPaymentRequest.class.getName())) {
            request = MoToPaymentRequest.fromIntent(intent);
        } else if (intent.hasExtra(MoToRefundRequest.class.getName())) {
            request = MoToRefundRequest.fromIntent(intent);
        } else if (intent.hasExtra(ReversalRequest.class.getName())) {
            request = ReversalRequest.fromIntent(intent);
        } else if (intent.hasExtra(PreAuthorisationRequest.class.getName())) {
            request = PreAuthorisationRequest.fromIntent(intent);
        } else if (intent.hasExtra(CompletionRequest.class.getName())) {
            request = CompletionRequest.fromIntent(intent);
        } else if (intent.hasExtra(DepositRequest.class.getName())) {
            request = DepositRequest.fromIntent(intent);
        } else if (intent.hasExtra(TokenRequest.class.getName())) {
            request = TokenRequest.fromIntent(intent);
        } else {
            throw new AeviRequestDataMissingException("No known request type found.");
        }

        return request;
    }

    protected enum PrintLayoutPosition {
        HEADER,
        BASKET,
        FOOTER
    }

    private enum RequestOption {
        EMAIL,
        ACCESSIBILE_MODE
    }

    /**
     * This counter is per instance and is not stored in the bundle. A request rebuilt from a
     * bundle starts again at 1, so generateUid moves it past the uids already in the print-data
     * array.
     */
    private int currentPosUid = 1;

    /**
     * Specify a side-channel print payload to be included in the given section of this receipt.
     *
     * @param payload             the payload containing structured data for receipt printing. See {@link PrintPayload} for the payload definition
     * @param receiptType         the receipt for which this print content should be used. Specifying {@link ReceiptType#ALL} is the same as specifying
     *                            both {@link ReceiptType#MERCHANT} and {@link ReceiptType#CUSTOMER} separately
     * @param paymentStatus       the transaction result for which this print content should be used. Specifying {@link PaymentStatus#ALL} is the same as
     *                            specifying both {@link PaymentStatus#SUCCESS} and {@link PaymentStatus#FAILURE} separately
     * @param printLayoutPosition the receipt section the payload belongs to
     */
    protected void addPrintData(PrintPayload payload, ReceiptType receiptType, PaymentStatus paymentStatus,
                                PrintLayoutPosition printLayoutPosition) {
        if (payload == null) {
            throw new IllegalArgumentException("Print payload data cannot be null");
        } else if (receiptType == null) {
            throw new IllegalArgumentException("Receipt types must not be null");
        } else if (paymentStatus == null) {
            throw new IllegalArgumentException("Payment types must not be null");
        } else if (printLayoutPosition == null) {
            throw new IllegalArgumentException("Print position must not be null");
        }

        // The uid map and the print-data array are both written back into the bundle after the
        // update. Because of that, a fresh empty map or array returned by the getters still ends
        // up persisted.
        Bundle extras = getBundle();
        Bundle uidMap = getPrintDataMap(extras);
        String[] keys = getPositionKeys(receiptType, paymentStatus, printLayoutPosition);

        // The check rejects the whole call if any one expanded key is taken. For example, MERCHANT
        // then ALL fails because the ALL expansion includes MERCHANT, and nothing is written.
        if (hasExistingData(keys, uidMap)) {
            throw new AeviRequestInvalidDataException("Attempt to set print data into the same location more than once");
        }

        SparseArray<Bundle> printDataArray = getPrintData(extras);
        int uid = generateUid();

        // Every expanded key points at the same uid, so ALL/ALL stores one payload under four
        // keys. There is only one copy of the payload, not four.
        for (String entry : keys) {
            uidMap.putInt(entry, uid);
        }

        extras.putBundle(KEY_PRINT_DATA_MAP, uidMap);

        printDataArray.put(uid, payload.getBundle());
        extras.putSparseParcelableArray(KEY_PRINT_DATA, printDataArray);

    }

    /**
     * Specify a side-channel print payload to be included in the basket section of this receipt.
     *
     * @param receiptType   the receipt for which this print content should be used. Specifying {@link ReceiptType#ALL} is the same as specifying
     *                      both {@link ReceiptType#MERCHANT} and {@link ReceiptType#CUSTOMER} separately
     * @param paymentStatus the transaction result for which this print content should be used. Specifying {@link PaymentStatus#ALL} is the same as
     *                      specifying both {@link PaymentStatus#SUCCESS} and {@link PaymentStatus#FAILURE} separately
     * @param payload       the print payload containing structured data for basket printing. See {@link PrintPayload} for the payload definition
     */
    public void addPrintPayloadForBasket(ReceiptType receiptType, PaymentStatus paymentStatus, PrintPayload payload) {
        addPrintData(payload, receiptType, paymentStatus, PrintLayoutPosition.BASKET);
    }

    /**
     * Specify a side-channel print payload to be included in the footer section of this receipt.
     *
     * @param receiptType   the receipt for which this print content should be used. Specifying {@link ReceiptType#ALL} is the same as specifying
     *                      both {@link ReceiptType#MERCHANT} and {@link ReceiptType#CUSTOMER} separately
     * @param paymentStatus the transaction result for which this print content should be used. Specifying {@link PaymentStatus#ALL} is the same as
     *                      specifying both {@link PaymentStatus#SUCCESS} and {@link PaymentStatus#FAILURE} separately
     * @param payload       the print payload containing structured data for footer printing. See {@link PrintPayload} for the payload definition
     */
    public void addPrintPayloadForFooter(ReceiptType receiptType, PaymentStatus paymentStatus, PrintPayload payload) {
        addPrintData(payload, receiptType, paymentStatus, PrintLayoutPosition.FOOTER);
    }

    /**
     * Specify a side-channel print payload to be included in the header section of this receipt.
     *
     * @param receiptType   the receipt for which this print content should be used. Specifying {@link ReceiptType#ALL} is the same as specifying
     *                      both {@link ReceiptType#MERCHANT} and {@link ReceiptType#CUSTOMER} separately
     * @param paymentStatus the transaction result for which this print content should be used. Specifying {@link PaymentStatus#ALL} is the same as
     *                      specifying both {@link PaymentStatus#SUCCESS} and {@link PaymentStatus#FAILURE} separately
     * @param payload       the print payload containing structured data for header printing. See {@link PrintPayload} for the payload definition
     */
    public void addPrintPayloadForHeader(ReceiptType receiptType, PaymentStatus paymentStatus, PrintPayload payload) {
        addPrintData(payload, receiptType, paymentStatus, PrintLayoutPosition.HEADER);
    }

    /**
     * Add this request to the supplied {@link Intent}, keyed by the name of the request class.
     *
     * @param intent the intent to populate with this request
     */
    public void addToIntent(Intent intent) {
        // The key must be the runtime class name, because fromIntent looks each subtype up by that
        // exact name.
        intent.putExtra(getClass().getName(), getBundle());
    }

    /**
     * The key is built directly, without expanding ALL. After adding with ALL, the lookup must use
     * a concrete receipt type or status, since no key containing "ALL" is ever stored.
     */
    protected boolean checkForPrintKey(ReceiptType receiptType, PaymentStatus paymentStatus,
                                       PrintLayoutPosition printLayoutPosition) {
        Bundle extras = getBundle();
        Bundle uidMap = getPrintDataMap(extras);
        String key = getPositionKey(receiptType, paymentStatus, printLayoutPosition);
        return uidMap.containsKey(key);
    }

    public Intent createIntent() {
        Intent intent = createPaymentRequestIntent();
        addToIntent(intent);
        return intent;
    }

    protected int generateUid() {
        currentPosUid = Math.max(currentPosUid, getPrintData(getBundle()).size() + 1);
        return currentPosUid++;
    }

    /**
     * A missing or blank value means false. Any stored text other than "true", ignoring case, also
     * parses as false.
     */
    public boolean getAccessibleMode() {
        String value = BundleHelper.getString(getBundle(), RequestOption.ACCESSIBILE_MODE);
        if (StringUtils.isBlank(value)) {
            return false;
        } else {
            return new Boolean(value);
        }
    }

    public String getEmailAddress() {
        String value = BundleHelper.getString(getBundle(), RequestOption.EMAIL);
        if (StringUtils.isBlank(value)) {
            return null;
        } else {
            return value;
        }
    }

    /**
     * The key format is position_type_status, for example "HEADER_CUSTOMER_SUCCESS". Stored keys
     * depend on these enum names, so renaming a constant orphans existing data.
     */
    protected String getPositionKey(ReceiptType type, PaymentStatus status, PrintLayoutPosition printLayoutPosition) {
        return printLayoutPosition.name() + "_" + type.name() + "_" + status.name();
    }

    /**
     * ALL expands to the two concrete values on each axis. The key count is the product of the two
     * set sizes: 1, 2 or 4. For example, ALL with SUCCESS gives CUSTOMER_SUCCESS and
     * MERCHANT_SUCCESS.
     */
    protected String[] getPositionKeys(ReceiptType receiptType, PaymentStatus paymentStatus,
                                       PrintLayoutPosition printLayoutPosition) {
        EnumSet<ReceiptType> receiptTypeEnumSet = EnumSet.noneOf(ReceiptType.class);
        if (receiptType == ReceiptType.ALL) {
            receiptTypeEnumSet = EnumSet.of(ReceiptType.CUSTOMER, ReceiptType.MERCHANT);
        } else {
            receiptTypeEnumSet.add(receiptType);
        }

        EnumSet<PaymentStatus> paymentStatusEnumSet = EnumSet.noneOf(PaymentStatus.class);
        if (paymentStatus == PaymentStatus.ALL) {
            paymentStatusEnumSet = EnumSet.of(PaymentStatus.SUCCESS, PaymentStatus.FAILURE);
        } else {
            paymentStatusEnumSet.add(paymentStatus);
        }

        int currentIndex = 0;
        String[] keys = new String[receiptTypeEnumSet.size() * paymentStatusEnumSet.size()];
        for (ReceiptType type : receiptTypeEnumSet) {
            Iterator<PaymentStatus> iterator = paymentStatusEnumSet.iterator();
            while (iterator.hasNext()) {
                keys[currentIndex++] = getPositionKey(type, iterator.next(), printLayoutPosition);
            }
        }
        return keys;
    }

    protected SparseArray<Bundle> getPrintData(Bundle extras) {
        return !extras.containsKey(KEY_PRINT_DATA) ? new SparseArray<Bundle>() : extras.getSparseParcelableArray(KEY_PRINT_DATA);
    }

    /**
     * A uid recorded in the map but missing from the array throws the same exception as a key that
     * was never set.
     */
    protected PrintPayload getPrintData(ReceiptType receiptType, PaymentStatus paymentStatus,
                                        PrintLayoutPosition printLayoutPosition) {
        if (receiptType == null) {
            throw new IllegalArgumentException("Receipt type must not be null");
        } else if (paymentStatus == null) {
            throw new IllegalArgumentException("Payment type must not be null");
        } else if (printLayoutPosition == null) {
            throw new IllegalArgumentException("Print position must not be null");
        }

        Bundle extras = getBundle();
        Bundle uidMap = getPrintDataMap(extras);
        String key = getPositionKey(receiptType, paymentStatus, printLayoutPosition);

        if (uidMap.containsKey(key)) {
            SparseArray<Bundle> printDataArray = getPrintData(extras);

            int uid = uidMap.getInt(key);
            // indexOfKey is used so that an absent uid is told apart from a stored null value
            // before the payload is wrapped.
            if (printDataArray.indexOfKey(uid) >= 0) {
                Bundle bundle = printDataArray.get(uid);
                return new PrintPayload(bundle);
            }
        }
        throw new AeviRequestDataMissingException("Print data not found in request");
    }

    protected Bundle getPrintDataMap(Bundle extras) {
        return !extras.containsKey(KEY_PRINT_DATA_MAP) ? new Bundle() : extras.getBundle(KEY_PRINT_DATA_MAP);
    }

    /**
     * Get the {@link PrintPayload} associated with this request's basket
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the print payload
     * @throws AeviRequestDataMissingException if none is available
     */
    public PrintPayload getPrintPayloadForBasket(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return getPrintData(receiptType, paymentStatus, PrintLayoutPosition.BASKET);
    }

    /**
     * Get the {@link PrintPayload} associated with this request's footer
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the print payload
     * @throws AeviRequestDataMissingException if none is available
     */
    public PrintPayload getPrintPayloadForFooter(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return getPrintData(receiptType, paymentStatus, PrintLayoutPosition.FOOTER);
    }

    /**
     * Get the {@link PrintPayload} associated with this request's header
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the print payload
     * @throws AeviRequestDataMissingException if none is available
     */
    public PrintPayload getPrintPayloadForHeader(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return getPrintData(receiptType, paymentStatus, PrintLayoutPosition.HEADER);
    }

    /**
     * @return the {@link TransactionType} for this request.
     */
    public abstract TransactionType getTransactionType();

    /**
     * Returns true as soon as any key is present. An empty key array always gives false.
     */
    protected boolean hasExistingData(String[] keys, Bundle uidMap) {
        for (String key : keys) {
            if (uidMap.containsKey(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Used to check if there is a side-channel print payload associated with the request's "basket" section.
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the result if there is a matching print payload available.
     */
    public boolean hasPrintPayloadForBasket(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return checkForPrintKey(receiptType, paymentStatus, PrintLayoutPosition.BASKET);
    }

    /**
     * Used to check if there is a side-channel print payload associated with the request's "footer" section.
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the result if there is a matching print payload available.
     */
    public boolean hasPrintPayloadForFooter(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return checkForPrintKey(receiptType, paymentStatus, PrintLayoutPosition.FOOTER);
    }

    /**
     * Used to check if there is a side-channel print payload associated with the request's "header" section.
     *
     * @param receiptType   the receipt for which this print content should be used.
     * @param paymentStatus the transaction result for which this print content should be used.
     * @return the result if there is a matching print payload available.
     */
    public boolean hasPrintPayloadForHeader(ReceiptType receiptType, PaymentStatus paymentStatus) {
        return checkForPrintKey(receiptType, paymentStatus, PrintLayoutPosition.HEADER);
    }

    public AeviRequest setAccessibleMode(boolean isAccessible) {
        BundleHelper.putString(getBundle(), RequestOption.ACCESSIBILE_MODE, String.valueOf(isAccessible));
        return this;
    }

    /**
     * A null, empty or non-matching address throws, and the stored value is left unchanged in that
     * case.
     */
    public AeviRequest setEmailAddress(String emailAddress) throws IllegalArgumentException {
        if (TextUtils.isEmpty(emailAddress) || !Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches()) {
            throw new IllegalArgumentException("The parameter contains an invalid eMail address");
        }
        BundleHelper.putString(getBundle(), RequestOption.EMAIL, emailAddress);
        return this;
    }
}
