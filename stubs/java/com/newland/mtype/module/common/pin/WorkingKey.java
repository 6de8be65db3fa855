package com.newland.mtype.module.common.pin;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class WorkingKey {
    private final int index;

    public WorkingKey(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
