/*
 * Listener that a PushClient reports to, receiving raw message strings, errors with an exception,
 * and pairs of info code and message.
 */
package com.rensatia.alicashier.push;

public interface PushCallback<T> {

    void onMessage(String message);

    void onError(String count, Exception e);

    void onInfo(String infoCode, String infoMsg);
}
