/*
 * Converts transaction data between the SDK's forms and sends card and card-less transactions to
 * their trade handlers. transToRequest turns a stored Trans into a map of named request fields for
 * a given type code. isoMessageToTrans and assembleCILRequest read numbered fields of an
 * IsoMessage back into a Trans or a CILRequest through getMessageValue and
 * getMessageSubFieldValue, which give "" for fields that are not there. commonProcess and
 * withoutCardProcess pick a TradeApi held as a static on Trade and pass it the matching
 * transaction API from ManageApi.getManageApi() together with the caller's callback. Every method
 * is static and none keeps state between calls.
 */
package com.brarenor.pos.sdk.util;

import android.text.TextUtils;
import android.util.Log;

import com.brarenor.core.iso.IsoField;
import com.brarenor.core.iso.IsoMessage;
import com.brarenor.core.util.AmountFormatter;
import com.brarenor.pos.Pos;
import com.brarenor.pos.bean.CardInfo;
import com.brarenor.pos.listener.Callback;
import com.brarenor.pos.sdk.CILRequest;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.manage.ManageApi;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransactionInfo;
import com.brarenor.pos.sdk.trade.Trade;
import com.brarenor.pos.sdk.trade.TradeApi;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds static helpers only, so callers use the class name and need no instance.
 */
public class TransactionUtils {
    private static final String TAG = TransactionUtils.class.getSimpleName();

