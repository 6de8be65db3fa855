/*
 * Runs one push connection on its own single-thread executor. start() submits this Runnable; run()
 * opens a native session through Protocol, applies the stored token, address, endpoint and extra
 * settings, and logs in with limited retries. It then blocks receiving pushes and hands each
 * payload to PushDispatcher until stopped or an error, and finally closes the session. Progress
 * and failures reach the Android Handler as numbered messages. The session id and closing flag are
 * static atomics shared by all instances, and stop() may run on another thread while run() is
 * still working.
 */
package cn.jiguang.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jiguang.core.SdkConfig;
import cn.jiguang.core.config.ConnectionManager;
import cn.jiguang.core.push.message.handler.PushDispatcher;
import cn.jiguang.state.ConfigParser;
import cn.jiguang.state.ConnectionHelper;
import cn.jiguang.state.SdkStateManager;
import cn.jiguang.b.f.ComponentRegistry;
import cn.jiguang.b.f.ExecutorManager;
import cn.jiguang.log.Logger;
import cn.jiguang.service.Protocol;
import cn.jiguang.utils.ServiceUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectionWorker implements Runnable {

    private Context context;

    private ExecutorService executor;

    /**
     * Set true in the constructor and cleared by stop() or closeConnection(); start() only
     * launches while it is true, so a worker whose session was closed is not relaunched.
     */
    private boolean active;

    /**
     * Volatile so that stop(), called from another thread, is seen by the worker thread, which
     * checks it before each login attempt and each receive.
     */
    private volatile boolean stopped = false;

    private Handler handler;

    /**
     * Native session handle, where 0 means no open session; it is overwritten with the value
     * Protocol.Close returns and passed to most ConnectionHelper calls.
     */
    public static AtomicLong sessionId;

    /**
     * True only while Protocol.Close is running inside closeConnection().
     */
    public static AtomicBoolean closing;

    public ConnectionWorker(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        this.active = true;
    }

    /**
     * Returns true only when login returns 0 for a nonzero session and SdkStateManager allows
     * reporting. Only login error 108 uses up a retry; every other outcome returns at once.
     * Example with maxRetry 2 and login failing with 108 twice: user data is cleared, retry goes
     * 2, 1, 0, and the next pass returns false at the top.
     */
    private boolean connectWithRetry(int maxRetry) {
        int retry = maxRetry;
        boolean connected = false;
        while (!stopped) {
            if (retry <= 0) {
                Logger.debugAlways(strings[1], strings[9]);
                return false;
            } else {
                Logger.debug(strings[1], strings[7] + retry);
                // An already open connection is reused, and only a missing one triggers a new
                // connect.
                connected = ConnectionManager.isConnected();
                if (!connected) {
                    connected = ConnectionHelper.connect(context, sessionId.get());
                    if (!connected) {
                        if (ConnectionManager.hasNextAddress()) {
                            Logger.verbose(strings[1], strings[8]);
                            // When another address remains, message 1001 is posted after 100 ms;
                            // in both branches the current session is closed and connected stays
                            // false, so the method then returns false.
                            handler.sendEmptyMessageDelayed(1001, 100);
                        } else {
                            Logger.verbose(strings[1], strings[4]);
                        }
                        closeConnection();
                    } else {
                        if (ConnectionHelper.hasPendingSwitch()) {
                            // The pending switch is cleared before message 1031 is posted, so the
                            // same switch is not announced twice.
                            ConnectionHelper.clearPendingSwitch();
                            handler.sendEmptyMessageDelayed(1031, 100);
                        }
                    }
                }
                if (connected) {
                    int errorCode = ConnectionHelper.login(context, sessionId.get());
                    // A negative login code gives up without notifying the handler; positive codes
                    // are reported through message 7306 with the session id.
                    if (errorCode < 0) {
                        return false;
                    } else if (errorCode > 0) {
                        long sid = sessionId.get();
                        Logger.verbose(strings[1], strings[5] + errorCode);
                        Message msg = Message.obtain(handler, 7306);
                        ConnectionHelper.sendMessage(msg, sid);
                        // error 108 is retried after clearing the stored data
                        if (errorCode == 108) {
                            ServiceUtils.clearUserData(context);
                            retry--;
                        } else {
                            if (errorCode == 102) {
                                // Error 102 resets the stored address and posts 1003 before giving
                                // up.
                                ConnectionManager.resetAddress();
                                handler.sendEmptyMessageDelayed(1003, 100);
                            }
                            return false;
                        }
                    } else if (0 != sessionId.get()){
                        long sid = sessionId.get();
                        Logger.verboseAlways(strings[1], strings[3] + sid);
                        Message msg = Message.obtain(handler, 7304);
                        ConnectionHelper.sendMessage(msg, sid);
                        // Success is reported through 7304 before this check, so even a login that
                        // passes can end with false, and run() then closes the session.
                        if (SdkStateManager.getInstance().shouldReport(context)) {
                            return true;
                        } else {
                            Logger.debugAlways(strings[1], strings[2]);
                            return false;
                        }
                    } else {
                        Logger.warn(strings[1], strings[6]);
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * With session 0 it only logs. Otherwise it closes the native session, clears active even when
     * Close throws, and posts 7301 with the new session value only while SdkStateManager reports
     * the SDK as active.
     */
    private void closeConnection() {
        Logger.debugAlways(strings[1], strings[28] + sessionId.get());
        if (0 != sessionId.get()) {
            try {
                closing.set(true);
                // Protocol.Close returns the session value to keep, and that value replaces the
                // old one.
                sessionId.set(Protocol.Close(sessionId.get()));
                Logger.debugAlways(strings[1], strings[29] + sessionId.get());
                closing.set(false);
            } catch (Exception e) {
                Logger.debugWithError(strings[1], strings[30], e);
            }
            active = false;
            if (SdkStateManager.getInstance().isActive()) {
                Message msg = Message.obtain(handler, 7301);
                ConnectionHelper.sendMessage(msg, sessionId.get());
            }
        } else {
            Logger.debug(strings[1], strings[27]);
        }
    }

    /**
     * Does not close the session itself. It raises the stop flag and signals the native layer for
     * a nonzero session; the worker thread then leaves its loop and calls closeConnection().
     */
    public final void stop() {
        Logger.debugAlways(strings[1], strings[10] + sessionId.get());
        stopped = true;
        active = false;
        if (sessionId.get() != 0) {
            Protocol.Stop(sessionId.get());
        }
    }

    /**
     * Synchronized with release(). Each call creates a new single-thread executor, and a rejected
     * submission stops the worker instead of leaving it half started.
     */
    public final synchronized void start() {
        if (active) {
            executor = Executors.newSingleThreadExecutor();
            try {
                executor.execute(this);
            } catch (RejectedExecutionException e) {
                Logger.warnAlways(strings[1], strings[0] + e);
                stop();
            }
        }
    }

    /**
     * Stops the worker first, then shuts down the executor created by the last start() through
     * ExecutorManager.
     */
    public final synchronized void release() {
        stop();
        ExecutorManager.getInstance();
        ExecutorManager.shutdownService(executor);
    }

    public final boolean isStopped() {
        return stopped;
    }

    public final boolean isActive() {
        return active;
    }

    @Override
    public final void run() {
        // Everything here runs on the executor thread, and every exit path after a session is
        // opened goes through closeConnection() except the one where the session id has already
        // dropped to 0.
        Logger.infoAlways(strings[1], strings[23] + Thread.currentThread().getId());
        ComponentRegistry.getInstance().init(context);
        try {
            // An UnsatisfiedLinkError means the native library could not be linked, so run()
            // returns before loading config or opening anything to close.
            sessionId.set(Protocol.InitConn());
            Logger.debug(strings[1], strings[17] + sessionId.get());
        } catch (UnsatisfiedLinkError e) {
            Logger.infoAlwaysWithError(strings[1], strings[16], e);
            return;
        }
        // set endpoints and extra
        ConnectionConfig config = ConnectionHelper.loadConfig(context);
        // With a null config or an empty endpoint list no settings are applied, yet the connection
        // is still attempted with whatever ConnectionManager already holds.
        if (config != null) {
            // The list is read by position: index 1 is parsed as host and port, and index 2 is
            // parsed and stored as the endpoint. Example: size 2 sets the token and address and
            // logs a warning for the missing index 2.
            int size = config.endpoints.size();
            if (size != 0) {
                ConnectionManager.setToken(config.token);
                if (size > 1) {
                    try {
                        // A malformed address entry is only logged; the remaining settings are
                        // still applied.
                        Endpoint endpoint = new Endpoint(config.endpoints.get(1));
                        ConnectionManager.setAddress(endpoint.host, endpoint.port);
                    } catch (Exception e) {
                        Logger.debugAlwaysWithError(strings[13], strings[15], e);
                    }
                } else {
                    Logger.warnAlways(strings[13], strings[25]);
                }
                if (size > 2) {
                    ConfigParser.parse(config.endpoints.get(2));
                    ConnectionManager.setEndpoint(config.endpoints.get(2));
                } else {
                    Logger.warnAlways(strings[13], strings[20]);
                }
                if (config.extra != null) {
                    ConnectionManager.setExtra(config.extra);
                }
            }
        }
        // A stop that arrived during setup closes the freshly opened session instead of logging
        // in.
        if (stopped) {
            Logger.warn(strings[1], strings[21]);
            closeConnection();
            return;
        }
        // prepare() gets this worker, the session and the config, and a false result closes the
        // session without any login attempt.
        if (ConnectionHelper.prepare(this, sessionId.get(), config)) {
            if (connectWithRetry(2)) {
                // The 8192-byte buffer is reused for every receive; each payload is copied into an
                // array of its exact size, so the dispatcher gets data that the next receive does
                // not overwrite.
                byte[] buffer = new byte[8192];
                int bytesRead, offset = 0;

                while (!stopped) {
                    Logger.debugAlways(strings[1], strings[18]);
                    // The timeout argument is 24 * 3600 = 86400, in whatever unit
                    // Protocol.RecvPush uses; a positive result is a payload length, and -994
                    // keeps the loop waiting.
                    bytesRead = Protocol.RecvPush(sessionId.get(), buffer, 24 * 3600);
                    Logger.debugAlways(strings[1], strings[26] + bytesRead + strings[14] + sessionId.get() + strings[24] + SdkConfig.status);

                    // A session that dropped to 0 during the receive leaves nothing to close, so
                    // run() returns without calling closeConnection().
                    if (0 == sessionId.get()) {
                        Logger.warnAlways(strings[1], strings[12]);
                        return;
                    } else if (bytesRead > 0) {
                        byte[] msgbuf = new byte[bytesRead];
                        System.arraycopy(buffer, offset, msgbuf, 0, bytesRead);
                        PushDispatcher.dispatch(this.context, msgbuf);
                    } else if (bytesRead != -994) {
                        Logger.debugAlways(strings[1], strings[11] + bytesRead);
                        break;
                    } else {
                        // -994: receive timed out, keep waiting
                        Logger.debug(strings[1], strings[22]);
                    }
                }
                // Logged only when the loop ended because of stop() rather than a receive error.
                if (stopped) {
                    Logger.debugAlways(strings[1], strings[19] + sessionId.get());
                }
                closeConnection();
            } else {
                closeConnection();
            }
        } else {
            closeConnection();
        }
    }

    /**
     * Table of 31 log texts read by index in the Logger calls; index 1 is the tag for most
     * connection logs and index 13 for the config logs in run().
     */
    private static final String[] strings;
    // decodes the obfuscated string table
    static {
        // Fills slots 0 through 30 in order, with i tracking the next entry (starting at -1,
        // handled by the default case). Only after the last slot does it publish the table and
        // create sessionId and closing, so those statics exist once the whole table is built.
        String[] decoded = new String[31];
        String encoded = "";
        int i = -1;
        int slot = 0;
        outer:
        while (true)
        {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int pos = 0;
            boolean decode = length <= 1;
            for (;;) {
                if (decode){
                    int counter = pos;
                    while (true) {
                        char c = chars[pos];
                        // Each character is XORed with a key picked by its position modulo 5: four
                        // fixed characters for positions 0 to 3 and 101 for position 4.
                        char equalizand = 101;
                        switch (counter % 5) {
                            case 0: equalizand = 'q';
                                    break;
                            case 1: equalizand = 'E';
                                    break;
                            case 2: equalizand = '-';
                                    break;
                            case 3: equalizand = 29; break;
                        }
                        chars[pos] = (char)(c ^ equalizand);
                        counter++;
                        if (length != 0) {
                            break;
                        }
                        pos = length;
                    }
                    decode = false;
                    pos = counter;
                    continue;
                }
                // Once every character has been processed, the interned string goes into the
                // current slot, and i and slot move on to the next entry.
                if (length <= pos) {
                    String value = new String(chars);
                    value = value.intern();
                    switch (i) {
                        case 0: decoded[slot] = value;
                                encoded = "";
                                i = 1;
                                slot = 2;
                                continue outer;
                        case 1: decoded[slot] = value;
                                encoded = "";
                                i = 2;
                                slot = 3;
                                continue outer;
                        case 2: decoded[slot] = value;
                                encoded = "";
                                i = 3;
                                slot = 4;
                                continue outer;
                        case 3: decoded[slot] = value;
                                encoded = "";
                                i = 4;
                                slot = 5;
                                continue outer;
                        case 4: decoded[slot] = value;
                                encoded = "";
                                i = 5;
                                slot = 6;
                                continue outer;
                        case 5: decoded[slot] = value;
                                encoded = "";
                                i = 6;
                                slot = 7;
                                continue outer;
                        case 6: decoded[slot] = value;
                                encoded = "";
                                i = 7;
                                slot = 8;
                                continue outer;
                        case 7: decoded[slot] = value;
                                encoded = "";
                                i = 8;
                                slot = 9;
                                continue outer;
                        case 8: decoded[slot] = value;
                                encoded = "";
                                i = 9;
                                slot = 10;
                                continue outer;
                        case 9: decoded[slot] = value;
                                encoded = "";
                                i = 10;
                                slot = 11;
                                continue outer;
                        case 10: decoded[slot] = value;
                                encoded = "";
                                i = 11;
                                slot = 12;
                                continue outer;
                        case 11: decoded[slot] = value;
                                encoded = "";
                                i = 12;
                                slot = 13;
                                continue outer;
                        case 12: decoded[slot] = value;
                                encoded = "";
                                i = 13;
                                slot = 14;
                                continue outer;
                        case 13: decoded[slot] = value;
                                encoded = "";
                                i = 14;
                                slot = 15;
                                continue outer;
                        case 14: decoded[slot] = value;
                                encoded = "";
                                i = 15;
                                slot = 16;
                                continue outer;
                        case 15: decoded[slot] = value;
                                encoded = "";
                                i = 16;
                                slot = 17;
                                continue outer;
                        case 16: decoded[slot] = value;
                                encoded = "";
                                i = 17;
                                slot = 18;
                                continue outer;
                        case 17: decoded[slot] = value;
                                encoded = "";
                                i = 18;
                                slot = 19;
                                continue outer;
                        case 18: decoded[slot] = value;
                                encoded = "";
                                i = 19;
                                slot = 20;
                                continue outer;
                        case 19: decoded[slot] = value;
                                slot = 21;
                                encoded = "";
                                i = 20;
                                continue outer;
                        case 20: decoded[slot] = value;
                                slot = 22;
                                encoded = "";
                                i = 21;
                                continue outer;
                        case 21: decoded[slot] = value;
                                slot = 23;
                                encoded = "";
                                i = 22;
                                continue outer;
                        case 22: decoded[slot] = value;
                                slot = 24;
                                encoded = "";
                                i = 23;
                                continue outer;
                        case 23: decoded[slot] = value;
                                slot = 25;
                                encoded = "";
                                i = 24;
                                continue outer;
                        case 24: decoded[slot] = value;
                                slot = 26;
                                encoded = "";
                                i = 25;
                                continue outer;
                        case 25: decoded[slot] = value;
                                slot = 27;
                                encoded = "";
                                i = 26;
                                continue outer;
                        case 26: decoded[slot] = value;
                                slot = 28;
                                encoded = "";
                                i = 27;
                                continue outer;
                        case 27: decoded[slot] = value;
                                encoded = "";
                                i = 28;
                                slot = 29;
                                continue outer;
                        case 28: decoded[slot] = value;
                                slot = 30;
                                encoded = "";
                                i = 29;
                                continue outer;
                        case 29: decoded[slot] = value;
                                // The last entry completes the table, so the static fields are
                                // assigned and the outer loop ends.
                                strings = decoded;
                                sessionId = new AtomicLong(0);
                                closing = new AtomicBoolean(false);
                                break outer;
                        default: decoded[slot] = value;
                                encoded = "";
                            i = 0;
                            slot = 1;
                            continue outer;
                    }
                }
                decode = true;
            }
        }
    }
}
