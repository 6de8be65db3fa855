/*
 * Runs on the tracker's single-thread executor after pausePage has appended a PageRecord, and
 * saves the durations so far into the cached session JSON. Under the tracker's lock it stores the
 * end time, merges stored page records into memory on the first end or pause task when no report
 * was made, and rebuilds the page array with session duration, user id, session id and device
 * fields. The resulting object replaces the tracker's in-memory cache, its size is passed to
 * ReportHelper, and it is saved for a later start task to report.
 */
package cn.jiguang.analytics.tracking.page;

import android.content.Context;

import cn.jiguang.analytics.prefs.AnalyticsPrefs;
import cn.jiguang.core.account.Account;
import cn.jiguang.core.report.ReportHelper;
import cn.jiguang.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PausePageTask implements Runnable {
    final PageTracker owner;
    final Context context;

    PausePageTask(PageTracker owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public final void run() {
        if (null == context) {
            return;
        }
        // Shares owner.lock with the start tasks, which clear this cache and reset pageRecords
        // while holding it.
        synchronized (owner.lock) {

            // Saving the pause time as the last end lets a start after a long pause count as a new
            // session.
            AnalyticsPrefs.getInstance().putLong(context, PageTracker.STRINGS[8], owner.endTime);
            AnalyticsPrefs.getInstance().putLong(context, PageTracker.STRINGS[17], owner.endTime);

            // At most one merge per tracker; skipped when a start task has already reported and
            // cleared the cache this run.
            if (owner.needLoadCache) {
                owner.needLoadCache = false;
                if (!owner.needReport) {
                    if (null != owner.loadCachedJson(context)) {
                        //Load data from cache
                        JSONArray cachedPageArray = owner.loadCachedJson(context).optJSONArray(PageTracker.STRINGS[18]);
                        ArrayList<PageRecord> tempRecords = new ArrayList<PageRecord>();
                        if (null != cachedPageArray) {
                            // Elements whose first value is not a long are logged and skipped; the
                            // rest become PageRecords in array order.
                            for (int i = 0; i < cachedPageArray.length(); i++) {
                                try {
                                    JSONObject jsonObject = cachedPageArray.optJSONObject(i);
                                    if (null != jsonObject) {
                                        Iterator<String> it = jsonObject.keys();
                                        if (it.hasNext()) {
                                            String key = it.next();
                                            long value = jsonObject.getLong(key);
                                            tempRecords.add(new PageRecord(key, value));
                                        }
                                    }
                                } catch (Exception e) {
                                    Logger.warn(PageTracker.STRINGS[2], e.getMessage());
                                }
                            }
                            //Cached records first, then the current ones
                            tempRecords.addAll(owner.pageRecords);
                            // Example: cache [A:5] with memory [B:3] gives [A:5, B:3] in a new
                            // list.
                            owner.pageRecords = new ArrayList<PageRecord>();
                            owner.pageRecords.addAll(tempRecords);
                        }
                    }
                }
            }

            // Other keys of the cached object are kept; only the page array and session fields are
            // replaced below.
            JSONObject jsonObject = owner.loadCachedJson(context);
            if (null == jsonObject) {
                jsonObject = new JSONObject();
            }
            JSONArray cachedPageArray = new JSONArray();
            // Each record is written as its own single-key object, so a page paused twice appears
            // twice.
            for (int i = 0; i < owner.pageRecords.size(); i++) {
                PageRecord pageRecord = owner.pageRecords.get(i);
                JSONObject pageRecordJson = new JSONObject();
                try {
                    pageRecordJson.put(pageRecord.pageName, pageRecord.duration);
                    cachedPageArray.put(pageRecordJson);
                } catch (JSONException e) {
                }
            }

            // An empty record list keeps whatever page array the cached object had.
            if (cachedPageArray.length() > 0) {
                try {
                    jsonObject.put(PageTracker.STRINGS[18], cachedPageArray);
                } catch (JSONException e) {
                }
            }


            //Save to cache
            if (jsonObject.length() > 0) {
                try {
                    // Seconds since the stored session start; when none is stored it uses endTime
                    // minus lastStartTime, 10 for a non-positive gap, and stores lastStartTime as
                    // the start, e.g. stored start 1,000 and end 31,400 give 30.
                    long lastSessionStartTime = AnalyticsPrefs.getInstance().getLong(context, PageTracker.STRINGS[14], 0L);
                    long duration = 0;
                    if (0 == lastSessionStartTime) {
                        duration = owner.endTime - owner.lastStartTime;
                        if (duration > 0) {
                            duration = duration / 1000;
                        } else {
                            duration = 10L;
                        }
                        AnalyticsPrefs.getInstance().putLong(context, PageTracker.STRINGS[14], owner.lastStartTime);
                    } else {
                        duration = owner.endTime - lastSessionStartTime;
                        duration = duration / 1000;
                    }
                    // A failure in any of these puts or in putDeviceInfo is swallowed and the
                    // object is still saved.
                    jsonObject.put(PageTracker.STRINGS[19], duration);
                    jsonObject.put(PageTracker.STRINGS[6], Account.getUid());
                    jsonObject.put(PageTracker.STRINGS[7], owner.sessionId);
                    PageTracker.putDeviceInfo(jsonObject);

                } catch (Exception e) {
                }

                // loadCachedJson now returns this object until a start task clears it.
                owner.mReportCacheJsonObject = jsonObject;

                if (null != jsonObject) {
                    try {
                        // Byte count of the JSON text in the charset named by STRINGS[20].
                        ReportHelper.updateCacheSize(context, (jsonObject.toString().getBytes(PageTracker.STRINGS[20]).length));
                    } catch (UnsupportedEncodingException e) {
                    } catch (Exception e) {
                        Logger.warn(PageTracker.STRINGS[2], e.getMessage());
                    }
                }

                // Persists under STRINGS[0], the key loadCachedJson and the start tasks use.
                ReportHelper.saveJson(context, PageTracker.STRINGS[0], jsonObject);
            }
        }
    }
}
