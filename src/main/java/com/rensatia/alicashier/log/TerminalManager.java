/*
 * Keeps one shared logger, created when the class loads. Lines reach the file only after init has
 * been called with a context; before that, log writes to logcat alone.
 */
package com.rensatia.alicashier.log;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The terminal's log: each line goes to logcat and is appended to terminal.log in the app's files.
 */
public class TerminalManager {
    private static final TerminalManager instance = new TerminalManager();
    private File logFile;

    public static TerminalManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        logFile = new File(context.getFilesDir(), "terminal.log");
    }

    /**
     * synchronized keeps lines from different threads from mixing in the file. The file is opened
     * in append mode and closed again for each line.
     */
    public synchronized void log(String tag, String message) {
        Log.e(tag, message);
        if (logFile == null) {
            return;
        }
        // The timestamp uses the device's default time zone.
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + tag + ": " + message + "\n");
        } catch (IOException e) {
            // A failed write is reported to logcat and the line is dropped; the exception never
            // reaches the caller.
            Log.e("TerminalManager", "log write failed", e);
        }
    }
}
