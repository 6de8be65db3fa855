package com.telbelia.payment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Binder;
import android.os.Bundle;
import android.util.Log;

import com.telbelia.helpers.ApiStatus;
import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.CompatibilityException;
import com.telbelia.helpers.ServiceState;
import com.telbelia.helpers.StringUtils;
import com.telbelia.helpers.Version;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Wrapper class for configuration information returned by the Payment Application.
 */
public class PaymentAppConfiguration extends BundleWrapper {

    /**
     * Constant names, via toString, are the bundle keys shared with the payment application;
     * renaming one changes the key and its value then reads as absent.
     */
    protected enum ConfigurationOptions {
        VENDOR, VERSION, SUPPORTED_CURRENCIES, DEFAULT_CURRENCY, MERCHANT_IDS, MERCHANTS, SUPPORTED_TRANSACTIONS,
        APPLICATION_STATE, INTEGRATION_MODE, EXTRA_PRINT_DATA, ACCESSIBLE_MODE
    }

    /**
     * One entry per request API; getApiStatus looks each one up in the bundle to find that API's
     * status list.
     */
    protected enum CompatibilityOptions {
        PAYMENT_REQUEST, REFUND_REQUEST, MOTO_REQUEST, MOTO_REFUND_REQUEST, PRE_AUTH, REVERSAL, DEPOSIT,
        TOKEN_REQUEST
    }

    public static final String ACTION_BROADCAST_INTEGRATED_MODE = "com.telbelia.payment.BROADCAST_INTEGRATION_MODE";
    public static final String EXTRA_INTEGRATED_MODE = "com.telbelia.payment.EXTRA_INTEGRATED_MODE";

    public static final Version COMPATIBILITY = new Version(2, 1, 0);
    private static final String TAG = PaymentAppConfiguration.class.getSimpleName();

    protected PaymentAppConfiguration(Bundle bundle) {
        super(bundle);
        // Construction fails with CompatibilityException when the reported service version is not
        // compatible with 2.3.0, so no instance exists for an incompatible service.
        Version installedVersion = Version.parse(getVersion());
        Version sdkVersion = Version.parse("2.3.0");
        if (!installedVersion.isCompatible(sdkVersion)) {
            throw new CompatibilityException("Installed payment services version " + installedVersion.toString() +
                    " is incompatible with this application SDK version " + sdkVersion.toString());
        }
    }

    public static PaymentAppConfiguration fromIntent(Intent intent) throws AeviRequestDataMissingException {
        // The configuration bundle is looked up in the intent under this class's full name.
        return new PaymentAppConfiguration(BundleHelper.bundleFromIntent(intent, PaymentAppConfiguration.class.getName()));
    }

    /**
     * An empty set means the API is usable, which the is...Usable methods rely on. A missing entry
     * yields only INCOMPATIBLE; integrated mode adds DISABLED to whatever the list holds.
     */
    private Set<ApiStatus> getApiStatus(CompatibilityOptions option) {
        Set<ApiStatus> apiStatus = new HashSet<>();

        if (!BundleHelper.contains(getBundle(), option)) {
            apiStatus.add(ApiStatus.INCOMPATIBLE);
            return apiStatus;
        }

        if (isIntegratedMode()) {
            apiStatus.add(ApiStatus.DISABLED);
        }

        // Blank entries are skipped; any other entry must be an ApiStatus constant name, or
        // valueOf throws IllegalArgumentException.
        for (String status : BundleHelper.getStringArray(getBundle(), option)) {
            if (StringUtils.isNotBlank(status)) {
                apiStatus.add(ApiStatus.valueOf(status));
            }
        }
        return apiStatus;
    }

    /**
     * Used to determine whether the payment application is installed and accessible from the calling application.
     * This is determined by a permission check between the two components.
     *
     * @param context Caller context.
     * @return Current state of the payment application.
     */
    public static ServiceState getPaymentApplicationStatus(Context context) {
        if (!isPaymentApplicationInstalled(context)) {
            return ServiceState.UNAVAILABLE;
        }

        // Outside an incoming binder call this returns this process's own uid, so the permission
        // checks then apply to the calling app itself.
        String packageName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
        // Both the configuration and the payment request permission must be granted; either one
        // missing gives NO_PERMISSION.
        int configCheckResult = context.getPackageManager().checkPermission("com.telbelia.permission.CONFIGURATION", packageName);
        if (configCheckResult != PackageManager.PERMISSION_GRANTED) {
            return ServiceState.NO_PERMISSION;
        }

        int requestCheckResult = context.getPackageManager().checkPermission("com.telbelia.permission.PAYMENT_REQUEST", packageName);
        if (requestCheckResult != PackageManager.PERMISSION_GRANTED) {
            return ServiceState.NO_PERMISSION;
        }

        return ServiceState.AVAILABLE;
    }

