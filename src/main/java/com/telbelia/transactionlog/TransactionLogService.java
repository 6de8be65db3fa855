package com.telbelia.transactionlog;

import android.content.Intent;
import android.os.RemoteException;

import com.telbelia.helpers.Version;
import com.telbelia.helpers.services.AeviService;
import com.telbelia.helpers.services.AeviServiceProvider;

/**
 * Client interface for the transaction log service
 */
public class TransactionLogService implements AeviService {

    /**
     * Compatibility version of this service
     */
    public static final Version COMPATIBILITY = new Version(2, 0, 0);

    private static final String SERVICE_NAME = AeviServiceProvider.getServicesName(TransactionLogService.class);

    /**
     * Never null after construction; the constructor rejects null.
     */
    private final ITransactionLogService service;

    /**
     * Package-private so instances are created only by code in this package.
     */
    TransactionLogService(ITransactionLogService service) {
        if (service == null) {
            throw new IllegalArgumentException("internal service must not be null");
        }
        this.service = service;
    }

    /**
     * Create intent to start connecting to the transaction log service and exchange interface
     *
     * @return service connection intent
     */
    public static Intent createIntent() {
        return new Intent(SERVICE_NAME);
    }

    /**
     * Log the given <code>logLine</code> under the given <code>tag</code>
     *
     * @param tag     Tag of the log entry
     * @param logLine log line item
     */
    public void log(String tag, String logLine) throws RemoteException {
        service.log(tag, logLine);
    }
}
