/*
 * SystemBarService variant built around a binder interface, rejecting null at construction instead
 * of failing on the first button call.
 */
package com.telbelia.systembar;

class InternalSystemBarService extends SystemBarService {

    InternalSystemBarService(ISystemBarService internalService) {
        if (internalService == null) {
            throw new IllegalArgumentException("client must not be null");
        }

        setInternalService(internalService);
    }
}