    /**
     * Exactly one matching activity is required; none or several both count as absent, and each
     * case is logged.
     */
    private static boolean hasUniqueActivityResolver(Intent i, String activityName, Context context) {
        List<ResolveInfo> resolvers = context.getPackageManager().queryIntentActivities(i, 0);
        if (resolvers == null || resolvers.size() == 0) {
            Log.e(TAG, "Did not find any providers for " + activityName);
            return false;
        } else if (resolvers.size() > 1) {
            Log.e(TAG, String.format("Found %s providers for %s", resolvers.size(), activityName));
            return false;
        }
        return true;
    }

    /**
     * Method used to test if the payment application is installed on the current device. This assumes that
     * the application making the query has permission to determine what intents the package manager can
     * resolve for the Payment Application.
     *
     * @param context Context.
     * @return True if the payment application is installed.
     */
    public static boolean isPaymentApplicationInstalled(Context context) {
        // Installed only when both the configuration and the payment request intents resolve to
        // exactly one activity each.
        boolean configurationProviderPresent = hasUniqueActivityResolver(PaymentAppConfigurationRequest.createIntent(),
                                                                         "PaymentAppConfiguration", context);
        boolean requestProviderPresent = hasUniqueActivityResolver(AeviRequest.createPaymentRequestIntent(),
                                                                   "Payment Application Request", context);

        return configurationProviderPresent && requestProviderPresent;
    }

    /**
     * @return True if the payment application can print a combined receipt.
     */
    public boolean canPrintCombinedReceipt() {
        return getBundle().getBoolean(ConfigurationOptions.EXTRA_PRINT_DATA.toString(), false);
    }

    /**
     * Defaults to AVAILABLE when the payment application sends no state.
     */
    public ApplicationState getApplicationState() {
        return BundleHelper.get(getBundle(), ConfigurationOptions.APPLICATION_STATE, ApplicationState.class, ApplicationState.AVAILABLE);
    }

    /**
     * @return The default currency to use for the current configuration.
     */
    public Currency getDefaultCurrency() {
        // Missing or blank gives null. Any other value must be an ISO 4217 code, or
        // Currency.getInstance throws IllegalArgumentException.
        String defaultCurrency = getBundle().getString(ConfigurationOptions.DEFAULT_CURRENCY.toString());
        if (StringUtils.isBlank(defaultCurrency)) {
            return null;
        }
        return Currency.getInstance(defaultCurrency);
    }

    public Set<ApiStatus> getDepositApiStatus() {
        return getApiStatus(CompatibilityOptions.DEPOSIT);
    }

    /**
     * Creates an intent used to broadcast the status of integrated mode. The extra
     * information contains an indicator of the current value.
     *
     * @return Broadcast intent.
     */
    public Intent getIntegratedModeBroadcastIntent() {
        // Carries only the action and the current integrated-mode flag; no target component or
        // package is set.
        Intent intent = new Intent();
        intent.setAction(ACTION_BROADCAST_INTEGRATED_MODE);
        intent.putExtra(EXTRA_INTEGRATED_MODE, isIntegratedMode());
        return intent;
    }

    /**
     * Gets the array of merchants identifiers supported by the payment application.
     *
     * @deprecated Deprecated. Use {@link PaymentAppConfiguration#getMerchants()} instead.
     * @return All supported merchant identifiers.
     */
    @Deprecated
    public String[] getMerchantIds() {
        return BundleHelper.getStringArray(getBundle(), ConfigurationOptions.MERCHANT_IDS);
    }

    /**
     * Gets the array of merchants supported by the payment application.
     *
     * @return All supported merchants with a non-blank identifier and name.
     */
    public MerchantInfo[] getMerchants() {
        // Keys are merchant identifiers and values their names. A missing MERCHANTS bundle gives
        // an empty array, never null; entries with a blank identifier or name are dropped, and
        // order follows the bundle's key set.
        Bundle merchantBundle = getBundle().getBundle(ConfigurationOptions.MERCHANTS.toString());
        List<MerchantInfo> merchants = new ArrayList<>();
        if (merchantBundle == null) {
            return new MerchantInfo[0];
        }
        for (String key : merchantBundle.keySet()) {
            String name = merchantBundle.getString(key);
            if (StringUtils.isNotBlank(name) && StringUtils.isNotBlank(key)) {
                merchants.add(new MerchantInfo(key, name));
            }
        }
        return merchants.toArray(new MerchantInfo[merchants.size()]);
    }

