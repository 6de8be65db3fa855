/*
 * Connects to the terminal hardware and exposes its device, printer, card reader and PIN input as
 * public fields, which the other N900 classes copy when they are constructed. connect() must
 * therefore finish before those classes are created. isBusy() reports the device's busy state and
 * throws if there is no device yet.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Handler;

import com.brarenor.pos.IPosConnection;
import com.newland.mtype.ConnectionCloseEvent;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceDriver;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.printer.Printer;
import com.newland.mtypex.nseries.NSConnV100ConnParams;

public class N900Connection implements IPosConnection {
    
    public Printer printer;
    public CardReader cardReader;
    public Device device;
    public PinInput pinInput;
    private Context context;

    public N900Connection(final Context context) {
        this.context = context;
    }
    
    @Override
    public synchronized void connect() throws Exception {
        try {
        // The driver is loaded by class name at runtime; a missing class or a failed instantiation
        // is logged and rethrown to the caller.
        DeviceDriver driver = Class.forName("com.newland.me.K21Driver").asSubclass(DeviceDriver.class)
                .newInstance();
        NSConnV100ConnParams connPs = new NSConnV100ConnParams();
        if (driver != null) {
            // Connection-close events are received but ignored, so a dropped link does not clear
            // or change these fields.
            device = driver.connect(context, connPs, new DeviceEventListener<ConnectionCloseEvent>() {

                @Override
                public Handler getUIHandler() {
                    return null;
                }

                @Override
                public void onEvent(ConnectionCloseEvent event, Handler handler) {
                }
            });
        }
        // Modules are fetched only when the driver returned a device; otherwise the module fields
        // keep their earlier values.
        if (device != null) {
            printer = (Printer) device.getStandardModule(ModuleType.COMMON_PRINTER);
            cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
            pinInput = (PinInput) device.getStandardModule(ModuleType.COMMON_PININPUT);
        }
        }catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public boolean isBusy() {
        if (device == null) {
            throw new NullPointerException("Device is null");
        }
        return device.isBusy();
    }

}
