/*
 * Plugs the mail service into the generic AeviServiceProvider binding: it supplies the Intent from
 * MailService.createIntent and wraps each callback passed to createConnection in a new
 * MailServiceConnection.
 */
package com.telbelia.mail;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

public class MailServiceProvider extends AeviServiceProvider<MailService> {

    public MailServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<MailService> aeviServiceConnectionCallback) {
        return new MailServiceConnection(aeviServiceConnectionCallback);
    }

    @Override
    protected Intent createIntent() {
        return MailService.createIntent();
    }

}
