/*
 * Keeps one process-wide controller for a long-lived connection. It owns a background
 * HandlerThread with a ReportHandler, a ConnectionWorker that runs the connection, and counters
 * that set heartbeat and reconnect timing. Callbacks from the worker (login success or failure,
 * disconnect, heartbeat reply or timeout) update the shared static active flag and the counters,
 * then post delayed handler messages (1005, 1022, 1011, 1032, 1004) that drive later calls. init
 * must run before the other instance methods, since they use appContext and handler. Entry points
 * such as handleCommand, handleDelay and reportEvent either start a connection through
 * tryConnect/connect or trigger a heartbeat, and reset/destroy tear the state down.
 */
package cn.jiguang.connection;

import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import cn.jiguang.api.JResponse;
import cn.jiguang.api.utils.OutputDataUtil;
import cn.jiguang.core.config.ConnectionManager;
import cn.jiguang.b.f.ExecutorManager;
import cn.jiguang.core.protocol.packet.CommandResponse;
import cn.jiguang.core.protocol.packet.codec.PacketEncoder;
import cn.jiguang.state.ConnectionHelper;
import cn.jiguang.state.SdkConfig;
import cn.jiguang.core.state.StateTracker;
import cn.jiguang.core.state.StatusManager;
import cn.jiguang.data.collect.DataCollector;
import cn.jiguang.log.Logger;
import cn.jiguang.service.Protocol;
import cn.jiguang.util.ServiceUtils;
import cn.jiguang.util.StringHelper;

import java.lang.ref.WeakReference;

/**
 * Singleton. Its instance fields are written both from the handler thread and from callers of the
 * public methods, and only connect is synchronized.
 */
public final class ReportSender {
    /**
     * Table of 51 strings filled by the static block. Index 1 is the log tag for every message
     * here; other entries serve as log text, Bundle keys (16, 18, 40) and the handler thread name
     * (45).
     */
    static final String[] strings;
    /**
     * Static and shared by all callers. Set true only by onLoginSuccess and false by
     * onDisconnected and reset; tryConnect, sendHeartbeat and isSessionPending branch on it.
     */
    static boolean active;
    /**
     * Monitor for getInstance. It is assigned only at the end of the static block, so it exists
     * before any call can reach getInstance.
     */
    private static final Object lock;
    /**
     * Volatile so the double-checked lock in getInstance never hands out a reference to a partly
     * built object.
     */
    private static volatile ReportSender instance;
    private HandlerThread handlerThread;
    /**
     * Application context stored by init. It stays null until init succeeds, and almost every
     * method dereferences it.
     */
    Context appContext;
    /**
     * Number of reconnect rounds since the last login or reset. It is the exponent of the backoff
     * in scheduleReconnect, and onDisconnected increments it after scheduling.
     */
    int retryCount = 0;
    /**
     * Consecutive heartbeat timeouts. A heartbeat reply, login or disconnect clears it;
     * isFailLimitReached trips once it exceeds 1.
     */
    int failCount = 0;
    /**
     * Despite the name, only onHeartbeatResponse writes it, so the 30-second throttle in
     * sendHeartbeat counts from the last reply, not the last send.
     */
    long lastSendTime;
    ReportHandler handler;
    private boolean initialized = false;
    private int extra;
    /**
     * A value of 102 makes connect refuse to start a worker.
     */
    private int mode;
    /**
     * Weak so that holding the Service here does not keep it from being collected. Each use checks
     * get() for null before calling stopSelf.
     */
    private WeakReference<Service> serviceRef;
    /**
     * The current connection worker. connect replaces it when it is no longer active, while reset
     * and onDisconnected release it but keep the reference.
     */
    ConnectionWorker worker;

    /**
     * Private so the only instance comes from getInstance.
     */
    private ReportSender() {
    }

    /**
     * Double-checked locking: the volatile field is read once into a local, and is re-read under
     * the lock only when it was null. Two racing callers therefore create a single object.
     */
    public static ReportSender getInstance() {
        ReportSender result = instance;
        if (result == null) {
            Object monitor = lock;
            synchronized (monitor) {
                result = instance;
                if (result == null) {
                    instance = result = new ReportSender();
                }
            }
        }
        return result;
    }

