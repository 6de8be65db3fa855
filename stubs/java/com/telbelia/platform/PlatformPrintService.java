// Stand-in for the terminal platform's print service (bound by the action
// "com.telbelia.services.PrintService"), which drives the terminal's receipt printer. It runs each
// job line by line off a paper roll of a set length, writes what it prints to printer-output.txt in
// the files folder, and reports each job's state changes to the registered listeners.
package com.telbelia.platform;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.telbelia.printing.IPrintCallbackListener;
import com.telbelia.printing.IPrintService;
import com.telbelia.printing.PrintJobStateChangedEvent;
import com.telbelia.printing.PrinterSettings;
import com.telbelia.printing.internal.PrintRemoteServiceError;
import com.telbelia.printing.internal.wrappers.PrintPreviewResult;
import com.telbelia.printing.internal.wrappers.PrintResult;
import com.telbelia.printing.internal.wrappers.PrinterSettingsResult;
import com.telbelia.printing.model.PaperKind;
import com.telbelia.printing.model.PrintJobState;
import com.telbelia.printing.model.PrintPayload;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlatformPrintService extends Service {

    public static final String PRINTER_NAME = "Thermal receipt printer";
    public static final int PAPER_WIDTH = 384;
    public static final int RESOLUTION = 203;
    /** A character of the printer's font is 12 dots wide: 32 characters a line on 384 dots. */
    public static final int CHAR_WIDTH = 12;
    private static final int LINE_HEIGHT = 24;

    /**
     * Jobs run one after another on the main thread's looper, so print returns the job id, after
     * reporting QUEUED, before any line is printed.
     */
    private final Handler printer = new Handler(Looper.getMainLooper());
    private final List<IPrintCallbackListener> listeners = new CopyOnWriteArrayList<>();
    private final StringBuilder printed = new StringBuilder();
    /**
     * Paper is counted in text lines, 500 on a fresh roll. A job that runs out keeps the lines it
     * printed and is reported FAILED, and a later print is refused until loadPaper is called.
     */
    private int paperLines = 500;
    private int nextJobId = 1;

    private final IPrintService.Stub binder = new IPrintService.Stub() {
        @Override
        public PrintResult print(PrintPayload payload) {
            PrintRemoteServiceError error = check(payload, PAPER_WIDTH);
            if (error == null && paperLines == 0) {
                error = new PrintRemoteServiceError(PrintRemoteServiceError.NOT_READY, "The printer is out of paper");
            }
            if (error != null) {
                return new PrintResult(error);
            }
            final int jobId = nextJobId++;
            final String[] lines = payload.getLines();
            report(jobId, PrintJobState.QUEUED);
            printer.post(new Runnable() {
                @Override
                public void run() {
                    runJob(jobId, lines);
                }
            });
            return new PrintResult(jobId);
        }

        @Override
        public PrintPreviewResult preview(int paperWidth, PrintPayload payload) {
            PrintRemoteServiceError error = check(payload, paperWidth);
            if (error != null) {
                return new PrintPreviewResult(error);
            }
            return new PrintPreviewResult(render(payload.getLines(), paperWidth));
        }

        @Override
        public void registerUpdateListener(IPrintCallbackListener listener) {
            unregisterUpdateListener(listener);
            listeners.add(listener);
        }

        @Override
        public void unregisterUpdateListener(IPrintCallbackListener listener) {
            for (IPrintCallbackListener registered : listeners) {
                if (registered.asBinder() == listener.asBinder()) {
                    listeners.remove(registered);
                }
            }
        }

        @Override
        public PrinterSettingsResult getDefaultPrinterSettings() {
            return new PrinterSettingsResult(new PrinterSettings(PRINTER_NAME, PAPER_WIDTH, RESOLUTION, PaperKind.CONTINUOUS));
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Loads a roll with room for the given number of lines. */
    public void loadPaper(int lines) {
        paperLines = lines;
    }

    /** Everything printed so far, as text. */
    public String getPrintedText() {
        return printed.toString();
    }

    private PrintRemoteServiceError check(PrintPayload payload, int paperWidth) {
        if (payload == null || payload.getLines().length == 0) {
            return new PrintRemoteServiceError(PrintRemoteServiceError.UNKNOWN_ERROR, "Nothing to print");
        }
        for (String line : payload.getLines()) {
            if (line.length() * CHAR_WIDTH > paperWidth) {
                return new PrintRemoteServiceError(PrintRemoteServiceError.TOO_WIDE_ERROR,
                        "Line wider than the paper (" + paperWidth / CHAR_WIDTH + " characters): " + line);
            }
        }
        return null;
    }

    private void runJob(int jobId, String[] lines) {
        report(jobId, PrintJobState.PRINTING);
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (paperLines == 0) {
                keep(out);
                report(jobId, PrintJobState.FAILED);
                return;
            }
            out.append(line).append('\n');
            paperLines--;
        }
        keep(out.append("--------------------------------\n"));
        report(jobId, PrintJobState.PRINTED);
    }

    private void keep(CharSequence text) {
        printed.append(text);
        try (FileWriter writer = new FileWriter(new File(getFilesDir(), "printer-output.txt"), true)) {
            writer.append(text);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot write the printer output", e);
        }
    }

    private void report(int jobId, PrintJobState state) {
        Bundle bundle = new Bundle();
        bundle.putInt("TASK_ID", jobId);
        bundle.putString("JOB_STATUS", state.name());
        PrintJobStateChangedEvent event = PrintJobStateChangedEvent.fromBundle(bundle);
        for (IPrintCallbackListener listener : listeners) {
            try {
                listener.onPrintEvent(event);
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * The preview is drawn with Android's default typeface at 20 px, one line per 24-pixel row,
     * and returned as PNG bytes. It therefore only approximates the printed look.
     */
    private static byte[] render(String[] lines, int paperWidth) {
        Bitmap bitmap = Bitmap.createBitmap(paperWidth, lines.length * LINE_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(20);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, (i + 1) * LINE_HEIGHT - 4, paint);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
