/*
 * Defines the string codes that identify transaction types, the status values for transaction
 * results and fund records, the names of the cash and transaction settlement categories, and
 * integer bill-type selectors. Two static helpers read these codes: isCardPay decides whether a
 * code belongs to the card flow, and getTextByTransCode turns a code into a Chinese display label.
 * Both compare the input against the constants by string value, so a code outside the listed cases
 * falls to each method's default branch.
 */
package com.brarenor.pos.sdk.constant;

import android.text.TextUtils;

public class TransConstants {
    public static final String TC_CONSUME = "PER";                  //消费
    /**
     * Has no case in either helper: isCardPay("CASH") returns false, and
     * getTextByTransCode("CASH") returns "CASH" unchanged.
     */
    public static final String TC_CASH = "CASH";
    public static final String TC_CASH_CANCEL = "CCL"; //现金撤销
    public static final String TC_CONSUME_REVERSAL = "PEC";         //消费冲正
    public static final String TC_CANCEL = "PVR";                   //撤销
    public static final String TC_CONSUME_CANCEL_REVERSAL = "PVC";  //消费撤销冲正
    public static final String TC_REFUND = "CTH";                   //退货
    public static final String TC_PRE_AUTH = "PPA";                 //预授权
    public static final String TC_PRE_AUTH_CANCEL = "PNP";          //预授权撤销
    public static final String TC_PRE_AUTH_COMPLETION = "ACR";      //完成
    public static final String TC_PRE_AUTH_COMPLETION_CANCEL = "PCR"; //预授权完成撤销
    public static final String TC_PRE_AUTH_REVERSAL = "PPC";             //预授权冲正
    public static final String TC_PRE_AUTH_CANCEL_REVERSAL = "PMC";      //预授权撤销冲正
    public static final String TC_PRE_AUTH_COMPLETION_REVERSAL = "PCC";  //预授权完成冲正
    public static final String TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL = "PRC"; //预授权完成撤销冲正
    public static final String TC_SEARCH_BALANCE = "PBI";               //余额查询
    /**
     * Neither this code nor ACR2EDC below has a case in either helper, so getTextByTransCode
     * returns them as given, for example "PER2EDC" stays "PER2EDC", and isCardPay returns false.
     */
    public static final String TC_PER_TO_EDC = "PER2EDC";
    public static final String TC_ACR_TO_EDC = "ACR2EDC";

    /**
     * The six scan-code values below are not card codes, so isCardPay returns false for each of
     * them.
     */
    public static final String TC_SC_ORDER_PLAN_PRE = "BPP";            //二维码支付
    public static final String TC_SC_ORDER_PLAN = "BPA";                //条码支付
    public static final String TC_SC_ORDER_BACKOUT = "BVD";             //二维码支付撤销
    public static final String TC_SC_ORDER_CANCEL = "BVE";              //条码支付撤销
    public static final String TC_SC_ORDER_REFUND = "BTH";              //二维码支付退货
    public static final String TC_SC_ORDER_SEARCH = "BPI";              //条码支付查询

    public static final String TC_TIP_TAKE = "TTD";                  //小费
    public static final String TC_TIP_REVOKE = "TVD";                   //小费撤销

    /**
     * Result status values are compared as strings, not numbers, and are declared out of numeric
     * order; each value from "0" to "6" appears once in this group.
     */
    public static final String PF_SUCCESS = "0"; // 交易成功
    public static final String PF_CONFUSE = "1";
    public static final String PF_FAILURE = "2"; // 交易失败
    public static final String PF_HAD_RECEIVE = "6"; // 已经收到返回信息
    public static final String PF_CHANNEL_REFUSE = "3";
    public static final String PF_TIME_OUT = "4"; // 交易超时
    public static final String PF_HANDLING = "5"; // 交易处理中

    // 资金流水状态
    public static final String RF_NORMAL = "0"; // 未结算
    public static final String RF_CHECKED = "1";
    public static final String RF_CANCEL = "2";
    public static final String RF_REFUND = "3";
    public static final String RF_REMIT = "4"; // 汇款成功
    public static final String RF_COMPLETE = "5";
    public static final String RF_REFUND_BY_PERSON = "6"; // 退货（收银员给消费者退的钱）
    public static final String RF_COMPLETE_BY_PERSON = "7"; // 完成
    public static final String RF_CANCELE_BY_PERSON = "8"; // 撤单

    public static final String CASH_TRANS = "CASH_TRANS";
    public static final String CASH_SETTLE_TOTAL = "CASH_SETTLE_TOTAL";
    public static final String CASH_SETTLE_DETAILS = "CASH_SETTLE_DETAILS";
    public static final String TRANS_SETTLE_TOTAL = "TRANS_SETTLE_TOTAL";
    public static final String TRANS_SETTLE_DETAILS = "TRANS_SETTLE_DETAILS";

