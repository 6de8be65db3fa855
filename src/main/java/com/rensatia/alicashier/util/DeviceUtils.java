package com.rensatia.alicashier.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.telbelia.configuration.TerminalConfiguration;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.systembar.SystemBarService;
import com.telbelia.systembar.SystemBarServiceProvider;

/**
 * What kind of terminal the app runs on, and checks on the contexts that callbacks come back to.
 */
public class DeviceUtils {
    /**
     * The value is fixed for this build, so isAliBuild always returns false.
     */
    private static final String BUILD_FLAVOR = "alipay";

    /**
     * Throws when the context is gone or is an activity that is finishing, so a callback that
     * arrives late does nothing.
     */
    public static void checkContext(Context context) {
        // Throws rather than returning false, so a late callback stops at the check.
        if (context == null) {
            throw new IllegalStateException("context is null");
        }
        // A non-activity context, such as the application, passes whenever it is not null.
        if (context instanceof Activity && !isActivityAlive((Activity) context)) {
            throw new IllegalStateException("activity is finishing");
        }
    }

    public static boolean isActivityAlive(Activity activity) {
        // isDestroyed needs API 17.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 only ask whether the package is known; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Whether the app runs on a payment terminal whose platform services answer.
     */
    public static boolean hasTerminalServices(Context context) {
        return TerminalConfiguration.isTerminalServicesInstalled(context);
    }

    /**
     * Model checks compare Build.MODEL ignoring case and must match it in full.
     */
    public static boolean isN900() {
        return "N900".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isN5() {
        return "N5".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isA920() {
        return "A920".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isA8Device() {
        return "A8".equalsIgnoreCase(Build.MODEL);
    }

    public static boolean isN910() {
        return "N910".equalsIgnoreCase(Build.MODEL);
    }

    /**
     * Whether this is the "ali" build of the app; this one is the "alipay" build.
     */
    public static boolean isAliBuild() {
        return "ali".equals(BUILD_FLAVOR);
    }

    public static boolean isSunmi() {
        return "SUNMI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * Terminals whose receipt printer is driven by the app's own print service.
     */
    public static boolean isInternalPrinterDevice() {
        // Sunmi is detected by manufacturer, the others by model.
        return isSunmi() || isA920() || isN900();
    }

    /**
     * Terminals with a built-in printer that the app's print service also drives.
     */
    public static boolean isBuiltinPrinterDevice() {
        return isN5() || isA8Device();
    }

    /**
     * Devices whose push texts are shown in English whatever the country: the payment terminals.
     */
    public static boolean isSpecialDevice(Context context) {
        // A terminal is recognised by its platform services, or as an N900 by model.
        return hasTerminalServices(context) || isN900();
    }

    /**
     * On a payment terminal the app is the only one the cashier uses: the home and recent-apps
     * buttons are hidden. Elsewhere nothing changes.
     */
    public static void lockNavigation(Context context) {
        // Off a terminal no provider is created, so nothing connects.
        if (!hasTerminalServices(context)) {
            return;
        }
        final SystemBarServiceProvider provider = new SystemBarServiceProvider(context);
        provider.connect(new AeviServiceConnectionCallback<SystemBarService>() {
            @Override
            public void onConnect(SystemBarService systemBar) {
                // The connection is closed only after both buttons are hidden. If it never
                // connects, nothing is hidden.
                systemBar.setHomeButtonVisibility(false);
                systemBar.setRecentAppsButtonVisibility(false);
                provider.close();
            }
        });
    }

    public static boolean isA620() {
        return "A620".equalsIgnoreCase(Build.MODEL);
    }

    public static android.util.DisplayMetrics getDisplayMetrics2(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    /** Whether the view's text, at its current size, is wider than the given width. */
    public static boolean isTextOverflowing(android.widget.TextView view, int width) {
        float textWidth = view.getPaint().measureText(view.getText().toString());
        // Padding counts toward the width. measureText measures the whole text as one line,
        // ignoring line breaks and ellipsizing.
        return textWidth + view.getPaddingLeft() + view.getPaddingRight() > width;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