    /**
     * Marks the link as up and clears both counters, so the next disconnect starts backoff at 3 s
     * again. It arms the first 1005 heartbeat 15 s out and a 1032 message 2 s out, then reports
     * state 1.
     */
    final void onLoginSuccess(final long sessionId) {
        Logger.debug(strings[1], strings[19] + sessionId);
        active = true;
        this.retryCount = 0;
        this.failCount = 0;
        ConnectionHelper.setAction(this.appContext.getApplicationContext(), ReportAction.a);
        this.handler.sendEmptyMessageDelayed(1005, 15000L);
        SdkStateManager.getInstance().onLogin();
        this.handler.sendEmptyMessageDelayed(1032, 2000L);
        DataCollector.onLogin(this.appContext);
        SdkConfig.clearReportState();
        SdkConfig.notifyConnectionState(this.appContext, sessionId, 1);
    }

    /**
     * Only logs. It leaves active, both counters and all pending messages unchanged.
     */
    final void onLoginFailed(final long sessionId, final int code) {
        Logger.debug(strings[1], strings[25] + sessionId + strings[24] + code);
    }

    /**
     * When force is false and the last heartbeat reply came less than 30 s ago, it only logs. For
     * example, a reply 10 s ago skips the send, while force=true sends regardless. Otherwise it
     * builds and sends one heartbeat packet, as long as the worker is not closing and login has
     * set active.
     */
    final void sendHeartbeat(final boolean force) {
        String tag;
        String message;
        if (!force && System.currentTimeMillis() - this.lastSendTime < 30000L) {
            tag = strings[1];
            message = strings[11];
        } else {
            Logger.debug(strings[1], strings[14]);
            // Drops any queued 1005 so a scheduled heartbeat does not fire again right after this
            // one.
            this.handler.removeMessages(1005);
            if (!ConnectionWorker.closing.get() && active) {
                final Long userId = ConnectionManager.getUserId();
                final int sessionNumber = ConnectionManager.getSessionNumber();
                final long stamp = ConnectionManager.getReportStamp();
                final short status = StatusManager.getInstance().getStatusCode();
                Logger.warn(strings[1], strings[12] + stamp + strings[13] + status);
                final long userIdValue = userId;
                // Heartbeat packet: length placeholder, header bytes, then the payload fields
                final OutputDataUtil util = new OutputDataUtil(20480);
                // Packet fields in order: a 2-byte length slot, header bytes 4 and 2, the 8-byte
                // user id, the 4-byte session number, the 8-byte stamp and the 1-byte status.
                util.writeU16(0);
                util.writeU8(4);
                util.writeU8(2);
                util.writeU64(userIdValue);
                util.writeU32(sessionNumber);
                util.writeU64(stamp);
                util.writeU8(status);
                // Back-patches offset 0 with util.current(). With the fields above, the writer
                // holds 2+1+1+8+4+8+1 = 25 bytes.
                util.writeU16At(util.current(), 0);
                // When the encoder returns null, nothing is sent and only an error is logged, but
                // the 1022 deadline below is still armed.
                final byte[] packet = PacketEncoder.encode(util.toByteArray(), 1);
                if (packet != null) {
                    // Sent on the session id currently held by ConnectionWorker.
                    Protocol.SendData(ConnectionWorker.sessionId.get(), packet, 3);
                } else {
                    Logger.error(strings[1], strings[10]);
                }
                // Arms 1022 only when none is pending, so back-to-back heartbeats keep the
                // earliest deadline. onHeartbeatResponse removes it when a matching reply arrives.
                if (!this.handler.hasMessages(1022)) {
                    this.handler.sendEmptyMessageDelayed(1022, 10000L);
                }
                return;
            }
            tag = strings[1];
            message = strings[9];
        }
        Logger.info(tag, message);
    }

    /**
     * Static pass-through to SdkStateManager. It works without init.
     */
    public static void putValue(final String key, final Object value) {
        SdkStateManager.getInstance().putValue(key, value);
    }

    /**
     * Static pass-through to SdkStateManager with the same three arguments.
     */
    public static void putBytes(final byte[] key, final String value, final int query) {
        SdkStateManager.getInstance().putBytes(key, value, query);
    }

