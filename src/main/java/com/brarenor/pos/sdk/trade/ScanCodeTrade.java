/*
 * Sends QR-code trades through a TransactionApi. cardTrade checks its inputs, fills an ISO field
 * map for the transaction type and hands it to the order, revoke or refund call; each reply
 * becomes a Trans wrapped in a CILResponse for the caller's callback. Queries go through
 * searchOrder instead, which polls sOrderQuery on a Timer until field 39 holds a code other than
 * 09 or 98 or the run count reaches the limit, and then may send a reversal. All state is static,
 * so every instance shares the last TransactionApi, stored request, timer and task, and a poll
 * needs cardTrade to have stored a TransactionApi first.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.AmountFormatter;
import com.brarenor.core.TransactionApi;
import com.brarenor.core.IsoCallback;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ScanCodeTrade implements TradeApi {
    private static final String TAG = "ScanCodeTrade";
    /**
     * Timer and task of the current order poll; searchOrder replaces both, and a poll's callbacks
     * cancel whichever pair is stored when they run.
     */
    private static volatile Timer timer;
    private static volatile SearchTimerTask task;
    /**
     * Request returned by the latest order or revoke call; error callbacks read this field when
     * they fire, not when they are created, so a later cardTrade may have replaced it by then.
     */
    private static PosRequest recordMessage;
    /**
     * Stored by cardTrade and read by sendReversal and by every SearchTimerTask run.
     */
    private static TransactionApi transactionApi;
    /**
     * Overwritten by each cardTrade call; the QR_TYPE request sends it as field 62.
     */
    private static String scanCodeId;

    @Override
    public void cardTrade(CardInfo cardInfo, TransactionInfo transactionInfo, TransactionApi transactionApi,
                          final Callback<CILResponse> transactionApiListener) {
        // A missing input is reported through onError with no request, and nothing is sent; a null
        // listener would itself throw NullPointerException here.
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
        } else if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
        } else {
            // Stored before the switch so that a query started below can reach it from the Timer's
            // background thread.
            ScanCodeTrade.transactionApi = transactionApi;

            String amount = transactionInfo.getAmount();
            final String transactionType = transactionInfo.getTransactionType();

            scanCodeId = transactionInfo.getScanCodeId();

            String referenceNumber = transactionInfo.getReferenceNumber();
            String batchNum = transactionInfo.getBatchNum();

            String traceNum = transactionInfo.getTraceNum();
            String transDate = transactionInfo.getTransDate();

            Map<String, String> map = new HashMap<String, String>();
            // A null type throws NullPointerException from the string switch, and a type matching
            // no case sends nothing and never calls the listener.
            switch (transactionType) {
                case "QR_TYPE":
                    map.put("F2_CARD_NUM", AmountFormatter.format(amount));
                    map.put("F4_AMOUNT", AmountFormatter.format(amount));
                    map.put("F22_POS_INPUT_STYLE", "040");
                    map.put("F23_CARD_SERIAL", "001");
                    map.put("F25_POS_COND_CODE", "31");
                    map.put("F62_TERMINAL_STATUS", scanCodeId);
                    map.put("C2", transactionInfo.getOrderId());
                    // The returned request is kept so that onError can hand it back, assembled
                    // into a CIL request, together with the exception.
                    recordMessage = transactionApi.sCanCodeOrder(map, new IsoCallback() {

                        @Override
                        public void onResult(IsoMessage m) {
                            Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                            transactionApiListener.onResult(new CILResponse(trans));
                        }

                        @Override
                        public void onError(Exception e) {
                            transactionApiListener.onError(TransactionUtils
                                    .assembleCILRequest(recordMessage.getMessage()), e);
                        }
                    });
                    break;
                // Revoke names the original trade by batch, trace and reference number, each put
                // as given, null included, since HashMap accepts null values.
                case "QR_CANCEL_TYPE":
                    map.put("F4_TRADE_MONEY", AmountFormatter.format(amount));
                    map.put("F22_POS_INPUT_STYLE", "040");
                    map.put("F23_CARD_SERIAL", "013");
                    map.put("F25_POS_COND_CODE", "30");
                    map.put("F61_1_BATCH_NO", batchNum);
                    map.put("F61_2_SERIAL_NO", traceNum);
                    map.put("F62_TERMINAL_STATUS", referenceNumber);
                    recordMessage = transactionApi.sCanCodeOrderRevoke(map, new IsoCallback() {

                        @Override
                        public void onResult(IsoMessage m) {
                            Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                            transactionApiListener.onResult(new CILResponse(trans));
                        }

                        @Override
                        public void onError(Exception e) {
                            transactionApiListener.onError(
                                    TransactionUtils.assembleCILRequest(recordMessage.getMessage()), e);
                        }
                    });
                    break;
                case "QR_QUERY_TYPE":
                    // Queries build their own field map in searchOrder and answer later from the
                    // timer thread rather than from this call.
                    searchOrder(transactionInfo, transactionApiListener);
                    break;
                case "QR_REFUND_TYPE":
                    map.put("F4_TRADE_MONEY", AmountFormatter.format(amount));
                    map.put("F22_POS_INPUT_STYLE", "040");
                    map.put("F23_CARD_SERIAL", "014");
                    map.put("F25_POS_COND_CODE", "30");
                    // Refund sends six zeros as batch and serial number and names the original
                    // trade by reference number, trade date and order id.
                    map.put("F61_1_BATCH_NO", "000000");
                    map.put("F61_2_SERIAL_NO", "000000");
                    map.put("F61_3_TRADE_DATE", transDate);
                    map.put("F62_TERMINAL_STATUS", referenceNumber);
                    map.put("C2", transactionInfo.getOrderId());
                    // The refund request is not stored, so its onError reports no request.
                    transactionApi.sCanCodeOrderRefund(map, new IsoCallback() {

                        @Override
                        public void onResult(IsoMessage m) {
                            Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                            transactionApiListener.onResult(new CILResponse(trans));
                        }

                        @Override
                        public void onError(Exception e) {
                            transactionApiListener.onError(null, e);
                        }
                    });
                    break;
            }
        }
    }

    /**
     * Reuses the query map, so entries this method does not overwrite, such as field 22, carry
     * over. The amount is taken from the passed transaction info. A reversal that fails is
     * reported to the caller's onError; its answer is not, as the last query's is reported.
     */
    private static void sendReversal(TransactionInfo transactionInfo, Map<String, String> map,
                                     final Callback<CILResponse> transactionApiListener) {
        map.put("F4_TRADE_MONEY", AmountFormatter.format(transactionInfo.getAmount()));
        // These overwrite the query's fields 23 and 25 in the map the calling SearchTimerTask also
        // holds, so that task's params change too.
        map.put("F23_CARD_SERIAL", "016");
        map.put("F25_POS_COND_CODE", "30");
        map.put("F62_TERMINAL_STATUS", transactionInfo.getReferenceNumber());
        map.put("F61_1_BATCH_NO", transactionInfo.getBatchNum());
        map.put("F61_2_SERIAL_NO", transactionInfo.getTraceNum());
        transactionApi.sCanCodeOrderCancel(map, new IsoCallback() {

            @Override
            public void onResult(IsoMessage m) {
            }

            @Override
            public void onError(Exception e) {
                transactionApiListener.onError(null, e);
            }
        });
    }

    // 用订单号去扫码平台查询订单，直到查询到有明确结果的订单状态为止.
    public static void searchOrder(TransactionInfo transactionInfo, final Callback<CILResponse> callback) {
        final Map<String, String> map = new HashMap<>();
        // Field 22 comes from the caller's input style, unlike the fixed 040 of the other QR
        // requests.
        map.put("F22_POS_INPUT_STYLE", transactionInfo.getPosTnputStyle());
        // Without a scan code id nothing is scheduled and the callback is never called. With one,
        // e.g. "1234" sets field 23 to 025 and "2345" to 015.
        if (!TextUtils.isEmpty(transactionInfo.getScanCodeId())) {
            // Reads the scan code id on the passed transactionInfo.
            map.put("F23_CARD_SERIAL", transactionInfo.getScanCodeId().startsWith("1") ? "025" : "015");
            map.put("F25_POS_COND_CODE", "30");
            String batchNum = transactionInfo.getBatchNum();
            // A null or empty batch falls back to six zeros, e.g. a null batch sends 000000.
            map.put("F61_1_BATCH_NO", TextUtils.isEmpty(batchNum) ? "000000" : batchNum);
            try {
                // An empty trace number, or any exception while reading it, also sends 000000.
                map.put("F61_2_SERIAL_NO", TextUtils.isEmpty(transactionInfo.getTraceNum()) ? "000000" : transactionInfo.getTraceNum());
            } catch (Exception e) {
                map.put("F61_2_SERIAL_NO", "000000");
            }
            // Cancels any earlier timer before replacing the static timer and task.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            task = new SearchTimerTask(map, transactionInfo, callback);
            // The first run starts at once; later runs follow getPeriod() milliseconds apart on
            // the Timer's own thread until a callback cancels the timer.
            timer.schedule(task, 0L, transactionInfo.getPeriod());
        }
    }

    /**
     * One polling job: each run sends the same params map and judges the reply by field 39,
     * counting runs against limitTime, which is read once at construction.
     */
    static class SearchTimerTask extends TimerTask {
        /**
         * Starts at 1, so if sOrderQuery delivers its reply before returning and limitTime is 3,
         * replies see 1, 2 and 3 and the third pending reply ends the poll.
         */
        int time = 1;
        Map<String, String> params;
        Callback<CILResponse> listener;
        TransactionInfo originalTransInfo;
        int limitTime;

        public SearchTimerTask(Map<String, String> params, TransactionInfo originalTransInfo, Callback<CILResponse> listener) {
            this.params = params;
            this.listener = listener;
            this.originalTransInfo = originalTransInfo;
            limitTime = originalTransInfo.getLimitTime();
        }

        @Override
        public void run() {
            // Locking on the class keeps runs of different tasks from sending their queries at the
            // same moment.
            synchronized (ScanCodeTrade.class) {
                transactionApi.sOrderQuery(params, new IsoCallback() {
                    @Override
                    public void onResult(IsoMessage m) {
                        // Any field 39 value other than 09 or 98 counts as final, e.g. 00 is
                        // reported at once and polling stops.
                        if (!"09".equals(TransactionUtils.getMessageValue(m, 39))
                                && !"98".equals(TransactionUtils.getMessageValue(m, 39))) {
                            // 已有明确结果，将结果返回
                            Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                            listener.onResult(new CILResponse(trans));
                            // 停止轮询
                            task.cancel();
                            timer.cancel();
                            return;
                        }
                        // time is raised after the request is sent, so with an asynchronous reply
                        // this check may see a later count. A final code is reported once, above.
                        if (time >= limitTime) {
                            // 达到查询次数上限，停止轮询
                            if ("09".equals(TransactionUtils.getMessageValue(m, 39))) {
                                // 仍为 09 时发送冲正
                                sendReversal(originalTransInfo, params, listener);
                                Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                                listener.onResult(new CILResponse(trans));
                                task.cancel();
                                timer.cancel();
                                return;
                            }
                            //除了 09 之外，要终止轮询.
                            Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                            // Reaching the limit with 98 reports that reply as the result, without
                            // sending a reversal.
                            listener.onResult(new CILResponse(trans));
                            task.cancel();
                            timer.cancel();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport error ends the whole poll at once, with no retry and no
                        // reversal.
                        listener.onError(null, e);
                        task.cancel();
                        timer.cancel();
                    }
                });
                time++;
            }
        }
    }
}
