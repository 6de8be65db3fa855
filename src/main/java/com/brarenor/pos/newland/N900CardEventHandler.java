/*
 * Turns a card-reader event from the terminal into a card read, choosing a path from the first
 * card type reported. Magnetic-stripe cards are read here directly: the tracks are read, a PIN
 * request goes to the listener, and the calling thread blocks on a semaphore until unlock()
 * delivers the PIN block. Chip and contactless cards are handed to the device's EMV module through
 * an N900TransferListener, and later PIN messages passed to unlock() are forwarded to it.
 * cardType, set by each handler, decides which route unlock() takes, so unlock() must follow the
 * handler for the same card.
 */
package com.brarenor.pos.newland;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.brarenor.pos.IPosCardEventHandler;
import com.brarenor.pos.IPosConnection;
import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;
import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.cardreader.CommonCardType;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.cardreader.OpenCardReaderResult;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.math.BigDecimal;
import java.util.concurrent.Semaphore;

public class N900CardEventHandler implements IPosCardEventHandler<OpenCardReaderEvent> {
    
    private static final String TAG = N900CardEventHandler.class.getSimpleName();
    /**
     * 1 means swipe, 2 contact chip and 3 contactless; it stays 0 until a handler runs, and it
     * selects the branch taken in unlock().
     */
    public int cardType;
    private Device device;
    /**
     * Starts with zero permits, so lockThread() blocks until unlock() releases one for a swiped
     * card.
     */
    private Semaphore semaphore;
    /**
     * Written by unlock() before the semaphore is released, then read by mscCardHandler once it
     * wakes.
     */
    private byte[] pinBlock;
    private boolean isCanceled;
    private Context context;
    private N900TransferListener n900TransferListener;
    /**
     * When true, a swiped card whose track two marks it as a chip card is refused, so the chip or
     * contactless interface must be used instead.
     */
    private boolean swipedMustUpgrade = true;

    public boolean isSwipedMustUpgrade() {
        return swipedMustUpgrade;
    }

    public void setSwipedMustUpgrade(boolean swipedMustUpgrade) {
        this.swipedMustUpgrade = swipedMustUpgrade;
    }
    
    /**
     * Only an N900Connection is accepted. Its device is copied here, so connect() should already
     * have run; if the device is still null, the card handlers do nothing.
     */
    public N900CardEventHandler(IPosConnection iPosConnection, Context context) {
        if (iPosConnection instanceof N900Connection) {
            N900Connection n900Connection = (N900Connection) iPosConnection;
            this.context = context;
            this.device = n900Connection.device;
            semaphore = new Semaphore(0);
        } else {
            throw new ClassCastException("类型不匹配");
        }
    }
    
    @Override
    public void handleCardReaderEvent(String money, OpenCardReaderEvent event, IPosTransferListener listener) {
        if (listener == null) {
            throw new NullPointerException("IPosTransferListener must not be empty");
        }
        if (event == null) {
            throw new NullPointerException("请先刷卡");
        }
        // An unsuccessful event, or one without a result, produces no callback at all.
        if (event.isSuccess()) {
            OpenCardReaderResult openCardReaderResult = event.getOpenCardReaderResult();
            if (openCardReaderResult != null) {
                CommonCardType[] responseCardTypes = openCardReaderResult.getResponseCardTypes();
                if (responseCardTypes == null || responseCardTypes.length < 1) {
                    listener.onError(new Exception("处理卡片事件异常"));
                } else {
                    // Only the first reported type is used, and types other than these three are
                    // ignored without a callback. In each case onEventStart() is sent before the
                    // handler runs.
                    switch (responseCardTypes[0]) {
                        case MSCARD:
                            listener.onEventStart();
                            mscCardHandler(money, event, listener);
                            break;
                        case RFCARD:
                            listener.onEventStart();
                            nfcCardHandler(money, event, listener);
                            break;
                        case ICCARD:
                            listener.onEventStart();
                            icCardHandler(money, event, listener);
                            break;
                    }
                }
            }
        }
    }
    
