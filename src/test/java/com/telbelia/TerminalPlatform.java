/*
 * Registers the platform's configuration provider, services and payment activity with
 * Robolectric's package manager and application shadow, so code that looks them up by action,
 * authority or permission finds them. install builds everything and keeps the service objects in
 * fields so tests can inspect and change platform state. answer plays Android's part in
 * startActivityForResult by resolving the started activity, running it and returning its result.
 * connect and idle wait for work posted to the main looper. Without install first, answer throws
 * ActivityNotFoundException because no payment activity resolves.
 */
package com.telbelia;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;
import com.telbelia.platform.PaymentAppActivity;
import com.telbelia.platform.PlatformLedService;
import com.telbelia.platform.PlatformMailService;
import com.telbelia.platform.PlatformPrintService;
import com.telbelia.platform.PlatformSystemBarService;
import com.telbelia.platform.PlatformTransactionLogService;
import com.telbelia.platform.TerminalConfigurationProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Installs the terminal platform's stand-ins (stubs/java/com/telbelia/platform) in Robolectric the
 * way the platform is installed on a terminal: its services and payment activity resolve by their
 * actions, its configuration provider answers at its authority, and the app holds the platform's
 * permissions.
 */
public final class TerminalPlatform {

    /**
     * The test's application also serves as the platform's package, so every component is
     * registered under the app's own package name.
     */
    final Application app = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager packages = shadowOf(app.getPackageManager());

    /**
     * The fields are package-visible so tests here can read and set platform state directly;
     * systemBar is public because tests outside this package check the bar.
     */
    TerminalConfigurationProvider configuration;
    PlatformPrintService print;
    PlatformLedService led;
    PlatformMailService mail;
    public PlatformSystemBarService systemBar;
    PlatformTransactionLogService transactionLog;

    /** The whole platform: configuration provider, the five services and the payment application. */
    public static TerminalPlatform install() {
        TerminalPlatform platform = new TerminalPlatform();
        platform.configuration = Robolectric.setupContentProvider(TerminalConfigurationProvider.class,
                TerminalConfigurationProvider.AUTHORITY);
        platform.print = platform.service(PlatformPrintService.class, "PrintService", "PRINT");
        platform.led = platform.service(PlatformLedService.class, "LedService", "LED");
        platform.mail = platform.service(PlatformMailService.class, "MailService", "MAIL");
        platform.systemBar = platform.service(PlatformSystemBarService.class, "SystemBarService", "SYSTEM_BAR");
        platform.transactionLog = platform.service(PlatformTransactionLogService.class, "TransactionLogService",
                "TRANSACTION_LOG");
        platform.paymentApp();
        return platform;
    }

    <S extends Service> S service(Class<S> type, String name, String permission) {
        // Registers the service component with an intent filter for its action, creates it, and
        // has the application shadow return its onBind binder for bindService with the matching
        // intent, then grants the permission. Example: name LedService and permission LED give
        // action com.telbelia.services.LedService and permission com.telbelia.permission.LED.
        ComponentName component = new ComponentName(app.getPackageName(), type.getName());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter("com.telbelia.services." + name));
        Intent bind = new Intent("com.telbelia.services." + name).setComponent(component);
        // create() runs onCreate, and onBind is called once below, so every bind receives that
        // same binder.
        S service = Robolectric.buildService(type, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        shadowOf(app).grantPermissions("com.telbelia.permission." + permission);
        return service;
    }

    /**
     * Registers PaymentAppActivity for the REQUEST and CONFIGURATION actions in the DEFAULT
     * category, which resolveActivity with MATCH_DEFAULT_ONLY requires, and marks the two payment
     * permissions as requested and granted in the app's package info.
     */
    void paymentApp() {
        ComponentName component = new ComponentName(app.getPackageName(), PaymentAppActivity.class.getName());
        packages.addActivityIfNotPresent(component);
        for (String action : new String[]{"com.telbelia.payment.REQUEST", "com.telbelia.payment.CONFIGURATION"}) {
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(component, filter);
        }
        PackageInfo info = packages.getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = new String[]{"com.telbelia.permission.CONFIGURATION",
                "com.telbelia.permission.PAYMENT_REQUEST"};
        info.requestedPermissionsFlags = new int[]{PackageInfo.REQUESTED_PERMISSION_GRANTED,
                PackageInfo.REQUESTED_PERMISSION_GRANTED};
        // Maps this process's uid to the app's package, so looking up a package name by uid finds
        // the app.
        packages.setNameForUid(android.os.Process.myUid(), app.getPackageName());
    }

    /**
     * Runs the activity the caller last started for a result, as Android would: resolved by its
     * intent, then its result delivered back to the caller. Returns the result's data.
     */
    @SuppressWarnings("unchecked")
    static Intent answer(Activity caller) throws ClassNotFoundException {
        // Consumes the next recorded start-for-result, so each answer call handles exactly one
        // request.
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        ResolveInfo target = caller.getPackageManager().resolveActivity(started.intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (target == null) {
            throw new ActivityNotFoundException("No activity for " + started.intent.getAction());
        }
        // A copy of the request with the resolved class set explicitly, so the built activity
        // receives the same action and extras.
        Intent intent = new Intent(started.intent).setClassName(target.activityInfo.packageName, target.activityInfo.name);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target.activityInfo.name);
        // The result is read straight after setup, so only a result that the activity sets during
        // create, start or resume is seen.
        ShadowActivity answered = shadowOf(Robolectric.buildActivity(type, intent).setup().get());
        // Delivers the result to the caller's onActivityResult, matched through the original
        // intent.
        shadowOf(caller).receiveResult(started.intent, answered.getResultCode(), answered.getResultIntent());
        // The data is null when the answering activity set no result intent.
        return answered.getResultIntent();
    }

    /** Connects the provider and waits for the service, as the main thread's callback gets it. */
    @SuppressWarnings("unchecked")
    static <T extends AeviService> T connect(AeviServiceProvider<T> provider) {
        // A one-slot array lets the lambda store the service, since a lambda can only capture
        // effectively final locals.
        final Object[] connected = new Object[1];
        provider.connect(service -> connected[0] = service);
        // The connection callback arrives on the main looper and is drained here; if the provider
        // never called back, null is returned.
        idle();
        return (T) connected[0];
    }

    public static void idle() {
        // Runs every task already due on the main looper's queue.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
