package com.newland.mtype.module.common.cardreader;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public enum CommonCardType {
    MSCARD, RFCARD, ICCARD
}
