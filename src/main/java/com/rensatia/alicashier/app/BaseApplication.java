package com.rensatia.alicashier.app;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import d.b.a.b_2;

/**
 * Base application that builds its component in onCreate unless one of the two early-return checks
 * stops it; getComponent then returns null.
 */
public class BaseApplication extends Application {

    private b_2 component;

    /**
     * Throws ClassCastException if the application context is not a BaseApplication.
     */
    public static b_2 getComponent(Context context) {
        return ((BaseApplication) context.getApplicationContext()).component;
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        b.g.a.k(this);

    }

    public void onCreate() {
        super.onCreate();
        // Compares two different literals, so this condition is false and never returns.
        if (TextUtils.equals("stage", "ali")) {
            return;
        }
        if (d.b.a.a.b(this)) {
            return;
        }
        component = d.b.a.a.a(this);
    }
}
