/*
 * Whether a platform service can be used now, and if not, why.
 */
package com.telbelia.helpers;

public enum ServiceState {
    AVAILABLE,
    NO_PERMISSION,
    UNAVAILABLE
}
