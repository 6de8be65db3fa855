/*
 * Keeps per-SDK attempt statistics in a local table and later turns them into one JSON report.
 * record builds a key from device, SDK, app key and version, then either inserts a new row or adds
 * to the counters of the existing one. Successful attempts are sorted into three duration buckets.
 * flush first runs report, which reads summary and detail rows, wraps them with identity and time
 * fields and hands the object to ReportSender. It then runs release, which clears the table.
 * record, report and release are synchronized on the class, so none of them can interleave with
 * another.
 */
package cn.jiguang.core.info;

import android.content.Context;
import android.database.Cursor;

import cn.jiguang.core.data.ConfigStore;
import cn.jiguang.core.data.DbAdapter;
import cn.jiguang.core.data.SdkRecord;
import cn.jiguang.core.service.ReportSender;
import cn.jiguang.log.Logger;
import cn.jiguang.util.DeviceIdHelper;
import cn.jiguang.util.DeviceUtils;
import cn.jiguang.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CacheReporter {
	/**
	 * Lookup table filled by the static initializer below. Every JSON key, log tag and log message
	 * in this class is read from it by index, so the indices used here must stay matched to the
	 * order in which the slots are filled.
	 */
	private static final String[] strings;
    /**
     * Builds the detail form of one record: the same five top-level fields as toJsonBasic plus a
     * nested object holding the fast, medium and slow counts. A JSONException is only printed, so
     * the caller may get a partly filled object instead of an error.
     */
    private static JSONObject toJson(SdkRecord sdkInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put(strings[1], sdkInfo.getDeviceId());
            json.put(strings[3], sdkInfo.getAppKey());
            json.put(strings[2], sdkInfo.getVersion());
            json.put(strings[4], sdkInfo.getSdkName());
            json.put(strings[0], sdkInfo.getTotalCount());

            JSONObject jExtra = new JSONObject();
            jExtra.put(strings[5], sdkInfo.getFastCount());
            jExtra.put(strings[8], sdkInfo.getMediumCount());
            jExtra.put(strings[7], sdkInfo.getSlowCount());
            json.put(strings[6], jExtra);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Returns without touching storage when context is null. report runs before release so the
     * rows are read before the table is cleared. release runs whatever report did, including when
     * reporting is disabled or sending throws, because report catches its own exceptions.
     */
    public static void flush(Context context) {
        if (context == null)
            return;

        report(context);
        release(context);
    }

    /**
     * Counts one attempt for one SDK. result is added to the stored result sum, and only 0 fills a
     * duration bucket. tryIn is compared against the 1000 and 3000 limits in whatever unit the
     * caller passes.
     */
    public static synchronized void record(Context context, int sdkName, long tryIn, int result) {
        Logger.info(strings[16], strings[15]);

        String deviceId = DeviceIdHelper.getDeviceId(context);
        String appKey = ConfigStore.getAppKey();
        // A null app key is replaced so the key below never carries the text null and the stored
        // app key is never null.
        appKey = (appKey == null) ? "" : appKey;

        // The parts are joined with no separator, so deviceId abc, sdkName 2, app key k and
        // version 1.0 give the key abc2k1.0.
        String key = deviceId + "" + sdkName + "" + appKey + "" + DeviceUtils.getVersion();
        Logger.debug(strings[16], new StringBuilder().append(strings[11]).append(key).append(strings[14]).append(tryIn)
                .toString());

        // Duration buckets for successful attempts: up to 1s, up to 3s, longer
        int time1 = 0;
        int time2 = 0;
        int time3 = 0;
        // For a success exactly one bucket becomes 1: tryIn 800 sets time1, 1500 and 3000 set
        // time2, 3001 sets time3. A non-zero result leaves all three at 0, but the attempt still
        // counts toward the total.
        if (result == 0) {
            time1 = (tryIn <= 1000) ? 1 : 0;
            time2 = (tryIn > 1000 && tryIn <= 3000) ? 1 : 0;
            time3 = (tryIn > 3000) ? 1 : 0;
        }

        DbAdapter dbAdapterManager = DbAdapter.getInstance(context);
        if (dbAdapterManager == null)
            return;
        // Opened with true here and in release, but with false in report. If opening fails,
        // nothing is counted for this attempt.
        if (!dbAdapterManager.open(true)) {
            Logger.error(strings[16], strings[13]);
            return;
        }
        boolean exists = dbAdapterManager.exists(key);
        if (exists) {
            Logger.info(strings[16], new StringBuilder().append(strings[10]).append(key).append(strings[12])
                    .toString());

            Cursor cursor = null;
            try {
                cursor = dbAdapterManager.query(key);
                // A null cursor is only logged. read is still called with it, and any exception it
                // raises is swallowed by the catch below.
                if (cursor == null) {
                    Logger.warn(strings[16], strings[17]);
                }

                SdkRecord sdkInfo = dbAdapterManager.read(cursor);
                // Each update adds one to the total count and the result to the result sum, while
                // only the bucket chosen above grows. The extra count is written back unchanged.
                if (sdkInfo != null)
                    dbAdapterManager.update(key, deviceId, appKey, DeviceUtils.getVersion(), "" + sdkName,
                            sdkInfo.getResultSum() + result, sdkInfo.getTotalCount() + 1, sdkInfo.getFastCount() + time1,
                            sdkInfo.getMediumCount() + time2, sdkInfo.getSlowCount() + time3, sdkInfo.getExtraCount() + 0);
                else
                    Logger.warn(strings[16], strings[18]);
            } catch (Exception e) {
            } finally {
                // Closes the cursor on both the normal and the exception path.
                if (cursor != null)
                    cursor.close();
            }
        } else {
            Logger.info(strings[16], new StringBuilder().append(strings[10]).append(key).append(strings[9])
                    .toString());

            // The first attempt for a key starts a row with total count 1, the result as the
            // result sum, the bucket flags as the initial counts and an extra count of 0.
            dbAdapterManager.insert(key, deviceId, appKey, DeviceUtils.getVersion(), "" + sdkName, result, 1, time1,
                    time2, time3, 0);
        }

        // Reached after either branch, including when the update threw inside the try.
        dbAdapterManager.close();
    }

    /**
     * Summary form of a record: device id, app key, version, SDK name and total count, without
     * bucket counts. Errors are printed and the partial object is returned.
     */
    private static JSONObject toJsonBasic(SdkRecord sdkInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put(strings[1], sdkInfo.getDeviceId());
            json.put(strings[3], sdkInfo.getAppKey());
            json.put(strings[2], sdkInfo.getVersion());
            json.put(strings[4], sdkInfo.getSdkName());
            json.put(strings[0], sdkInfo.getTotalCount());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Does nothing when ConfigStore reports reporting disabled. Otherwise it fills one object with
     * the uid, a fixed value from the table, the formatted report time, two counts, a summary
     * array and a detail array, and passes it to ReportSender.
     */
    private static synchronized void report(Context context) {
        if (!ConfigStore.isReportEnabled()) {
            return;
        }

        JSONObject reportJSON = new JSONObject();

        DbAdapter dbAdapterManager = DbAdapter.getInstance(context);

        Cursor cursor = null;
        try {
            reportJSON.put(strings[28], ConfigStore.getUid());
            reportJSON.put(strings[26], strings[25]);
            // SimpleDateFormat uses the default locale and time zone, so the same stored time can
            // render differently on different devices.
            reportJSON.put(strings[27], new SimpleDateFormat(strings[23]).format(new Date(ConfigStore.getReportTime())));

            // Opened with false here, unlike in record and release. If getInstance returned null,
            // this call throws and the generic catch below handles it.
            if (!dbAdapterManager.open(false)) {

                Logger.error(strings[16], strings[13]);
                return;
            }

            // The two counts come from getCount called with true and with false.
            reportJSON.put(strings[21], dbAdapterManager.getCount(true));
            reportJSON.put(strings[19], dbAdapterManager.getCount(false));

            JSONArray basicJSONArray = new JSONArray();
            cursor = dbAdapterManager.queryBasic();
            if (cursor != null) {
                // The do-while reads the current row before moving, so it relies on queryBasic
                // returning a cursor already positioned on a row.
                do {
                    SdkRecord sdkInfo = dbAdapterManager.read(cursor);
                    // Rows whose record is null or whose key is empty are only logged and left out
                    // of the array.
                    if (sdkInfo != null && !StringUtils.isEmpty(sdkInfo.getKey())) {
                        basicJSONArray.put(toJsonBasic(sdkInfo));
                    } else {
                        Logger.debug(strings[16], strings[22]);
                    }
                } while (cursor.moveToNext());
                // Closed here so the variable can hold the detail cursor next. The finally block
                // covers an exception thrown before this point.
                cursor.close();
            }
            reportJSON.put(strings[24], basicJSONArray);

            JSONArray jsonArray = new JSONArray();
            // Same loop as above, but each row becomes the detail form built by toJson.
            cursor = dbAdapterManager.queryDetail();
            if (cursor != null) {
                do {
                    SdkRecord sdkInfo = dbAdapterManager.read(cursor);
                    if (sdkInfo != null && !StringUtils.isEmpty(sdkInfo.getKey())) {
                        jsonArray.put(toJson(sdkInfo));
                    } else {
                        Logger.debug(strings[16], strings[22]);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
            reportJSON.put(strings[20], jsonArray);

            // Storage is closed before sending, so the adapter is not held open while ReportSender
            // works. The finally block closes it again.
            dbAdapterManager.close();

            ReportSender.send(context, reportJSON);
        } catch (JSONException e) {
            // Both catch branches log an empty message and print the trace. Neither rethrows, so
            // flush cannot tell that the report failed.
            Logger.error(strings[16], "");
            e.printStackTrace();

        } catch (Exception e) {
            Logger.error(strings[16], "");
            e.printStackTrace();
        } finally {
            // Covers a cursor left open when an exception interrupts either loop.
            if (cursor != null)
                cursor.close();

            if (dbAdapterManager != null)
                dbAdapterManager.close();
        }
    }

    /**
     * Clears the stored statistics. The result of open is not checked before clear runs.
     */
    private static synchronized void release(Context context) {
        DbAdapter dbAdapterManager = DbAdapter.getInstance(context);
        if (dbAdapterManager == null)
            return;

        dbAdapterManager.open(true);
        dbAdapterManager.clear();
        dbAdapterManager.close();
    }

	// Decodes the XOR-obfuscated string table.
	static {
	      String str[] = new String[29];
	      int I = -1;
	      String x[] = null;
	      boolean z;
	      int Y = 0;
	      String Q = "";
	      char R [] = Q.toCharArray();
	      int e = R.length;
	      int w = 0;
	      if (e <= 1) {
	          z = true;
	      }
	      else {
	          z = false;
	      }
	      decode:
	      while (true) {
	          if (z) {
	              int q=w;
	              do {
	                  // Each pass through this branch transforms one character of R in place, with
	                  // the constant chosen by the position modulo 5. Control returns to the outer
	                  // loop until w reaches the buffer length.
	                  char c = R[w];
	                  char f = 0;
	                  switch(q % 5) {
	                          case 0: f = 59;
	                          break;
	                          case 1: f = 52;
	                          break;
	                          case 2: f = 23;
	                          break;
	                          case 3: f = 31;
	                          break;
	                          default: f = 71;
	                  }
	                  R[w] = (char) (c ^ f);
	                  q++;
	              } while (e == 0);
	              w=q;
	              z = false;
	              continue;
	          }
	          if (e > w) {
	              z = true;
	              continue;
	          }
	          // Once every character is handled, the interned text is stored into str[Y].
	          String s = (new String(R)).intern();
	          switch (I) {
	              case 0 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 1;
	                  Y = 2;
	                  break;
	              case 1 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 2;
	                  Y = 3;
	                  break;
	              case 2 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 3;
	                  Y = 4;
	                  break;
	              case 3 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 4;
	                  Y = 5;
	                  break;
	              case 4 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 5;
	                  Y = 6;
	                  break;
	              case 5 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 6;
	                  Y = 7;
	                  break;
	              case 6 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 7;
	                  Y = 8;
	                  break;
	              case 7 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 8;
	                  Y = 9;
	                  break;
	              case 8 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 9;
	                  Y = 10;
	                  break;
	              case 9 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 10;
	                  Y = 11;
	                  break;
	              case 10 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 11;
	                  Y = 12;
	                  break;
	              case 11 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 12;
	                  Y = 13;
	                  break;
	              case 12 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 13;
	                  Y = 14;
	                  break;
	              case 13 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 14;
	                  Y = 15;
	                  break;
	              case 14 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 15;
	                  Y = 16;
	                  break;
	              case 15 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 16;
	                  Y = 17;
	                  break;
	              case 16 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 17;
	                  Y = 18;
	                  break;
	              case 17 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 18;
	                  Y = 19;
	                  break;
	              case 18 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 19;
	                  Y = 20;
	                  break;
	              case 19 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 20;
	                  Y = 21;
	                  break;
	              case 20 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 21;
	                  Y = 22;
	                  break;
	              case 21 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 22;
	                  Y = 23;
	                  break;
	              case 22 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 23;
	                  Y = 24;
	                  break;
	              case 23 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 24;
	                  Y = 25;
	                  break;
	              case 24 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 25;
	                  Y = 26;
	                  break;
	              case 25 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 26;
	                  Y = 27;
	                  break;
	              case 26 :
	                  str[Y] = s;
	                  Q = "";
	                  I = 27;
	                  Y = 28;
	                  break;
	              case 27 :
	                  str[Y] = s;
	                  x = str;
	                  break decode;
	              default :
	                  str[Y] = s;
	                  Q = "";
	                  I = 0;
	                  Y = 1;
	          }
	          // Loads the next buffer from Q and resets the position before the next string
	          // starts.
	          R = Q.toCharArray();
	          e = R.length;
	          w = 0;
	          if (e <= 1) {
	              z = true;
	          }
	          else {
	              z = false;
	          }
	      }
	      // strings is assigned only after case 27 has left the loop.
	      strings = x;
	  }
}
