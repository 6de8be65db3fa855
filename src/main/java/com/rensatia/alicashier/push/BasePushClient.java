/*
 * Base for PushClient implementations; it keeps the Context each client is built with in a public
 * field.
 */
package com.rensatia.alicashier.push;

import android.content.Context;

public abstract class BasePushClient implements PushClient {

    public Context context;

    public BasePushClient(Context context) {
        this.context = context;
    }
}
