/*
 * Wraps the JPush SDK as a BasePushClient: start stores the callback, initialises the SDK and
 * hands the callback to JPushReceiver, which forwards registration ids and messages, while
 * getPushInfo reports the type "jpush" with the SDK's current registration id.
 */
package com.rensatia.alicashier.push.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import com.rensatia.alicashier.push.BasePushClient;
import com.rensatia.alicashier.push.PushCallback;

import java.util.LinkedHashMap;
import java.util.Map;

public class JPushClient extends BasePushClient {

    private PushCallback callback;

    public JPushClient(Context context) {
        super(context);
    }

    @Override
    public Map<String, String> getPushInfo() {
        // LinkedHashMap keeps insertion order, so pushType always comes before pushToken.
        Map<String, String> push = new LinkedHashMap<>();
        push.put("pushType", "jpush");
        push.put("pushToken", JPushInterface.getRegistrationID(this.context));
        return push;
    }

    @Override
    public void start(PushCallback callback) {
        this.callback = callback;
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this.context);
        JPushReceiver.register(this.context, this.callback);
    }

}
