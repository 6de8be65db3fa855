/*
 * Turns one card read plus the details in TransactionInfo into a map of named ISO 8583-style field
 * values, then sends it through the given TransactionApi as one of eight request kinds chosen by
 * the transaction type string. cardTrade checks its three inputs and fills the common entries. It
 * then hands the map to one per-type sender, and some senders overwrite the field 61 entries
 * before sending. Each sender registers an IsoCallback: a response becomes a Trans wrapped in
 * CILResponse, and an error is reported with the request rebuilt by
 * TransactionUtils.assembleCILRequest plus the exception. The request just sent is kept in an
 * instance field, recordMessage or request, and the error callback reads that field when it fires.
 */
package com.brarenor.pos.sdk.trade;

import android.util.Log;

import com.brarenor.core.IsoCallback;
import com.brarenor.core.TransactionApi;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.iso.PosRequest;
import com.brarenor.core.util.AmountFormatter;
import com.brarenor.core.util.HexUtil;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.StringUtils;
import com.brarenor.pos.sdk.util.TransactionUtils;
import com.newland.mtype.util.ISOUtils;

import java.util.HashMap;

/**
 *  ic卡的处理类
 */
public class IcCardTrade implements TradeApi {
    private static final String TAG = "IcCardTrade";
    // 原金融交易域
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Four zeros, used as F61_3_TRADE_DATE only by the pre-authorization cancel sender.
     */
    public static final String ORIGNALTRDEDATE = "0000";

    /**
     * Set by the balance and refund senders, whose TransactionApi calls return a bare IsoMessage;
     * their error callbacks pass this field straight to assembleCILRequest.
     */
    private IsoMessage request;
    /**
     * Set by the other six senders from the PosRequest they get back. Error callbacks read it when
     * they fire, not when they are created, so on a reused instance it refers to the most recently
     * started of these requests.
     */
    private PosRequest recordMessage;

    /**
     * The null checks run in the order card, info, TransactionApi. Only the first missing input is
     * reported, through onError with a null request, and nothing is sent.
     */
    @Override
    public void cardTrade(CardInfo cardInfo, TransactionInfo info,
                          TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        final CardInfo posCardInfo = cardInfo;

        if (posCardInfo == null) {
            Log.e(TAG, "posCardInfo为空");
            transactionApiListener.onError(null, new Exception("posCardInfo为空"));
            return;
        }

        if (info == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
            return;
        }

        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
            return;
        }

        // One map feeds every request kind, and the per-type senders below change it in place
        // before sending.
        HashMap<String, String> fields = new HashMap<String, String>();

        String amount = info.getAmount();
        String transactionType = info.getTransactionType();
        String originalTradeDate = info.getOriginalTradeDate();
        String referenceNumber = info.getReferenceNumber();
        String tradeDate = info.getTransDate();
        String authCode = info.getRevAuthCode();
        String batchNo = info.getBatchNum();
        String traceNo = info.getTraceNum();

        // Both F37 keys get the same reference number; the amount is formatted by AmountFormatter
        // before it is stored.
        fields.put("F4_AMOUNT", AmountFormatter.format(amount));
        fields.put("F37_REF_ID", referenceNumber);
        fields.put("F38_AUTH_CODE", authCode);
        // Field 61 starts as the batch, trace and transaction date from TransactionInfo; refund
        // and the pre-authorization cancel and completion paths replace some or all of these three
        // entries.
        fields.put("F61_1_BATCH_NO", batchNo);
        fields.put("F61_2_SERIAL_NO", traceNo);
        fields.put("F61_3_TRADE_DATE", tradeDate);
        fields.put("F37_RET_REF_NUM", referenceNumber);

        byte[] pinBins = posCardInfo.getPinBins();
        String cardNo = posCardInfo.getCardNumber();
        String expiredate = posCardInfo
                .getCardExpirationDate();
        String cardSerial = posCardInfo.getSequenceSerialNum();
        String field55 = posCardInfo.getField55();
        byte[] track2 = posCardInfo.getTrack2();

        fields.put("F2_CARD_NUM", cardNo);
        fields.put("F55_IC_CARD", field55);
        fields.put("F14_EXPIRATION_DATE", expiredate);
        // The card sequence number is passed through StringUtils.padLeft with width 3 and fill "0"
        // before it goes into F23.
        fields.put("F23_CARD_SERIAL", StringUtils.padLeft(cardSerial, 3, "0"));
        // The F52 entry is added only for a non-empty PIN block, and the whole array is
        // hex-encoded; otherwise the map has no F52 key at all.
        if (pinBins != null && pinBins.length != 0) {
            fields.put("F52_PIN", HexUtil.toHexString(pinBins, 0, pinBins.length));
        }
        // Track 2 is hex-encoded, and every upper-case 'D' becomes '='. If hexString yields
        // "1234D251", the stored value is "1234=251".
        String icCardTrack2 = ISOUtils.hexString(track2);
        icCardTrack2 = icCardTrack2.replace('D', '=');
        // Caps the value at 37 characters: a 40-character string keeps its first 37, and shorter
        // strings are kept whole.
        icCardTrack2 = icCardTrack2.length() > 37 ? icCardTrack2.substring(0, 37) : icCardTrack2;

