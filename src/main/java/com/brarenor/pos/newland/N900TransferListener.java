/*
 * Answers the Newland SDK's EMV callbacks for one card transaction and reports the outcome to an
 * app-level IPosTransferListener held by weak reference. When a PIN is needed, the callback thread
 * asks the app listener and then blocks on a zero-permit semaphore. The app answers by posting
 * message 19 with the PIN block, or 21 for cancel, to pinEventHandler. The handler's own thread
 * stores pinBlock and isCanceled and releases a permit. cardType, a public field, decides what the
 * online step does. onEmvFinished and onFallback build a CardInfo, deliver it, and quit the
 * handler thread, after which PIN messages are no longer handled.
 */
package com.brarenor.pos.newland;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.brarenor.pos.IPosTransferListener;
import com.brarenor.pos.bean.CardInfo;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.level2.EmvCardholderCertType;
import com.newland.mtype.module.common.emv.level2.EmvLevel2ControllerExtListener;
import com.newland.mtype.tlv.TLVPackage;
import com.newland.mtype.util.Dump;
import com.newland.mtype.util.ISOUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

public class N900TransferListener implements EmvLevel2ControllerExtListener {
    private static String TAG = N900TransferListener.class.getSimpleName();
    /**
     * This starts with zero permits, so each acquire waits for one PIN message. The
     * release/acquire pair also makes the handler thread's writes to pinBlock and isCanceled
     * visible to the waiting thread.
     */
    private Semaphore semaphore;
    /**
     * Holds the EMV tags handed to setExternalInfoPackage to build the field 55 data. init fills
     * it once.
     */
    private List<Integer> L_55TAGS;
    /**
     * Starts empty and keeps the block from the last PIN message. getCardInfo therefore reports an
     * empty array when no PIN was asked for or the PIN was cancelled.
     */
    private byte[] pinBlock = new byte[]{};
    /**
     * Read only in onRequestOnline. A value of 2 finishes online at once and 3 asks for a PIN
     * first. Any other value leaves the controller uncalled.
     */
    public int cardType;
    /**
     * The handler sets this on each PIN message, and it stays false if no PIN was requested. When
     * it is true at the end, onEmvFinished reports onError instead of a card result.
     */
    private boolean isCanceled;
    /**
     * Weak, so this class does not keep the app listener alive. The uses below check get() for
     * null before calling it.
     */
    private WeakReference<IPosTransferListener> reference;
    private HandlerThread handlerThread;
    private Handler pinEventHandler;

    public N900TransferListener(IPosTransferListener listener) {
        init();
        initHandler();
        reference = new WeakReference<>(listener);
    }

    private void init() {
        semaphore = new Semaphore(0);
        L_55TAGS = new ArrayList<>();

        /****************************************
         * 基础信息域
         **************************************/
        L_55TAGS.add(0x9f26);   //应用密文
        L_55TAGS.add(0x9f27);   //密文信息数据
        L_55TAGS.add(0x9f10);   //发卡行应用数据
        L_55TAGS.add(0x9f37);   //不可预知数
        L_55TAGS.add(0x9f36);   //应用交易计数器
        L_55TAGS.add(0x95);     //终端验证结果
        L_55TAGS.add(0x9a);     //交易日期
        L_55TAGS.add(0x9c);     //交易类型
        L_55TAGS.add(0x9f02);   //授权金额
        L_55TAGS.add(0x5f2a);   //交易货币代码
        L_55TAGS.add(0x82);     //应用交互特征
        L_55TAGS.add(0x9f1a);   //终端国家代码
        L_55TAGS.add(0x9f03);   //其它金额
        L_55TAGS.add(0x9f33);   //终端性能
        L_55TAGS.add(0x9f74);   //电子现金发卡行授权码

        /****************************************
         * 可选信息域
         **************************************/
        L_55TAGS.add(0x9f34);   //持卡人验证方法结果
        L_55TAGS.add(0x9f35);   //终端类型
        L_55TAGS.add(0x9f1e);   //接口设备序列号
        L_55TAGS.add(0x84);     //专用文件名称
        L_55TAGS.add(0x9f09);   //软件版本号
        L_55TAGS.add(0x9f41);   //交易序列计数器
        L_55TAGS.add(0x91);     //发卡行认证数据
        L_55TAGS.add(0x71);     //发卡行脚本1
        L_55TAGS.add(0x72);     //发卡行脚本2
        L_55TAGS.add(0xDF31);   //发卡方脚本结果
        L_55TAGS.add(0x9f63);   //卡产品标识信息
        L_55TAGS.add(0x8a);
        L_55TAGS.add(0xdf32);
        L_55TAGS.add(0xdf33);
        L_55TAGS.add(0xdf34);
        L_55TAGS.add(0xdf75);   //交易结果

    }

