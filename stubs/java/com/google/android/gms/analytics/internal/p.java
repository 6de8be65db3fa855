// Stand-in for the analytics library's internals (play-services-analytics is not served),
// written from the callers in com.google.android.gms.b. Hits are recorded (logged with
// android.util.Log) and nothing is sent.
package com.google.android.gms.analytics.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ComponentInfo;
import android.content.pm.PackageManager;

/** Manifest checks and value formatting. */
public final class p {
    private p() {
    }

    /** Whether the receiver is declared and enabled (and exported, when asked). */
    public static boolean h(Context context, String className, boolean exported) {
        try {
            ComponentInfo info = context.getPackageManager().getReceiverInfo(new ComponentName(context, className), 0);
            return info.enabled && (!exported || info.exported);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether the service is declared and enabled. */
    public static boolean p(Context context, String className) {
        try {
            return context.getPackageManager().getServiceInfo(new ComponentName(context, className), 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String f(boolean value) {
        return value ? "1" : "0";
    }
}
