/*
 * Holds one shared handler for each trade type; getInstance creates them once and exposes them
 * through public static fields.
 */
package com.brarenor.pos.sdk.trade;

public class Trade {
    private static Trade instance;

    public static IcCardTrade icCardTrade;
    public static NfcCardTrade nfcCardTrade;
    public static SwipeCardTrade swipeCardTrade;
    public static ScanCodeTrade scanCodeTrade;
    public static WithoutCardTrade withoutCardTrade;

    private Trade() {
        swipeCardTrade = new SwipeCardTrade();
        icCardTrade = new IcCardTrade();
        nfcCardTrade = new NfcCardTrade();
        scanCodeTrade = new ScanCodeTrade();
        withoutCardTrade = new WithoutCardTrade();
    }

    /**
     * The static handler fields stay null until the first getInstance call; the second null check
     * stops two racing threads from both constructing.
     */
    public static Trade getInstance() {
        if (instance == null) {
            synchronized (Trade.class) {
                if (instance == null) {
                    instance = new Trade();
                }
            }
        }
        return instance;
    }
}
