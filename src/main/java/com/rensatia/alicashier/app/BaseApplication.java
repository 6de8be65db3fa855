/*
 * Installs MultiDex when the base context is attached, then in onCreate installs LeakCanary unless
 * the process is LeakCanary's analyzer process, keeping the returned watcher for getComponent.
 */
package com.rensatia.alicashier.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

public class BaseApplication extends Application {

    private RefWatcher component;

    /**
     * Returns null when onCreate returned before installing LeakCanary, for example in the
     * analyzer process.
     */
    public static RefWatcher getComponent(Context context) {
        return ((BaseApplication) context.getApplicationContext()).component;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);

    }

    public void onCreate() {
        super.onCreate();
        if (TextUtils.equals("stage", "ali")) {
            return;
        }
        if (LeakCanary.isInAnalyzerProcess(this)) {
            return;
        }
        component = LeakCanary.install(this);
    }
}