    /**
     * Clears active first so isSessionPending and tryConnect see the link as down.
     */
    final void onDisconnected(final long sessionId) {
        Logger.debug(strings[1], strings[37] + sessionId);
        active = false;
        SdkStateManager.getInstance().onDisconnect();
        // With no session id and the connection blocked, it returns before clearing state or
        // scheduling a reconnect, so retryCount does not grow.
        if (ConnectionWorker.sessionId.get() == 0L && ConnectionManager.isBlocked(this.appContext)) {
            Logger.warn(strings[1], strings[38]);
            return;
        }
        SdkConfig.clearReportState();
        SdkConfig.notifyConnectionState(this.appContext, sessionId, -1);
        // Resets failCount and releases the worker, then schedules a reconnect only when the
        // network is ready.
        this.failCount = 0;
        ConnectionHelper.setAction(this.appContext.getApplicationContext(), ReportAction.b);
        final ConnectionWorker worker = this.worker;
        if (worker != null) {
            worker.release();
        }
        if (ServiceUtils.isNetworkReady(this.appContext.getApplicationContext())) {
            this.scheduleReconnect();
        }
        // Incremented after scheduling, so a round uses the count from before this disconnect. The
        // first disconnect after login waits 3 s, the next 6 s, then 12 s.
        this.retryCount++;
    }

    /**
     * Does nothing when StatusManager is disabled; a disabled timeout does not count as a failure.
     */
    final void onHeartbeatTimeout() {
        if (!StatusManager.getInstance().isEnabled()) {
            Logger.info(strings[1], strings[31]);
            return;
        }
        // Counted before the checks, so the first timeout makes failCount 1.
        this.failCount++;
        Logger.debug(strings[1], strings[29] + this.failCount);
        Logger.verbose(strings[1], strings[33]);
        // Session id present but not logged in yet: the heartbeat is retried in 10 s without
        // closing anything.
        if (isSessionPending()) {
            Logger.debug(strings[1], strings[32]);
            this.handler.sendEmptyMessageDelayed(1005, 10000L);
            return;
        }
        // Tolerates one miss while logged in. The first timeout (failCount 1) retries in 5 s; the
        // second (failCount 2) falls through to close and reconnect. When active is false, the
        // first timeout already falls through.
        if (active && !this.isFailLimitReached()) {
            Logger.debug(strings[1], strings[30]);
            this.handler.sendEmptyMessageDelayed(1005, 5000L);
            return;
        }
        // Closes the current worker, then scheduleReconnect decides whether and when to try again.
        final ConnectionWorker worker = this.worker;
        if (worker != null) {
            worker.close();
        }
        this.scheduleReconnect();
    }

    /**
     * Replies whose session id differs from the worker's current one are logged and ignored, so a
     * stale session cannot reset the counters.
     */
    final void onHeartbeatResponse(final long sessionId) {
        Logger.debug(strings[1], strings[7] + sessionId);
        if (sessionId != ConnectionWorker.sessionId.get()) {
            Logger.warn(strings[1], strings[8]);
            return;
        }
        // Cancels the 1022 deadline that sendHeartbeat armed.
        if (this.handler.hasMessages(1022)) {
            this.handler.removeMessages(1022);
        }
        // The reply time becomes the base of the 30-second throttle in sendHeartbeat. Clearing
        // failCount restarts the one-miss tolerance in onHeartbeatTimeout.
        this.lastSendTime = System.currentTimeMillis();
        this.failCount = 0;
        SdkConfig.clearReportState();
        SdkConfig.notifyConnectionState(this.appContext, sessionId, 19);
    }

    public static boolean isActive() {
        return active;
    }

    /**
     * Reads the live session id from ConnectionWorker; 0 means no session.
     */
    public static long getSessionId() {
        return ConnectionWorker.sessionId.get();
    }

    /**
     * True from the second consecutive timeout on (failCount 2 or more).
     */
    final boolean isFailLimitReached() {
        return this.failCount > 1;
    }

    /**
     * True when ConnectionWorker holds a non-zero session id while active is still false, the
     * state that tryConnect and onHeartbeatTimeout treat as not yet logged in.
     */
    static boolean isSessionPending() {
        return ConnectionWorker.sessionId.get() != 0L && !active;
    }

