package com.newland.mtype.module.common.emv.level2;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public enum EmvCardholderCertType {
    IDENTITY_CARD, OFFICER_CARD, PASSPORT, OTHER
}
