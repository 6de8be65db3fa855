package com.rensatia.alicashier.log;

/**
 * Static entry to the terminal's log.
 */
public class AppLogger {
    public static void logError(String tag, String message) {
        // Before TerminalManager.init, the line reaches logcat only, not the file.
        TerminalManager.getInstance().log(tag, message);
    }
}
