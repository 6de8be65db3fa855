/*
 * Thrown when the mail service can't set up the secure connection to the server.
 */
package com.telbelia.mail;

import com.telbelia.helpers.services.AeviServiceException;

public class MailSslConnectionException extends AeviServiceException {

    public MailSslConnectionException(String message) {
        super(message);
    }
}
