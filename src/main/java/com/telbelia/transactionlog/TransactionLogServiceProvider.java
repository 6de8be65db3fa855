/*
 * Supplies the two hooks this provider overrides for the transaction log service: the intent,
 * taken from TransactionLogService.createIntent so both use the same service name, and a new
 * TransactionLogServiceConnection wrapping the given callback.
 */
package com.telbelia.transactionlog;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.telbelia.helpers.services.AeviServiceConnectionCallback;
import com.telbelia.helpers.services.AeviServiceProvider;

public class TransactionLogServiceProvider extends AeviServiceProvider<TransactionLogService> {

    public TransactionLogServiceProvider(Context context) {
        super(context);
    }

    @Override
    protected ServiceConnection createConnection(AeviServiceConnectionCallback<TransactionLogService> callback) {
        return new TransactionLogServiceConnection(callback);
    }

    @Override
    protected Intent createIntent() {
        return TransactionLogService.createIntent();
    }
}