    /*
     * 由交易信息生成請求域
     */
    public static Map<String, String> transToRequest(Trans trans, String mTransType) {
        // A new HashMap is built on each call and handed to the caller. A type code matched by no
        // case returns it empty, and a null type code makes the string switch throw
        // NullPointerException.
        Map<String, String> map = new HashMap();
        // Each case writes only the keys its type needs. Values are copied from trans as they are,
        // so a getter that returns null puts a null value under that key.
        switch (mTransType) {
            case "PVR":
                map.put("F2_CARD_NUM", trans.getCardNo());
                // Only the amount is reformatted, through AmountFormatter.format, before it is
                // stored; every other value is copied as a string.
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F37_REF_ID", trans.getRefNum());
                // The authorization code is added only when it is non-empty, so an empty code
                // leaves F38_AUTH_CODE absent rather than blank.
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    map.put("F38_AUTH_CODE", trans.getRevAuthCode());
                }
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                break;

            case "CTH":
                map.put("F2_CARD_NUM", trans.getCardNo());
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F37_REF_ID", trans.getRefNum());// 系統參考號
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                String transDateCTH = trans.getTransDate();
                if (!TextUtils.isEmpty(transDateCTH)) {
                    // If the stored date parses as yyyyMMdd, characters 4 to 8 are kept. A
                    // 14-digit yyyyMMddHHmmss value, as isoMessageToTrans stamps, also parses,
                    // because DateFormat.parse(String) ignores trailing text, so it too becomes
                    // its MMdd part. A value that fails is tried as MMdd and stays as given; that
                    // second parse only decides whether a stack trace is printed.
                    DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        df.parse(transDateCTH);
                        transDateCTH = transDateCTH.substring(4, 8);
                    } catch (ParseException e) {
                        df = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            df.parse(transDateCTH);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    map.put("F61_3_TRADE_DATE", transDateCTH);
                }
                // Puts the date worked out above; when the date is empty this is the raw
                // getTransDate() value, including null.
                map.put("F61_3_TRADE_DATE", transDateCTH);// 原交易日期
                break;

            // PNP and ACR send no F37_REF_ID, while PCR does. All three repeat the CTH date
            // handling and add F38_AUTH_CODE only when it is present.
            case "PNP":
                map.put("F2_CARD_NUM", trans.getCardNo());// 卡號
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));// 交易金額
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    map.put("F38_AUTH_CODE", trans.getRevAuthCode());// 授權碼
                }
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                String transDatePNP = trans.getTransDate();
                if (!TextUtils.isEmpty(transDatePNP)) {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        df.parse(transDatePNP);
                        transDatePNP = transDatePNP.substring(4, 8);
                    } catch (ParseException e) {
                        df = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            df.parse(transDatePNP);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    map.put("F61_3_TRADE_DATE", transDatePNP);
                }
                // As in the CTH branch, this line puts the date worked out above.
                map.put("F61_3_TRADE_DATE", transDatePNP);// 原交易日期
                break;
            case "ACR":
                map.put("F2_CARD_NUM", trans.getCardNo());
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    map.put("F38_AUTH_CODE", trans.getRevAuthCode());
                }
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                String transDateACR = trans.getTransDate();
                if (!TextUtils.isEmpty(transDateACR)) {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        df.parse(transDateACR);
                        transDateACR = transDateACR.substring(4, 8);
                    } catch (ParseException e) {
                        df = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            df.parse(transDateACR);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    map.put("F61_3_TRADE_DATE", transDateACR);
                }
                // As in the CTH branch, this line puts the date worked out above.
                map.put("F61_3_TRADE_DATE", transDateACR);// 原交易日期
                break;
            case "PCR":
                map.put("F2_CARD_NUM", trans.getCardNo());
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F37_REF_ID", trans.getRefNum());
                if (!TextUtils.isEmpty(trans.getRevAuthCode())) {
                    map.put("F38_AUTH_CODE", trans.getRevAuthCode());
                }
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                String transDatePCR = trans.getTransDate();
                if (!TextUtils.isEmpty(transDatePCR)) {
                    DateFormat df = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                    try {
                        df.parse(transDatePCR);
                        transDatePCR = transDatePCR.substring(4, 8);
                    } catch (ParseException e) {
                        df = new SimpleDateFormat("MMdd", Locale.getDefault());
                        try {
                            df.parse(transDatePCR);
                        } catch (ParseException e1) {
                            e1.printStackTrace();
                        }
                    }
                    map.put("F61_3_TRADE_DATE", transDatePCR);
                }
                // As in the CTH branch, this line puts the date worked out above.
                map.put("F61_3_TRADE_DATE", transDatePCR);// 原交易日期
                break;
            case "BVD":
                // BVD, BVE and BTH send no card number. They fill fixed strings for fields 22 and
                // 23, and for 25 in BVD and BTH, and carry the reference number in
                // F62_TERMINAL_STATUS instead of F37_REF_ID.
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F22_POS_INPUT_STYLE", "040");
                map.put("F23_CARD_SERIAL", "013");
                map.put("F25_POS_COND_CODE", "30");
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                map.put("F62_TERMINAL_STATUS", trans.getRefNum());// 參考號
                break;
            case "BVE":
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F22_POS_INPUT_STYLE", "040");
                map.put("F23_CARD_SERIAL", "006");
                map.put("F61_1_BATCH_NO", trans.getBatchNum());// 流水批次號
                map.put("F61_2_SERIAL_NO", trans.getTraceNum());// 流水號
                map.put("F62_TERMINAL_STATUS", trans.getRefNum());// 參考號
                break;
            case "BTH":
                map.put("F4_AMOUNT", AmountFormatter.format(trans.getTransAmt()));
                map.put("F22_POS_INPUT_STYLE", "040");
                map.put("F23_CARD_SERIAL", "014");
                map.put("F25_POS_COND_CODE", "30");
                // BTH sends batch and serial numbers of six zeros instead of the values stored in
                // trans.
                map.put("F61_1_BATCH_NO", "000000");// 流水批次號
                map.put("F61_2_SERIAL_NO", "000000");// 流水號
                map.put("F62_TERMINAL_STATUS", trans.getRefNum());// 參考號
                break;
            default:
                break;
        }
        return map;
    }

    /**
     * 交易應答消息包轉換為交易信息
     */
    public static Trans isoMessageToTrans(IsoMessage isoMessage, String transType) {
        // A null message returns null, not an empty Trans. Any non-null message yields a Trans
        // object.
        Trans trans = null;
        if (isoMessage == null) {
            return trans;
        } else {
            trans = new Trans();
        }
        
        // One catch covers the whole fill. If a step throws, for example substring(8) on a field
        // 54 shorter than 8 characters, the later setters are skipped and the partly filled Trans
        // is still returned.
        try {
            String field60 = getMessageValue(isoMessage, 60);
            String field60Sub = "";
            // Field 60 needs at least 8 characters: the first two are the type code and the next
            // six the batch number. For example, "22000123" gives code "22" and batch "000123",
            // and "22" later becomes PVR. A shorter or empty field 60 sets neither and leaves
            // field60Sub as "", which matches no case below.
            if (!TextUtils.isEmpty(field60) && field60.length() >= 8) {
                field60Sub = field60.substring(0, 2);// 交易類型
                trans.setBatchNum(field60.substring(2, 8));// 批次號
                trans.setTransCode(field60Sub);// 交易類型
            }

            // The code is mapped in two steps, from two digits to an index and then to a
            // three-letter code. "20" and "24" both end as ACR. "95" gets index 10, which the
            // second switch has no case for, so the raw "95" set above stays, as it does for any
            // unlisted code.
            int type = -1;
            switch (field60Sub) {
                case "00":
                    type = 0;
                    break;
                case "01":
                    type = 1;
                    break;
                case "10":
                    type = 2;
                    break;
                case "11":
                    type = 3;
                    break;
                case "20":
                    type = 4;
                    break;
                case "21":
                    type = 5;
                    break;
                case "22":
                    type = 6;
                    break;
                case "23":
                    type = 7;
                    break;
                case "24":
                    type = 8;
                    break;
                case "25":
                    type = 9;
                    break;
                case "95":
                    type = 10;
                    break;
            }


            switch (type) {
                case 0:
                    trans.setTransCode("BPA");
                    break;

                case 1:
                    trans.setTransCode("PBI");
                    break;

                case 2:
                    trans.setTransCode("PPA");
                    break;

                case 3:
                    trans.setTransCode("PNP");
                    break;

                case 4:
                    trans.setTransCode("ACR");
                    break;

                case 5:
                    trans.setTransCode("PCR");
                    break;

                case 6:
                    trans.setTransCode("PER");
                    break;

                case 7:
                    trans.setTransCode("PVR");
                    break;

                case 8:
                    trans.setTransCode("ACR");
                    break;

                case 9:
                    trans.setTransCode("CTH");
                    break;

            }

            // A non-empty transType from the caller replaces whatever code field 60 gave, and the
            // PBI amount check below sees that replacement.
            if (!TextUtils.isEmpty(transType)) {
                trans.setTransCode(transType);
            }

            trans.setClearingDate(getMessageValue(isoMessage, 15));// 結算日期
            trans.setAdditionalResData(getMessageValue(isoMessage, 44));// 其他信息
            trans.setTraceNum(getMessageValue(isoMessage, 11));// 流水號
            trans.setRefNum(getMessageValue(isoMessage, 37));// 系統參考號
            trans.setRevAuthCode(getMessageValue(isoMessage, 38));// 授權碼
            // Field 44 fills both additionalResData and revInsCode.
            trans.setRevInsCode(getMessageValue(isoMessage, 44));// 發卡行ID
            trans.setBillingCurr(getMessageValue(isoMessage, 51));// 持卡人幣種
            // When field 46 is non-empty it is used instead of field 2. Split on "|" into three or
            // more parts, part 0 is the order number and part 1 the card number, so "A|B|C" gives
            // order A and card B. With fewer parts neither is set, and field 2 is not read.
            String orderInfo = getMessageValue(isoMessage, 46);
            if (!TextUtils.isEmpty(orderInfo)) {
                String[] orderInfos = orderInfo.split("\\|");
                if (orderInfos.length > 2) {
                    trans.setRevOrderNum(orderInfos[0]);
                    trans.setCardNo(orderInfos[1]);
                }
            } else {
                trans.setCardNo(getMessageValue(isoMessage, 2));// 卡號
            }


            // transDate comes from the device clock at parse time, not from the message.
            trans.setTransDate(new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));// 交易日期

            String localTime = getMessageValue(isoMessage, 12);
            String localDate = getMessageValue(isoMessage, 13);

            trans.setLocalTransTime(localTime);// 交易時間
            trans.setLocalTransDate(localDate);// 本地日期
            // With field 13 present, transDatetime is field 13 followed by field 12, or by the
            // current HHmmss when field 12 is empty. With field 13 empty it is just the current
            // MMdd with no time part, whatever field 12 holds.
            trans.setTransDatetime(TextUtils.isEmpty(localDate) ? new SimpleDateFormat("MMdd", Locale.getDefault()).format(new Date()) : localDate + (TextUtils.isEmpty(localTime) ? (new SimpleDateFormat("HHmmss", Locale.getDefault()).format(new Date())) + "" : localTime));// 交易日期
            trans.setTransCurr(getMessageValue(isoMessage, 49));// 交易幣種
            trans.setBillingAmt(getMessageValue(isoMessage, 6));// 賬單金額
            trans.setTransRate(getMessageValue(isoMessage, 10));// 交易匯率

            trans.setTermCode(getMessageValue(isoMessage, 41));// 終端編號
            trans.setMerCode(getMessageValue(isoMessage, 42));// 商戶編號

            // A missing response code is stored as "98". processFlag becomes "0" only when field
            // 39 is exactly "00", so that missing-code case gets "3".
            trans.setRespCode(TextUtils.isEmpty(getMessageValue(isoMessage, 39)) ? "98" : getMessageValue(isoMessage, 39));// 應答碼
            if ("00".equals(getMessageValue(isoMessage, 39))) {
                trans.setProcessFlag("0");// 交易成功
            } else {
                trans.setProcessFlag("3");// 交易失敗
            }
            trans.setCardBrand(getMessageValue(isoMessage, 63));// 卡品牌ID
            trans.setRevFlag("0");// 撤銷標識
            // For PBI with a non-empty field 54, the amount is parsed from field 54 after its
            // first 8 characters; in all other cases it is parsed from field 4. Field 54 is also
            // written to the info log under the tag "0000".
            if (TextUtils.equals(trans.getTransCode(), "PBI") &&
                    !TextUtils.isEmpty(getMessageValue(isoMessage, 54))) {
                Log.i("0000","iso54:"+getMessageValue(isoMessage, 54));
                trans.setTransAmt(AmountFormatter.parse(getMessageValue(isoMessage, 54).substring(8)));// 交易金額
            } else {
                trans.setTransAmt(AmountFormatter.parse(getMessageValue(isoMessage, 4)));// 交易金額
            }
            trans.setPosInputStyle(getMessageValue(isoMessage, 22));// 輸入方式

            // The value of field 62 is stored as the scan code id.
            trans.setScanCodeId(getMessageValue(isoMessage, 62));
        } catch (Exception e) {

        }
        return trans;
    }

    /**
     * 从消息包，解析指定的域值，返回String型
     */
    public static String getMessageValue(IsoMessage isoMessage, int position) {
        // Returns "" for a null message or an absent field, so callers can test the result with
        // TextUtils.isEmpty or equals without a null check. For a present field, its getValue
        // result is returned as it is.
        String value = "";
        if (isoMessage != null && isoMessage.getField(position) != null) {
            value = isoMessage.getField(position).getValue();
        }
        return value;
    }

    /**
     * 從消息包，解析指定的子域值，返回String型
     */
    public static String getMessageSubFieldValue(IsoMessage isoMessage, int position,
                                                 int subfield) {
        String value = "";
        if (isoMessage != null && isoMessage.getField(position) != null) {
            IsoField field = isoMessage.getField(position);
            List<IsoField> fieldList = field.getSubFields();
            // subfield is a 0-based index into the field's sub-field list, so (60, 1) reads the
            // second entry. A missing list, an index at or beyond the list size, or a null entry
            // gives "".
            if (fieldList != null && subfield < fieldList.size()) {
                if (fieldList.get(subfield) != null) {
                    value = fieldList.get(subfield).getValue();
                }
            }
        }
        return value;
    }

    /**
     * 按卡類型分派刷卡、插卡、非接交易
     */
    public static void commonProcess(Pos mposIntf, Trade trade, TransactionInfo transCategory , CardInfo cardInfo, String option, Callback<CILResponse> callback) {
        if (mposIntf == null) { // 如果初始化失败，哪里来的卡信息过来的
            throw new NullPointerException("Pos必须要先初始化");
        } else {
            // Only Pos type 1 is handled. For any other type the method returns without starting a
            // trade or calling the callback.
            switch (mposIntf.getType()) {
                case 1:
                   // Card type 1 goes to the swipe handler with the general transaction API, 2 to
                   // the IC handler with the IC API, and 3 to the NFC handler with the NFC API.
                   // Any other value falls back to the swipe handler and general API.
                   // transCategory must be non-null. The callback goes straight to the handler,
                   // and this method reports nothing itself.
                   switch (transCategory.getCardType()){
                       case 1:
                           TradeApi swipeCardTrade = Trade.swipeCardTrade;
                           swipeCardTrade.cardTrade(cardInfo,transCategory, ManageApi.getManageApi().getTransactionApi(),callback);
                           break;

                       case 2:
                           TradeApi icCardTrade = Trade.icCardTrade;
                           icCardTrade.cardTrade(cardInfo,transCategory,ManageApi.getManageApi().getICCardTransactionApi(),callback);
                           break;


                       case 3:
                           TradeApi nfcCardTrade = Trade.nfcCardTrade;
                           nfcCardTrade.cardTrade(cardInfo,transCategory,ManageApi.getManageApi().getNFCCardTransactionApi(),callback);
                           break;

                       default:
                           TradeApi defaultTrade = Trade.swipeCardTrade;
                           defaultTrade.cardTrade(cardInfo,transCategory,ManageApi.getManageApi().getTransactionApi(),callback);
                   }
                   break;
            }

        }

    }
