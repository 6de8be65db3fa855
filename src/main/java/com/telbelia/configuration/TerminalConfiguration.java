package com.telbelia.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.telbelia.helpers.ApiStatus;
import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.CompatibilityException;
import com.telbelia.helpers.Permissions;
import com.telbelia.helpers.ServiceState;
import com.telbelia.helpers.StringUtils;
import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TerminalConfiguration extends BundleWrapper {
    public static final Version COMPATIBILITY = new Version(2, 0, 0);
    private static final Uri PROVIDER_URI = Uri.parse("content://com.telbelia.provider.terminalconfiguration");
    private static final String TAG = "TerminalConfiguration";

    /**
     * Constructor for extending classes.
     */
    protected TerminalConfiguration() {
    }

    /**
     * Constructor for extending classes; checks that the reported version is compatible.
     *
     * @param bundle Bundle with configuration data
     */
    protected TerminalConfiguration(Bundle bundle) {
        super(bundle);
        Version iVersion = Version.parse(getVersion());
        Version cVersion = Version.parse("2.3.0");
        if (!iVersion.isCompatible(cVersion)) {
            throw new CompatibilityException(String.format("Installed terminal services version %s is incompatible with this application SDK version %s", iVersion.toString(), cVersion.toString()));
        }
    }

    private Set<ApiStatus> getApiStatus(CompatibilityOptions option) {
        Set<ApiStatus> statuses = new HashSet<ApiStatus>();
        if (!BundleHelper.contains(getBundle(), option)) {
            statuses.add(ApiStatus.INCOMPATIBLE);
        } else {
            for (String string : BundleHelper.getStringArray(getBundle(), option)) {
                if (StringUtils.isNotBlank(string)) {
                    statuses.add(ApiStatus.valueOf(string));
                }
            }
        }
        return statuses;
    }

    /**
     * Checks the service state of the specified service class.
     *
     * @param service the service to query
     * @return one of {@link com.telbelia.helpers.ServiceState#AVAILABLE}, {@link com.telbelia.helpers.ServiceState#NO_PERMISSION}, {@link com.telbelia.helpers.ServiceState#UNAVAILABLE}.
     */
    public static ServiceState getServiceStatus(Class<? extends AeviService> service, Context context) {
        boolean isInstalled = isServiceInstalled(service, context);
        if (!isInstalled) {
            return ServiceState.UNAVAILABLE;
        } else {
            String permission = Permissions.ServicesGroup.getPermission(service);
            if (permission != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_DENIED) {
                return ServiceState.NO_PERMISSION;
            } else {
                return ServiceState.AVAILABLE;
            }
        }
    }

    /**
     * Gets the terminal configuration; requires that the terminal configuration service is installed on the system. Will throw exceptions in other scenarios.
     *
     * @param context the context to use for the request
     * @return the terminal configuration
     * @throws IllegalArgumentException thrown if terminal services is not installed on the system.
     * @throws SecurityException        thrown if the caller lacks the permission to access the configuration provider
     * @throws CompatibilityException   thrown if the API version of the library is not compatible with the version that this wrapper is using
     */
    @SuppressWarnings("WrongConstant")
    public static TerminalConfiguration getTerminalConfiguration(Context context) {
        Bundle bundle = context.getContentResolver().call(PROVIDER_URI, "", "2.3.0", null);
        return new TerminalConfiguration(bundle);
    }

    private static boolean hasUniqueServiceResolver(Intent intent, String name, Context context) {
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(intent, 0);
        if (resolveInfos == null || resolveInfos.size() == 0) {
            Log.e(TAG, "Did not find any providers for " + name);
            return false;
        } else if (resolveInfos.size() > 1) {
            Log.e(TAG, String.format("Found %s providers for %s", resolveInfos.size(), name));
            return false;
        }
        return true;
    }

    private static boolean isServiceInstalled(Class<? extends AeviService> service, Context context) {
        String serviceName = service.getSimpleName();
        Intent serviceIntent = new Intent(AeviServiceProvider.getServicesName(service));
        return hasUniqueServiceResolver(serviceIntent, "service " + serviceName, context);
    }

    /**
     * Static helper used to check if terminal services is installed. Checks that configuration provider is installed.
     *
     * @return true if terminal services is provisioned on the terminal, otherwise false
     */
    public static boolean isTerminalServicesInstalled(Context context) {
        try {
            getTerminalConfiguration(context);
            return true;
        } catch (IllegalArgumentException | SecurityException e) {
            return false;
        }
    }

    /**
     * Gets the bug fix version of the API that terminal services is using, e.g. the Z in the "X.Y.Z" version format. E.g. for version 1.2.3, this will be 3.
     */
    public int getApiBugFixVersion() {
        return getBundle().getInt(ConfigurationOptions.API_VERSION_BUG_FIX.toString());
    }

    /**
     * Gets the major version of the API that terminal services is using, e.g. the X in the "X.Y.Z" version format. E.g. for version 1.2.3, this will be 1.
     */
    public int getApiMajorVersion() {
        return getBundle().getInt(ConfigurationOptions.API_VERSION_MAJOR.toString());
    }

    /**
     * Gets the minor version of the API that terminal services is using, e.g. the Y in the "X.Y.Z" version format. E.g. for version 1.2.3, this will be 2.
     */
    public int getApiMinorVersion() {
        return getBundle().getInt(ConfigurationOptions.API_VERSION_MINOR.toString());
    }

    /**
     * Gets the compatibility status of the AuthenticationService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getAuthenticationApiStatus() {
        return getApiStatus(CompatibilityOptions.AUTHENTICATION);
    }

    /**
     * Gets the compatibility status of the CrashLogService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getCrashLogApiStatus() {
        return getApiStatus(CompatibilityOptions.CRASH_LOG);
    }

    /**
     * Gets the compatibility status of the LedService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getLedApiStatus() {
        return getApiStatus(CompatibilityOptions.LED);
    }

    /**
     * Gets the compatibility status of the MagStripeCardService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getMagStripeApiStatus() {
        return getApiStatus(CompatibilityOptions.MAGSTRIPE_CARD);
    }

    /**
     * Gets the compatibility status of the MailService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getMailApiStatus() {
        return getApiStatus(CompatibilityOptions.MAIL);
    }

    /**
     * Gets the compatibility status of the PrintService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getPrintApiStatus() {
        return getApiStatus(CompatibilityOptions.PRINTING);
    }

    /**
     * Gets the compatibility status of the SharedPreferencesService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getSharedPreferencesApiStatus() {
        return getApiStatus(CompatibilityOptions.SHARED_PREFERENCES);
    }

    /**
     * Gets the compatibility status of the SmartCardService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getSmartCardApiStatus() {
        return getApiStatus(CompatibilityOptions.SMART_CARD);
    }

    /**
     * Gets the terminal id property.
     *
     * @return the terminal id property
     */
    public String getTerminalId() {
        return getBundle().getString(ConfigurationOptions.TERMINAL_ID.toString());
    }

    /**
     * Gets the compatibility status of the TransactionLogService.
     *
     * @return the reported statuses, or {@link com.telbelia.helpers.ApiStatus#INCOMPATIBLE} if none are reported.
     */
    public Set<ApiStatus> getTransactionLogApiStatus() {
        return getApiStatus(CompatibilityOptions.TRANSACTION_LOG);
    }

    /**
     * Formatted helper method that creates a string from compatible API version, e.g. "1.0.0".
     */
    public String getVersion() {
        return "" + getApiMajorVersion() + "." + getApiMinorVersion() + "." + getApiBugFixVersion();
    }

    /**
     * Gets whether or not the configuration reports this as a vendor device.
     *
     * @return true if the configuration reports this as a vendor device
     */
    public boolean isAeviDevice() {
        return getBundle().getBoolean(ConfigurationOptions.AEVI_DEVICE.toString());
    }

    /**
     * Helper for checking that the AuthenticationService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the AuthenticationService can be used, otherwise {@code false}.
     */
    public boolean isAuthenticationApiUsable() {
        return getApiStatus(CompatibilityOptions.AUTHENTICATION).isEmpty();
    }

    /**
     * Helper for checking that the CrashLogService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the CrashLogService can be used, otherwise {@code false}.
     */
    public boolean isCrashLogApiUsable() {
        return getApiStatus(CompatibilityOptions.CRASH_LOG).isEmpty();
    }

    /**
     * Helper for checking that the LedService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the LedService can be used, otherwise {@code false}.
     */
    public boolean isLedApiUsable() {
        return getApiStatus(CompatibilityOptions.LED).isEmpty();
    }

    /**
     * Helper for checking that the MagStripeCardService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the MagStripeCardService can be used, otherwise {@code false}.
     */
    public boolean isMagStripeApiUsable() {
        return getApiStatus(CompatibilityOptions.MAGSTRIPE_CARD).isEmpty();
    }

    /**
     * Helper for checking that the MailService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the MailService can be used, otherwise {@code false}.
     */
    public boolean isMailApiUsable() {
        return getApiStatus(CompatibilityOptions.MAIL).isEmpty();
    }

    /**
     * Helper for checking that the PrintService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the PrintService can be used, otherwise {@code false}.
     */
    public boolean isPrintApiUsable() {
        return getApiStatus(CompatibilityOptions.PRINTING).isEmpty();
    }

    /**
     * Helper for checking that the SharedPreferencesService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the SharedPreferencesService can be used, otherwise {@code false}.
     */
    public boolean isSharedPreferencesApiUsable() {
        return getApiStatus(CompatibilityOptions.SHARED_PREFERENCES).isEmpty();
    }

    /**
     * Gets whether or not this is the simulator
     *
     * @return true if this device is the simulator
     */
    public Boolean isSimulator() {
        return getBundle().getBoolean(ConfigurationOptions.SIMULATOR.toString());
    }

    /**
     * Helper for checking that the SmartCardService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the SmartCardService can be used, otherwise {@code false}.
     */
    public boolean isSmartCardApiUsable() {
        return getApiStatus(CompatibilityOptions.SMART_CARD).isEmpty();
    }

    /**
     * Helper for checking that the TransactionLogService is usable, i.e. no status is reported for it.
     *
     * @return {@code true} if the TransactionLogService can be used, otherwise {@code false}.
     */
    public boolean isTransactionLogApiUsable() {
        return getApiStatus(CompatibilityOptions.TRANSACTION_LOG).isEmpty();
    }

    /**
     * Keys of the service compatibility statuses in the configuration bundle.
     */
    protected enum CompatibilityOptions {
        AUTHENTICATION, CRASH_LOG, MAIL, PRINTING, SHARED_PREFERENCES, MAGSTRIPE_CARD, SMART_CARD, NFC_CARD, TRANSACTION_LOG, LED
    }

    /**
     * Keys of the configuration values in the configuration bundle.
     */
    protected enum ConfigurationOptions {
        API_VERSION_MAJOR, API_VERSION_MINOR, API_VERSION_BUG_FIX, TERMINAL_ID, SIMULATOR, AEVI_DEVICE
    }
}
