package com.brarenor.pos.sdk.manage;

import com.brarenor.iso.IsoCallback;
import com.brarenor.iso.MacCalculator;
import com.brarenor.iso.exception.MessageException;
import com.brarenor.iso.message.IsoMessage;
import com.brarenor.iso.message.MessageParser;
import com.brarenor.iso.message.SyncResult;
import com.brarenor.iso.util.HexUtil;
import com.brarenor.pos.sdk.constant.Config;

import java.io.IOException;

public class RequestHelper {
    private static final String TAG = "RequestHelper";

    private static byte[] getMAB(byte[] resp_bytes) {
        String respHex = HexUtil.toHexString(resp_bytes, 0, resp_bytes.length);
        // Drops the first 11 bytes and the last 8 bytes
        respHex = respHex.substring(22, respHex.length() - 16);
        return HexUtil.fromHexString(respHex);
    }


    public static void requestServerWithBytes(byte[] bytes, final IsoCallback listener) {
        SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
        try {
            byte[] resp = socketClient.callServer(bytes);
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

    public static void requestServer(final IsoMessage request, final IsoCallback listener) {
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

    public static void requestServerEncryption(final IsoMessage request, final MacCalculator messageCalculator, final IsoCallback listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
                try {
                    byte[] resp = socketClient.callServer(request.toBytesWithMac(messageCalculator));
                    if (resp == null) {
                        Exception e = new Exception("Unknown error");
                        listener.onError(e);
                    } else {
                        MessageParser parser = new MessageParser();
                        try {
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

    public synchronized static SyncResult requestServerSychronized(IsoMessage request) {
        SocketClient socketClient = new SocketClient(Config.SocketServer.HOST, Config.SocketServer.PORT, Config.SocketServer.TIMEOUT);
        SyncResult syncResult = new SyncResult();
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