    public Set<ApiStatus> getMotoRefundRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.MOTO_REFUND_REQUEST);
    }

    public Set<ApiStatus> getMotoRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.MOTO_REQUEST);
    }

    public Set<ApiStatus> getPaymentApiStatus() {
        return getApiStatus(CompatibilityOptions.PAYMENT_REQUEST);
    }

    public Set<ApiStatus> getPreAuthorisationApiStatus() {
        return getApiStatus(CompatibilityOptions.PRE_AUTH);
    }

    public Set<ApiStatus> getRefundRequestApiStatus() {
        return getApiStatus(CompatibilityOptions.REFUND_REQUEST);
    }

    public Set<ApiStatus> getReversalApiStatus() {
        return getApiStatus(CompatibilityOptions.REVERSAL);
    }

    public Set<ApiStatus> getTokenApiStatus() {
        return getApiStatus(CompatibilityOptions.TOKEN_REQUEST);
    }

    /**
     * Gets the list of currencies supported by the payment application.
     *
     * @return Collection of all currencies supported.
     */
    public Currency[] getSupportedCurrencies() {
        String[] supportedCurrencies = BundleHelper.getStringArray(getBundle(), ConfigurationOptions.SUPPORTED_CURRENCIES);
        List<Currency> currencies = new ArrayList<>();
        // Blank entries are skipped; any other must be an ISO 4217 code or Currency.getInstance
        // throws.
        for (String currency : supportedCurrencies) {
            if (StringUtils.isNotBlank(currency)) {
                currencies.add(Currency.getInstance(currency));
            }
        }
        return currencies.toArray(new Currency[currencies.size()]);
    }

    /**
     * Gets the list of types of transactions supported by the payment application.
     *
     * @return What transactions are supported by the device associated with this configuration.
     */
    public TransactionType[] getSupportedTransactionTypes() {
        // Unlike getApiStatus, names that match no TransactionType are skipped silently rather
        // than thrown.
        String[] transactions = BundleHelper.getStringArray(getBundle(), ConfigurationOptions.SUPPORTED_TRANSACTIONS);
        List<TransactionType> supportedTransactionTypes = new ArrayList<>();
        for (String transaction : transactions) {
            if (StringUtils.isNotBlank(transaction)) {
                try {
                    TransactionType type = TransactionType.valueOf(transaction);
                    if (transaction != null) {
                        supportedTransactionTypes.add(type);
                    }
                } catch (IllegalArgumentException e) {
                    // unknown transaction types are skipped
                }
            }
        }
        return supportedTransactionTypes.toArray(new TransactionType[supportedTransactionTypes.size()]);
    }

    public String getVendor() {
        return BundleHelper.getString(getBundle(), ConfigurationOptions.VENDOR, "Unknown Vendor");
    }

    /**
     * A missing version reads as the fallback text, which the constructor then parses.
     */
    public String getVersion() {
        return BundleHelper.getString(getBundle(), ConfigurationOptions.VERSION, "Unknown Version");
    }

    public boolean hasAccessibilityMode() {
        return getBundle().getBoolean(ConfigurationOptions.ACCESSIBLE_MODE.toString(), false);
    }

    public boolean isDepositApiUsable() {
        return getApiStatus(CompatibilityOptions.DEPOSIT).isEmpty();
    }

    /**
     * @return True if the payment application is in an integration mode.
     */
    public boolean isIntegratedMode() {
        return getBundle().getBoolean(ConfigurationOptions.INTEGRATION_MODE.toString(), false);
    }

    public boolean isMoToRefundRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.MOTO_REFUND_REQUEST).isEmpty();
    }

    public boolean isMoToRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.MOTO_REQUEST).isEmpty();
    }

    public boolean isPaymentApiUsable() {
        return getApiStatus(CompatibilityOptions.PAYMENT_REQUEST).isEmpty();
    }

    public boolean isPreAuthorisationApiUsable() {
        return getApiStatus(CompatibilityOptions.PRE_AUTH).isEmpty();
    }

    public boolean isRefundRequestApiUsable() {
        return getApiStatus(CompatibilityOptions.REFUND_REQUEST).isEmpty();
    }

    public boolean isReversalApiUsable() {
        return getApiStatus(CompatibilityOptions.REVERSAL).isEmpty();
    }

    public boolean isTokenApiUsable() {
        return getApiStatus(CompatibilityOptions.TOKEN_REQUEST).isEmpty();
    }

    /**
     * Creates an instance without the constructor's version check.
     */
    protected PaymentAppConfiguration() {

    }

}