    /**
     * Integer selectors for bill type; ALL_BILL uses -1 so it cannot collide with the two concrete
     * types 0 and 1.
     */
    public static final int CARD_BILL = 0;
    public static final int QR_BILL = 1;
    public static final int ALL_BILL = -1;

    /**
     * 查看对应的transCode是不是卡支付的类型
     * (目前还不支持现金的流程)
     */
    public static boolean isCardPay(String transCode) {
        // Starts as false; every listed case sets it to true and the default sets it back to
        // false, so the result is true only for the fifteen card codes.
        boolean isCardPay = false;
        // Switching on a String throws NullPointerException when transCode is null, and unlike
        // getTextByTransCode there is no empty check first; an empty string simply reaches default
        // and gives false.
        switch (transCode) {
            case TC_CONSUME:
                isCardPay = true;
                break;
            case TC_CONSUME_REVERSAL:
                isCardPay = true;
                break;
            case TC_CANCEL:
                isCardPay = true;
                break;
            case TC_CONSUME_CANCEL_REVERSAL:
                isCardPay = true;
                break;
            case TC_REFUND:
                isCardPay = true;
                break;
            case TC_PRE_AUTH:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_CANCEL:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_COMPLETION:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_COMPLETION_CANCEL:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_REVERSAL:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_CANCEL_REVERSAL:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_COMPLETION_REVERSAL:
                isCardPay = true;
                break;
            case TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL:
                isCardPay = true;
                break;
            // Both tip codes count as card payments, while TC_SEARCH_BALANCE ("PBI") does not,
            // even though it has a label below.
            case TC_TIP_REVOKE:
                isCardPay = true;
                break;
            case TC_TIP_TAKE:
                isCardPay = true;
                break;
            default:
                isCardPay = false;
                break;
        }
        return isCardPay;
    }

    public static String getTextByTransCode(String transCode) {
        // A null or empty code skips the lookup and is returned as it came in, so callers can get
        // null back.
        if (!TextUtils.isEmpty(transCode)) {
            switch (transCode) {
                case TC_CONSUME:
                    // The parameter is reused as the result variable; reassigning it changes only
                    // the local copy, not the caller's string.
                    transCode = "消费";
                    break;
                case TC_CONSUME_REVERSAL:
                    transCode = "消费冲正";
                    break;
                case TC_CANCEL:
                    transCode = "撤销";
                    break;
                case TC_CONSUME_CANCEL_REVERSAL:
                    transCode = "消费撤销冲正";
                    break;
                case TC_REFUND:
                    transCode = "退货";
                    break;
                case TC_PRE_AUTH:
                    transCode = "预授权";
                    break;
                case TC_PRE_AUTH_CANCEL:
                    transCode = "预授权撤销";
                    break;
                case TC_PRE_AUTH_COMPLETION:
                    transCode = "完成";
                    break;
                case TC_PRE_AUTH_COMPLETION_CANCEL:
                    transCode = "预授权完成撤销";
                    break;
                case TC_PRE_AUTH_REVERSAL:
                    transCode = "预授权冲正";
                    break;
                case TC_PRE_AUTH_CANCEL_REVERSAL:
                    transCode = "预授权撤销冲正";
                    break;
                case TC_PRE_AUTH_COMPLETION_REVERSAL:
                    transCode = "预授权完成冲正";
                    break;
                case TC_PRE_AUTH_COMPLETION_CANCEL_REVERSAL:
                    transCode = "预授权完成撤销冲正";
                    break;
                // Both scan-code payment codes map to the same label as card consumption, so a
                // label cannot be mapped back to a single code.
                case TC_SC_ORDER_PLAN:
                    transCode = "消费";
                    break;
                case TC_SC_ORDER_PLAN_PRE:
                    transCode = "消费";
                    break;
                // Backout, refund and cancel of scan-code orders all produce the same refund
                // label, for example "BVE" becomes "退货".
                case TC_SC_ORDER_BACKOUT:
                    transCode = "退货";
                    break;
                case TC_SC_ORDER_REFUND:
                    transCode = "退货";
                    break;
                case TC_SC_ORDER_CANCEL:
                    transCode = "退货";
                    break;
                case TC_SC_ORDER_SEARCH:
                    transCode = "条码支付查询";
                    break;
                case TC_TIP_TAKE:
                    transCode = "小费";
                    break;
                case TC_TIP_REVOKE:
                    transCode = "小费撤销";
                    break;
                case TC_SEARCH_BALANCE:
                    transCode = "余额查询";
                    break;
                // Any unlisted code is left untouched, so the method returns the raw code as its
                // own label.
                default:
                    break;
            }
        }
        // Returns either the matched label or the original input, never a placeholder.
        return transCode;

    }
}
