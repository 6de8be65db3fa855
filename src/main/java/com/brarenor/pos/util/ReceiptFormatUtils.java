/*
 * Formats text for printed receipts. It maps transaction codes to bilingual labels, pads strings
 * with spaces to a fixed width, and masks card numbers. All methods are static and keep no state.
 */
package com.brarenor.pos.util;

import android.text.TextUtils;

import java.util.Locale;

public class ReceiptFormatUtils {
    /**
     * Unknown codes come back unchanged, so callers always get printable text. Several codes share
     * one label, such as "BPP" and "BPA". A null type throws NullPointerException, because a
     * switch on a null String does.
     */
    public static String getTransType(String type) {

        switch (type) {
            case "BPP":
                type = "支付(SALE)";
                break;
            case "BVD":
                type = "撤销(CANCEL)";
                break;
            case "BTH":
                type = "退货(REFUND)";
                break;
            case "BVE":
                type = "取消(VOID)";
                break;
            case "BPA":
                type = "支付(SALE)";
                break;
            case "PER":
                type = "消费(SALE)";
                break;
            case "PVR":
                type = "撤销(CANCEL)";
                break;
            case "CTH":
                type = "退货(REFUND)";
                break;
            case "PPA":
                type = "预授权(AUTH)";
                break;
            case "PNP":
                type = "预授权撤销(CANCEL)";
                break;
            case "ACR":
                type = "预授权完成(AUTH COMPLETE)";
                break;
            case "PCR":
                type = "预授权完成撤销(COMPLETE VOID)";
                break;
            case "PER2EDC":
                type = "消费(SALE)";
                break;
            case "ACR2EDC":
                type = "预授权完成(AUTH COMPLETE)";
                break;
            case "TTD":
                type = "小费(TIP)";
                break;
            case "TVD":
                type = "小费撤销(CANCEL)";
                break;
            case "CASH":
                type = "现金交易(CASH)";
                break;
            case "CCL":
                type = "现金撤销(CANCEL)";
                break;
        }

        return type;
    }

    /**
     * 在字符串两边添加空格，然后格式化到一定长度
     *
     * @param str    原始字符串
     * @param length 格式化的字符串总长度
     * @param align  对齐方式，0：左对齐，1：右对齐，2：居中对齐
     * @return 格式化之后的字符串
     */
    public static String addSpace(String str, int length, int align) {
        // Builds the result in place: padding is appended for left alignment and inserted at index
        // 0 for right alignment.
        StringBuffer buffer = new StringBuffer();
        // 长度等length
        if (TextUtils.isEmpty(str)) {
            // An empty or null str gives exactly length spaces. A zero or negative length gives
            // "".
            for (int i = 0; i < length; i++) {
                buffer.append(" ");
            }
        } else {
            // Longer text is returned whole and never cut, so a column can overflow its width.
            if (str.length() > length) {
                return str;
            }
            buffer.append(str);
            // 长度不够length
            switch (align) {
                case 0: {
                    // 左对齐
                    for (int i = 0; i < length - str.length(); i++) {
                        buffer.append(" ");
                    }
                }
                break;
                case 1: {
                    // 右对齐
                    for (int i = 0; i < length - str.length(); i++) {
                        buffer.insert(0, " ");
                    }
                }
                break;
                case 2: {
                    // 居中对齐
                    for (int i = 0; i < (length - str.length()) / 2; i++) {
                        buffer.insert(0, " ");
                    }
                    for (int i = (length - str.length()) / 2; i < length - str.length(); i++) {
                        buffer.append(" ");
                    }
                }
                break;
            }
        }
        str = buffer.toString();
        return str;
    }

    /**
     * 保留卡号前6位和后4位，中间用****代替
     */
    public static String handleCardNum(String cardNo) {
        // The length is checked before trimming. Strings that are null, empty or shorter than 10
        // characters are returned as they are.
        if (!TextUtils.isEmpty(cardNo) && cardNo.length() >= 10) {
            cardNo = cardNo.trim();
            // Keeps the first 6 and last 4 characters with exactly four asterisks between them,
            // whatever the length. For example, "6222021234567890" becomes "622202****7890".
            cardNo = String.format(Locale.getDefault(),"%s****%s", cardNo.substring(0, 6),
                    cardNo.substring(cardNo.length() - 4, cardNo.length()));
        }
        return cardNo;
    }
}
