/*
 * Runs on the tracker's executor after startPage and decides whether this start opens a new
 * session. On its first run it measures the gap from the stored end time, otherwise from the
 * in-memory endTime, and a missing value or a gap over timeoutSeconds sets needReport. A new
 * session builds fresh session JSON, takes and clears the cached session JSON and pageRecords
 * under the lock, and reports both together; otherwise the stored session id is reused for later
 * saves.
 */
package cn.jiguang.analytics.tracking.page;

import android.content.Context;

import cn.jiguang.analytics.prefs.AnalyticsPrefs;
import cn.jiguang.core.account.Account;
import cn.jiguang.core.report.ReportHelper;
import cn.jiguang.log.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

final class StartSessionTask implements Runnable {
    final PageTracker owner;
    final Context context;

    StartSessionTask(PageTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        // firstLaunch is left unchanged when the account is not registered, so a later start still
        // does the first-launch check.
        if (!Account.isRegistered()) {
            Logger.debug(PageTracker.STRINGS[2], PageTracker.STRINGS[5]);
            return;
        }

        if (owner.firstLaunch) {
            owner.firstLaunch = false;
            Logger.info(PageTracker.STRINGS[2], PageTracker.STRINGS[4]);
            long endTimeInPref = AnalyticsPrefs.getInstance().getLong(context, PageTracker.STRINGS[8], -1L);
            // Example with timeoutSeconds 30: end 100,000 and start 125,000 give 25,000 ms, not
            // above 30,000, so the session continues.
            owner.needReport = endTimeInPref == -1L || (owner.startTime - endTimeInPref > owner.timeoutSeconds * 1000L);
        } else {
            owner.needReport = (owner.startTime - owner.endTime > owner.timeoutSeconds * 1000L);
        }

        if (owner.needReport) {
            Logger.info(PageTracker.STRINGS[2], PageTracker.STRINGS[1]);
            JSONArray jsonPageArray = new JSONArray();
            JSONObject currentJson = owner.buildSessionJson(context, owner.startTime);
            if (null != currentJson) {
                jsonPageArray.put(currentJson);
            }

            JSONObject cachedJson = null;
            // The end and pause tasks write this cache under the same lock, so it is read and
            // cleared without interleaving.
            synchronized (owner.lock) {
                cachedJson = owner.loadCachedJson(context);
                if (null != cachedJson && cachedJson.length() > 0) {
                    try {
                        cachedJson.put(PageTracker.STRINGS[9], PageTracker.STRINGS[3]);
                        cachedJson.put(PageTracker.STRINGS[6], Account.getUid());
                    } catch (Exception e) {
                    }
                    // The cache is cleared in storage and memory and pageRecords reset, so
                    // reported data is not merged again by the next end task.
                    ReportHelper.saveJson(context, PageTracker.STRINGS[0], null);
                    owner.mReportCacheJsonObject = null;
                    owner.pageRecords = new ArrayList<PageRecord>();
                }
            }
            if (null != cachedJson && cachedJson.length() > 0) {
                jsonPageArray.put(cachedJson);
            }

            // Sends the new session entry and the cached session together; the array is empty if
            // neither exists.
            ReportHelper.report(context, jsonPageArray);
        } else {
            // Restores the id saved by buildSessionJson so the end and pause tasks write it into
            // the cache.
            owner.sessionId = AnalyticsPrefs.getInstance().getString(context, PageTracker.STRINGS[7], null);
        }

    }
}
