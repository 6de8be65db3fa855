/*
 * Owns one single-thread executor for plain tasks and one single-thread scheduled executor,
 * reached through a singleton built eagerly in the static block. execute hands work to the plain
 * executor and replaces it with a fresh one if it was shut down. cancelAndShutdown cancels the
 * futures held in its weak list, shuts down both executors and waits on each in turn.
 * shutdownService is a standalone helper that stops any given ExecutorService in two bounded
 * steps, with log tags and messages taken from the decoded strings table.
 */
package cn.jiguang.b.f;

import cn.jiguang.log.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ExecutorManager {
    private static final String[] strings;
    private static ExecutorManager instance;
    /**
     * Weak references let finished futures be collected, and cancelAndShutdown skips entries that
     * have already been cleared.
     */
    private ArrayList<WeakReference<ScheduledFuture<?>>> futures = new ArrayList<>();
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private ScheduledExecutorService scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Measured in seconds and applied to each executor separately in cancelAndShutdown.
     */
    private long timeout = 5;

    private ExecutorManager() {
    }

    public static ExecutorManager getInstance() {
        // Never null once the class is initialized, because the static block creates the instance.
        return instance;
    }

    public static void shutdownService(ExecutorService executor) {
        Logger.debug(strings[2], strings[5]);
        if (executor == null) {
            Logger.info(strings[2], strings[0]);
            return;
        }
        try {
            // Starts an orderly shutdown, forces it after 100 ms, and after a second 100 ms only
            // logs if tasks are still running.
            executor.shutdown();
            if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                executor.shutdownNow();
                if (!executor.awaitTermination(100, TimeUnit.MILLISECONDS)) {
                    Logger.debug(strings[2], strings[3]);
                }
            }

        } catch (InterruptedException e) {
            executor.shutdownNow();
            Logger.debug(strings[2], strings[4]);
            // Restores the interrupt status so callers higher up can still see the interruption.
            Thread.currentThread().interrupt();
        }
        Logger.debug(strings[2], strings[1]);
    }

    public final void execute(Runnable runnable) {
        // Recreating the executor lets work submitted after cancelAndShutdown still run, but
        // scheduledExecutor is never recreated.
        if (this.executor.isShutdown()) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        try {
            this.executor.execute(runnable);
        } catch (RejectedExecutionException e) {
            // A rejected task is logged and dropped, not rethrown.
            Logger.error(strings[2], strings[6] + e);
        }
    }

    public final void cancelAndShutdown() {
        try {
            for (WeakReference<ScheduledFuture<?>> futureWeakReference : futures) {
                ScheduledFuture future = futureWeakReference.get();
                if (future == null) continue;
                // Passing false lets tasks that are already running finish.
                future.cancel(false);
            }
            futures.clear();
            if (!executor.isShutdown()) {
                executor.shutdown();
            }
            if (!scheduledExecutor.isShutdown()) {
                scheduledExecutor.shutdown();
            }
            // The waits run one after the other, so this can block for up to 2 × timeout, which is
            // 10 seconds.
            executor.awaitTermination(timeout, TimeUnit.SECONDS);
            scheduledExecutor.awaitTermination(timeout, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Any failure, including an interrupt during the waits, is only logged as a warning.
            Logger.warn(strings[2], strings[7] + e.getMessage());
        }
    }

    static {
        // each string is xored with a repeating five-value key
        String[] encodedStrings = {"", "", "", "", "", "", "", ""};
        String[] decodedStrings = new String[encodedStrings.length];
        for (int stringIndex = 0; stringIndex < encodedStrings.length; stringIndex++) {
            char[] chars = encodedStrings[stringIndex].toCharArray();
            int length = chars.length;
            int charIndex = 0;
            // the first character is decoded before the length is checked
            do {
                int key;
                // Positions 0 to 4 map to 92, 93, 114, 75 and 123, and then the sequence repeats.
                switch (charIndex % 5) {
                    default: {
                        key = 123;
                        break;
                    }
                    case 0: {
                        key = 92;
                        break;
                    }
                    case 1: {
                        key = 93;
                        break;
                    }
                    case 2: {
                        key = 114;
                        break;
                    }
                    case 3: {
                        key = 75;
                    }
                }
                chars[charIndex] = (char) (key ^ chars[charIndex]);
                charIndex++;
            } while (charIndex < length);
            decodedStrings[stringIndex] = new String(chars).intern();
        }
        strings = decodedStrings;
        // The instance is built after strings is filled, so its logging always has its tags and
        // messages.
        instance = new ExecutorManager();
    }
}
