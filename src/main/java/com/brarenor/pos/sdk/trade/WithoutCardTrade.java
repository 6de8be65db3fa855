/*
 * Sends follow-up requests that need no card read through a supplied TransactionApi, and returns
 * each outcome to a Callback as a CILResponse. cardTrade copies fields of TransactionInfo into one
 * map of ISO field keys and dispatches on the transaction type. Three of the types make one
 * asynchronous call. The fourth reads an image file from jbgPath into hex in field 62. An image
 * under 800 bytes is sent in one request; a larger one is cut into 800-byte chunks held in
 * allTasks and sent in order on a background thread. Both upload paths count retries in instance
 * fields, so uploads running at the same time on one instance share those counters and the chunk
 * list.
 */
package com.brarenor.pos.sdk.trade;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.core.iso.IsoResponse;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.util.AmountFormatter;
import com.brarenor.core.util.HexUtil;
import com.brarenor.core.TransactionApi;
import com.brarenor.core.IsoCallback;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.util.TransactionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WithoutCardTrade implements TradeApi {
    private static final String TAG = "WithoutCardTrade";
    private Trans transaction;
    /**
     * Size limit in bytes. Images smaller than this go in one request; larger ones are cut into
     * chunks of exactly this size, with the last chunk holding the remainder.
     */
    private static final int MAX_PACKAGE_LENGTH = 800;
    TransactionApi transactionApi;
    /**
     * Message returned by the latest asynchronous TransactionApi call. The onError callbacks read
     * this field when they fire, so they report whichever request was stored last.
     */
    private IsoMessage request;

    /**
     * One parameter map per image chunk. preMultiFilesUpload fills it and the upload thread reads
     * it in order.
     */
    private List<Map<String, String>> allTasks = new LinkedList<>();
    /**
     * Retry counters for the one-request and chunked upload paths. Each allows three retries after
     * the first attempt. The single counter is reset to 0 only when it gives up; nothing here
     * resets the chunked counter.
     */
    private int singleFileUpLoad = 0;
    private int multiFileUpLoad = 0;

    /**
     * When either input is null, fails through the listener with a null request and returns. The
     * listener itself is not checked for null.
     */
    @Override
    public void cardTrade(CardInfo cardInfo, TransactionInfo transactionInfo, final TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        if (transactionInfo == null) {
            Log.e(TAG, "transactionInfo为空");
            transactionApiListener.onError(null, new Exception("transactionInfo为空"));
            return;
        }
        if (transactionApi == null) {
            Log.e(TAG, "transactionApi为空");
            transactionApiListener.onError(null, new Exception("transactionApi为空"));
            return;
        }
        this.transactionApi = transactionApi;

        String tradMoney = transactionInfo.getAmount();
        String tradeType = transactionInfo.getTransactionType();
        String refId = transactionInfo.getReferenceNumber();
        String authCode = transactionInfo.getRevAuthCode();
        String batchNum = transactionInfo.getBatchNum();
        String traceNum = transactionInfo.getTraceNum();
        String cardNum = transactionInfo.getCardNum();
        String billingAmt = transactionInfo.getBillingAmt();
        String transCurr = transactionInfo.getTransCurr();
        String billingCurr = transactionInfo.getBillingCurr();
        String transDate = transactionInfo.getTransDatetime();
        String orderType = transactionInfo.getOriginal();
        String jbgPath = transactionInfo.getJbgPath();
        String dcc_unit = transactionInfo.getAdditionalResData();
        String date = transactionInfo.getLocalTransDate();
        String time = transactionInfo.getLocalTransTime();
        String bit62 = transactionInfo.getReservedPrivate();

        Map<String, String> params = new HashMap<String, String>();
        params.put("F2_CARD_NUM", cardNum);
        params.put("F37_RET_REF_NUM", refId);
        // Several values go under two keys each: the formatted amount (F4_AMOUNT, F4_TRADE_MONEY),
        // the trace number (F61_2, F11), the reference number (both F37 keys) and the batch number
        // (F61_1, F60_1).
        params.put("F4_AMOUNT", AmountFormatter.format(tradMoney));
        params.put("F6_CUT_AMOUNT", billingAmt);
        params.put("F38_AUTH_CODE", authCode);
        params.put("F49_TRANSACTION_CURRENCY_CODE", transCurr);
        params.put("F51_CARDHOLDER_CURRENCY_CODE", billingCurr);
        params.put("F61_1_BATCH_NO", batchNum);
        params.put("F61_2_SERIAL_NO", traceNum);
        params.put("F4_TRADE_MONEY", AmountFormatter.format(tradMoney));
        params.put("F11_SERIAL_NUM", traceNum);
        params.put("F37_REF_ID", refId);
        params.put("F60_1_BATCH_NO", batchNum);
        // A non-empty additional response value must hold at least 22 characters: the first 11 go
        // to FF03 and the next 11 to FF04. Shorter input throws StringIndexOutOfBoundsException.
        params.put("FF03", TextUtils.isEmpty(dcc_unit) ? "" : dcc_unit.substring(0, 11));
        params.put("FF04", TextUtils.isEmpty(dcc_unit) ? "" : dcc_unit.substring(11, 22));
        Date d = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy", Locale.getDefault());
        // Puts the current four-digit year in front of the local date and time strings, so FF06 is
        // year, then date, then time, with no separators.
        params.put("FF06", sdf.format(d) + date + time);
        params.put("FF07", authCode);
        params.put("FF0A", transCurr);
        params.put("FF40", bit62);
        // Takes the first four characters of the transaction date-time. When that value is missing
        // or shorter than four characters, it uses today's MMdd.
        params.put("F61_3_TRADE_DATE", !TextUtils.isEmpty(transDate) && transDate.length() >= 4 ?
                transDate.substring(0, 4) :
                new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date()));
        // tradeType must not be null, because a switch on a null String throws
        // NullPointerException. An unrecognised type falls to default, and the listener is never
        // called.
        switch (tradeType) {
            case "DCC2EDC_TYPE":
                // Stores the returned request message in the field that onError reads back. On
                // success the response becomes a Trans built with a null second argument.
                request = transactionApi.mDCCTransferEDC(params, new IsoCallback() {
                    @Override
                    public void onResult(IsoMessage isoMessage) {
                        Trans trans =
                                TransactionUtils.isoMessageToTrans(isoMessage, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception e) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), e);
                    }
                });
                break;
            case "TIP_TAKE_TYPE":
                // 小费获取
                request = transactionApi.tips(params, new IsoCallback() {
                    @Override
                    public void onResult(IsoMessage isoMessage) {
                        Trans trans =
                                TransactionUtils.isoMessageToTrans(isoMessage, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception e) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), e);
                    }
                });
                break;
            case "TIP_REVOKE_TYPE":
                // Same handling as the two cases above, only the TransactionApi method differs.
                request = transactionApi.tipsCancels(params, new IsoCallback() {
                    @Override
                    public void onResult(IsoMessage isoMessage) {
                        Trans trans =
                                TransactionUtils.isoMessageToTrans(isoMessage, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }

                    @Override
                    public void onError(Exception e) {
                        transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), e);
                    }
                });
                break;
            case "UPLOAD_ELECTROIC_SIGN_TYPE":
                // An IOException while reading the image is printed and passed to the listener's
                // onError.
                try {
                    uploadElectricFile(params, orderType, jbgPath, transactionApi, transactionApiListener);
                } catch (IOException e) {
                    e.printStackTrace();
                    transactionApiListener.onError(null, e);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The hex in field 62 is decoded back to bytes to measure the image. A file of exactly 800
     * bytes fails the less-than test and takes the chunked path as one chunk marked last.
     */
    private void uploadElectricFile(Map<String, String> params, String orderType, String jbgPath,
                                    final TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) throws IOException {
        initParams(params, orderType, jbgPath);
        byte[] temp = HexUtil.toBytes(params.get("F62_TERMINAL_STATUS"));
        if (temp.length < MAX_PACKAGE_LENGTH) {
            singleFileUpload(params, transactionApi, transactionApiListener);
        } else {
            preMultiFilesUpload(temp, params);
            multiFilesUpload(transactionApi, transactionApiListener);
        }
    }

    /**
     * Sets the FF01 label only for the order types that have one, then reads the whole file at
     * jbgPath. orderType must not be null for the switch.
     */
    private void initParams(Map<String, String> params, String orderType, String jbgPath) throws IOException {
        switch (orderType) {
            case "from_consume_activity":
                params.put("FF01", "消费");
                break;
            case "from_backout_activity":
                params.put("FF01", "消费撤销");
                break;
            case "from_refund_activity":
                params.put("FF01", "退货");
                break;
            case "from_balance_activity":
                break;
            case "from_tip_take_activity":
                break;
            case "from_tip_revoke_activity":
                break;
            case "from_qr_activity":
                params.put("FF01", "消费");
                break;
            case "from_qr_cancel_activity":
                params.put("FF01", "消费撤销");
                break;
            case "from_qr_refund_activity":
                break;
            case "from_pre_auth_activity":
                params.put("FF01", "预授权");
                break;
            case "from_pre_auth_cancel_activity":
                params.put("FF01", "预授权撤销");
                break;
            case "from_pre_auth_complete_activity":
                params.put("FF01", "预授权完成");
                break;
            case "from_pre_auth_complete_cancel_activity":
                params.put("FF01", "预授权完成撤销");
                break;
            default:
                break;
        }

        int size;
        byte[] buff;
        File file;
        FileInputStream fis;
        try {
            file = new File(jbgPath);
            fis = new FileInputStream(file);
            // The buffer is sized from file.length(). The loop keeps reading because one read may
            // return fewer bytes than asked. It stops early at end of stream, which leaves size
            // below the buffer length.
            buff = new byte[(int) file.length()];
            size = 0;
            int len = -1;
            while (size < buff.length && (len = fis.read(buff, size, buff.length - size)) != -1) {
                size += len;
            }
        } catch (Exception e) {
            throw e;
        }
        // Only the bytes actually read are encoded. A file that shrank after its length was taken
        // gives a shorter hex string.
        params.put("F62_TERMINAL_STATUS", HexUtil.toHexString(buff, 0, size));
    }

    /**
     * Sends the whole image with network code 800. A field 39 code other than 00, or a transport
     * error, retries with the same map. Trace: counter values 0, 1 and 2 each allow a retry, so
     * the fourth failure resets the counter and reports. A final non-00 response goes to onResult,
     * not onError.
     */
    private void singleFileUpload(final Map<String, String> param, final TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        param.put("F60_3_NETWORK_MANAGE_CODE", "800");

        request = transactionApi.elecSignUpper(param, new IsoCallback() {
            @Override
            public void onResult(IsoMessage isoMessage) {
                String respCode = TransactionUtils.getMessageValue(isoMessage, 39);
                if ("00".equals(respCode)) {
                    Trans trans =
                        TransactionUtils.isoMessageToTrans(isoMessage, null);
                    transactionApiListener.onResult(new CILResponse(trans));
                } else {
                    if (singleFileUpLoad < 3) {
                        singleFileUpLoad++;
                        singleFileUpload(param, transactionApi, transactionApiListener);
                    } else {
                        singleFileUpLoad = 0;
                        Trans trans =
                            TransactionUtils.isoMessageToTrans(isoMessage, null);
                        transactionApiListener.onResult(new CILResponse(trans));
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (singleFileUpLoad < 3) {
                    singleFileUpLoad++;
                    singleFileUpload(param, transactionApi, transactionApiListener);
                } else {
                    singleFileUpLoad = 0;
                    transactionApiListener.onError(TransactionUtils.assembleCILRequest(request), e);
                }
            }
        });
    }

    private void preMultiFilesUpload(byte[] buffer, Map<String, String> param) {
        // Ceiling division. For example, 2000 bytes gives 2 full chunks plus 1 for the 400-byte
        // remainder: 3 chunks covering bytes 0-799, 800-1599 and 1600-1999.
        int count = (int) (buffer.length / MAX_PACKAGE_LENGTH);
        if (buffer.length % MAX_PACKAGE_LENGTH != 0) {
            count++;
        }
        List<String> fileConten = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            if (i != count - 1) {
                fileConten.add(HexUtil.toHexString(buffer, i * MAX_PACKAGE_LENGTH, MAX_PACKAGE_LENGTH));
            } else {
                fileConten.add(HexUtil.toHexString(buffer, i * MAX_PACKAGE_LENGTH, buffer.length - i * MAX_PACKAGE_LENGTH));
            }
        }

        // Cleared so that chunks of an earlier image are not sent again.
        allTasks.clear();

        for (int i = 0; i < count; i++) {
            // set f60_3
            param.put("F60_3_NETWORK_MANAGE_CODE", String.format(Locale.getDefault(), "80%d", i + 1));
            param.put("F62_TERMINAL_STATUS", fileConten.get(i));
            // F60_4 is 9 on the last chunk and 8 on all others, so only the final task carries 9.
            if (i == count - 1) {
                param.put("F60_4_TERMINAL_READ_ABILITY", "9");
            } else {
                param.put("F60_4_TERMINAL_READ_ABILITY", "8");
            }
            // param is overwritten on every pass, so each task gets its own copy. The caller's map
            // keeps the last chunk's values.
            Map<String, String> map = new HashMap<>();
            map.putAll(param);
            allTasks.add(map);
        }
    }

    /**
     * Runs the chunk sequence on a new thread with blocking calls, so listener callbacks come from
     * that thread. The first chunk uses elecSignUpper and later chunks use partOfElecSignUpper.
     */
    private void multiFilesUpload(final TransactionApi transactionApi, final Callback<CILResponse> transactionApiListener) {
        final Runnable run = new Runnable() {

            @Override
            public void run() {
                // index -2 ends this loop after a retry has been started on a new thread
                int index[] = new int[1];
                index[0] = 0;
                // allTasks holds at least one map here, because this path is only reached for
                // images of 800 bytes or more.
                Map<String, String> params = allTasks.get(index[0]);
                while (params != null && index[0] >= 0 && index[0] <= allTasks.size() - 1) {
                    if (index[0] == 0) {
                        // A null result, an error, or a code other than 00 restarts the whole
                        // sequence from chunk 0 while the counter is below 3. At 3, errors go to
                        // onError with two null arguments, and a non-00 response goes to onResult.
                        IsoResponse result = transactionApi.elecSignUpper(params);
                        if (result == null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        } else if (result.getMessage() != null) {
                            String respCode = TransactionUtils.getMessageValue(result.getMessage(), 39);
                            if (!"00".equals(respCode)) {
                                if (multiFileUpLoad >= 3) {
                                    Trans trans =
                                        TransactionUtils.isoMessageToTrans(result.getMessage(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                }
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                index[0] = -2;
                            } else if (index[0] == allTasks.size() - 1) {
                                Trans trans =
                                    TransactionUtils.isoMessageToTrans(result.getMessage(), null);
                                transactionApiListener.onResult(new CILResponse(trans));
                            }
                        } else if (result.getError() != null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                    } else if (index[0] > 0) {
                        IsoResponse result = transactionApi.partOfElecSignUpper(params);
                        if (result == null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        } else if (result.getMessage() != null) {
                            String respCode = TransactionUtils.getMessageValue(result.getMessage(), 39);
                            // Only a 00 on the last chunk is reported. Earlier successes just
                            // continue to the next chunk.
                            if ("00".equals(respCode)) {
                                if (index[0] == allTasks.size() - 1) {
                                    Trans trans =
                                        TransactionUtils.isoMessageToTrans(result.getMessage(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                }
                            } else {
                                if (multiFileUpLoad >= 3) {
                                    Trans trans =
                                        TransactionUtils.isoMessageToTrans(result.getMessage(), null);
                                    transactionApiListener.onResult(new CILResponse(trans));
                                    return;
                                }
                                multiFileUpLoad++;
                                multiFilesUpload(transactionApi, transactionApiListener);
                                index[0] = -2;
                            }
                        } else if (result.getError() != null) {
                            if (multiFileUpLoad >= 3) {
                                transactionApiListener.onError(null, null);
                                return;
                            }
                            multiFileUpLoad++;
                            multiFilesUpload(transactionApi, transactionApiListener);
                            index[0] = -2;
                        }
                    }
                    // A result with neither a message nor an error matches no branch above and
                    // moves on to the next chunk. Past the last index, params becomes null and the
                    // loop ends.
                    index[0] += 1;
                    params = index[0] >= 0 && index[0] < allTasks.size() ? allTasks.get(index[0]) : null;
                }
            }
        };
        // Each retry calls multiFilesUpload again, which starts another thread while the current
        // one leaves its loop.
        new Thread(run).start();
    }
}
