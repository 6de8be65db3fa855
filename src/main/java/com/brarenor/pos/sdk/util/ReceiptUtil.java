/*
 * Builds Receipt objects from a single transaction or from a settlement response, and turns a list
 * of settlement records into ExtraInfo rows, either one row per record or grouped totals. For
 * totals, records go from responseToExtraInfoList to classifyByCardBrand, which splits them into
 * CUP, UPI, QR (ALP or WXP) and a catch-all FOREIGN group. Each group then goes to
 * classifyByCardType, which splits domestic groups by card type and FOREIGN or QR groups by their
 * actual brand. statistics then sums counts and amounts per transaction code for each subgroup.
 * All methods are static and keep no state between calls.
 */
package com.brarenor.pos.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.brarenor.pos.bean.ExtraInfo;
import com.brarenor.pos.bean.Receipt;
import com.brarenor.pos.sdk.CILResponse;
import com.brarenor.pos.sdk.constant.Config;
import com.brarenor.pos.sdk.constant.TransConstants;
import com.brarenor.pos.sdk.model.Trans;
import com.brarenor.pos.sdk.model.TransSettle;
import com.brarenor.pos.sdk.model.TransSettleSubSum;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class ReceiptUtil {
    /**
     * Values expected for the type argument of responseToExtraInfoList; any other value matches no
     * case and yields an empty list.
     */
    public static final int TransSettleDetails = 1;
    public static final int TransSettleTotal = 2;

    /**
     * A marker with source retention and no members; it documents the allowed int values but does
     * not itself restrict what callers pass.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SettleType {
    }

    /**
     * Copies the transaction fields one to one, reformatting only the date-time; a null trans
     * yields a Receipt with every field unset. The context argument is not read.
     */
    public static Receipt transToReceipt(Context context, Trans trans) {
        Receipt receipt = new Receipt();
        if (trans != null) {
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setInsCode(trans.getInsCode());
            receipt.setMerCode(trans.getMerCode());
            receipt.setTermCode(trans.getTermCode());
            receipt.setCardNo(trans.getCardNo());
            receipt.setTransCode(trans.getTransCode());
            receipt.setBatchNum(trans.getBatchNum());
            receipt.setTraceNum(trans.getTraceNum());
            receipt.setRefNum(trans.getRefNum());
            receipt.setRevAuthCode(trans.getRevAuthCode());
            receipt.setRevInsCode(trans.getRevInsCode());
            receipt.setRevOrderNum(trans.getRevOrderNum());
            receipt.setTransDate(trans.getTransDate());
            //时间格式转换
            String transDatetime = trans.getTransDatetime();
            //新建一个 yyyyMMddHHmmss 的格式
            String currentYearStr = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            // The stored value is treated as month, day, hour, minute and second with no year, so
            // the current year is prefixed to make it parse as yyyyMMddHHmmss. A null stored value
            // becomes the year followed by "null", which fails to parse.
            transDatetime = currentYearStr + transDatetime;
            SimpleDateFormat inputSdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = null;
            try {
                // SimpleDateFormat is lenient by default, so out-of-range fields roll over into
                // the next unit instead of failing. Only text that cannot be read as a date
                // reaches the catch.
                date = inputSdf.parse(transDatetime);
            } catch (ParseException e) {
                e.printStackTrace();
                // When parsing fails, the receipt shows the current time rather than the
                // transaction time.
                date = new Date();
            }
            SimpleDateFormat outputSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            transDatetime = outputSdf.format(date);
            receipt.setTransDatetime(transDatetime);
            receipt.setTransRate(trans.getTransRate());
            receipt.setRespCode(trans.getRespCode());
            receipt.setCardBrand(trans.getCardBrand());
            receipt.setProcessFlag(trans.getProcessFlag());
            receipt.setRevFlag(trans.getRevFlag());
            receipt.setBillingCurr(trans.getBillingCurr());
            receipt.setBillingAmt(trans.getBillingAmt());
            receipt.setTransAmt(trans.getTransAmt());
            receipt.setTransCurr(trans.getTransCurr());
        }
        return receipt;
    }

    //设置结算凭单的几个固定值
    public static Receipt responseToSettleReceipt(CILResponse response, String transDatetime) {
        // Fills only the fixed header fields of a settlement slip; a null response or null data
        // gives an empty Receipt. The date-time is stored exactly as passed, with no reformatting.
        Receipt receipt = new Receipt();
        if (response != null && response.getData() != null) {
            receipt.setMerName(Config.ReceiptConfig.receiptMerName);
            receipt.setTitle(Config.ReceiptConfig.receiptTitle);
            receipt.setMerCode(response.getData().getMerCode());
            receipt.setTransDatetime(transDatetime);
            receipt.setTermCode(response.getData().getTermCode());
            receipt.setBatchNum(response.getData().getTermBatchId());
        }
        return receipt;
    }

    /**
     * Returns a new list on every path and never null; a null or empty settleList gives an empty
     * list for either type.
     */
    public static List<ExtraInfo> responseToExtraInfoList(List<TransSettle> settleList, @SettleType int type) {
        List<ExtraInfo> extraInfoList = new LinkedList<>();
        switch (type) {
            case TransSettleDetails:
                if (settleList != null && settleList.size() > 0) {
                    if (settleList != null) {
                        for (TransSettle transSettle : settleList) {
                            ExtraInfo extraInfo = new ExtraInfo();
                            extraInfo.setAcctNum(transSettle.getAcctNum());
                            // The raw before-transaction code is replaced by its display text from
                            // TransConstants, so the row holds text, not the code.
                            extraInfo.setBeforeTransCode(TransConstants.getTextByTransCode(transSettle.getBeforeTransCode()));
                            extraInfo.setRespAuthCode(transSettle.getRespAuthCode());
                            extraInfo.setTransAmt(transSettle.getTransAmt());
                            extraInfo.setCardType(transSettle.getCardType());
                            extraInfo.setTermTraceNum(transSettle.getTermTraceNum());
                            extraInfoList.add(extraInfo);
                        }
                    }
                }
                break;
            case TransSettleTotal:
                if (settleList != null && settleList.size() > 0) {
                    // Each map from classifyByCardBrand holds exactly one brand key, so the size
                    // check below always passes for its output. Rows come out in the order CUP,
                    // UPI, FOREIGN, QR, and in subgroup order within each brand.
                    List<Map<String, List<TransSettleSubSum>>> mapList = classifyByCardBrand(settleList);
                    //将该 list 转化成 extraInfoList 放入
                    if (mapList != null) {
                        for (Map<String, List<TransSettleSubSum>> map : mapList) {
                            Set<String> cardBrandSet = map.keySet();
                            if (cardBrandSet.size() == 1) {
                                String cardBrand = cardBrandSet.iterator().next();
                                List<TransSettleSubSum> subSumList = map.get(cardBrand);
                                for (TransSettleSubSum subSum : subSumList) {
                                    ExtraInfo extraInfo = new ExtraInfo();
                                    // The brand written here is the group label (CUP, UPI, FOREIGN
                                    // or QR), not the foreign or QR brand, which is carried in the
                                    // subgroup's card type instead.
                                    extraInfo.setSubCardBrand(cardBrand);
                                    extraInfo.setSubCardType(subSum.getCardType());
                                    extraInfo.setSubSaleAmtSum(subSum.getSaleAmtSum());
                                    extraInfo.setSubSaleCountSum(subSum.getSaleCountSum());
                                    extraInfo.setSubCompleteAmtSum(subSum.getCompleteAmtSum());
                                    extraInfo.setSubCompleteCountSum(subSum.getCompleteCountSum());
                                    extraInfo.setSubRefundAmtSum(subSum.getRefundAmtSum());
                                    extraInfo.setSunRefundCountSum(subSum.getRefundCountSum());
                                    // Tip totals from statistics are not copied into the row, but
                                    // they are part of the count and amount totals set here.
                                    extraInfo.setSubCountSum(subSum.getCountSum());
                                    extraInfo.setSubAmtSum(subSum.getAmtSum());
                                    extraInfoList.add(extraInfo);
                                }
                            }
                        }
                    }
                }
                break;
        }
        return extraInfoList;
    }

    /**
     * Returns null for null or empty input; otherwise returns a list of up to four single-key
     * maps, omitting any brand whose group turned out empty. Null records are dropped here, so
     * every later step receives only non-null records.
     */
    private static List<Map<String, List<TransSettleSubSum>>> classifyByCardBrand(List<TransSettle> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<TransSettle> cupList = new LinkedList<>();
        List<TransSettle> upiList = new LinkedList<>();
        List<TransSettle> foreignList = new LinkedList<>();
        List<TransSettle> qrList = new LinkedList<>();

        for (TransSettle transSettle : list) {
            if (transSettle == null) {
                continue;
            }
            String cardBrand = transSettle.getCardBrand();
            if ("CUP".equals(cardBrand)) {
                cupList.add(transSettle);
            } else if ("UPI".equals(cardBrand)) {
                upiList.add(transSettle);
            } else if ("ALP".equals(cardBrand) || "WXP".equals(cardBrand)) {
                qrList.add(transSettle);
            } else {
                // Any brand that is not CUP, UPI, ALP or WXP, including a null brand, is placed in
                // the FOREIGN group.
                foreignList.add(transSettle);
            }
        }
        List<TransSettleSubSum> cupSubSum = classifyByCardType(cupList, "CUP");
        List<TransSettleSubSum> upiSubSum = classifyByCardType(upiList, "UPI");
        List<TransSettleSubSum> foreignSubSum = classifyByCardType(foreignList, "FOREIGN");
        List<TransSettleSubSum> qrSubSum = classifyByCardType(qrList, "QR");
        Map<String, List<TransSettleSubSum>> cupMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> upiMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> foreignMap = new HashMap<>();
        Map<String, List<TransSettleSubSum>> qrMap = new HashMap<>();
        //如果不为空则向联合Map里添加
        List<Map<String, List<TransSettleSubSum>>> unionMapList = new LinkedList<>();
        //计算的结果要生成ExtraInfo列表，需要知道cardBrand，为了简单起见我将其每一个子类对应一个Map<String, List<TransSettleSubSum>>

        if (cupSubSum != null) {
            cupMap.put("CUP", cupSubSum);
            // The single-key maps keep the brand label paired with its subtotals so the caller can
            // write the brand onto every row.
            unionMapList.add(cupMap);
        }
        if (upiSubSum != null) {
            upiMap.put("UPI", upiSubSum);
            unionMapList.add(upiMap);
        }
        if (foreignSubSum != null) {
            foreignMap.put("FOREIGN", foreignSubSum);
            unionMapList.add(foreignMap);
        }
        if (qrSubSum != null) {
            qrMap.put("QR", qrSubSum);
            unionMapList.add(qrMap);
        }
        return unionMapList;
    }

    /**
     * Returns null only for a null or empty list. A domestic group returns one subtotal per
     * non-empty card-type subgroup, in the order debit, credit, "2", "4", "#".
     */
    private static List<TransSettleSubSum> classifyByCardType(List<TransSettle> subList, String cardBrand) {
        if (subList == null || subList.isEmpty()) {
            return null;
        }
        //国外卡和扫码按照各自的卡品牌进行区分
        if ("FOREIGN".equals(cardBrand) || "QR".equals(cardBrand)) {
            // FOREIGN and QR groups ignore card type and are subdivided by their actual brand
            // instead.
            return classifyForeign(subList);
        } else {
            //需要按照各自的卡类型进行区分
            List<TransSettle> debitList = new LinkedList<>();
            List<TransSettle> creditList = new LinkedList<>();
            List<TransSettle> preList = new LinkedList<>();
            List<TransSettle> bingList = new LinkedList<>();
            List<TransSettle> qrList = new LinkedList<>();
            for (TransSettle item : subList) {
                if (item == null) {
                    continue;
                }
                // A null card type is switched on as an empty string. Unknown and null types fall
                // into the debit group.
                switch (item.getCardType() == null ? "" : item.getCardType()) {
                    case "0":
                        debitList.add(item);
                        break;
                    case "1":
                        creditList.add(item);
                        break;
                    case "2":
                        // Types "2" and "3" share one subgroup, which is reported under card type
                        // "2".
                        preList.add(item);
                        break;
                    case "3":
                        preList.add(item);
                        break;
                    case "4":
                        bingList.add(item);
                        break;
                    case "#":
                        qrList.add(item);
                        break;
                    default:
                        debitList.add(item);
                        break;
                }
            }
            // statistics returns null for an empty subgroup, and the checks below use that to
            // leave out card types with no records.
            TransSettleSubSum debitSubSum = statistics(debitList, cardBrand, "0");
            TransSettleSubSum creditSubSum = statistics(creditList, cardBrand, "1");
            TransSettleSubSum preSubSum = statistics(preList, cardBrand, "2");
            TransSettleSubSum bingSubSum = statistics(bingList, cardBrand, "4");
            TransSettleSubSum qrSubSum = statistics(qrList, cardBrand, "#");
            List<TransSettleSubSum> subSumList = new LinkedList<>();
            if (debitSubSum != null) {
                subSumList.add(debitSubSum);
            }
            if (creditSubSum != null) {
                subSumList.add(creditSubSum);
            }
            if (preSubSum != null) {
                subSumList.add(preSubSum);
            }
            if (bingSubSum != null) {
                subSumList.add(bingSubSum);
            }
            if (qrSubSum != null) {
                subSumList.add(qrSubSum);
            }

            return subSumList;
        }
    }

    /**
     * Collects the distinct non-empty brands into a HashSet, so subtotal order follows set
     * iteration and not input order. Records with a null or empty brand are left out of every
     * subtotal. If no record has a brand, the result is an empty list rather than null.
     */
    private static List<TransSettleSubSum> classifyForeign(List<TransSettle> subList) {
        Set<String> cardBrandSet = new HashSet<>();
        for (TransSettle item : subList) {
            //只需要该国外卡的卡品牌即可
            if (item != null && !TextUtils.isEmpty(item.getCardBrand())) {
                cardBrandSet.add(item.getCardBrand());
            }
        }
        //分类一下，不同的卡品牌分别进行统计
        List<TransSettleSubSum> foreignSubSum = new LinkedList<>();
        for (String cardBrand : cardBrandSet) {
            if (!TextUtils.isEmpty(cardBrand)) {
                List<TransSettle> sameCardBrandList = new LinkedList<>();
                for (TransSettle item : subList) {
                    // Items are non-null here because classifyByCardBrand already skipped null
                    // records.
                    if (cardBrand.equals(item.getCardBrand())) {
                        sameCardBrandList.add(item);
                    }
                }
                // The brand name is passed as both brand and card type, so a FOREIGN or QR row
                // shows the real brand in its card-type field. The list is non-empty, so the
                // result is never null.
                TransSettleSubSum subSum = statistics(sameCardBrandList, cardBrand, cardBrand);
                foreignSubSum.add(subSum);
            }
        }
        return foreignSubSum;
    }

    /**
     * Returns null only for a null or empty list. Otherwise it always returns a subtotal, even
     * when every record is skipped, in which case all counts are 0 and all amounts are "0.00".
     */
    private static TransSettleSubSum statistics(List<TransSettle> list, String cardBrand, String cardType) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int saleCount = 0;
        double saleAmt = 0d;
        int completeCount = 0;
        double completeAmt = 0d;
        int refundCount = 0;
        double refundAmt = 0d;
        int tipCount = 0;
        double tipAmt = 0d;
        for (TransSettle transSettle : list) {
            // Records with no before-transaction code are skipped entirely and count toward
            // nothing.
            if (transSettle == null || TextUtils.isEmpty(transSettle.getBeforeTransCode())) {
                continue;
            }
            String beforeTransCode = transSettle.getBeforeTransCode();
            double transAmt = 0d;
            try {
                // An unparseable amount is counted with amount 0. A null amount throws
                // NullPointerException inside Double.valueOf, and the catch handles it the same
                // way.
                transAmt = Double.valueOf(transSettle.getTransAmt());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Codes not listed below are ignored. For example, a record with code "XYZ" adds to no
            // count and no amount.
            switch (beforeTransCode) {
                //扫码收款
                case "PER":
                    saleCount += 1;
                    saleAmt += transAmt;
                    break;
                //撤销，退款
                case "CTH":
                    refundCount += 1;
                    // Refunds are accumulated as negative amounts, so the refund sum is zero or
                    // negative and the grand total nets them out. For example, PER 100.00 plus CTH
                    // 30.00 gives a sale sum of "100.00", a refund sum of "-30.00", an amount
                    // total of "70.00" and a count total of "2".
                    refundAmt -= transAmt;
                    break;
                //预完成
                case "ACR":
                    completeCount += 1;
                    completeAmt += transAmt;
                    break;
                //获得优惠请求，预扫码
                case "BPA":
                    saleCount += 1;
                    saleAmt += transAmt;
                    break;
                //获得优惠请求，正扫码
                case "BPP":
                    saleCount += 1;
                    saleAmt += transAmt;
                    break;
                //获得优惠退款
                case "BTH":
                    refundCount += 1;
                    refundAmt -= transAmt;
                    break;
                case "TTD":
                    tipCount += 1;
                    tipAmt += transAmt;
                    break;
            }
        }
        TransSettleSubSum subSum = new TransSettleSubSum();
        subSum.setCardBrand(cardBrand);
        subSum.setCardType(cardType);
        // new BigDecimal(double) keeps the exact binary value of the sum before rounding to two
        // places. For example, 0.1 + 0.2 is held as 0.30000000000000004 and prints as "0.30".
        subSum.setSaleAmtSum(new BigDecimal(saleAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        subSum.setSaleCountSum(String.valueOf(saleCount));
        subSum.setCompleteAmtSum(new BigDecimal(completeAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        subSum.setCompleteCountSum(String.valueOf(completeCount));
        subSum.setRefundAmtSum(new BigDecimal(refundAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        subSum.setRefundCountSum(String.valueOf(refundCount));
        subSum.setTipAmtSum(new BigDecimal(tipAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        subSum.setTipCountSum(String.valueOf(tipCount));

        // The count total adds refunds and tips to sales and completions, and does not subtract
        // refunds. The amount total adds the already negative refund sum, so refunds reduce it.
        subSum.setAmtSum(new BigDecimal(saleAmt + completeAmt + refundAmt + tipAmt).setScale(2, BigDecimal.ROUND_HALF_DOWN).toString());
        subSum.setCountSum(String.valueOf(saleCount + completeCount + refundCount + tipCount));
        return subSum;
    }
}
