/*
 * Turns the binder received on bind into a MailService client. createService wraps the binder with
 * the stub's asInterface and sets it on a new MailService, so each connection yields a fresh
 * client for mail calls.
 */
package com.telbelia.mail;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class MailServiceConnection extends AeviServiceConnection<MailService> {

    public MailServiceConnection(AeviServiceConnectionCallback<MailService> callback) {
        super(callback);
    }

    @Override
    protected MailService createService(IBinder iBinder) {
        MailService mailService = new MailService();
        mailService.setInternalService(IMailService.Stub.asInterface(iBinder));
        return mailService;
    }
}
