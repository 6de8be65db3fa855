/*
 * Downloads data over HTTP GET with retries. requestResponse hands back a library HttpResponse
 * once the status is 200. downloadBytes runs fetchBytes repeatedly; fetchBytes opens an
 * HttpURLConnection, reads the whole body and checks it against the declared length. Both paths
 * set the same request headers from the strings table and log through JPushLogger under the tag at
 * index 2. Intervals outside 200–60000 ms fall back to 2000 ms, and interrupted sleeps are
 * ignored, so retrying continues.
 */
package cn.jpush.android.http;

import android.os.Build;

import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jpush.android.logging.JPushLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.SSLPeerUnverifiedException;

public final class HttpDownloader
{
  /**
   * Filled once in the static block; the methods below pick log tags, header names and values, and
   * message prefixes from it by fixed index.
   */
  private static final String[] strings;
  
  static
  {
    String[] encoded = { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "" };
    String[] decoded = new String[encoded.length];
    for (int index = 0; index < encoded.length; index++) {
      decoded[index] = decode(encoded[index]);
    }
    strings = decoded;
  }
  
  // XOR-decodes an obfuscated string; the first character is always processed
  private static String decode(String encoded)
  {
    char[] chars = encoded.toCharArray();
    int position = 0;
    do
    {
      int keyIndex = position % 5;
      // The key cycles with the position: positions 0, 5, 10… use 18, then 27, 106, 76 and 72.
      // Since XOR is its own inverse, applying it twice restores the input.
      chars[position] = (char)(chars[position] ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 72 : 76 : 106 : 27 : 18));
      position++;
    } while (position < chars.length);
    return new String(chars).intern();
  }
  
  /**
   * Tries the GET up to six times (attempt 0 through 5), sleeping a fixed interval between tries.
   * It returns on the first 200; otherwise it returns the last response obtained, or null if every
   * try threw before getting one.
   */
  public static HttpResponse requestResponse(String url, int retries, long interval)
  {
    JPushLogger.info(strings[2], strings[18] + url);
    if ((interval < 200L) || (interval > 60000L)) {
      interval = 2000L;
    }
    HttpResponse response = null;
    int attempt = 0;
    for (;;)
    {
      try
      {
        HttpRequest request = new HttpRequest(url);
        request.setRequestProperty(strings[9], strings[11]);
        request.setRequestProperty(strings[7], strings[15]);
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
          System.setProperty(strings[6], strings[3]);
        }
        response = HttpUtils.httpGet(null, request);
        int responseCode = response.getResponseCode();
        JPushLogger.debug(strings[2], strings[8] + responseCode);
        if (200 == responseCode) {
          return response;
        }
      }
      catch (Exception exception)
      {
        JPushLogger.logException(strings[2], strings[14], exception);
      }
      catch (AssertionError assertionError)
      {
        JPushLogger.warn(strings[2], strings[19] + assertionError.toString());
      }
      if (attempt >= 5) {
        return response;
      }
      attempt++;
      try
      {
        Thread.sleep(interval);
      }
      catch (InterruptedException interruptedException) {}
    }
  }
  
  /**
   * Runs up to four rounds of fetchBytes, each with 5 retries and a 5000 ms base interval, and
   * returns the first non-null body, or null after the fourth round fails.
   */
  public static byte[] downloadBytes(String url, int retries, long interval, int reserved)
  {
    byte[] data = null;
    for (int attempt = 0; attempt < 4; attempt++)
    {
      data = fetchBytes(url, 5, 5000L);
      if (data != null) {
        return data;
      }
    }
    return null;
  }
  
  private static byte[] fetchBytes(String url, int retries, long interval)
  {
    // A retry count outside 1–10 becomes 1, and the loop makes up to maxRetries+1 connections; for
    // example, retries 5 allows six.
    int maxRetries = (retries > 0 && retries <= 10) ? retries : 1;
    long retryInterval = (interval >= 200L && interval <= 60000L) ? interval : 2000L;
    JPushLogger.info(strings[2], strings[4] + url);
    InputStream stream = null;
    HttpURLConnection connection = null;
    int attempt = 0;
    for (;;)
    {
      // These are reset on every attempt. received becomes true only after a 200 response has been
      // read, and that ends the loop whatever the body turns out to be.
      boolean received = false;
      int responseCode = 0;
      int contentLength = 0;
      byte[] data = null;
      try
      {
        connection = (HttpURLConnection)new URL(url).openConnection();
        connection.setRequestProperty(strings[7], strings[15]);
        connection.addRequestProperty(strings[9], strings[11]);
        if (Integer.parseInt(Build.VERSION.SDK) < 8) {
          System.setProperty(strings[6], strings[3]);
        }
        responseCode = connection.getResponseCode();
        JPushLogger.debug(strings[2], strings[8] + responseCode);
        if (responseCode == 200)
        {
          contentLength = connection.getContentLength();
          stream = connection.getInputStream();
          if (stream != null) {
            data = HttpUtils.readInputStream(stream);
          } else {
            data = null;
          }
          received = true;
        }
      }
      catch (SSLPeerUnverifiedException sslException)
      {
        JPushLogger.error(strings[2], strings[16]);
      }
      catch (Exception exception)
      {
        JPushLogger.logException(strings[2], strings[14], exception);
      }
      finally
      {
        // The stream and connection are released after every attempt, before the result is judged,
        // so no retry keeps the previous connection open.
        if (stream != null) {
          try
          {
            stream.close();
          }
          catch (IOException ioException) {}
        }
        if (connection != null) {
          connection.disconnect();
        }
      }
      if (received)
      {
        if (200 == responseCode)
        {
          Exception failure;
          // A body shorter than the declared length counts as truncated and yields null. An
          // unknown length of -1 lets any body through, while a declared length of zero is
          // rejected in the else branch.
          if (contentLength != 0)
          {
            try
            {
              if (data.length < contentLength)
              {
                JPushLogger.info(strings[2], strings[1]);
                return null;
              }
              return data;
            }
            catch (Exception exception)
            {
              // Reached when the body stream was null but a nonzero length was declared, because
              // reading data.length then throws.
              failure = exception;
            }
          }
          else
          {
            try
            {
              JPushLogger.info(strings[2], strings[12]);
              return null;
            }
            catch (Exception exception)
            {
              failure = exception;
            }
          }
          JPushLogger.logException(strings[2], strings[5], failure);
          return null;
        }
        if (400 == responseCode)
        {
          JPushLogger.info(strings[2], strings[17] + url);
          return null;
        }
        if (404 == responseCode)
        {
          JPushLogger.info(strings[2], strings[13] + url);
          return null;
        }
        JPushLogger.info(strings[2], strings[10] + responseCode + strings[0] + url);
        return null;
      }
      // Non-200 statuses and exceptions leave received false and end up here, where they are
      // retried until the count runs out.
      if (attempt >= maxRetries) {
        return null;
      }
      // With a retryInterval of 5000 and five retries, the waits are 5, 10, 15, 20 and 25 seconds.
      attempt++;
      try
      {
        // waits longer after each failed attempt
        Thread.sleep(attempt * retryInterval);
      }
      catch (InterruptedException interruptedException) {}
    }
  }
}
