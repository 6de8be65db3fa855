package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class OpenCardReaderEvent {
    private final boolean success;
    private final OpenCardReaderResult result;

    public OpenCardReaderEvent(boolean success, OpenCardReaderResult result) {
        this.success = success;
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public OpenCardReaderResult getOpenCardReaderResult() {
        return result;
    }
}
