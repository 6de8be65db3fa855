/*
 * Tracks how long pages stay in the foreground and hands persistence and reporting to task classes
 * run on one single-thread executor. Start calls record startTime and the page name and queue a
 * task that decides, from the gap since the last end and timeoutSeconds, whether a new session
 * begins and cached data is reported. End and pause calls compute elapsed whole seconds, append a
 * PageRecord and queue a task that rewrites the cached session JSON. Package-private fields are
 * shared with those tasks, which guard pageRecords and the cached JSON with lock.
 */
package cn.jiguang.analytics.tracking.page;

import android.app.Application;
import android.content.Context;

import cn.jiguang.analytics.prefs.AnalyticsPrefs;
import cn.jiguang.core.account.Account;
import cn.jiguang.core.device.DeviceInfo;
import cn.jiguang.core.report.ReportHelper;
import cn.jiguang.log.Logger;
import cn.jiguang.util.CommonUtil;
import cn.jiguang.util.StringUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A page tracking utility class
 */
public class PageTracker {

    /**
     * Indexed table of log tags, messages, preference keys and JSON keys used here and by the task
     * classes.
     */
    static final String[] STRINGS;

    static {
        String[] encoded = {
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", "",
                "", "", "", "", "", "", "", "", "", ""
        };
        // STRINGS[i] is decode(encoded[i]), so the table has the same length and order as the
        // encoded array.
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            decoded[index] = decode(encoded[index]);
        }
        STRINGS = decoded;
    }

    /**
     * volatile so the unsynchronized first read in getInstance sees a fully built instance.
     */
    private static volatile PageTracker mPageTracker = null;
    /**
     * Set true by startPage and endPage after their context check passes; nothing in this class
     * resets them.
     */
    public static boolean started = false;
    public static boolean stopped = false;

    /**
     * One worker runs tasks in submission order, so a start task always completes before an end or
     * pause task queued after it.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    private String lastPageName = null;

    /**
     * Milliseconds from System.currentTimeMillis, written on the caller's thread and read by the
     * tasks.
     */
    long startTime = 0;
    long endTime = 0;

    /**
     * needReport is set by the start tasks; firstLaunch stays true until the first start task for
     * a registered account runs.
     */
    boolean needReport = false;
    boolean firstLaunch = true;
    private boolean mResumedFromPause = false;
    private WeakReference<JSONObject> mJsonObjectWeakReference = null;

    final Object lock = new Object();

    private PageTracker() {
    }

    // XOR-decodes one entry of the string table with a repeating five-value key
    private static String decode(String value) {
        // Character i is XORed with the key for i % 5, e.g. position 7 uses the case 2 key.
        char[] chars = value.toCharArray();
        for (int pos = 0; pos < chars.length; pos++) {
            int key;
            switch (pos % 5) {
                case 0:
                    key = 43;
                    break;
                case 1:
                    key = 83;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 120;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ key);
        }
        // Interning lets equal decoded entries share one String instance.
        return new String(chars).intern();
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads creating two.
     */
    public static PageTracker getInstance() {
        if (null == mPageTracker) {
            synchronized (PageTracker.class) {
                if (mPageTracker == null) {
                    mPageTracker = new PageTracker();
                }
            }
        }
        return mPageTracker;
    }

    /**
     * Start tracking
     *
     * @param ctx Context
     */

    public final void startPage(Context ctx) {
        // STRINGS[29] names this action in the log line checkContext writes for an Application
        // context.
        if (!checkContext(ctx, STRINGS[29])) {
            return;
        }

        started = true;

        try {
            // The flag is cleared just before the check below, so startPage always reaches the
            // code after it and leaves the flag true.
            mResumedFromPause = false;
        } catch (ClassCastException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (mResumedFromPause) {
            Logger.notice(STRINGS[2], STRINGS[28]);
            return;
        } else {
            mResumedFromPause = true;
        }

        startTime = System.currentTimeMillis();
        // Record current page name so we can do check with it in endPage()
        lastPageName = ctx.getClass().getName();

        try {
            // Failures from execute, such as a rejected task, are swallowed, but startTime and
            // lastPageName have already been updated.
            executor.execute(new StartSessionTask(this, ctx));
        } catch (Exception e) {
            return;
        }
    }


    /**
     * Uses mResumedFromPause to reject a second named start before a named end; no context check
     * is made here.
     */
    public final void startNamedPage(Context ctx, String pageName) {
        if (mResumedFromPause) {
            Logger.notice(STRINGS[2], STRINGS[10]);
            return;
        } else {
            mResumedFromPause = true;
        }

        lastPageName = pageName;
        startTime = System.currentTimeMillis();
        try {
            executor.execute(new StartPageTask(this, ctx));
        } catch (Exception e) {
            return;
        }
    }

    public final void endPage(Context ctx) {
        if (!checkContext(ctx, STRINGS[12])) {
            return;
        }

        stopped = true;

        try {
            mResumedFromPause = true;
        } catch (ClassCastException ex) {
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (!mResumedFromPause) {
            Logger.notice(STRINGS[2], STRINGS[13]);
            return;
        } else {
            mResumedFromPause = false;
        }

        // The end must come from the same class as the last start, e.g. a start in MainActivity
        // ended from SettingsActivity logs an error and records nothing.
        if (null == lastPageName || !lastPageName.equals(ctx.getClass().getName())) {
            Logger.error(STRINGS[2], STRINGS[11]);
            return;
        }
        endTime = System.currentTimeMillis();
        // Whole seconds, truncated: 2,999 ms gives 2.
        long pageInterval = (endTime - startTime) / 1000;
        PageRecord pageRecord = new PageRecord(lastPageName, pageInterval);
        pageRecords.add(pageRecord);
        // lastStartTime is the fallback session start the end tasks use when none is stored.
        lastStartTime = startTime;

        try {
            executor.execute(new EndPageTask(this, ctx));
        } catch (Exception ex) {
            return;
        }
    }

    public final void endNamedPage(Context ctx, String pageName) {
        if (!mResumedFromPause) {
            Logger.notice(STRINGS[2], STRINGS[27]);
            return;
        } else {
            mResumedFromPause = false;
        }

        // Only the name given to the last startNamedPage is accepted; any other name is logged and
        // dropped after the flag has been cleared.
        if (null == lastPageName || !lastPageName.equals(pageName)) {
            Logger.notice(STRINGS[2], STRINGS[26]);
            return;
        }
        endTime = System.currentTimeMillis();
        long pageInterval = (endTime - startTime) / 1000;
        PageRecord pageRecord = new PageRecord(lastPageName, pageInterval);
        pageRecords.add(pageRecord);

        try {
            executor.execute(new EndNamedPageTask(this, ctx));
        } catch (Exception ex) {
            return;
        }
    }

    /**
     * Pause page tracking.
     *
     * @param ctx Context
     */
    public final void pausePage(Context ctx) {
        try {
            // Does nothing if no page was started or the last named page has already ended; the
            // flag is not changed, so a later end still passes.
            if (null == lastPageName || !mResumedFromPause) {
                return;
            }
            endTime = System.currentTimeMillis();
            long pageInterval = (endTime - startTime) / 1000;
            PageRecord pageRecord = new PageRecord(lastPageName, pageInterval);
            pageRecords.add(pageRecord);

            executor.execute(new PausePageTask(this, ctx));
        } catch (Exception ex) {
            return;
        }

    }

    /**
     * A start more than timeoutSeconds * 1000 ms after the last end, i.e. over 30,000 ms, begins a
     * new session.
     */
    long timeoutSeconds = 30;

    long lastStartTime = 0;
    String sessionId = null;

    /**
     * Appended to by the end and pause calls; the tasks replace it with a new list when merging
     * the cache or after reporting.
     */
    ArrayList<PageRecord> pageRecords = new ArrayList<PageRecord>();

    /**
     * Cleared by the first end or pause task so stored records are merged into memory once.
     */
    boolean needLoadCache = true;

    /**
     * While false, checkContext refuses every start and end call.
     */
    private boolean isCheckAccountBook = true;

    /**
     * In-memory copy of the cached session JSON; null means loadCachedJson must read storage
     * again.
     */
    JSONObject mReportCacheJsonObject = null;

    /**
     * To get cached JSON info
     *
     * @param ctx Context
     * @return the cached session JSON, loaded from storage on first use
     */
    final JSONObject loadCachedJson(Context ctx) {
        // If ReportHelper returns null the field stays null and the next call tries storage again.
        if (null == mReportCacheJsonObject) {
            mReportCacheJsonObject = ReportHelper.loadJson(ctx, STRINGS[0]);
        }
        return mReportCacheJsonObject;
    }

    /**
     * Checks run in order, account flag, null context, Application context, and the first failure
     * logs and returns false.
     */
    private boolean checkContext(Context ctx, String action) {
        if (!isCheckAccountBook) {
            Logger.error(STRINGS[2], STRINGS[22]);
            return false;
        }

        if ((null == ctx)) {
            Logger.error(STRINGS[2], STRINGS[21]);
            return false;
        }
        if (ctx instanceof Application) {
            Logger.notice(STRINGS[2], STRINGS[23] + action);
            return false;
        }
        return true;
    }

    JSONObject buildSessionJson(Context ctx, long timeStamp) {
        // Stores startTime under STRINGS[14], the key the end and pause tasks read as the session
        // start.
        AnalyticsPrefs.getInstance().putLong(ctx, STRINGS[14], this.startTime);
        StringBuilder sb = new StringBuilder();
        // The session id hashes device id, MAC and timestamp, skipping empty parts, e.g. device id
        // "abc", no MAC and 1700 hash "abc1700".
        String devId = CommonUtil.getDeviceId(ctx);
        if (!StringUtil.isEmpty(devId)) {
            sb.append(devId);
        }
        String mac = CommonUtil.getMacAddress(ctx);
        if (!StringUtil.isEmpty(mac)) {
            sb.append(mac);
        }
        sb.append(timeStamp);
        this.sessionId = CommonUtil.hash(sb.toString());
        // The id is persisted before the registration check, so it stays stored even when this
        // method returns null.
        AnalyticsPrefs.getInstance().putString(ctx, STRINGS[7], this.sessionId);

        JSONObject jsonObject = new JSONObject();

        try {
            // Returns null for an unregistered account or a JSON failure, and the start task then
            // reports without a new session entry.
            if (!Account.isRegistered()) {
                Logger.debug(STRINGS[2], STRINGS[15]);
                return null;
            }
            putDeviceInfo(jsonObject);
            jsonObject.put(STRINGS[6], Account.getUid());
            jsonObject.put(STRINGS[7], sessionId);
            jsonObject.put(STRINGS[9], STRINGS[16]);
        } catch (JSONException e) {
            return null;
        }

        return jsonObject;
    }

    static void putDeviceInfo(JSONObject jsonObject) throws JSONException {
        // Writes the first two elements of the split device info under STRINGS[24] and
        // STRINGS[25]; a JSONException goes to the caller.
        String[] deviceInfo = DeviceInfo.getInfo().split("");
        jsonObject.put(STRINGS[24], deviceInfo[0]);
        jsonObject.put(STRINGS[25], deviceInfo[1]);
    }
}
