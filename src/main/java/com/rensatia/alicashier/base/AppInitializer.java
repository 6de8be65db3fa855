package com.rensatia.alicashier.base;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics SDK whose events the screens send (MobclickAgent). The manifest gives it no
 * app key, so it starts but sends nothing.
 */
public class AppInitializer {
    public static void init(Application application) {
        // The third argument is the push secret; the app key comes from the manifest.
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
