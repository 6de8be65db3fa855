package com.newland.mtype;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public enum ModuleType {
    COMMON_PRINTER, COMMON_CARDREADER, COMMON_PININPUT, COMMON_SWIPER, COMMON_ICCARDREADER, COMMON_RFCARDREADER
}
