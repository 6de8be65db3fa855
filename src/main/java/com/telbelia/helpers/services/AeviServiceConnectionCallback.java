package com.telbelia.helpers.services;

/**
 * T is the concrete service type, so onConnect needs no cast.
 */
public interface AeviServiceConnectionCallback<T extends AeviService> {

    /**
     * Called on the main thread once the service is bound.
     */
    void onConnect(T service);
}
