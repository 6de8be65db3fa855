package com.telbelia.helpers.services;

/**
 * Marks a client of one of the platform's bound services.
 */
public interface AeviService {
}
