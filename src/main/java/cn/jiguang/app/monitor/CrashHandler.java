package cn.jiguang.app.monitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jiguang.core.connection.ConnectionManager;
import cn.jiguang.state.ConfigParser;
import cn.jiguang.log.Logger;
import cn.jiguang.utils.ServiceUtils;
import cn.jiguang.utils.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.channels.FileLock;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  private static final String[] strings = new String[]
      {
      /* 0 */ ":p2)\"\u0016U,`\"NS\"",
      /* 1 */ "}`mei",
      /* 2 */ "eijhej",
      /* 3 */ "|qnfRguj1{|rBucuolg",
      /* 4 */ "|qnfTcu`g",
      /* 5 */ "2vcl**",
      /* 6 */ "3fi**",
      /* 7 */ "-k~5FuieY",
      /* 8 */ "h~iThrt`P{qcq",
      /* 9 */ "\bjnxq|e\b`~\bns\bb`xCqbqjeee\bhrr{dL\"d|}a##)L fsus+\"\bd~~U{kl{5dmud !}uS{dc}y\bav{s\bd`\beqfr\'\"\bd`~u'",
      /* 10 */ "\bjnxq|e\b`~\bns\bb`xCqbqjeee\bsm\"\bQ\u007fqkeqgM",
      /* 11 */ "hrt`P{qcq#",
      /* 12 */ " adr\bznw!4akgzeb6xhbmlf\bf|z sm\bxl-Lq{\u007fak+",
      /* 13 */ "=yfme&&fbff",
      /* 14 */ "\th~iThrt`",
      /* 15 */ "Vos\"lgj5",
      /* 16 */ " rr{d\bqmGus\bog{\bq{M#",
      /* 17 */ "Zgxw{\b",
      /* 18 */ "Ykywn\b",
      /* 19 */ "\u0000\u0012E\u001b/",
      /* 20 */ "\r3!+:9{%*J+(j\u001e",
      /* 21 */ "\u000e-;:+c5,P",
      /* 22 */ "\u00067$,?%1!\u001e",
      /* 23 */ "\0769 00>;\u001dDa9si\u0002",
      /* 24 */ "\u0018vdjp~",
      /* 25 */ "\u0003>-*r{?$2j}ou2dfh",
      /* 26 */ "jok/mm5v4b)1-cos`le\"",
      /* 27 */ "1-cos`le",
      /* 28 */ "yxj-==/l1h=1>;k;7',$yfme-=:',6g4;",
  };

  private static CrashHandler instance = new CrashHandler();
  public boolean enabled = true;
  Context context;

  private Lock mutex = new ReentrantLock();
  private FileLock fileLock;

  private Thread.UncaughtExceptionHandler defaultHandler = null;

  private CrashHandler() {
    enabled = ConnectionManager.isCrashLogEnabled();
  }

  public static CrashHandler getInstance() {
    return instance;
  }

  private static String buildSummary(Throwable t, String msg) {
    String result = msg + t.toString();
    try {
      String[] parts = result.split("");
      if (parts.length > 1) {
        for (int i = parts.length - 1; i >= 0; i--) {
          if (parts[i].endsWith(strings[17]) || parts[i].endsWith(strings[18])) {
            return parts[i];
          }
        }
      }
    } catch (NullPointerException ex) {
    } catch (PatternSyntaxException ex2) {
    }
    return result;
  }

  private static JSONArray removeAt(JSONArray source, int index) {
    if (source == null)
      return null;
    JSONArray result = new JSONArray();
    for (int i = 0; i < source.length(); i++) {
      if (i != index)
        try {
          result.put(source.get(i));
        } catch (JSONException e) {
          // do nothing
        }
    }
    return result;
  }

  private static void saveRecords(Context context, JSONArray records) {
    String save = records.toString();
    if (save == null || save.length() <= 0 || context == null)
      return;
    try {
      FileOutputStream fos = context.openFileOutput(strings[0], Context.MODE_PRIVATE);
      fos.write(save.getBytes());
      fos.flush();
      fos.close();
    } catch (IOException e) {
      // do nothing
    }
  }

  final void unlockFile() {
    if (fileLock != null) {
      try {
        fileLock.release();
      } catch (IOException e_l) {
        // do nothing
      }
    }
    mutex.unlock();
  }

  public static void deleteCache(Context context) {
    if (context == null) {
      Logger.warn(strings[13], strings[24]);
      return;
    }
    File cacheFile = new File(context.getFilesDir(), strings[0]);
    if (cacheFile.exists())
      cacheFile.delete();
  }

  public static JSONObject buildReport(Context context) {
    JSONArray records = loadRecords(context);
    if (records == null)
      return null;
    JSONObject report = new JSONObject();
    try {
      report.put(strings[23], records);
      report.put(strings[22], ConnectionManager.getReportId());
      report.put(strings[19], strings[14]);
      report.put(strings[21], ServiceUtils.getClientInfo(context));
      Map<String, String> stateInfo = StateInfoCollector.collect(context);
      JSONObject stateJson = new JSONObject(stateInfo);
      if (stateJson.length() > 0)
        report.put(strings[20], stateJson);
    } catch (Exception e) {
      // do nothing
    }
    return report;
  }

  private static JSONArray loadRecords(Context context) {
    File f = new File(context.getFilesDir(), strings[0]);
    if (!f.exists())
      return null;
    JSONArray result = null;
    FileInputStream fis = null;
    try {
      fis = context.openFileInput(strings[0]);
      byte[] buff = new byte[1024];
      int hasRead = 0;
      StringBuffer sb = new StringBuffer();
      while ((hasRead = fis.read(buff)) != -1) {
        sb.append(new String(buff, 0, hasRead));
      }
      if (sb.toString().length() > 0)
        result = new JSONArray(sb.toString());
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (fis != null) {
        try {
          fis.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  final boolean acquireLock(Context context) {
    if (context == null) {
      Logger.warn(strings[13], strings[27]);
      return false;
    }
    if (mutex.tryLock()) {
      try {
        FileOutputStream fos = context.openFileOutput(strings[28], Context.MODE_PRIVATE);
        fileLock = fos.getChannel().tryLock();
        if (fileLock != null) {
          return true;
        }
      } catch (IOException e) {
        // do nothing
      }
      mutex.unlock();
    }
    return false;
  }

  public final void install(Context context) {
    this.context = context;
    if (defaultHandler == null)
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public final void enable(Context context) {
    this.context = context;
    if (!enabled) {
      enabled = true;
      ConnectionManager.setCrashLogEnabled(true);
    }
  }

  public final void disable(Context context) {
    this.context = context;
    if (enabled) {
      enabled = false;
      ConnectionManager.setCrashLogEnabled(false);
    }
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable throwable) {
    if (enabled) {
      Logger.debug(strings[13], strings[25]);

      JSONArray records = loadRecords(context);
      records = appendRecord(context, records, throwable, "");
      deleteCache(context);
      saveRecords(context, records);
      CrashUploadThread cut = new CrashUploadThread(this);
      cut.start();
      try {
        cut.join(2000);
      } catch (InterruptedException e) {
        // do nothing
      }
    } else
      Logger.debug(strings[13], strings[26]);
    if (defaultHandler != this)
      defaultHandler.uncaughtException(thread, throwable);
    throw new RuntimeException(throwable);
  }

  private JSONArray appendRecord(Context context, JSONArray records, Throwable throwable,
      String msg) {
    StringWriter stack_writer = new StringWriter();
    throwable.printStackTrace(new PrintWriter(stack_writer));
    String stack_trace = stack_writer.toString();
    if (records == null)
      records = new JSONArray();
    try {
      JSONObject old_record = null;
      int index = 0;
      int saved_index = 0;
      long timeoffset = ConnectionManager.getTimeOffset();
      while (index < records.length()) {
        old_record = records.optJSONObject(index);
        if (old_record != null && stack_trace.equals(old_record.getString(strings[3]))) {
          saved_index = index;
          break;
        }
        old_record = null;
        index++;
      }
      if (old_record != null) {
        int crashCount = old_record.getInt(strings[2]) + 1;
        old_record.put(strings[2], crashCount);
        old_record.put(strings[4], System.currentTimeMillis() + timeoffset);
        records = removeAt(records, saved_index);
        records.put(old_record);
      } else {
        JSONObject new_record = new JSONObject();
        new_record.put(strings[4], System.currentTimeMillis() + timeoffset);
        new_record.put(strings[3], stack_trace);
        new_record.put(strings[8], buildSummary(throwable, msg));
        new_record.put(strings[2], 1);
        if (this.context != null || context != null)
          new_record.put(strings[1], ServiceUtils.getClientInfo(context));
        if (this.context != null) {
          PackageInfo packageInfo =
              this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),
                  PackageManager.GET_ACTIVITIES);
          if (packageInfo != null) {
            String version_name = packageInfo.versionName == null ? strings[7] :
                packageInfo.versionName;
            String version_code = "" + packageInfo.versionCode;
            new_record.put(strings[6], version_name);
            new_record.put(strings[5], version_code);
          }
        }
        records.put(new_record);
      }
    } catch (JSONException e) {
      // do nothing
    } catch (PackageManager.NameNotFoundException e) {
      // do nothing
    }
    return records;
  }

  public static void reportCrashes(Context context, String key, String cacheFilePath) {
    String logString = new StringBuilder(strings[15]).append(key).append(strings[11])
          .append(cacheFilePath).toString();
    Logger.debug(strings[13], logString);
    if (StringUtils.isEmpty(key)) {
      Logger.debug(strings[13], strings[12]);
      return;
    }
    if (key.equals(strings[14])) {
      CrashHandler crashHandler = CrashHandler.getInstance();
      if (context != null) {
        if (ConnectionManager.isReportAllowed()) {
          if (crashHandler.acquireLock(context)) {
            JSONObject entity = buildReport(context);
            if (entity != null) {
              ConfigParser.sendReport(context, entity);
              CrashHandler.deleteCache(context);
            }
            crashHandler.unlockFile();
          } else {
            Logger.debug(strings[13], strings[9]);
          }
        }
      } else {
        Logger.warn(strings[13], strings[10]);
      }
    } else {
      Logger.warn(strings[13], strings[16]);
    }
  }
}
