package com.telbelia.printing.model;

/**
 * The kind of paper loaded in the printer. Sent by ordinal: keep the order.
 */
public enum PaperKind {
    /**
     * Add a new kind after LABEL; inserting earlier shifts the ordinals the other side reads.
     */
    CONTINUOUS,
    LABEL
}