    /**
     * Schedules message 1011 only when the network is ready and ConnectionHelper reports no
     * connection; otherwise it only logs.
     */
    final void scheduleReconnect() {
        Logger.debug(strings[1], strings[4] + retryCount);
        if (ServiceUtils.isNetworkReady(this.appContext.getApplicationContext()) && !ConnectionHelper.isConnected()) {
            final int networkType = ServiceUtils.getNetworkType(this.appContext.getApplicationContext());
            // Backoff is 3 s times 2^retryCount: 0→3000, 1→6000, 3→24000 ms. When the power is too
            // large for an int, the cast clamps it to Integer.MAX_VALUE before the cap below
            // applies.
            int intervalMs = (int) ((Math.pow(2.0, this.retryCount) * 3.0) * 1000L);
            // Caps the delay at half the report interval, which is read in seconds. With an
            // interval of 30 the cap is 15000 ms, so retryCount 3 waits 15000 instead of 24000.
            final int n2 = ConnectionManager.getReportInterval() * 1000 / 2;
            if (intervalMs > n2) {
                intervalMs = n2;
            }
            // After five rounds, reconnects continue only when the network type is 1; on other
            // types it gives up until something resets retryCount.
            if (this.retryCount >= 5 && networkType != 1) {
                Logger.warn(strings[1], strings[2]);
                return;
            }
            // At most one 1011 is queued. A second request while one is pending is logged and
            // dropped, so the earlier delay stands.
            if (!this.handler.hasMessages(1011)) {
                Logger.debug(strings[1], strings[3] + intervalMs);
                this.handler.sendEmptyMessageDelayed(1011, intervalMs);
            } else {
                Logger.warn(strings[1], strings[6]);
            }
            return;
        }
        Logger.debug(strings[1], strings[5]);
    }

    public final void setMode(final int mode) {
        this.mode = mode;
    }

    /**
     * A null argument is ignored and any earlier reference is kept.
     */
    public final void setService(final Service service) {
        if (service != null) {
            this.serviceRef = new WeakReference<>(service);
        }
    }

    /**
     * Runs only once: after success, later calls return at once. A null context returns without
     * setting initialized, so a later call can still succeed.
     */
    public final void init(final Context appContext) {
        if (this.initialized) {
            return;
        }
        if (appContext == null) {
            Logger.warn(strings[1], strings[44]);
            return;
        }
        Logger.warn(strings[1], strings[46]);
        this.appContext = appContext.getApplicationContext();
        // Starts the service only when the connection is not blocked.
        if (!ConnectionManager.isBlocked(appContext)) {
            ServiceUtils.ensureServiceStarted(this.appContext);
        }
        try {
            // Starts a new handler thread only when none exists or the old one has died, so
            // repeated setup reuses a live thread.
            if (this.handlerThread == null || !this.handlerThread.isAlive()) {
                (this.handlerThread = new HandlerThread(strings[45])).start();
            }
            // Binds the handler to the thread's looper, falling back to the main looper when
            // getLooper returns null or any step throws. In the fallback case, handler work runs
            // on the UI thread.
            this.handler = new ReportHandler(this, (this.handlerThread.getLooper() == null) ? Looper.getMainLooper() : this.handlerThread.getLooper());
        } catch (Exception e) {
            this.handler = new ReportHandler(this, Looper.getMainLooper());
        }
        // StateTracker and SdkStateManager get the context and handler before initialized is set,
        // so they are wired up at most once.
        StateTracker.getInstance().init(this.appContext);
        SdkStateManager.getInstance().setHandler(this.appContext, this.handler);
        this.initialized = true;
    }

    /**
     * A blocked connection returns before the wake lock is taken. Otherwise the lock is held while
     * the command is handled and then released.
     */
    public final void handleCommand(final Bundle extras) {
        if (ConnectionManager.isBlocked(this.appContext)) {
            Logger.notice(strings[1], strings[17]);
            return;
        }
        ServiceUtils.acquireWakeLock(this.appContext);
        String s;
        String actionString = extras.getString(strings[40]);
        if (!StringHelper.isEmpty(actionString)) {
            // Action a starts a connection through tryConnect when there is no session, or posts
            // message 1006 when one exists. Action b, any other action and a missing action are
            // only logged.
            if (actionString.equals(ReportAction.a.name())) {
                s = strings[1];
                actionString = strings[39];
                Logger.warn(s, actionString);
                if (ConnectionWorker.sessionId.get() == 0L) {
                    this.tryConnect();
                } else {
                    this.handler.sendEmptyMessage(1006);
                }
            } else if (actionString.equals(ReportAction.b.name())) {
                s = strings[1];
                actionString = strings[41];
                Logger.warn(s, actionString);
            } else {
                s = strings[1];
                actionString = strings[43];
                Logger.warn(s, actionString);
            }
        } else {
            s = strings[1];
            actionString = strings[42];
            Logger.warn(s, actionString);
        }
        ServiceUtils.releaseWakeLock();
    }

