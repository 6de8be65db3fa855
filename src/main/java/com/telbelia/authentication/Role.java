package com.telbelia.authentication;

/**
 * The roles a terminal user can be logged in with.
 */
public enum Role {
    OPERATOR,
    MANAGER
}
