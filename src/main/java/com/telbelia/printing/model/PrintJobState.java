package com.telbelia.printing.model;

/**
 * The states a print job goes through. Sent by ordinal in a Parcel: keep the order.
 */
public enum PrintJobState {
    /**
     * Add a new state after FAILED; inserting earlier shifts every later ordinal.
     */
    QUEUED,
    PRINTING,
    PRINTED,
    FAILED
}