    /**
     * Casts to CommandResponse, so any other JResponse type throws ClassCastException.
     */
    public final void handleResponse(final JResponse jResponse, final long n) {
        final int code = ((CommandResponse) jResponse).getCode();
        switch (code) {
            // Code 2 hands a 7303 message bound to this handler, together with n, to
            // ConnectionHelper.dispatch.
            case 2: {
                Logger.warn(strings[1], strings[21]);
                ConnectionHelper.dispatch(Message.obtain(this.handler, 7303), n);
                break;
            }
            case 10: {
                Logger.warn(strings[1], strings[23]);
                // Code 10 sets the response head's request id to -1.
                jResponse.getHead().setRequestId(-1L);
                break;
            }
            default: {
                Logger.notice(strings[1], strings[22] + code);
                break;
            }
        }
    }

    /**
     * Clears the report flag and sends the event using the current session id. With no session it
     * calls connect directly, skipping the pending and fail-limit checks in tryConnect.
     */
    public final void reportEvent(final String type, final Bundle arguments) {
        ConnectionManager.setReportFlag(this.appContext, false);
        SdkConfig.clearReportState();
        SdkConfig.sendEvent(this.appContext, type, ConnectionWorker.sessionId.get(), arguments, this.handler);
        if (ConnectionWorker.sessionId.get() == 0L) {
            this.connect();
        } else {
            Logger.warn(strings[1], strings[15]);
        }
    }

    /**
     * Sends the event first. It stops early only when StatusManager disallows reporting; otherwise
     * it turns ConnectionSwitch off and sets the report flag.
     */
    public final void reportEventWithTag(final String type, final Bundle arguments, final String tag) {
        SdkConfig.clearReportState();
        SdkConfig.sendEvent(this.appContext, type, ConnectionWorker.sessionId.get(),
                arguments, this.handler);
        StatusManager.getInstance();
        if (!StatusManager.isReportAllowed()) {
            Logger.warn(strings[1], strings[26]);
            return;
        }
        ConnectionSwitch.setEnabled(this.appContext, false);
        // Exceptions in this block are swallowed. The finally always stops the bound Service, if
        // still reachable, and calls reset, clearing every queued message and the counters.
        try {
            ConnectionManager.setReportFlag(this.appContext, true);
            Logger.warn(strings[1], strings[27] + tag);
            if (StringHelper.isEmpty(tag)) {
                Logger.log(strings[1], String.format(strings[28], tag));
            }
        } catch (Exception ex) {
            // ignored
        } finally {
            if (this.serviceRef != null && this.serviceRef.get() != null) {
                Logger.warn(strings[1], strings[20]);
                this.serviceRef.get().stopSelf();
            }
            this.reset();
        }
    }

    /**
     * Returns null until init has run.
     */
    public final Handler getHandler() {
        return this.handler;
    }

    public final void setExtra(final int extra) {
        this.extra = extra;
    }

    /**
     * Same blocked check and wake-lock pairing as handleCommand. With no session it only tries to
     * connect.
     */
    public final void handleDelay(final Bundle extras) {
        if (ConnectionManager.isBlocked(this.appContext)) {
            Logger.debug(strings[1], strings[17]);
            return;
        }
        ServiceUtils.acquireWakeLock(this.appContext);
        if (ConnectionWorker.sessionId.get() == 0L) {
            this.tryConnect();
        } else {
            // The integer under key 16 (default 0) is a delay in milliseconds, and the string
            // under key 18 selects the branch below.
            final int int1 = extras.getInt(strings[16], 0);
            if (!StringHelper.isEmpty(extras.getString(strings[18]))) {
                // Non-empty string with a delay: any pending 1005 and 1004 are replaced by one
                // 1004 after that delay; for example, 2000 posts 1004 in 2 s.
                if (int1 != 0) {
                    this.handler.removeMessages(1005);
                    this.handler.removeMessages(1004);
                    this.handler.sendEmptyMessageDelayed(1004, int1);
                } else {
                    // Non-empty string without a delay: queued 1005 is dropped and a fresh one is
                    // sent now, unless a 1004 is still pending.
                    this.handler.removeMessages(1005);
                    if (!this.handler.hasMessages(1004)) {
                        this.handler.sendEmptyMessage(1005);
                    }
                }
            } else {
                // Empty or missing string: 1005 is posted immediately without removing any already
                // queued.
                this.handler.sendEmptyMessage(1005);
            }
        }
        ServiceUtils.releaseWakeLock();
    }