    @Override
    public void mscCardHandler(String money, OpenCardReaderEvent event, IPosTransferListener listener) {
        cardType = 1;
        OpenCardReaderResult openCardReaderResult = event.getOpenCardReaderResult();
        if (openCardReaderResult != null) {
            // Track data is read only when the reader flagged it as correctly read and a device
            // exists; otherwise the listener gets a failure.
            boolean MSDDataCorrectly = openCardReaderResult.isMSDDataCorrectly();
            if (MSDDataCorrectly && device != null) {
                SwipResult swipResult;
                Swiper swiper = (Swiper) device.getStandardModule(ModuleType.COMMON_SWIPER);
                // Reads tracks two and three in plain form from the swiper module.
                swipResult = swiper.readPlainResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK,SwiperReadModel.READ_THIRD_TRACK});
                if (swipResult != null) {
                    SwipResultType swipResultType = swipResult.getRsltType();
                    if (swipResultType == SwipResultType.SUCCESS) {
                        byte[] trackTwo = swipResult.getSecondTrackData();
                        byte[] trackThree = swipResult.getThirdTrackData();
                        // only the track lengths are logged, never the track contents
                        Log.d(TAG,"二磁道:" + (trackTwo == null ? "null" : "<" + trackTwo.length + " bytes>") + "\r\n");
                        Log.d(TAG,"三磁道:" + (trackThree == null ? "null" : "<" + trackThree.length + " bytes>") + "\r\n");
                        Log.d(TAG,"刷卡成功\r\n");
                        Log.d(TAG,"请输入密码\r\n");
                        String cardNumber = swipResult.getAccount().getAcctNo();
                        CardInfo cardInfo = new CardInfo();
                        cardInfo.setCardNumber(cardNumber);
                        cardInfo.setCardExpirationDate(swipResult.getValidDate());
                        // Track two becomes a string of one char per byte; a missing track becomes
                        // an empty string, which isICCard treats as not a chip card.
                        String trackTwoStr = trackTwo != null ? decodeToString(trackTwo, 0, trackTwo.length) : "";
                        if (isICCard(trackTwoStr) && swipedMustUpgrade) {
                            listener.onError(new Exception("此卡是芯片卡,请插卡或挥卡"));
                        } else {
                            // After the PIN request, lockThread() waits until unlock() is called
                            // with cardType 1, which sets pinBlock and isCanceled before releasing
                            // the permit.
                            listener.sendPinRequest(cardNumber);
                            try {
                                lockThread();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            // The PIN block and track two are stored even when input was canceled;
                            // the cancel flag only chooses which callback is sent.
                            cardInfo.setPinBins(pinBlock);
                            cardInfo.setTrack2(trackTwo);
                            if (isCanceled) {
                                listener.onError(new Exception("PIN input is canceled"));
                            } else {
                                listener.onCardEventFinished(true, cardInfo);
                            }
                        }
                    } else {
                        listener.onError(new Exception("刷卡失败"));
                    }
                } else {
                    listener.onError(new Exception("刷卡失败"));
                }
            } else {
                listener.onError(new Exception("刷卡失败"));
            }
        }
    }
    
    @Override
    public void nfcCardHandler(String money, OpenCardReaderEvent event, IPosTransferListener listener) {
        cardType = 3;
        if (device != null) {
            // Contactless cards go through the EMV module. The wrapper listener is kept in a field
            // so that unlock() can forward PIN messages to it.
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(listener);
            n900TransferListener.cardType = 3;
            EmvTransController controller = emvModule.getEmvTransController(n900TransferListener);
            if (controller != null) {
                // money is parsed as a decimal, so it must be a plain number such as 12.50 or
                // BigDecimal throws NumberFormatException; the second amount is fixed at zero.
                controller.startEmv(new BigDecimal(money), new BigDecimal("0"),true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }
    
    @Override
    public void icCardHandler(String money, OpenCardReaderEvent event, IPosTransferListener listener) {
        // Same flow as the contactless handler except for cardType 2; both leave unlock()
        // forwarding messages rather than releasing the semaphore.
        cardType = 2;
        if (device != null) {
            EmvModule emvModule = (EmvModule) device.getExModule("EMV_INNERLEVEL2");
            emvModule.initEmvModule(context);
            n900TransferListener = new N900TransferListener(listener);
            n900TransferListener.cardType = 2;
            EmvTransController controller = emvModule.getEmvTransController(n900TransferListener);
            if (controller != null) {
                controller.startEmv(new BigDecimal(money), new BigDecimal("0"), true);
                Log.d(TAG, "NFC读卡器模块启动成功");
            }
        }
    }
    
    
    @Override
    public void lockThread() throws InterruptedException {
        // Waits for one permit; each release in unlock() wakes one waiting swipe.
        semaphore.acquire();
    }
    
    @Override
    public void unlock(Message msg) throws Exception {
        // For a swipe, msg.obj must hold the PIN block bytes, and msg.what 21 marks a cancel while
        // 19 marks completion; any other what keeps the previous flag. For chip and contactless
        // cards the message goes on to the transfer listener's PIN handler, and with cardType 0
        // nothing happens.
        switch (cardType) {
            case 1:
                pinBlock = (byte[]) msg.obj;
                switch (msg.what) {
                    case 21:
                        isCanceled = true;
                        break;
                    case 19:
                        isCanceled = false;
                        break;
                }
                if (semaphore != null) {
                    semaphore.release();
                }
                break;
            case 2:
            case 3:
                if (n900TransferListener != null) {
                    n900TransferListener.getPinEventHandler().sendMessage(msg);
                }
                break;
        }
    }
    
    @Override
    public int getCardType() {
        return cardType;
    }
    
    /**
     * 判断是否是IC卡: takes the three chars starting five places after '=' in track two;
     * if they start with "2" or "6" then it is an IC card
     */
    public boolean isICCard(String trackTwo) {
        // Example: for "1234=56782XY" the '=' is at index 4, so chars 9 to 11 give "2XY" and the
        // result is true. Any exception, such as the one from the empty string passed for a
        // missing track, gives false.
        boolean isIC = false;
        try {
            int fieldOfCDCMIndex = trackTwo.indexOf("=");
            if (trackTwo.substring(fieldOfCDCMIndex + 5, fieldOfCDCMIndex + 8).startsWith("2")
                    || trackTwo.substring(fieldOfCDCMIndex + 5, fieldOfCDCMIndex + 8).startsWith("6")) {
                isIC = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return isIC;
    }
    
    /**
     * Casts each byte straight to a char, so ASCII track digits come through unchanged; start +
     * length must not exceed the array length.
     */
    public String decodeToString(final byte[] bytes, int start, int length) {
        StringBuilder strBuilder = new StringBuilder();
        for (int i = start; i < start + length; i++) {
            strBuilder.append(Character.toString((char) bytes[i]));
        }
        return strBuilder.toString();
    }
}