/**
 * 统一处理掃碼及無卡交易
 */
    public static void withoutCardProcess(int cardReaderType,Trade trade,TransactionInfo transCategory,Callback<CILResponse> callback){
        // Reader type 4 starts a scan-code trade and 5 a card-less trade. Both get a null CardInfo
        // and the general transaction API. Any other value does nothing and leaves the callback
        // uncalled.
        switch (cardReaderType) { // 卡类型，有不同的读卡器的不同逻辑
            case 4:
                TradeApi scanTrade = Trade.scanCodeTrade;
                scanTrade.cardTrade(null, transCategory, ManageApi.getManageApi().getTransactionApi(),callback);
                break;
            case 5:
                TradeApi withoutCardTrade = Trade.withoutCardTrade;
                withoutCardTrade.cardTrade(null,transCategory,ManageApi.getManageApi().getTransactionApi(),callback);
                break;
        }
    }


    /**
     * CILRequest 卡信息 TO CardInfo
     * @param cilRequest 交易請求
     * @return 卡信息cardInfo
     */
    public static CardInfo getPosCardInfo(CILRequest cilRequest) {
        // Copies six card values from a non-null request into a new CardInfo. getPinEmv fills
        // setPinBins, getSecondTrack fills track2, and the card sequence number fills
        // sequenceSerialNum.
        CardInfo cardInfo = new CardInfo();
        cardInfo.setCardNumber(cilRequest.getCardNumber());
        cardInfo.setCardExpirationDate(cilRequest.getCardExpirationDate());
        cardInfo.setPinBins(cilRequest.getPinEmv());
        cardInfo.setTrack2(cilRequest.getSecondTrack());
        cardInfo.setField55(cilRequest.getField55());
        cardInfo.setSequenceSerialNum(cilRequest.getCardSequenceNumber());
        return  cardInfo;

    }

    /**
     * Builds a CILRequest from a message's fields. A null message returns a new CILRequest with
     * nothing set by this method.
     */
    public static CILRequest assembleCILRequest(IsoMessage isoMsg) {
        CILRequest request = new CILRequest();
        if (isoMsg != null) {
            request.setBillingCurr(getMessageValue(isoMsg, 51));// 持卡人账单币种代码
            request.setTransCurr(getMessageValue(isoMsg, 49));// 交易货币
            // The date-time comes from sub-field index 2 of field 61, and the batch number below
            // from sub-field index 1 of field 60. Either is "" when that sub-field is missing.
            // isoMessageToTrans instead cuts field 60 as a plain string.
            request.setTransDatetime(getMessageSubFieldValue(isoMsg, 61, 2));// 交易时间
            request.setAmount(AmountFormatter.parse(getMessageValue(isoMsg, 4)));// 交易金额
            request.setBatchNum(getMessageSubFieldValue(isoMsg, 60, 1));// 交易批次号
            request.setTraceNum(getMessageValue(isoMsg, 11));// 交易流水号
            request.setBillingAmt(getMessageValue(isoMsg, 6));// 客戶帳單實行金額
            request.setReferenceNumber(getMessageValue(isoMsg, 37));// 交易參考號
            request.setCardNum(getMessageValue(isoMsg, 2));// 卡號
            // Merchant and terminal codes come from the Config.IsoMsg constants, not from fields
            // 42 and 41 of the message as in isoMessageToTrans.
            request.setMerCode(Config.IsoMsg.MERCHANT_ID);// 設置商戶編號
            request.setTermCode(Config.IsoMsg.TERMINAL_ID);// 設置終端編號
            request.setRevAuthCode(getMessageValue(isoMsg, 38));// 授權碼
        }
        return request;
    }
}