        fields.put("F35_TRACK2", icCardTrack2);
        fields.put("C2", info.getOrderId());

        // Only these eight exact strings start a request. Any other type returns without calling
        // the listener.
        switch (transactionType) {
            case "CONSUME_TYPE":
                icCardSale(fields, transactionApi, transactionApiListener);
                break;
            case "BACKOUT_TYPE":
                icCardBackOut(fields, transactionApi, transactionApiListener);
                break;
            case "REFUND_TYPE":
                icCardRefund(fields, transactionApi, transactionApiListener);
                break;
            case "BALANCE_TYPE":
                icCardCheckBalance(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_TYPE":
                icCardPreAuth(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_CANCEL_TYPE":
                icCardPreAuthCancel(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_TYPE":
                // Pre-authorization completion is the only kind that also gets the original trade
                // date from TransactionInfo.
                icCardPreAuthComplete(fields, originalTradeDate, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_CANCEL_TYPE":
                icCardPreAuthCompleteCancel(fields, transactionApi, transactionApiListener);
                break;
        }
    }

    /**
     * Sends the map unchanged as a sale and keeps the returned PosRequest in recordMessage for the
     * error path.
     */
    public void icCardSale(HashMap<String, String> fields,
                           TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.sale(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                // Each success path converts the response with isoMessageToTrans, passing null as
                // the second argument, and wraps the result in a CILResponse.
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                // Reports the IsoMessage held by recordMessage, rebuilt by assembleCILRequest,
                // together with the exception.
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    /**
     * Sends the map unchanged as a pre-authorization, keeping the field 61 values from
     * TransactionInfo.
     */
    private void icCardPreAuth(HashMap<String, String> fields,
                               TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {

        recordMessage = transactionApi.preAuth(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void icCardPreAuthCancel(HashMap<String, String> fields,
                                     TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // For this kind, batch and serial are sent as six zeros and the trade date as "0000",
        // whatever TransactionInfo held.
        set61FIELDS(fields, ORIGNALTRDEDATE);

        recordMessage = transactionApi.preAuthCancel(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void icCardPreAuthComplete(HashMap<String, String> fields,
                                       String originalTradeDate, TransactionApi transactionApi,
                                       final Callback<CILResponse> transactionApiListener) {
        fields.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        // set61FIELDS zeros batch and serial and writes originalTradeDate as F61_3_TRADE_DATE,
        // replacing the transaction date stored by cardTrade.
        set61FIELDS(fields, originalTradeDate);

        recordMessage = transactionApi.preAuthComplete(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    /**
     * Sends the map unchanged, so field 61 carries the batch, trace and date from TransactionInfo.
     */
    private void icCardPreAuthCompleteCancel(HashMap<String, String> fields, TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        recordMessage = transactionApi.preAuthCompleteCancel(fields, new IsoCallback() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void icCardCheckBalance(HashMap<String, String> fields,
                                    TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // checkBalance returns an IsoMessage, so it is stored in request and the error path passes
        // it without calling getIsoMessage().
        request = transactionApi.checkBalance(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(request), exception);
            }
        });
    }

    /**
     * Sends the map unchanged as a sale cancel; field 61 keeps the batch, trace and date from
     * TransactionInfo.
     */
    private void icCardBackOut(HashMap<String, String> fields,
                               TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {

        recordMessage = transactionApi.saleCancel(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void icCardRefund(HashMap<String, String> fields,
                              TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        // Refund zeros batch and serial but keeps F61_3_TRADE_DATE as the transaction date from
        // cardTrade.
        fields.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        fields.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);

        request = transactionApi.refund(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                transactionApiListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                transactionApiListener.onError(TransactionUtils
                        .assembleCILRequest(request), exception);
            }
        });
    }

    /**
     * Overwrites all three field 61 entries. For pre-authorization cancel the result is batch
     * "000000", serial "000000", date "0000".
     */
    private void set61FIELDS(HashMap<String, String> fields, String tradeDate) {
        fields.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        fields.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        fields.put("F61_3_TRADE_DATE", tradeDate);
    }

}
