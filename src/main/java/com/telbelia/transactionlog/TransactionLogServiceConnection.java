/*
 * Builds the TransactionLogService client from the binder received on bind. The stub's asInterface
 * result is passed straight to the TransactionLogService constructor, so each connection yields a
 * new client around that binder.
 */
package com.telbelia.transactionlog;

import android.os.IBinder;

import com.telbelia.helpers.services.AeviServiceConnection;
import com.telbelia.helpers.services.AeviServiceConnectionCallback;

class TransactionLogServiceConnection extends AeviServiceConnection<TransactionLogService> {

    public TransactionLogServiceConnection(AeviServiceConnectionCallback<TransactionLogService> callback) {
        super(callback);
    }

    @Override
    protected TransactionLogService createService(IBinder iBinder) {
        return new TransactionLogService(ITransactionLogService.Stub.asInterface(iBinder));
    }
}
