/*
 * Checks and requests runtime permissions, doing nothing on API levels below 23, where permissions
 * are granted at install.
 */
package com.rensatia.alicashier.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtils {
    public static String[] getDeniedPermissions(Context context, String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> deniedPermissions = new ArrayList<>();
            for (String permission : permissions) {
                if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(permission);
                }
            }
            // An all-granted result returns null, never an empty array, the same as below API 23,
            // so callers must check for null.
            if (deniedPermissions.size() > 0) {
                return deniedPermissions.toArray(new String[deniedPermissions.size()]);
            }
        }
        return null;
    }

    /**
     * 请求授权——调用
     */
    public static void requestPermissionsIfNeeded(Activity activity, String[] permissions, int RC) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RC comes back as the request code in the activity's onRequestPermissionsResult.
            activity.requestPermissions(permissions, RC);
        }
    }
}
