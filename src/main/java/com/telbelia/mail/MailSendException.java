/*
 * Thrown when the mail service fails to send, with a fixed message.
 */
package com.telbelia.mail;

import com.telbelia.helpers.services.AeviServiceException;

public class MailSendException extends AeviServiceException {

    public MailSendException() {
        super("The mail service could not send the message");
    }
}
