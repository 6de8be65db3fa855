/*
 * Uploads cached crash records on a thread of their own for a CrashHandler owner. run takes the
 * owner's in-process lock and file lock, builds one report from the cached records, and sends it
 * as a one-element array with itself as the callback. It then releases the lock. onResult deletes
 * the cache when the response code is 0.
 */
package cn.jiguang.app.monitor;

import cn.jiguang.state.ConfigParser;
import cn.jiguang.core.state.ReportCallback;
import cn.jiguang.log.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

final class CrashUploadThread extends Thread implements ReportCallback {

  private static final String[] strings = new String[]
  {
    /* 0 */ "Ocss/RWc{{(:}jr)swzo/UL",
    /* 1 */ "^bvy\"Egxr-ydgl(Ocss#",
    /* 2 */ "$99ddc",
    /* 3 */ "\t~z.",
  };

  final CrashHandler owner;

  CrashUploadThread(CrashHandler owner) {
    this.owner = owner;
  }

  @Override
  public final void onResult(int responseCode) {
    Logger.warn(strings[2], strings[3] + responseCode);
    if (responseCode == 0)
      CrashHandler.deleteCache(owner.context);
  }

  @Override
  public final void run() {
    if (owner.context == null) {
      Logger.warn(strings[2], strings[1]);
      return;
    }
    // If the lock can't be taken, nothing is sent and only a debug line is logged.
    if (owner.acquireLock(owner.context)) {
      JSONObject crashEntity = CrashHandler.buildReport(owner.context);
      if (crashEntity != null) {
        JSONArray pack = new JSONArray().put(crashEntity);
        ConfigParser.sendReports(owner.context, pack, this);
      }
      owner.unlockFile();
    } else
      Logger.debug(strings[2], strings[0]);
  }
}
