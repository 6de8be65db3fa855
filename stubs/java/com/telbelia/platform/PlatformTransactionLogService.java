// Stand-in for the terminal platform's transaction log service (bound by the action
// "com.telbelia.services.TransactionLogService"). It appends each entry to transaction.log in the
// files folder and returns the entries logged.
package com.telbelia.platform;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.telbelia.transactionlog.ITransactionLogService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlatformTransactionLogService extends Service {

    private final List<String> entries = new ArrayList<>();

    private final ITransactionLogService.Stub binder = new ITransactionLogService.Stub() {
        @Override
        public void log(String tag, String entry) {
            String line = tag + ": " + entry;
            entries.add(line);
            try (FileWriter writer = new FileWriter(new File(getFilesDir(), "transaction.log"), true)) {
                writer.append(line).append('\n');
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write the transaction log", e);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** The entries logged, oldest first, as "tag: entry". */
    public List<String> getEntries() {
        return entries;
    }
}
