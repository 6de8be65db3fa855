package com.newland.me;

import android.content.Context;

import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class K21Driver extends DeviceDriver {
    public K21Driver() {
    }

    @Override
    public Device connect(Context context, NSConnV100ConnParams params,
                          DeviceEventListener<ConnectionCloseEvent> listener) {
        return N900Terminal.get().device();
    }
}
