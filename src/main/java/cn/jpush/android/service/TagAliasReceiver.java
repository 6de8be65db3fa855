/*
 * Receives broadcasts reporting the outcome of a tag or alias operation, finds the pending
 * callback registered under the id carried in the intent, removes it from PendingCallbackManager
 * and hands it the result code with the stored alias and tags. Extra keys, the action compared
 * against and log texts all come from a string table decoded at class load. One action forces the
 * result code to DEFAULT_ERROR_CODE; any other passes on the code from the intent.
 */
package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.api.TagAliasCallbackHolder;
import cn.jpush.android.api.TagAliasErrorCode;
import cn.jpush.android.util.Logger;

public class TagAliasReceiver
  extends BroadcastReceiver
{
  /**
   * Decoded strings read by index in onReceive as log tag, extra keys, action and message parts.
   */
  private static final String[] stringTable;
  
  static
  {
    // The strings are stored XOR-encoded and decoded once when the class is loaded.
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int i = 0; i < encoded.length; i++) {
      decoded[i] = decode(encoded[i]);
    }
    stringTable = decoded;
  }
  
  private static String decode(String s)
  {
    char[] cs = s.toCharArray();
    for (int i = 0; i < cs.length; i++)
    {
      // keyIndex cycles 0 to 4, so characters 0, 5, 10 and so on share one key; the result is
      // interned.
      int keyIndex = i % 5;
      cs[i] = (char)(cs[i] ^ (keyIndex == 0 ? 72 : keyIndex == 1 ? 5 : keyIndex == 2 ? 45 : keyIndex == 3 ? 46 : 62));
    }
    return new String(cs).intern();
  }
  
  @Override
  public void onReceive(Context context, Intent intent)
  {
    if (intent == null)
    {
      Logger.error(stringTable[5], stringTable[8]);
      return;
    }
    // -1 is the default for a missing id and makes the method return below.
    long callbackId = intent.getLongExtra(stringTable[4], -1L);
    int errorCode = intent.getIntExtra(stringTable[10], 0);
    if (callbackId == -1L)
    {
      Logger.warn(stringTable[5], stringTable[1]);
      return;
    }
    Logger.debug(stringTable[5], stringTable[7] + callbackId + stringTable[6]
        + String.valueOf(PendingCallbackManager.getInstance().getCallbackCount()));
    TagAliasCallbackHolder holder;
    TagAliasCallback callback;
    if (stringTable[2].equals(intent.getAction()))
    {
      Logger.debug(stringTable[5], stringTable[3] + callbackId);
      holder = PendingCallbackManager.getInstance().getCallback(callbackId);
      if (holder != null)
      {
        callback = holder.callback;
        // Removed before calling back, so a repeated broadcast with this id finds no holder and
        // only logs a warning.
        PendingCallbackManager.getInstance().removeCallback(callbackId);
        if (callback != null)
        {
          errorCode = TagAliasErrorCode.DEFAULT_ERROR_CODE;
          callback.gotResult(errorCode, holder.alias, holder.tags);
        }
      }
      else
      {
        Logger.warn(stringTable[5], stringTable[0] + callbackId);
      }
    }
    else
    {
      Logger.debug(stringTable[5], stringTable[9] + errorCode + stringTable[7] + callbackId);
      holder = PendingCallbackManager.getInstance().getCallback(callbackId);
      if (holder != null)
      {
        callback = holder.callback;
        PendingCallbackManager.getInstance().removeCallback(callbackId);
        if (callback != null) {
          callback.gotResult(errorCode, holder.alias, holder.tags);
        }
      }
      else
      {
        Logger.warn(stringTable[5], stringTable[0] + callbackId);
      }
    }
    // Runs after dispatch whether or not a holder was found.
    PendingCallbackManager.getInstance().cleanUp(context);
  }
}
