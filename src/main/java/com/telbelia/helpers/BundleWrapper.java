package com.telbelia.helpers;

import android.os.Bundle;

/**
 * Base of the SDK's data objects: each one keeps its values in a Bundle, so it can travel in an
 * Intent or a Parcel as is.
 */
public abstract class BundleWrapper {

    /**
     * getBundle returns this same object, so writes through it change the wrapper.
     */
    private final Bundle bundle;

    /**
     * Starts empty; subclasses fill it through getBundle().
     */
    protected BundleWrapper() {
        this(new Bundle());
    }

    /**
     * A missing Bundle (no intent extra, no provider answer) is refused here rather than failing
     * later on the first read.
     */
    protected BundleWrapper(Bundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle must not be null");
        }
        this.bundle = bundle;
    }

    public Bundle getBundle() {
        return bundle;
    }
}
