/*
 * Stores app settings and cached strings in one private SharedPreferences file, reached through a
 * lazily created singleton. Every getter and setter opens that file through getPrefs, which uses
 * the application context when the caller passes null, so code without a Context can still read
 * and write. Setters use apply, so a later read sees the new value at once while the disk write
 * finishes in the background. String getters default to the empty string, and boolean flags
 * default to true, except the receipt flag, whose default depends on the device.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.rensatia.alicashier.app.EvoCashierApp;

public class AppPrefs {
    /**
     * Key names inside the preferences file; renaming one leaves values already saved under the
     * old key unread.
     */
    private static final String APP_URL = "app_url";
    private static final String BAR_CODE = "barCode";
    private static final String IGNORE_VERSION = "ignore_version";
    private static final String NEW_VERSION = "new_version";
    private static final String PUBLIC_KEY = "public_key";
    private static final String RECEIPT_PRINT = "receipt_print";
    /**
     * Name of the preferences file itself; the mode 0 passed in getPrefs is Context.MODE_PRIVATE.
     */
    private static final String SP_NAME = "EvoCashier";
    private static final String UPDATE_PARAMS = "update_params";
    private static final String USER_INFO = "user_info";
    private static final String VOICE_REMIND = "voice_remind";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile AppPrefs instance;

    /**
     * Checks once without the lock, then again inside it, so two threads that both pass the first
     * check still create only one instance.
     */
    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    /**
     * A null context is replaced by the application context, which opens the same named file, so
     * callers with and without a context share one store.
     */
    private SharedPreferences getPrefs(Context context) {
        if (context == null) {
            context = EvoCashierApp.getAppContext();
        }
        return context.getSharedPreferences(SP_NAME, 0);
    }

    private SharedPreferences.Editor createEditor(Context context) {
        if (context == null) {
            context = EvoCashierApp.getAppContext();
        }
        return getPrefs(context).edit();
    }

    public String getUpdateParams(Context context) {
        return getPrefs(context).getString(UPDATE_PARAMS, "");
    }

    public void setUpdateParams(Context context, String updateParams) {
        createEditor(context).putString(UPDATE_PARAMS, updateParams).apply();
    }

    public String getUserInfo(Context context) {
        return getPrefs(context).getString(USER_INFO, "");
    }

    public void setUserInfo(Context context, String userInfo) {
        createEditor(context).putString(USER_INFO, userInfo).apply();
    }

    /**
     * The default applies only while no value is stored. It is true when the device has terminal
     * services, is one of the listed hardware models, or passes the daily-report check; otherwise
     * it is false. The device checks run on every call and stop at the first true one. Once
     * setReceiptPrint has stored a value, that value is returned whatever the device.
     */
    public boolean isReceiptPrint(Context context) {
        boolean defaultValue;
        SharedPreferences prefs = getPrefs(context);
        if (DeviceUtils.hasTerminalServices(context) || DeviceUtils.isSunmi() || DeviceUtils.isA920() || DeviceUtils.isN900() || DeviceUtils.isN5() || DeviceUtils.isA8Device() || isDailyReportActivity(context)) {
            defaultValue = true;
        } else {
            defaultValue = false;
        }
        return prefs.getBoolean(RECEIPT_PRINT, defaultValue);
    }

    public void setReceiptPrint(Context context, boolean isReceiptPrint) {
        createEditor(context).putBoolean(RECEIPT_PRINT, isReceiptPrint).apply();
    }

    public boolean isVoiceRemind(Context context) {
        return getPrefs(context).getBoolean(VOICE_REMIND, true);
    }

    public boolean isDailyReportActivity(Context context) {
        // The result of the check is not used; this always reports false.
        context.getClass().getSimpleName().equals("DailyReportActivity");
        return false;
    }

    public void setVoiceRemind(Context context, boolean isVoiceRemind) {
        createEditor(context).putBoolean(VOICE_REMIND, isVoiceRemind).apply();
    }

    public boolean isBarCode(Context context) {
        return getPrefs(context).getBoolean(BAR_CODE, true);
    }

    public void setBarCode(Context context, boolean isBarCode) {
        createEditor(context).putBoolean(BAR_CODE, isBarCode).apply();
    }

    public String getPublicKey(Context context) {
        return getPrefs(context).getString(PUBLIC_KEY, "");
    }

    public void setPublicKey(Context context, String publicKey) {
        createEditor(context).putString(PUBLIC_KEY, publicKey).apply();
    }

    public String getNewVersion(Context context) {
        return getPrefs(context).getString(NEW_VERSION, "");
    }

    public void setNewVersion(Context context, String newVersion) {
        createEditor(context).putString(NEW_VERSION, newVersion).apply();
    }

    public String getIgnoreVersion(Context context) {
        return getPrefs(context).getString(IGNORE_VERSION, "");
    }

    public void setIgnoreVersion(Context context, String ignoreVersion) {
        createEditor(context).putString(IGNORE_VERSION, ignoreVersion).apply();
    }

    public String getAppUrl(Context context) {
        return getPrefs(context).getString(APP_URL, "");
    }

    public void setAppUrl(Context context, String appUrl) {
        createEditor(context).putString(APP_URL, appUrl).apply();
    }
}