    /**
     * Clears every queued handler message and both counters, marks the link down and releases the
     * worker. It then shuts down ExecutorManager. It uses appContext, so it needs a prior init.
     */
    public final void reset() {
        Logger.warn(strings[1], strings[0]);
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
        }
        active = false;
        this.retryCount = 0;
        this.failCount = 0;
        ConnectionHelper.setAction(this.appContext, ReportAction.b);
        final ConnectionWorker worker = this.worker;
        if (worker != null) {
            worker.release();
        }
        ExecutorManager.getInstance().cancelAndShutdown();
    }

    /**
     * Does nothing while a session is pending, or while logged in with fewer than two consecutive
     * timeouts. Otherwise it cancels queued 1011 and 1005 so they cannot race the new attempt.
     */
    public final void tryConnect() {
        Logger.verbose(strings[1], strings[34]);
        if (isSessionPending()) {
            Logger.debug(strings[1], strings[35]);
            return;
        }
        if (active && !this.isFailLimitReached()) {
            Logger.debug(strings[1], strings[36]);
            return;
        }
        this.handler.removeMessages(1011);
        this.handler.removeMessages(1005);
        this.connect();
    }

    /**
     * Synchronized so two concurrent callers cannot both build a worker. Each guard (network not
     * ready, blocked, mode 102, worker still active) returns without changing anything.
     */
    public final synchronized void connect() {
        Logger.debug(strings[1], strings[47] + android.os.Process.myPid());
        if (!ServiceUtils.isNetworkReady(this.appContext.getApplicationContext())) {
            Logger.fatal(strings[1], strings[49]);
            return;
        }
        if (ConnectionManager.isBlocked(this.appContext)) {
            Logger.debug(strings[1], strings[17]);
            return;
        }
        if (this.mode == 102) {
            Logger.error(strings[1], strings[50]);
            return;
        }
        if (this.worker != null) {
            Logger.debug(strings[1], strings[48] + this.worker.isActive());
            if (this.worker.isActive()) {
                return;
            }
        }
        // An inactive old worker is released and dropped before the new one starts, so at most one
        // worker is held at a time.
        if (this.worker != null) {
            this.worker.release();
            this.worker = null;
        }
        (this.worker = new ConnectionWorker(this.appContext.getApplicationContext(), this.handler)).start();
    }

    /**
     * Stops the bound Service if still reachable, stops the wakeup receiver and releases
     * StateTracker, then runs reset. Like reset, it needs init first.
     */
    public final void destroy() {
        if (this.serviceRef != null && this.serviceRef.get() != null) {
            Logger.warn(strings[1], strings[20]);
            this.serviceRef.get().stopSelf();
        }
        ServiceUtils.stopWakeupReceiver(this.appContext);
        StateTracker.getInstance();
        StateTracker.release();
        this.reset();
    }

    // Decodes the obfuscated string table
    static {
        // Fills the 51 slots one by one in a loop driven by the state variables below, then
        // publishes the array.
        final String[] strings2 = new String[51];
        // s holds the literal being processed, n is the state that picks the next slot (-1 at the
        // start), and n2 is the index the current literal is written to.
        String s = "";
        int n = -1;
        int n2 = 0;
        outer:
        while (true) {
            final char[] charArray = s.toCharArray();
            int length;
            int n3 = length = charArray.length;
            int n4 = 0;
            int n5;
            // n5 set means the XOR pass runs on the character at n4; strings of length 0 or 1
            // enter it immediately.
            if (n3 <= 1) {
                n5 = 1;
            } else {
                n5 = 0;
            }
            while (true) {
                if (n5 != 0) {
                    int n6 = n4;
                    while (true) {
                        final char c = charArray[n4];
                        // Each character is XORed with one of five constants chosen by its index
                        // mod 5, so index 0 uses the first constant and index 5 uses it again.
                        final int n7 = n6 % 5;
                        charArray[n4] = (char) (c ^ (n7 != 0 ? n7 != 1 ? n7 != 2 ? n7 != 3 ? 98 : 105 : 24 : 79 : 123));
                        ++n6;
                        // With a non-empty array the pass handles one character; n4 then advances
                        // to the next index.
                        if (length != 0) {
                            break;
                        }
                        n4 = length;
                    }
                    n4 = n6;
                    n5 = 0;
                    continue;
                }
                // Once every character has been processed, the interned result is stored at
                // strings2[n2].
                if (length <= n4) {
                    final String intern = new String(charArray).intern();
                    // The default branch (n = -1) fills slot 0 and each case k fills slot k+1, so
                    // the 51 slots fill in order. Each branch also resets s for the next literal.
                    switch (n) {
                        default: {
                            strings2[n2] = intern;
                            s = "";
                            n = 0;
                            n2 = 1;
                            continue outer;
                        }
                        case 0: {
                            strings2[n2] = intern;
                            s = "";
                            n = 1;
                            n2 = 2;
                            continue outer;
                        }
                        case 2: {
                            strings2[n2] = intern;
                            s = "";
                            n = 3;
                            n2 = 4;
                            continue outer;
                        }
                        case 1: {
                            strings2[n2] = intern;
                            s = "";
                            n = 2;
                            n2 = 3;
                            continue outer;
                        }
                        case 3: {
                            strings2[n2] = intern;
                            s = "";
                            n = 4;
                            n2 = 5;
                            continue outer;
                        }
                        case 4: {
                            strings2[n2] = intern;
                            s = "";
                            n = 5;
                            n2 = 6;
                            continue outer;
                        }
                        case 5: {
                            strings2[n2] = intern;
                            s = "";
                            n = 6;
                            n2 = 7;
                            continue outer;
                        }
                        case 6: {
                            strings2[n2] = intern;
                            s = "";
                            n = 7;
                            n2 = 8;
                            continue outer;
                        }
                        case 7: {
                            strings2[n2] = intern;
                            s = "";
                            n = 8;
                            n2 = 9;
                            continue outer;
                        }
                        case 8: {
                            strings2[n2] = intern;
                            s = "";
                            n = 9;
                            n2 = 10;
                            continue outer;
                        }
                        case 9: {
                            strings2[n2] = intern;
                            s = "";
                            n = 10;
                            n2 = 11;
                            continue outer;
                        }
                        case 10: {
                            strings2[n2] = intern;
                            s = "";
                            n = 11;
                            n2 = 12;
                            continue outer;
                        }
                        case 11: {
                            strings2[n2] = intern;
                            s = "";
                            n = 12;
                            n2 = 13;
                            continue outer;
                        }
                        case 12: {
                            strings2[n2] = intern;
                            s = "";
                            n = 13;
                            n2 = 14;
                            continue outer;
                        }
                        case 13: {
                            strings2[n2] = intern;
                            s = "";
                            n = 14;
                            n2 = 15;
                            continue outer;
                        }
                        case 14: {
                            strings2[n2] = intern;
                            s = "";
                            n = 15;
                            n2 = 16;
                            continue outer;
                        }
                        case 15: {
                            strings2[n2] = intern;
                            s = "";
                            n = 16;
                            n2 = 17;
                            continue outer;
                        }
                        case 16: {
                            strings2[n2] = intern;
                            s = "";
                            n = 17;
                            n2 = 18;
                            continue outer;
                        }
                        case 17: {
                            strings2[n2] = intern;
                            s = "";
                            n = 18;
                            n2 = 19;
                            continue outer;
                        }
                        case 18: {
                            strings2[n2] = intern;
                            s = "";
                            n = 19;
                            n2 = 20;
                            continue outer;
                        }
                        case 19: {
                            strings2[n2] = intern;
                            n = 20;
                            n2 = 21;
                            s = "";
                            continue outer;
                        }
                        case 20: {
                            strings2[n2] = intern;
                            n = 21;
                            n2 = 22;
                            s = "";
                            continue outer;
                        }
                        case 21: {
                            strings2[n2] = intern;
                            n = 22;
                            n2 = 23;
                            s = "";
                            continue outer;
                        }
                        case 22: {
                            strings2[n2] = intern;
                            s = "";
                            n = 23;
                            n2 = 24;
                            continue outer;
                        }
                        case 23: {
                            strings2[n2] = intern;
                            n = 24;
                            n2 = 25;
                            s = "";
                            continue outer;
                        }
                        case 24: {
                            strings2[n2] = intern;
                            n = 25;
                            n2 = 26;
                            s = "";
                            continue outer;
                        }
                        case 25: {
                            strings2[n2] = intern;
                            n = 26;
                            n2 = 27;
                            s = "";
                            continue outer;
                        }
                        case 26: {
                            strings2[n2] = intern;
                            n = 27;
                            n2 = 28;
                            s = "";
                            continue outer;
                        }
                        case 27: {
                            strings2[n2] = intern;
                            n = 28;
                            n2 = 29;
                            s = "";
                            continue outer;
                        }
                        case 28: {
                            strings2[n2] = intern;
                            n = 29;
                            n2 = 30;
                            s = "";
                            continue outer;
                        }
                        case 29: {
                            strings2[n2] = intern;
                            n = 30;
                            n2 = 31;
                            s = "";
                            continue outer;
                        }
                        case 30: {
                            strings2[n2] = intern;
                            n = 31;
                            n2 = 32;
                            s = "";
                            continue outer;
                        }
                        case 31: {
                            strings2[n2] = intern;
                            n = 32;
                            n2 = 33;
                            s = "";
                            continue outer;
                        }
                        case 32: {
                            strings2[n2] = intern;
                            n = 33;
                            n2 = 34;
                            s = "";
                            continue outer;
                        }
                        case 33: {
                            strings2[n2] = intern;
                            n = 34;
                            n2 = 35;
                            s = "";
                            continue outer;
                        }
                        case 34: {
                            strings2[n2] = intern;
                            n = 35;
                            n2 = 36;
                            s = "";
                            continue outer;
                        }
                        case 35: {
                            strings2[n2] = intern;
                            n = 36;
                            n2 = 37;
                            s = "";
                            continue outer;
                        }
                        case 36: {
                            strings2[n2] = intern;
                            n = 37;
                            n2 = 38;
                            s = "";
                            continue outer;
                        }
                        case 37: {
                            strings2[n2] = intern;
                            n = 38;
                            n2 = 39;
                            s = "";
                            continue outer;
                        }
                        case 38: {
                            strings2[n2] = intern;
                            n = 39;
                            n2 = 40;
                            s = "";
                            continue outer;
                        }
                        case 39: {
                            strings2[n2] = intern;
                            n = 40;
                            n2 = 41;
                            s = "";
                            continue outer;
                        }
                        case 40: {
                            strings2[n2] = intern;
                            n = 41;
                            n2 = 42;
                            s = "";
                            continue outer;
                        }
                        case 41: {
                            strings2[n2] = intern;
                            n = 42;
                            n2 = 43;
                            s = "";
                            continue outer;
                        }
                        case 42: {
                            strings2[n2] = intern;
                            n = 43;
                            n2 = 44;
                            s = "";
                            continue outer;
                        }
                        case 43: {
                            strings2[n2] = intern;
                            n = 44;
                            n2 = 45;
                            s = "";
                            continue outer;
                        }
                        case 44: {
                            strings2[n2] = intern;
                            n = 45;
                            n2 = 46;
                            s = "";
                            continue outer;
                        }
                        case 45: {
                            strings2[n2] = intern;
                            n = 46;
                            n2 = 47;
                            s = "";
                            continue outer;
                        }
                        case 46: {
                            strings2[n2] = intern;
                            n = 47;
                            n2 = 48;
                            s = "";
                            continue outer;
                        }
                        case 47: {
                            strings2[n2] = intern;
                            n = 48;
                            n2 = 49;
                            s = "";
                            continue outer;
                        }
                        case 48: {
                            strings2[n2] = intern;
                            s = "";
                            n = 49;
                            n2 = 50;
                            continue outer;
                        }
                        // The last state fills slot 50 and only then publishes the array and
                        // initializes active and lock. These static fields are ready before any
                        // other member of the class can run.
                        case 49: {
                            strings2[n2] = intern;
                            strings = strings2;
                            active = false;
                            lock = new Object();
                            break outer;
                        }
                    }
                }
                // Characters remain, so the XOR pass runs again on the next index.
                n5 = 1;
            }
        }
    }

}