    private void initHandler() {
        // A dedicated looper thread lets PIN messages be handled while the EMV callback thread is
        // blocked in acquire.
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        pinEventHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 19: // 密码输入完成
                        // msg.obj must be a byte[]. The fields are written before the release so
                        // the woken thread reads the new values.
                        pinBlock = (byte[])msg.obj;
                        isCanceled = false;
                        // If no thread is waiting, the release leaves a permit behind, and the
                        // next acquire returns at once with this PIN.
                        semaphore.release();
                        break;
                    case 21: // 密码输入取消
                        // Cancel resets the block to empty, so neither sendPinInputResult nor
                        // CardInfo carries a PIN.
                        pinBlock = new byte[]{};
                        isCanceled = true;
                        semaphore.release();
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler also run its own handleMessage, which this
                // Handler does not override.
                return false;
            }
        });
    }

    /**
     * The app posts its PIN result messages, with what set to 19 or 21, to this handler.
     */
    public Handler getPinEventHandler() {
        return pinEventHandler;
    }

    private void Logs(String msg) {
        Log.d(TAG,msg);
    }

    @Override
    public void onEmvFinished(boolean isSuccess, EmvTransInfo emvTransInfo) throws Exception {
        Logs("emv交易结束onEmvFinished");
        Logs(">>>>交易完成，交易结果(DF75):"+emvTransInfo.getExecuteRslt());
        Logs(">>>>交易完成，Serial number:"+emvTransInfo.getCardSequenceNumber());
        Logs("----8583 IC卡55域数据---表16　基本信息子域列表----");
        Logs(">>>>密文信息数据(9F27):"+(int) emvTransInfo.getCryptogramInformationData());
        Logs(">>>>不可预知数(9F37):"+Arrays.toString(emvTransInfo.getUnpredictableNumber()));
        Logs(">>>>应用交易计数器(9F36):"+Arrays.toString(emvTransInfo.getAppTransactionCounter()));
        Logs(">>>>终端验证结果(95):"+Arrays.toString(emvTransInfo.getTerminalVerificationResults()));
        Logs(">>>>交易日期(9A):"+emvTransInfo.getTransactionDate());
        Logs(">>>>交易类型(9C):"+emvTransInfo.getTransactionType());
        Logs(">>>>授权金额(9F02):"+emvTransInfo.getAmountAuthorisedNumeric());
        Logs(">>>>交易货币代码(5F2A):"+emvTransInfo.getTransactionCurrencyCode());
        Logs(">>>>应用交互特征(82):"+Arrays.toString(emvTransInfo.getApplicationInterchangeProfile()));
        Logs(">>>>终端国家代码(9F1A):"+emvTransInfo.getTerminalCountryCode());
        Logs(">>>>其它金额(9F03):"+emvTransInfo.getAmountOtherNumeric());
        Logs(">>>>终端性能(9F33):"+Arrays.toString(emvTransInfo.getTerminal_capabilities()));
        Logs(">>>>电子现金发卡行授权码(9F74):"+ Arrays.toString(emvTransInfo.getEcIssuerAuthorizationCode()));

        Logs("----8583 IC卡55域数据---可选信息子域列表----");
        Logs(">>>>持卡人验证方法结果(9F34):"+Arrays.toString(emvTransInfo.getCvmRslt()));
        Logs(">>>>终端类型(9F35):"+emvTransInfo.getTerminalType());
        Logs(">>>>接口设备序列号(9F1E):"+emvTransInfo.getInterface_device_serial_number());
        Logs(">>>>专用文件名称(84):"+Arrays.toString(emvTransInfo.getDedicatedFileName()));
        Logs(">>>>软件版本号(9F09):"+Arrays.toString(emvTransInfo.getAppVersionNumberTerminal()));
        Logs(">>>>交易序列计数器(9F41):"+Arrays.toString(emvTransInfo.getTransactionSequenceCounter()));

        Logs(">>>>发卡行脚本1(71):"+Arrays.toString(emvTransInfo.getIssuerScriptTemplate1()));
        Logs(">>>>发卡行脚本2(72):"+Arrays.toString(emvTransInfo.getIssuerScriptTemplate2()));
        Logs(">>>>发卡方脚本结果(DF31):"+Arrays.toString(emvTransInfo.getScriptExecuteRslt()));
        Logs(">>>>卡产品标识信息(9F63):"+Arrays.toString(emvTransInfo.getCardProductIdatification()));
        Logs(">>>>IC卡序列号:" + emvTransInfo.getCardSequenceNumber());
        getCardInfo(emvTransInfo, isSuccess);
        // A cancelled PIN is reported as an error even when isSuccess is true. Otherwise the card
        // data is delivered with the success flag.
        if (reference.get() != null) {
            if (isCanceled) {
                reference.get().onError(new Exception("PIN input is canceled"));
            } else {
                reference.get().onCardEventFinished(isSuccess, getCardInfo(emvTransInfo, isSuccess));
            }
        }
        // Stops the PIN thread's looper, so this instance cannot take another PIN after the flow
        // ends.
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }

    /**
     * Returns null only for a null emvTransInfo. Field 55 is packed from L_55TAGS only on success,
     * so failures and fallbacks carry a null field55. Track 2 is copied only when present, and the
     * PIN block is whatever the last PIN message left.
     */
    private CardInfo getCardInfo(EmvTransInfo emvTransInfo, boolean isSuccess) {
        TLVPackage tlvData = null;
        CardInfo cardInfo = null;
        if (emvTransInfo != null) {
            cardInfo = new CardInfo();
            if (isSuccess) {
                tlvData = emvTransInfo.setExternalInfoPackage(L_55TAGS);
            }
            // Field 55 is stored as the hex text of the packed TLV bytes.
            cardInfo.setField55(tlvData != null ? ISOUtils.hexString(tlvData.pack()) : null);
            if (emvTransInfo.getTrack_2_eqv_data() != null)
                cardInfo.setTrack2(emvTransInfo.getTrack_2_eqv_data());        //二磁道
            cardInfo.setSequenceSerialNum(emvTransInfo.getCardSequenceNumber());    //卡序列号
            cardInfo.setCardExpirationDate(emvTransInfo.getCardExpirationDate());      //卡有效期
            cardInfo.setPinBins(pinBlock);
            cardInfo.setCardNumber(emvTransInfo.getCardNo());
        }
        return cardInfo;
    }

    @Override
    public void onError(EmvTransController controller, Exception e) {
        Logs("emv交易失败");
        // String.valueOf turns a null message into the text "null" for the log.
        Log.e(TAG, String.valueOf(e.getMessage()));
        // The failure goes back to the SDK as an unsuccessful finish and is not reported to the
        // app listener here.
        controller.doEmvFinish(false);
    }

    @Override
    public void onFallback(EmvTransInfo emvTransInfo) throws Exception {
        Logs("ic卡交易环境不满足:交易降级...");
        if (reference.get() != null) {
            // Fallback is reported as an unsuccessful card event with no field 55, and then the
            // PIN thread is stopped.
            reference.get().onCardEventFinished(false, getCardInfo(emvTransInfo, false));
        }
        if (handlerThread != null) {
            handlerThread.quit();
        }
    }


    @Override
    public void onRequestOnline(final EmvTransController emvTransController,final EmvTransInfo emvTransInfo) throws Exception {

        TLVPackage tlvData = emvTransInfo.setExternalInfoPackage(L_55TAGS);
        Logs(">>>>请求联机交易onRequestOnline，交易结果(DF75):"+emvTransInfo.getExecuteRslt());
        Logs("开启联机交易");
        Logs(">>>>请求在线交易处理");
        Logs("终端验证结果(95):" + (emvTransInfo.getTerminalVerificationResults() == null ? "无返回" : Dump.getHexDump(emvTransInfo.getTerminalVerificationResults())));
        Logs("持卡人验证方法结果(9f34):" + (emvTransInfo.getCvmRslt() == null ? "无返回" : Dump.getHexDump(emvTransInfo.getCvmRslt())));
        Logs(">>>>卡序列号:"+emvTransInfo.getCardSequenceNumber());

        // Any cardType other than 2 or 3 passes through the switch without finishing the flow.
        switch (cardType) {
            case 2: // 直接完成联机
                emvTransController.doEmvFinish(true);
                break;
            case 3: // 先请求输入密码
                String cardNo = emvTransInfo.getCardNo();
                // A collected listener cannot take the PIN request, so the flow finishes as failed.
                IPosTransferListener onlineListener = reference.get();
                if(onlineListener == null){
                    emvTransController.doEmvFinish(false);
                    break;
                }
                onlineListener.sendPinRequest(cardNo);
                try {
                    // Blocks this SDK callback thread until the handler releases a permit. An
                    // interruption goes to the catch and finishes the flow as failed.
                    semaphore.acquire();
                    // Example: if the track 2 hex is 6222020012345678D25121010000, split("D")[1]
                    // is 25121010000 and the expiry becomes 2512. Hex with no 'D', or with fewer
                    // than four characters after it, throws here. The catch then finishes the flow
                    // as failed. This step also runs after a cancel, which onEmvFinished reports
                    // later.
                    if (emvTransInfo.getTrack_2_eqv_data() != null) {
                        // 从二磁道 'D' 分隔符后取卡有效期
                        emvTransInfo.setCardExpirationDate(ISOUtils.hexString(emvTransInfo.getTrack_2_eqv_data()).split("D")[1].substring(0, 4));
                    }
                    emvTransController.doEmvFinish(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    emvTransController.doEmvFinish(false);
                }
                break;
        }
    }


    /**
     * This only logs, and the controller gets no answer for application selection.
     */
    @Override
    public void onRequestSelectApplication(EmvTransController controller,
                                           EmvTransInfo emvTransInfo) throws Exception {
        Logs("错误的事件返回，不可能要求应用选择！");
    }

    @Override
    public void onRequestTransferConfirm(EmvTransController controller,
                                         EmvTransInfo emvTransInfo) throws Exception {
        Logs("交易确认完成");
        // Confirms every transfer automatically without asking the app.
        controller.transferConfirm(true);
    }

    /**
     * Empty, so no amount is supplied to the controller.
     */
    @Override
    public void onRequestAmountEntry(EmvTransController controller, EmvTransInfo emvTransInfo) {
    }


    @Override
    public void onRequestPinEntry(EmvTransController emvTransController, EmvTransInfo emvTransInfo) throws Exception {

        Logs("请输入6位的密码...");
        String cardNo = emvTransInfo.getCardNo();
        // Uses the same PIN wait as the online step, but the result goes to sendPinInputResult.
        // After a cancel, that result is the empty array.
        IPosTransferListener pinListener = reference.get();
        if(pinListener == null){
            emvTransController.doEmvFinish(false);
            return;
        }
        pinListener.sendPinRequest(cardNo);
        try {
            semaphore.acquire();
            emvTransController.sendPinInputResult(pinBlock);
        } catch (Exception e) {
            e.printStackTrace();
            emvTransController.doEmvFinish(false);
        }
    }


    /**
     * All five interceptor flags return true. Each matching answer method below returns a fixed
     * value and ignores its arguments.
     */
    @Override
    public boolean isAccountTypeSelectInterceptor() {
        return true;
    }

    @Override
    public boolean isCardHolderCertConfirmInterceptor() {
        return true;
    }

    @Override
    public boolean isEcSwitchInterceptor() {
        return true;
    }

    @Override
    public boolean isTransferSequenceGenerateInterceptor() {
        return true;
    }

    @Override
    public boolean isLCDMsgInterceptor() {
        return true;
    }

    @Override
    public int accTypeSelect() {
        return 1;
    }

    /**
     * Accepts every cardholder certificate without looking at certType or certNo.
     */
    @Override
    public boolean cardHolderCertConfirm(EmvCardholderCertType certType, String certNo) {
        return true;
    }

    @Override
    public int ecSwitch() {
        return 0;
    }

    @Override
    public int incTsc() {
        return 0;
    }

    /**
     * Returns the same constant whatever the title, message, confirm flag or timeout.
     */
    @Override
    public int lcdMsg(String title, String message, boolean confirm, int timeout) {
        return 1;
    }


}
