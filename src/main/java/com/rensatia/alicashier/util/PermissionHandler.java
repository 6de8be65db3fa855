/*
 * Runs a runtime-permission flow for an activity. The PageLoader callback supplies the permissions
 * (getItems) and the request code (getCount), and receives reload when all are granted or clear
 * when any is denied. The activity must forward its onRequestPermissionsResult here for the second
 * half to run.
 */
package com.rensatia.alicashier.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.rensatia.alicashier.listener.PageLoader;

public class PermissionHandler {
    private Activity activity;
    private PageLoader callback;

    public PermissionHandler(Activity activity, PageLoader callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * 获取授权——入口
     */
    public void checkAndRequestPermissions() {
        String[] deniedPermissions = PermissionUtils.getDeniedPermissions(activity, callback.getItems());
        // Null means nothing is denied, including below API 23, so the page reloads without
        // asking.
        if (deniedPermissions == null || deniedPermissions.length <= 0) {
            callback.reload();
        } else {
            PermissionUtils.requestPermissionsIfNeeded(activity, deniedPermissions, callback.getCount());
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Returns false for other request codes so the caller can route them elsewhere; an empty
        // grantResults array leaves finish true.
        if (requestCode == callback.getCount()) {
            // 判断请求结果
            boolean finish = true;
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    finish = false;
                    break;
                }
            }
            if (finish) {
                callback.reload();
            } else {
                callback.clear();
            }
            return true;
        }
        return false;
    }
}
