package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class OpenCardReaderResult {
    private final CommonCardType[] types;
    private final boolean msdDataCorrectly;

    public OpenCardReaderResult(CommonCardType[] types, boolean msdDataCorrectly) {
        this.types = types;
        this.msdDataCorrectly = msdDataCorrectly;
    }

    public CommonCardType[] getResponseCardTypes() {
        return types;
    }

    public boolean isMSDDataCorrectly() {
        return msdDataCorrectly;
    }
}
