// Stand-in for the terminal platform's system bar service (bound by the action
// "com.telbelia.services.SystemBarService"), which shows or hides the navigation bar's buttons.
// It keeps each button's visibility.
package com.telbelia.platform;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbelia.systembar.ISystemBarService;

public class PlatformSystemBarService extends Service {

    private boolean back = true;
    private boolean home = true;
    private boolean recentApps = true;

    private final ISystemBarService.Stub binder = new ISystemBarService.Stub() {
        @Override
        public void setBackButtonVisibility(boolean visible) {
            back = visible;
        }

        @Override
        public void setHomeButtonVisibility(boolean visible) {
            home = visible;
        }

        @Override
        public void setRecentAppsButtonVisibility(boolean visible) {
            recentApps = visible;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public boolean isBackButtonVisible() {
        return back;
    }

    public boolean isHomeButtonVisible() {
        return home;
    }

    public boolean isRecentAppsButtonVisible() {
        return recentApps;
    }
}
