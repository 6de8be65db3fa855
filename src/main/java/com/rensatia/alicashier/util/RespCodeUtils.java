/*
 * Maps local negative result codes to Chinese messages, and server response codes to small integer
 * categories.
 */
package com.rensatia.alicashier.util;

import android.text.TextUtils;

import com.rensatia.alicashier.api.QPResponse;

public class RespCodeUtils {
    public static String getRespMessage(int respCode) {
        switch (respCode) {
            case -2:
                return "EvoCashier 未激活,请重新激活";
            case -1:
                return "设备正忙，请稍后再尝试";
            case -5:
                return "未知的交易渠道";
            case -3:
                return "未知路径（未知交易类型）";
            case -6:
                return "交易币种不一致";
            case -4:
                return "金额错误";
            case -7:
                return "商户号\\终端号 不一致";
            default:
                // Any code not listed, including zero and positive values, gets the generic
                // unknown-error text.
                return "未知错误";
        }
    }

    public static int classifyRespCode(QPResponse qpResponse) {
        // Null, empty and unlisted codes all fall into category 1, and several explicit codes
        // share a category, e.g. "X5", "Y2" and "Y4" all give 4.
        if (qpResponse == null)
            return 1;
        if (TextUtils.isEmpty(qpResponse.getRespCode()))
            return 1;

        // Matching is exact and case-sensitive, so "yy" gives 1, not 3.
        switch (qpResponse.getRespCode()) {
            case "00":
                return 0;
            case "19":
                return 2;
            case "YY":
            case "03":
                return 3;
            case "X5":
            case "Y2":
            case "Y4":
                return 4;
            case "J2":
                return 5;
            case "13":
                return 6;
            case "ZS":
                return 7;
            default:
                return 1;
        }
    }
}
