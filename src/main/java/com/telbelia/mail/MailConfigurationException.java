/*
 * Thrown when the mail service has no configuration to send with, carrying a fixed message.
 */
package com.telbelia.mail;

import com.telbelia.helpers.services.AeviServiceException;

public class MailConfigurationException extends AeviServiceException {

    public MailConfigurationException() {
        super("The mail service is not configured");
    }
}
