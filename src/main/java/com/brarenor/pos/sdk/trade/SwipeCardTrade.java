/*
 * Sends card trades built from track 2 data, card number and PIN block through a TransactionApi.
 * cardTrade checks its three inputs, puts the shared card fields (PIN, card number, track 2,
 * amount, expiry date, order id) into one map, adds reference fields for the transaction type and
 * passes the map to a sale, sale cancel, refund, balance or pre-authorization call. Each reply is
 * converted to a Trans and wrapped in a CILResponse for the caller's callback; on failure the
 * callback gets the sent request, assembled into a CIL request, and the exception. The sent
 * request lives in instance fields, so overlapping trades on one instance share them.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.AmountFormatter;
import com.brarenor.core.util.Track2Encoder;
import com.brarenor.core.util.HexUtil;
import com.brarenor.core.TransactionApi;
import com.brarenor.core.IsoCallback;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.util.HashMap;

public class SwipeCardTrade implements TradeApi {
    /**
     * Six zeros sent as both the original batch and serial number by refund and by
     * pre-authorization completion and cancel.
     */
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Trade date sent by pre-authorization cancel.
     */
    public static final String ORIGNALTRDEDATE = "0000";
    private static final String TAG = "SwipeCardTrade";
    /**
     * Request returned by most trade calls; error callbacks read it when they fire, so a later
     * trade on this instance replaces what an earlier failure reports.
     */
    private PosRequest recordMessage;
    /**
     * Holds the IsoMessage that checkBalance and refund return, which is passed to
     * assembleCILRequest as it is.
     */
    private IsoMessage request;

    @Override
    public void cardTrade(CardInfo cardInfo, TransactionInfo transactionInfo, TransactionApi transactionApi,
                          final Callback<CILResponse> transactionApiListener) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Each missing input is reported through onError with no request, and nothing is sent.
        if (cardInfo == null) {
            Log.e(TAG, "posCardInfo为空");
            transactionApiListener.onError(null, new Exception("posCardInfo为空"));
        } else if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
        } else if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
        } else {
            byte[] track2 = cardInfo.getTrack2();
            String amount = transactionInfo.getAmount();
            final String transactionType = transactionInfo.getTransactionType();

            // Two dates are read: the original trade date feeds pre-authorization completion,
            // while the transaction date feeds refund and completion cancel.
            final String originalTradeDate = transactionInfo.getOriginalTradeDate();

            String cardExpirationDate = cardInfo.getCardExpirationDate();
            String cardNumber = cardInfo.getCardNumber();
            String refNum = transactionInfo.getReferenceNumber();

            String origenalTradeDate = transactionInfo.getTransDate();
            String revAuthCode = transactionInfo.getRevAuthCode();
            String batchNum = transactionInfo.getBatchNum();
            String traceNum = transactionInfo.getTraceNum();

            byte[] pinBins = cardInfo.getPinBins();
            // The PIN block goes into field 52 as hex only when it is present and non-empty.
            if ((pinBins != null) && (pinBins.length != 0)) {
                map.put("F52_PIN", HexUtil.toHexString(pinBins, 0, pinBins.length));
            }
            if (cardNumber != null) {
                map.put("F2_CARD_NUM", cardNumber);
            }
            if (track2 != null) {
                // Track 2 is encoded over the whole array.
                map.put("F35_TRACK2", Track2Encoder.encode(track2, 0, track2.length));
            }
            // A null or empty amount leaves field 4 out entirely.
            if (!TextUtils.isEmpty(amount)) {
                map.put("F4_AMOUNT", AmountFormatter.format(amount));
            }
            // Expiry date and order id are put even when null, which HashMap accepts.
            map.put("F14_EXPIRATION_DATE", cardExpirationDate);
            map.put("C2", transactionInfo.getOrderId());
            // A null type throws NullPointerException from the string switch; an unknown type
            // sends nothing and the listener is never called.
            switch (transactionType) {
                case "CONSUME_TYPE":
                    swipeSale(map, transactionApi, transactionApiListener);
                    break;
                case "BACKOUT_TYPE":
                    // Sale cancel names the original by reference number, batch and trace; the
                    // auth code is added only when non-empty.
                    map.put("F37_REF_ID", refNum);
                    if (!TextUtils.isEmpty(revAuthCode)) {
                        map.put("F38_AUTH_CODE", revAuthCode);
                    }
                    map.put("F61_1_BATCH_NO", batchNum);
                    map.put("F61_2_SERIAL_NO", traceNum);
                    swipeBackOut(map, transactionApi, transactionApiListener);
                    break;
                case "REFUND_TYPE":
                    // Refund gets its reference and date fields inside swipeReFund.
                    swipeReFund(map, refNum, origenalTradeDate, transactionApi,
                            transactionApiListener);
                    break;
                case "BALANCE_TYPE":
                    swipeCheckBalance(map, transactionApi, transactionApiListener);
                    break;
                case "PREAUTH_TYPE":
                    swipePreAuth(map, transactionApi, transactionApiListener);
                    break;
                case "PREAUTH_CANCEL_TYPE":
                    // Cancel puts revAuthCode in field 38 and fixed values for batch, serial and
                    // date.
                    PreAuthCancel(map, revAuthCode, transactionApi, transactionApiListener);
                    break;
                case "PREAUTH_COMPLETE_TYPE":
                    // Completion passes originalTradeDate, not the transaction date that refund
                    // and completion cancel use.
                    preAuthComplete(map, originalTradeDate, revAuthCode,
                            transactionApi, transactionApiListener);
                    break;
                case "PREAUTH_COMPLETE_CANCEL_TYPE":
                    // Completion cancel stores the reference number under F37_RET_REF_NUM, a
                    // different key from the F37_REF_ID used by sale cancel and refund, and puts
                    // the auth code even when null.
                    map.put("F37_RET_REF_NUM", refNum);
                    map.put("F38_AUTH_CODE", revAuthCode);
                    map.put("F61_1_BATCH_NO", batchNum);
                    map.put("F61_2_SERIAL_NO", traceNum);
                    map.put("F61_3_TRADE_DATE", origenalTradeDate);
                    preAuthCompleteCancel(map, transactionApi, transactionApiListener);
                    break;
            }

        }
    }

    private void swipeSale(HashMap<String, String> map, TransactionApi transactionApi,
                           final Callback<CILResponse> transactionApiListener) {
        // The returned request is kept in recordMessage so that onError can pass it back,
        // assembled into a CIL request, with the exception.
        recordMessage = transactionApi.sale(map, new IsoCallback() {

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
    }

    private void swipePreAuth(HashMap<String, String> map, TransactionApi transactionApi,
                              final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuth(map, new IsoCallback() {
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
    }

    private void swipePreAuthCancel(HashMap<String, String> map, TransactionApi transactionApi,
                                    final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthCancel(map, new IsoCallback() {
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
    }

    private void swipePreAuthComplete(HashMap<String, String> map, TransactionApi transactionApi,
                                      final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthComplete(map, new IsoCallback() {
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
    }

    private void swipePreAuthCompleteCancel(HashMap<String, String> map,
                                            TransactionApi transactionApi,
                                            final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthCompleteCancel(map, new IsoCallback() {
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
    }

    private void swipeCheckBalance(HashMap<String, String> map, TransactionApi transactionApi,
                                   final Callback<CILResponse> transactionApiListener) {
        // checkBalance returns the IsoMessage itself, so onError passes request without calling
        // getMessage().
        request = transactionApi.checkBalance(map, new IsoCallback() {

            @Override
            public void onResult(IsoMessage m) {
                Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception e) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(request), e);
            }
        });
    }

    private void swipeBackOut(HashMap<String, String> map, TransactionApi transactionApi,
                              final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.saleCancel(map, new IsoCallback() {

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
    }

    private void swipeReFund(HashMap<String, String> map, String refNum, String oriTradeDate,
                             TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // Refund names the original trade by reference number and date, with batch and serial both
        // 000000.
        map.put("F37_REF_ID", refNum);
        map.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        map.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        map.put("F61_3_TRADE_DATE", oriTradeDate);
        request = transactionApi.refund(map, new IsoCallback() {

            @Override
            public void onResult(IsoMessage m) {
                Trans trans = TransactionUtils.isoMessageToTrans(m, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception e) {
                transactionApiListener.onError(
                        TransactionUtils.assembleCILRequest(request), e);
            }
        });
    }

    /**
     * Adds field 38 and the field 61 parts, then sends the completion.
     */
    private void preAuthComplete(HashMap<String, String> map, String originalTradeDate,
                                 String revAuthCode,
                                 TransactionApi transactionApi,
                                 final Callback<CILResponse> transactionApiListener) {
        set38AND61FIELDS(map, originalTradeDate, revAuthCode);
        swipePreAuthComplete(map, transactionApi, transactionApiListener);
    }

    /**
     * Puts revAuthCode in field 38, 000000 in batch and serial, and the given date in the field 61
     * date part.
     */
    private void set38AND61FIELDS(HashMap<String, String> map, String originalTradeDate,
                                  String revAuthCode) {
        map.put("F38_AUTH_CODE", revAuthCode);
        map.put("F61_1_BATCH_NO", SwipeCardTrade.ORIGNALBITCHNUM);
        map.put("F61_2_SERIAL_NO", SwipeCardTrade.ORIGNALBITCHNUM);
        map.put("F61_3_TRADE_DATE", originalTradeDate);
    }

    private void preAuthCompleteCancel(HashMap<String, String> map, TransactionApi transactionApi,
                                       final Callback<CILResponse> transactionApiListener) {
        swipePreAuthCompleteCancel(map, transactionApi, transactionApiListener);
    }

    /**
     * Calls the five-argument overload with the field name passed in, so batch and serial get
     * 000000 and the date 0000.
     */
    private void PreAuthCancel(HashMap<String, String> map, String revAuthCode,
                               TransactionApi transactionApi,
                               final Callback<CILResponse> transactionApiListener) {
        set38AND61FIELDS(map, revAuthCode, "F38_AUTH_CODE", SwipeCardTrade.ORIGNALBITCHNUM,
                SwipeCardTrade.ORIGNALTRDEDATE);
        swipePreAuthCancel(map, transactionApi, transactionApiListener);
    }

    /**
     * Writes revAuthCode under the key passed as authCode, then orignalbitchnum into both batch
     * and serial and orignaltrdedate into the date; from PreAuthCancel that gives F38_AUTH_CODE,
     * 000000, 000000 and 0000.
     */
    private void set38AND61FIELDS(HashMap<String, String> map, String revAuthCode, String authCode,
                                  String orignalbitchnum, String orignaltrdedate) {
        map.put(authCode, revAuthCode);
        map.put("F61_1_BATCH_NO", orignalbitchnum);
        map.put("F61_2_SERIAL_NO", orignalbitchnum);
        map.put("F61_3_TRADE_DATE", orignaltrdedate);
    }
}
