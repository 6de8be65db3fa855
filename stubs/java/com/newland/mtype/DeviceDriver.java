package com.newland.mtype;

import android.content.Context;

import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public abstract class DeviceDriver {
    public abstract Device connect(Context context, NSConnV100ConnParams params,
                                   DeviceEventListener<ConnectionCloseEvent> listener) throws Exception;
}
