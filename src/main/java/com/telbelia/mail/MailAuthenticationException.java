/*
 * Thrown when the mail service reports that login to the mail server failed.
 */
package com.telbelia.mail;

import com.telbelia.helpers.services.AeviServiceException;

public class MailAuthenticationException extends AeviServiceException {

    public MailAuthenticationException(String message) {
        super(message);
    }
}
