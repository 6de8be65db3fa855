package com.rensatia.alicashier.base;

import android.app.Application;

import com.umeng.commonsdk.UMConfigure;

/**
 * Starts the analytics SDK whose events the screens send (MobclickAgent); its app key is read from
 * the manifest's UMENG_APPKEY meta-data.
 */
public class AppInitializer {
    public static void init(Application application) {
        UMConfigure.init(application, UMConfigure.DEVICE_TYPE_PHONE, null);
    }
}
