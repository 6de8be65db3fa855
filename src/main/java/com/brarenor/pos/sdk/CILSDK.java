package com.brarenor.pos.sdk;

import com.brarenor.pos.sdk.constant.Config;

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

    /**
     * Keeps the downloaded parameters and points the ISO client at the acquirer host they name
     * (address, port, timeout in seconds, TPDU, encryption flag, merchant and terminal).
     */
    public static void setSystemParams(CILResponse.Info info) {
        // systemParams is set first. If the port or timeout fails to parse, it and the host are
        // already changed while the rest of Config keeps its old values.
        systemParams = info;
        Config.SocketServer.HOST = info.getTransIp1();
        Config.SocketServer.PORT = Integer.parseInt(info.getTransPort1());
        // The timeout arrives in seconds: "30" becomes 30000 ms.
        Config.SocketServer.TIMEOUT = Integer.parseInt(info.getTransOuttime()) * 1000;
        Config.IsoMsg.TPDU = info.getTransTpdu();
        Config.IsoMsg.MSG_ENCRYPTF_FLAG = info.getMsgEncryptFlag();
        Config.IsoMsg.MERCHANT_ID = info.getMerCode();
        Config.IsoMsg.MERCHANT_NAME = info.getMerName();
        Config.IsoMsg.TERMINAL_ID = info.getTermCode();
        Config.ReceiptConfig.receiptMerName = info.getMerName();
    }
}
