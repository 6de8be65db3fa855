package com.telbelia.systembar;

import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Client interface for the system bar service, which controls the visibility of the system bar buttons.
 */
public class SystemBarService implements AeviService {

    private static final String TAG = SystemBarService.class.getSimpleName();

    private static final String SERVICE_NAME = AeviServiceProvider.getServicesName(SystemBarService.class);

    private ISystemBarService service;

    /**
     * Extra key read by the system bar side; the value must stay the same on both ends.
     */
    private static final String DISABLE_RESTORE_ON_ACTIVITY_START = "disable_restart";

    protected SystemBarService() {
        // Required to be instantiated via service/service provider
    }

    /**
     * Create intent to start connecting to the system bar service and exchange interface
     *
     * @return service connection intent
     */
    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    /**
     * This can be used to disable the restoring of system bar state when an activity is re-started
     * @param intent Bundle containing extras of an intent
     * @return If intent had already had extras (i.e. bundle was not null) this will be the same bundle, with additional
     * extra.
     */
    public static Bundle disableRestore(Bundle intent) {
        if (intent == null) {
            intent = new Bundle();
        }
        intent.putBoolean(DISABLE_RESTORE_ON_ACTIVITY_START, true);
        return intent;
    }

    /**
     * Remote failures are logged and swallowed, so callers get no sign that the visibility change
     * did not happen.
     */
    public void setBackButtonVisibility(boolean visible) {
        try {
            service.setBackButtonVisibility(visible);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed setting the back button visibility", e);
        }
    }

    public void setHomeButtonVisibility(boolean visible) {
        try {
            service.setHomeButtonVisibility(visible);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed setting the home button visibility", e);
        }
    }

    protected void setInternalService(ISystemBarService service) {
        this.service = service;
    }

    public void setRecentAppsButtonVisibility(boolean visible) {
        try {
            service.setRecentAppsButtonVisibility(visible);
        } catch (RemoteException e) {
            Log.e(TAG, "Failed setting the recent apps button visibility", e);
        }
    }
}
