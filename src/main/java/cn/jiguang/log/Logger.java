package cn.jiguang.log;

import android.util.Log;

/**
 * The push SDK's log: each level goes to logcat under the caller's tag.
 */
public class Logger {
    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }
}
