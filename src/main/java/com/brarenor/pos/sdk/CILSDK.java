package com.brarenor.pos.sdk;

/**
 * SDK-wide settings: DEBUG picks the development management server (read once, when
 * Config.ManagementServer loads) and turns on the ISO trace; the system parameters are the
 * terminal's parameters downloaded from the management platform.
 */
public class CILSDK {
    public static boolean DEBUG = false;

    private static CILResponse.Info systemParams;

    public static CILResponse.Info getSystemParams() {
        return systemParams;
    }

    public static void setSystemParams(CILResponse.Info info) {
        systemParams = info;
    }
}
