/*
 * Wraps the Umeng PushAgent as a BasePushClient. start must run before getPushInfo, because start
 * creates the agent that getPushInfo reads the registration id from. start registers the device
 * and reports either the token through onInfo or a failure through onError. It also installs a
 * handler that forwards custom messages to the callback on the main thread.
 */
package com.rensatia.alicashier.push.umeng;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.rensatia.alicashier.push.BasePushClient;
import com.rensatia.alicashier.push.PushCallback;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.LinkedHashMap;
import java.util.Map;

public class UmengPushClient extends BasePushClient {

    @SuppressWarnings("unused")
    private static final String TAG = UmengPushClient.class.getSimpleName();
    private PushAgent pushAgent;
    private PushCallback callback;

    public UmengPushClient(Context context) {
        super(context);
    }

    @Override
    public Map<String, String> getPushInfo() {
        Map<String, String> push = new LinkedHashMap<>();
        push.put("pushType", "umeng");
        // Throws a NullPointerException if start has not run, because pushAgent is only assigned
        // there.
        push.put("pushToken", pushAgent.getRegistrationId());
        return push;
    }

    @Override
    public void start(PushCallback callback) {

        this.callback = callback;

        pushAgent = PushAgent.getInstance(context);

        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                UmengPushClient.this.callback.onInfo(deviceToken, "umeng");
            }

            @Override
            public void onFailure(String errorCode, String errorMessage) {
                // Code and message are joined with no separator, so "500" and "timeout" give
                // "500timeout"; no throwable is passed.
                UmengPushClient.this.callback.onError(errorCode + errorMessage, null);
            }
        });

        pushAgent.setResourcePackageName("com.rensatia.alicashier");

        UmengMessageHandler messageHandler = new UmengMessageHandler() {

            @Override
            public void dealWithCustomMessage(final Context context, final UMessage msg) {
                // Posting to the main looper makes the click tracking and onMessage run on the UI
                // thread rather than on the thread that delivered the message.
                new Handler(Looper.getMainLooper()).post(new Runnable() {

                    @Override
                    public void run() {
                        UTrack.getInstance(UmengPushClient.this.context).trackMsgClick(msg);
                        UmengPushClient.this.callback.onMessage(msg.custom);
                    }
                });
            }
        };

        pushAgent.setMessageHandler(messageHandler);
    }
}
