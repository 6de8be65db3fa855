/*
 * Sends printer payloads to the Newland SDK Printer owned by an N900Connection and reports each
 * outcome through a Callback. The constructor accepts only an N900Connection and copies its
 * printer once. Both print methods are synchronized, so one instance runs one job at a time. Each
 * job refuses to start while the connection reports busy, prints with a 60-second timeout, feeds
 * row lines of paper, and then passes the SDK result to onResult. Any exception goes to onError
 * with a null first argument.
 */
package com.brarenor.pos.newland;

import android.graphics.Bitmap;

import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosPrinter;
import com.brarenor.pos.listener.Callback;
import com.newland.mtype.module.common.printer.PrintContext;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtype.module.common.printer.PrinterResult;
import com.newland.mtype.module.common.printer.ThrowType;

import java.util.concurrent.TimeUnit;

public class N900Printer implements IPosPrinter<PrinterResult> {

    private Printer printer;
    private N900Connection n900Connection;

    public N900Printer(IPosConnection iPosConnection) {
        // Any other implementation, or null, fails here with ClassCastException instead of failing
        // later.
        if (!(iPosConnection instanceof N900Connection)) {
            throw new ClassCastException("类型不匹配");
        }
        n900Connection = (N900Connection) iPosConnection;
        // The printer is read once, so later changes to the connection's printer field are not
        // seen.
        this.printer = n900Connection.printer;
    }

    @Override
    public synchronized void print(byte[] content, int row, Callback<PrinterResult> callback) {
        // With no callback the job is dropped silently, because there is no way to report the
        // result.
        if (callback == null) {
            return;
        }


        try {

            // The constructor never leaves n900Connection null, so in practice only isBusy can
            // stop the job here.
            if (n900Connection == null || n900Connection.isBusy()) {
                callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                return;
            }

            PrinterResult printerResult = printer.printByScript(PrintContext.defaultContext(), content, 60, TimeUnit.SECONDS);
            // This runs only after printing returns. If printByScript throws, no paper is fed and
            // onError is called instead.
            printer.paperThrow(ThrowType.BY_LINE, row);

            callback.onResult(printerResult);


        } catch (Exception e) {
            e.printStackTrace();

            callback.onError(null, e);
        }

    }

    @Override
    public synchronized void printImage(Bitmap bitmap, int row, int alignment, Callback<PrinterResult> callback) {
        if (callback == null) {
            return;
        }
        try {

            if (n900Connection == null || n900Connection.isBusy()) {
                callback.onError(null, new RuntimeException("Connection is break down or Device is busy"));
                return;
            }

            // This follows the same flow as print, but the bitmap call takes the alignment as the
            // SDK's first argument.
            PrinterResult printerResult = printer.print(alignment, bitmap, 60, TimeUnit.SECONDS);
            printer.paperThrow(ThrowType.BY_LINE, row);
            callback.onResult(printerResult);


        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(null, e);
        }
    }

}
