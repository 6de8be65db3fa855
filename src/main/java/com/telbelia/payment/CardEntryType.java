/*
 * How the card was presented to the reader; UNDEFINED when not known.
 */
package com.telbelia.payment;

public enum CardEntryType {
    UNDEFINED,
    SWIPED,
    INSERTED,
    CONTACTLESS,
    KEYED
}
