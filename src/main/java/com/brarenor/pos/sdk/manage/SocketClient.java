/*
 * Performs one request/response exchange over a new TCP socket per call. The request bytes are
 * written exactly as given. The reply is framed as a two-byte big-endian length followed by that
 * many body bytes, and only the body is returned. The streams and socket are closed after each
 * exchange. The timeout bounds each blocking read, not the connect.
 */
package com.brarenor.pos.sdk.manage;

import android.util.Log;

import com.brarenor.core.util.DebugLogger;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.sdk.CILSDK;
import com.brarenor.pos.sdk.constant.Config;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.nio.ByteBuffer;

public class SocketClient {
    private static final String TAG = "SocketClient";

    private String host = null;  //要连接的服务端IP地址
    private int port = 5811;    //要连接的服务端对应的监听端口
    private int timeout = 60000;

    /*客户端与服务端连接相关的变量*/
    private Socket socket = null;

    /**
     * @param host 要连接的服务端IP地址
     * @param port 要连接的服务端对应的监听端口
     */
    public SocketClient(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public SocketClient(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }


    public byte[] callServer(byte[] body) throws IOException {
        byte[] rspBytes = null;
        // Connection failures throw IOException to the caller before the try block, so nothing
        // needs closing in that case.
        socket = new Socket(host, port);
        socket.setSoTimeout(timeout);
        DataOutputStream os = new DataOutputStream(socket.getOutputStream());  //向服务器端发送数据流
        DataInputStream input = new DataInputStream(socket.getInputStream()); //服务器端返回的数据流
        if (socket != null && os != null && input != null) {
            try {
				// Hex logging is off when the encryption flag is "1" or "2". substring(4) drops
				// the first four hex characters, which is the first two bytes.
				if (CILSDK.DEBUG && !"1".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG) && !"2".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG)){
					String hexMsg = HexUtil.toHexString(body, 0, body.length);
					Log.d(TAG, "request : " + hexMsg);
					DebugLogger.log(hexMsg.substring(4));
				}
                os.write(body, 0, body.length);

                byte[] head = new byte[2];
                // A return of -1 means the server closed the stream before sending anything.
                int readRet = input.read(head);
                if (readRet == -1) {
                    return null;
                }

                String strLen = HexUtil.toHexString(head, 0, head.length);
                // The two header bytes become four hex digits parsed in base 16, which reads them
                // as an unsigned big-endian length: 0x01 0x2C gives 300.
                int rspLen = Integer.parseInt(strLen, 16);
                // This buffer holds the header plus the body and is only used for the debug log
                // below.
                ByteBuffer rspByteBuffer = ByteBuffer.allocate(rspLen + 2);
                rspByteBuffer.put(head);


                byte rspMsg[] = new byte[rspLen];
                int bodyRet = 0;
                // read may return fewer bytes than requested, so it loops until the declared
                // length is filled or the stream ends.
                while (bodyRet < rspLen) {
                    int n = input.read(rspMsg, bodyRet, rspLen - bodyRet);
                    if (n == -1) {
                        break;
                    }
                    bodyRet += n;
                }
                // A short body yields null, which RequestHelper reports as "Unknown error".
                if (bodyRet != rspLen) {
                    return null;
                }

                rspByteBuffer.put(rspMsg);

				if (CILSDK.DEBUG && !"1".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG) && !"2".equals(Config.IsoMsg.MSG_ENCRYPTF_FLAG)){
					String hexMsg = HexUtil.toHexString(rspByteBuffer.array(), 0, rspByteBuffer.array().length);
					Log.d(TAG, "response : " + hexMsg);
					DebugLogger.log(hexMsg.substring(4));
				}
                // Returns the body without its length header.
                return rspMsg;
            } finally {
                // Close errors are swallowed so they cannot replace the returned value or an
                // exception already in flight.
                try {
                    os.close();
                    input.close();
                    socket.close();
                } catch (IOException ignored) {

                }
            }
        } else {
            return rspBytes;
        }
    }
}
