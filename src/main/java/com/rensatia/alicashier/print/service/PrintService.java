/*
 * Bound service that prints receipts sent to it over a Messenger. Binding creates and initializes
 * the printer and hands out the Messenger's binder; unbinding destroys the printer and sets it to
 * null. Each MSG_FROM_CLIENT message carries receipt JSON under "json_data". GsonUtil parses it
 * into a Receipt and the printer prints it. A copy of the message then goes back to replyTo as
 * MSG_TO_CLIENT.
 */
package com.rensatia.alicashier.print.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import com.rensatia.alicashier.model.Receipt;
import com.rensatia.alicashier.print.service.util.GsonUtil;

import printer.EvoPrinter;

public class PrintService extends Service {

    private static final String TAG = PrintService.class.getSimpleName();

    private IEvoPrinter printer;
    @SuppressLint("HandlerLeak")
    private Messenger mMessenger = new Messenger(new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied first because the Looper recycles msg after dispatch; the copy
            // keeps the request's data, so the reply echoes its json_data with only what changed.
            Message msgFromClient = Message.obtain(msg);

            if (msg.what == Constants.MSG_FROM_CLIENT) {
                try {
                    Bundle data = msg.getData();
                    String jsonData = data.getString("json_data");

                    // A missing or empty payload ends handling here, with no print and no reply.
                    if (TextUtils.isEmpty(jsonData)) {
                        return;
                    }

                    Receipt receipt;
                    try {
                        receipt = GsonUtil.fromJson(jsonData, Receipt.class);
                    } catch (RuntimeException e) {
                        // Unparseable "json_data" is dropped with no reply, like an empty one.
                        e.printStackTrace();
                        return;
                    }

                    // After unbind the printer is null, so a message still gets its reply but
                    // nothing is printed.
                    if (printer != null) {
                        printer.print(receipt);
                    }

                    msgFromClient.what = Constants.MSG_TO_CLIENT;
                    // No reply is sent if the client did not set replyTo.
                    if (msg.replyTo != null) {
                        msg.replyTo.send(msgFromClient);
                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            super.handleMessage(msg);
        }
    });

    @Override
    public IBinder onBind(Intent intent) {
        // A new printer is created and initialized on each bind; onUnbind destroys it again.
        printer = new EvoPrinter(getApplicationContext());
        printer.init();
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (printer != null) {
            printer.destroy();
            printer = null;
        }
        return super.onUnbind(intent);
    }
}
