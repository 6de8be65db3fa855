/*
 * Opens and cancels the terminal's combined card reader, which waits for a swipe, chip insert or
 * contactless tap and reports the event to a listener. The card reader is copied from an
 * N900Connection at construction, so that connection must be connected first or both methods find
 * no reader.
 */
package com.brarenor.pos.newland;

import com.brarenor.pos.IPosCardReader;
import com.brarenor.pos.IPosConnection;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;

import java.util.concurrent.TimeUnit;

public class N900CardReader implements IPosCardReader<DeviceEventListener<OpenCardReaderEvent>> {

    private CardReader cardReader;
    private N900Connection n900Connection;
    
    public N900CardReader(final  IPosConnection iPosConnection) {
        if (iPosConnection instanceof N900Connection) {
            n900Connection = (N900Connection) iPosConnection;
            cardReader = n900Connection.cardReader;
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }
    
    @Override
    public synchronized void openCardReader(final DeviceEventListener<OpenCardReaderEvent> deviceEventListener) throws Exception{
        // With no card reader this returns quietly. A busy device is rejected first, and isBusy()
        // itself throws when the connection has no device.
        if (cardReader != null) {
            if (n900Connection == null || n900Connection.isBusy()){
                throw new RuntimeException("Connection is break down or Device is busy");
            }
            // Listens on the chip, contactless and swipe modules at once, and times out after 60
            // seconds.
            cardReader.openCardReader("请刷卡或者插入IC卡", new ModuleType[]{ModuleType.COMMON_ICCARDREADER,ModuleType.COMMON_RFCARDREADER,ModuleType.COMMON_SWIPER},
                    null, true, true, 60L, TimeUnit.SECONDS, deviceEventListener);
        }
    }

    @Override
    public void cancelCardReader() throws Exception {
        if (cardReader == null) {
            throw new Exception("读卡模块未启动");
        }
        cardReader.cancelCardRead();
    }

}
