/*
 * Builds a map of named ISO 8583-style field values from a card read and a TransactionInfo, then
 * sends it through the given TransactionApi as one of eight request kinds picked by the
 * transaction type string. cardTrade validates its inputs, fills the common entries and dispatches
 * to one private sender per kind; refund and the pre-authorization cancel and completion senders
 * first rewrite the field 61 batch, serial and date entries. Every sender turns a response into a
 * Trans inside a CILResponse. On error it passes the rebuilt request and the exception to the
 * listener, reading the request from the instance field recordMessage or request when the error
 * fires.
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

public class NfcCardTrade implements TradeApi{
    private static final String TAG = "NfcCardTrade";
    // 原金融交易域
    public static final String ORIGNALBITCHNUM = "000000";
    /**
     * Four zeros, sent as F61_3_TRADE_DATE only for pre-authorization cancel.
     */
    public static final String ORIGNALTRDEDATE = "0000";

    /**
     * Holds the IsoMessage returned by checkBalance or refund; the matching error callbacks pass
     * it directly to assembleCILRequest.
     */
    private IsoMessage request;
    /**
     * Holds the PosRequest from the other six calls. Because error callbacks read this field when
     * they fire, on a reused instance they see the most recently started of these requests.
     */
    private PosRequest recordMessage;

    @Override
    public void cardTrade(CardInfo cardInfo, TransactionInfo info, TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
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

        // Shared by all request kinds; senders mutate it before passing it to TransactionApi.
        HashMap<String, String> fields = new HashMap<String, String>();

        String amount = info.getAmount();
        String transactionType = info.getTransactionType();
        String originalTradeDate = info.getOriginalTradeDate();
        String referenceNumber = info.getReferenceNumber();
        String tradeDate = info.getTransDate();
        String authCode = info.getRevAuthCode();
        String batchNo = info.getBatchNum();
        String traceNo = info.getTraceNum();

        // F37_REF_ID and F37_RET_REF_NUM both hold the reference number, and the amount goes
        // through AmountFormatter first.
        fields.put("F4_AMOUNT", AmountFormatter.format(amount));
        fields.put("F37_REF_ID", referenceNumber);
        fields.put("F38_AUTH_CODE", authCode);
        // These field 61 values are what sale, sale cancel, balance, pre-authorization and
        // pre-authorization completion cancel send; the other kinds overwrite some or all of them.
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
        // StringUtils.padLeft is called with width 3 and fill "0" on the card sequence number
        // before it is stored in F23.
        fields.put("F23_CARD_SERIAL", StringUtils.padLeft(cardSerial, 3, "0"));
        // A null or zero-length PIN block leaves F52 out of the map; otherwise the full array is
        // hex-encoded.
        if (pinBins != null && pinBins.length != 0) {
            fields.put("F52_PIN", HexUtil.toHexString(pinBins, 0, pinBins.length));
        }
        // Hex-encodes track 2 and turns each upper-case 'D' into '=': a hex string "1234D251"
        // becomes "1234=251".
        String nfcCardTrack2 = ISOUtils.hexString(track2);
        nfcCardTrack2 = nfcCardTrack2.replace('D', '=');
        // Longer values are cut to their first 37 characters; values of 37 or fewer characters
        // pass through unchanged.
        nfcCardTrack2 = nfcCardTrack2.length() > 37 ? nfcCardTrack2.substring(0, 37) : nfcCardTrack2;

        fields.put("F35_TRACK2", nfcCardTrack2);
        fields.put("C2", info.getOrderId());

        // An unmatched type string sends nothing and never calls the listener.
        switch (transactionType) {
            case "CONSUME_TYPE":
                nfcSale(fields, transactionApi, transactionApiListener);
                break;
            case "BACKOUT_TYPE":
                nfcBackout(fields, transactionApi, transactionApiListener);
                break;
            case "REFUND_TYPE":
                nfcRefund(fields, transactionApi, transactionApiListener);
                break;
            case "BALANCE_TYPE":
                nfcCheckBalance(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_TYPE":
                nfcPreAuth(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_CANCEL_TYPE":
                nfcPreAuthCancel(fields, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_TYPE":
                // originalTradeDate is passed only here, where it becomes the field 61 date.
                nfcPreAuthComplete(fields, originalTradeDate, transactionApi, transactionApiListener);
                break;
            case "PREAUTH_COMPLETE_CANCEL_TYPE":
                nfcPreAuthCompleteCancel(fields, transactionApi, transactionApiListener);
                break;
        }
    }

    /**
     * Sends the map as built; the error path reads recordMessage when it fires.
     */
    private void nfcSale(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        recordMessage = posAcquirer.sale(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                // Success handling is identical in every sender: isoMessageToTrans with a null
                // second argument, wrapped in CILResponse.
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void nfcPreAuth(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        recordMessage = posAcquirer.preAuth(fields, new IsoCallback() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void nfcPreAuthCancel(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        // Replaces batch and serial with six zeros and the date with "0000" before sending.
        set61FIELDS(fields, ORIGNALTRDEDATE);

        recordMessage = posAcquirer.preAuthCancel(fields, new IsoCallback() {
            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void nfcPreAuthComplete(HashMap<String, String> fields, String tradeDate, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        // The date passed in here is the original trade date from TransactionInfo, not the
        // transaction date, and batch and serial become six zeros.
        set61FIELDS(fields, tradeDate);
        recordMessage = posAcquirer.preAuthComplete(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    /**
     * Sends the field 61 values from TransactionInfo unchanged.
     */
    private void nfcPreAuthCompleteCancel(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        recordMessage = posAcquirer.preAuthCompleteCancel(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);

            }
        });
    }


    private void nfcCheckBalance(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        // The IsoMessage returned here goes in request, so the error path calls assembleCILRequest
        // on it without getIsoMessage().
        request = posAcquirer.checkBalance(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(request), exception);
            }
        });
    }

    private void nfcBackout(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        // Sale cancel sends the map unchanged; its failures report the IsoMessage inside
        // recordMessage.
        recordMessage = posAcquirer.saleCancel(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(recordMessage.getIsoMessage()), exception);
            }
        });
    }

    private void nfcRefund(HashMap<String, String> fields, TransactionApi posAcquirer, final Callback<CILResponse> posAcquirerListener) {
        // Batch and serial become six zeros, while F61_3_TRADE_DATE keeps the transaction date set
        // in cardTrade.
        fields.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        fields.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);

        request = posAcquirer.refund(fields, new IsoCallback() {

            @Override
            public void onResult(IsoMessage response) {
                Trans trans = TransactionUtils.isoMessageToTrans(response, null);
                posAcquirerListener.onResult(new CILResponse(trans));
            }

            @Override
            public void onError(Exception exception) {
                posAcquirerListener.onError(TransactionUtils
                        .assembleCILRequest(request), exception);
            }
        });
    }

    /**
     * Writes all three field 61 entries: for instance a date of "0000" yields batch "000000",
     * serial "000000", date "0000".
     */
    private void set61FIELDS(HashMap<String, String> fields, String tradeDate) {
        fields.put("F61_1_BATCH_NO", ORIGNALBITCHNUM);
        fields.put("F61_2_SERIAL_NO", ORIGNALBITCHNUM);
        fields.put("F61_3_TRADE_DATE", tradeDate);
    }
}
