package com.telbelia.authentication;

import android.content.Intent;
import android.os.Bundle;

import com.telbelia.helpers.BundleHelper;
import com.telbelia.helpers.BundleWrapper;
import com.telbelia.helpers.Version;
import com.telbelia.payment.AeviRequestDataMissingException;

/**
 * Used to query the terminal for the current operator (or manager).
 * The request should be created in the following way:
 * <pre>{@code
 *      AuthenticationRequest request = new AuthenticationRequest();
 *      startActivityForResult(request.createIntent(), 1);
 * }</pre>
 */
public class AuthenticationRequest extends BundleWrapper {
    public static final Version COMPATIBILITY = new Version(2, 0, 0);
    public static final String PACKAGE_NAME = AuthenticationRequest.class.getPackage().getName();
    public static final String REQUEST_ENTRY_POINT = PACKAGE_NAME + ".REQUEST";

    /**
     * Create a new request querying for whoever is logged in as Operator or Manager.
     */
    public AuthenticationRequest() {
        String[] roles = {Role.OPERATOR.name(), Role.MANAGER.name()};
        BundleHelper.putStringArray(getBundle(), AuthenticationRequestAttributes.ROLE, roles);
    }

    /**
     * Create a request object from the given intent, verifying that all the required data was actually provided.
     *
     * @param intent The intent to create this request object from.
     * @return The created object.
     * @throws AeviRequestDataMissingException If the data map is not of the correct type
     */
    public static AuthenticationRequest fromIntent(Intent intent) throws AeviRequestDataMissingException {
        return new AuthenticationRequest(BundleHelper.bundleFromIntent(intent, AuthenticationRequest.class.getName()));
    }

    private AuthenticationRequest(Bundle data) {
        super(data);
    }

    /**
     * Create a new request to query for whoever has the role specified or any of the provided roles.
     *
     * @param role the role associated with the service receiving the request.
     */
    public AuthenticationRequest(Role... role) {
        BundleHelper.putStringArray(getBundle(), AuthenticationRequestAttributes.ROLE, roleToString(role));
    }

    private static String[] roleToString(Role[] role) {
        String[] dest = new String[role.length];
        for (int i = 0; i < role.length; i++) {
            dest[i] = role[i].name();
        }
        return dest;
    }

    private static Role[] stringToRole(String[] role) {
        Role[] dest = new Role[role.length];
        for (int i = 0; i < role.length; i++) {
            dest[i] = Role.valueOf(role[i]);
        }
        return dest;
    }

    /**
     * Create an intent object to issue the request with.
     *
     * @return The intent object.
     */
    public Intent createIntent() {
        Intent intent = new Intent(REQUEST_ENTRY_POINT);
        intent.putExtra(AuthenticationRequest.class.getName(), getBundle());
        return intent;
    }

    /**
     * The roles this request is made for.
     *
     * @return The roles.
     */
    public Role[] getRoles() {
        return stringToRole(BundleHelper.getStringArray(getBundle(), AuthenticationRequestAttributes.ROLE));
    }

    protected enum AuthenticationRequestAttributes {ROLE}

    @Override
        public String toString() {
        String[] strings = BundleHelper.getStringArray(getBundle(), AuthenticationRequestAttributes.ROLE);
        String result = "";
        for (int i=0; i < strings.length; i++) {
            result += strings[i] + ", ";
        }
        result = result.substring(0, result.length() -2);
        return result;
    }
}
