package com.telbelia.helpers;

/**
 * Why an API can't be used; an API with no status is usable.
 */
public enum ApiStatus {
    INCOMPATIBLE,
    DISABLED
}
