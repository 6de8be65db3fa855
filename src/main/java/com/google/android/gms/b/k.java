/*
 * Turns an exception into a short summary of the root cause's type, its most relevant stack frame
 * and an optional description. The relevant frame is the first whose class name starts with one of
 * the package prefixes kept in a sorted set. e fills that set from the app's package, the packages
 * of the app's activities and caller-supplied names. a() finds the root cause with c, picks its
 * frame with b and formats the text with d.
 */
package com.google.android.gms.b;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.TreeSet;

public class k
implements c_2 {
    /**
     * Sorted package prefixes matched against class names; cleared and rebuilt on each call to e.
     */
    private final TreeSet<String> a = new TreeSet();

    public k(Context context, Collection<String> reportedPackages) {
        this.e(context, reportedPackages);
    }

    @Override
    public String a(String description, Throwable th) {
        // c is called twice and both calls reach the same root cause: one result goes to b for the
        // frame, the other to d for the type name.
        return this.d(this.c(th), this.b(this.c(th)), description);
    }

    // Returns the first stack frame from a known package, else the top frame.
    protected StackTraceElement b(Throwable th) {
        StackTraceElement[] stackTrace = th.getStackTrace();
        if (stackTrace != null && stackTrace.length != 0) {
            for (StackTraceElement stackTraceElement : stackTrace) {
                String className = stackTraceElement.getClassName();
                Iterator<String> iterator = this.a.iterator();
                while (iterator.hasNext()) {
                    String prefix = iterator.next();
                    if (!className.startsWith(prefix)) continue;
                    return stackTraceElement;
                }
            }
            return stackTrace[0];
        }
        // A null or empty trace gives null, and d then leaves out the location part.
        return null;
    }

    protected Throwable c(Throwable th) {
        // Follows getCause until it is null, so for A caused by B caused by C the result is C.
        while (th.getCause() != null) {
            th = th.getCause();
        }
        return th;
    }

    protected String d(Throwable throwable, StackTraceElement stackTraceElement, String description) {
        String part;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(throwable.getClass().getSimpleName());
        if (stackTraceElement != null) {
            String[] stringArray = stackTraceElement.getClassName().split("\\.");
            part = String.format(" (@%s:%s:%s)", stringArray != null && stringArray.length > 0 ? stringArray[stringArray.length - 1] : "unknown", stackTraceElement.getMethodName(), stackTraceElement.getLineNumber());
            stringBuilder.append(part);
        }
        if (description != null) {
            part = String.format(" {%s}", description);
            stringBuilder.append(part);
        }
        return stringBuilder.toString();
    }

    public void e(Context context, Collection<String> reportedPackages) {
        // Clearing first makes a repeat call replace the set rather than extend it.
        this.a.clear();
        HashSet<String> hashSet = new HashSet<String>();
        if (reportedPackages != null) {
            hashSet.addAll(reportedPackages);
        }
        if (context != null) {
            try {
                String packageName = context.getApplicationContext().getPackageName();
                // The app's own package goes straight into the set, without the overlap check
                // below.
                this.a.add(packageName);
                // Flag 1 is PackageManager.GET_ACTIVITIES, so activities is filled, and each
                // activity's package joins the candidates.
                ActivityInfo[] activities = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, 1).activities;
                if (activities != null) {
                    for (ActivityInfo activityInfo : activities) {
                        hashSet.add(activityInfo.packageName);
                    }
                }
            }
            catch (PackageManager.NameNotFoundException nameNotFoundException) {
                // A missing package is only logged; the app package already added stays in the
                // set.
                com.google.android.gms.analytics.internal.f_2.e("No package found");
            }
        }
        // Adds each package unless an existing prefix covers it; drops a longer entry it covers.
        Iterator<String> iterator = hashSet.iterator();
        while (iterator.hasNext()) {
            String candidate = iterator.next();
            boolean isNew = true;
            // Prefixes are walked in sorted order while they cover the candidate. At the first one
            // that does not, it is removed if the candidate covers it, and the loop stops.
            // Example: with com.a.b in the set, candidate com.a removes it and is added; with
            // com.a in the set, candidate com.a.b is skipped.
            for (String prefix : this.a) {
                if (candidate.startsWith(prefix)) {
                    isNew = false;
                    continue;
                }
                if (prefix.startsWith(candidate)) {
                    this.a.remove(prefix);
                }
                break;
            }
            if (!isNew) continue;
            this.a.add(candidate);
        }
    }
}
