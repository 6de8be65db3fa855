/*
 * Sends a MailMessage through a bound IMailService. It first checks that the message has at least
 * one 'To' recipient, then asks the remote side to validate its connection and maps failure codes
 * to specific exceptions; only after that does it send a parceled copy. The binder interface must
 * be supplied through setInternalService before send is called.
 */
package com.telbelia.mail;

import android.content.Intent;
import android.os.RemoteException;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceConnectionException;
import com.telbelia.helpers.services.AeviServiceProvider;
import com.telbelia.mail.internal.InternalMailMessage;

/**
 * This mail service provides a way to send e-mail messages.
 */
public class MailService implements AeviService {

    public static final Version COMPATIBILITY = new Version(2, 1, 0);

    /**
     * Used as the action of the Intent returned by createIntent.
     */
    private static final String SERVICE_NAME = AeviServiceProvider.getServicesName(MailService.class);

    private IMailService service;

    protected MailService() { }

    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    /**
     * Sends an e-mail message
     *
     * @param message the message to send
     */
    public void send(MailMessage message) {
        try {
            validateMessage(message);
            // Check if the connection is valid
            int validationResult = service.validateConnection();
            // Results 4, 2 and 3 each abort with their own exception; any other value, including
            // EVERYTHING_OK_VALIDATION_RESULT, lets the send go ahead.
            if (validationResult == InternalMailMessage.MAIL_SERVICE_NOT_CONFIGURED) {
                throw new MailConfigurationException();
            }
            if (validationResult == InternalMailMessage.AUTHENTICATION_ERROR_VALIDATION_RESULT) {
                throw new MailAuthenticationException("Authentication with the mail service failed");
            }
            if (validationResult == InternalMailMessage.SSL_CONNECTION_ERROR_VALIDATION_RESULT) {
                throw new MailSslConnectionException("Authentication with the mail service failed");
            }
            InternalMailMessage internalMailMessage = new InternalMailMessage(message);
            // A false reply from the remote send becomes a MailSendException.
            if (!service.send(internalMailMessage)) {
                throw new MailSendException();
            }
        } catch (RemoteException e) {
            // Binder failures from either remote call are rethrown as
            // AeviServiceConnectionException, with the original RemoteException as the cause.
            throw new AeviServiceConnectionException("Connection error while trying to send an email", e);
        }
    }

    protected void setInternalService(IMailService service) {
        this.service = service;
    }

    /**
     * Only the 'To' list is checked, so a message with CC or BCC recipients alone is rejected.
     */
    private void validateMessage(MailMessage message) {
        if (message.getRecipientsTo() == null || message.getRecipientsTo().size() == 0) {
            throw new IllegalArgumentException("A mail should at least have one recipient");
        }
    }

}
