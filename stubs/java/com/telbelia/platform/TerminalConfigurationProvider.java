// Stand-in for the terminal platform's configuration provider
// (content://com.telbelia.provider.terminalconfiguration). Its call() answers with the platform's
// API version, the terminal's id, and for each platform service whether it can be used: a service
// that is installed (its action resolves) is reported usable, one that isn't is left out.
package com.telbelia.platform;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

public class TerminalConfigurationProvider extends ContentProvider {

    public static final String AUTHORITY = "com.telbelia.provider.terminalconfiguration";

    /** The configuration key of each service the platform can have, and the service's name. */
    private static final String[][] SERVICES = {
            {"LED", "LedService"}, {"PRINTING", "PrintService"}, {"MAIL", "MailService"},
            {"TRANSACTION_LOG", "TransactionLogService"}, {"SHARED_PREFERENCES", "SharedPreferencesService"},
            {"MAGSTRIPE_CARD", "MagStripeCardService"}, {"SMART_CARD", "SmartCardService"},
            {"NFC_CARD", "NfcCardService"}, {"AUTHENTICATION", "AuthenticationService"}, {"CRASH_LOG", "CrashLogService"}};

    private String apiVersion = "2.3.0";
    private String terminalId = "TERM-0001";

    @Override
    public boolean onCreate() {
        return true;
    }

    /** Sets the platform's API version, "major.minor.bugfix". */
    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    @Override
    public Bundle call(String method, String sdkVersion, Bundle extras) {
        String[] version = apiVersion.split("\\.");
        Bundle configuration = new Bundle();
        configuration.putInt("API_VERSION_MAJOR", Integer.parseInt(version[0]));
        configuration.putInt("API_VERSION_MINOR", Integer.parseInt(version[1]));
        configuration.putInt("API_VERSION_BUG_FIX", Integer.parseInt(version[2]));
        configuration.putString("TERMINAL_ID", terminalId);
        configuration.putBoolean("SIMULATOR", true);
        configuration.putBoolean("AEVI_DEVICE", false);
        for (String[] service : SERVICES) {
            Intent intent = new Intent("com.telbelia.services." + service[1]);
            if (!getContext().getPackageManager().queryIntentServices(intent, 0).isEmpty()) {
                configuration.putStringArray(service[0], new String[0]);
            }
        }
        return configuration;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
