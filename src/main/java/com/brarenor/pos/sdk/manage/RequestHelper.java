/*
 * Sends ISO messages to the configured socket server over a fresh SocketClient per request and
 * parses the reply. It reports the outcome through an IsoCallback or an IsoResponse.
 * requestServerWithBytes and requestServerSychronized run on the caller's thread. requestServer
 * and requestServerEncryption start a new thread, so their callbacks fire off the caller's thread.
 * In every variant a null reply becomes an "Unknown error", and IOException or MessageException is
 * reported instead of thrown.
 */
package com.brarenor.pos.sdk.manage;

import com.brarenor.core.IsoCallback;
import com.brarenor.core.MessageCalculator;
import com.brarenor.core.iso.MessageException;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.MessageParser;
import com.brarenor.core.iso.IsoResponse;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.constant.Config;

import java.io.IOException;

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    /**
     * Each byte becomes two hex characters, which is why the string offsets are 22 and 16. A
     * 30-byte input gives back its bytes 11 to 21. An input shorter than 19 bytes makes substring
     * throw StringIndexOutOfBoundsException.
     */
    private static byte[] getMAB(byte[] resp_bytes) {
        String respHex = HexUtil.toHexString(resp_bytes, 0, resp_bytes.length);
        // Drops the first 11 bytes and the last 8 bytes
        respHex = respHex.substring(22, respHex.length() - 16);
        return HexUtil.toBytes(respHex);
    }


    /**
     * Blocks the calling thread for the whole connect, send and receive exchange, bounded by
     * Config.SocketServer.TIMEOUT on reads.
     */
    public static void requestServerWithBytes(byte[] bytes, final IsoCallback listener) {
        SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
        try {
            byte[] resp = socketClient.callServer(bytes);
            // SocketClient returns null when the server closes before sending a length header or
            // before the full body arrives.
            if (resp == null) {
                Exception e = new Exception("Unknown error");
                listener.onError(e);
            } else {
                // The parser receives only the reply body, because callServer strips the two
                // length bytes.
                MessageParser parser = new MessageParser();
                try {
                    IsoMessage message = parser.parse(resp);
                    listener.onResult(message);
                } catch (final MessageException e) {
                    listener.onError(e);
                }
            }
        } catch (final IOException e) {
            listener.onError(e);
        }
    }

    public static void requestServer(final IsoMessage request, final IsoCallback listener) {
        // A new thread is started for every call, and nothing joins it or limits how many run at
        // once.
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
                try {
                    byte[] resp = socketClient.callServer(request.toBytes());
                    if (resp == null) {
                        Exception e = new Exception("Unknown error");
                        listener.onError(e);
                    } else {
                        MessageParser parser = new MessageParser();
                        try {
                            IsoMessage message = parser.parse(resp);
                            listener.onResult(message);
                        } catch (final MessageException e) {
                            listener.onError(e);
                        }
                    }
                } catch (final IOException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    public static void requestServerEncryption(final IsoMessage request, final MessageCalculator messageCalculator, final IsoCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
                try {
                    // The MessageCalculator is used twice: to add a MAC when packing the request,
                    // and again when parsing the reply.
                    byte[] resp = socketClient.callServer(request.toBytesWithMac(messageCalculator));
                    if (resp == null) {
                        Exception e = new Exception("Unknown error");
                        listener.onError(e);
                    } else {
                        MessageParser parser = new MessageParser();
                        try {
                            // unpack() is applied to the result of parseWithMac before it reaches
                            // the listener.
                            IsoMessage message = parser.parseWithMac(resp, messageCalculator).unpack();
                            listener.onResult(message);
                        } catch (final MessageException e) {
                            listener.onError(e);
                        }
                    }
                } catch (final IOException e) {
                    listener.onError(e);
                }
            }
        }).start();
    }

    /**
     * As a static synchronized method it locks on the RequestHelper class, so concurrent callers
     * of this method run one at a time. The asynchronous methods do not take that lock.
     */
    public synchronized static IsoResponse requestServerSychronized(IsoMessage request) {
        SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
        // Exactly one of result or error is set before returning.
        IsoResponse syncResult = new IsoResponse();
        try {
            byte[] resp = socketClient.callServer(request.toBytes());
            if (resp == null) {
                Exception e = new Exception("Unknown error");
                syncResult.setError(e);
            } else {
                MessageParser parser = new MessageParser();

                try {
                    IsoMessage message = parser.parse(resp);
                    syncResult.setResult(message);
                } catch (final MessageException e) {
                    syncResult.setError(e);
                }
            }
        } catch (final IOException e) {
            syncResult.setError(e);
        }
        return syncResult;
    }
}
