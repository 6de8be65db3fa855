package com.rensatia.alicashier.push;

import java.util.Map;

/**
 * Source of push messages; getPushInfo gives the parameters this client reports.
 */
public interface PushClient {
    void start(PushCallback callback);

    Map<String, String> getPushInfo();
}
