package com.telbelia.printing;

/**
 * Receives the state changes of print jobs, on the thread that created the PrintService.
 */
public interface PrintCallbackListener {

    void onPrintEvent(PrintJobStateChangedEvent event);
}
