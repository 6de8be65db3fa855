/*
 * Turns a payment response code into a localized failure message plus a tag string. getFailInfo
 * returns the pair, while showPayFail opens a failure screen with it. Both methods first switch on
 * respCode.hashCode() and confirm with equals to pick an index, then switch on that index to
 * choose the string resource and tag. Adding a code therefore means editing both switches in each
 * method. A null or empty code is treated as a cancelled payment, and codes Y5 and YG go to
 * RefundFailActivity instead of PayFailActivity. The two tables match, except that only
 * showPayFail knows code 13, and the methods handle unknown codes differently.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.ui.pay.PayFailActivity;
import com.rensatia.alicashier.ui.refund.RefundFailActivity;

public class PayFailMessages {
    /**
     * Returns a two-element array: element 0 is the message text to show, element 1 is the tag
     * that goes with it. Both context and response are dereferenced before any check, so both must
     * be non-null.
     */
    public static String[] getFailInfo(Context context, QPResponse response) {
        // Every branch below writes both slots before the array is returned.
        String[] msg = new String[2];
        // TextUtils.isEmpty is true for both null and "", so a response with no code gets the
        // cancelled-payment message.
        if (TextUtils.isEmpty(response.getRespCode())) {
            msg[0] = context.getString(R.string.msg_payment_cancelled);
            msg[1] = "pay_fail_b";
        } else {
            // Read once into a local so both switches work on the same value.
            String respCode = response.getRespCode();
            // Maps the response code to a message index.
            int index = -1;
            // Case labels are String.hashCode values of the two-character codes. For example, "19"
            // gives 49*31+57 = 1576 and "Y0" gives 89*31+48 = 2807. The equals check inside each
            // case rejects any other string that happens to share that hash.
            switch (respCode.hashCode()) {
                case 1576:
                    if (respCode.equals("19")) {
                        index = 19;
                    }
                    break;
                case 1692:
                    if (respCode.equals("51")) {
                        index = 2;
                    }
                    break;
                case 2807:
                    if (respCode.equals("Y0")) {
                        index = 1;
                    }
                    break;
                case 2808:
                    if (respCode.equals("Y1")) {
                        index = 9;
                    }
                    break;
                case 2812:
                    if (respCode.equals("Y5")) {
                        index = 3;
                    }
                    break;
                case 2814:
                    if (respCode.equals("Y7")) {
                        index = 10;
                    }
                    break;
                case 2815:
                    if (respCode.equals("Y8")) {
                        index = 12;
                    }
                    break;
                case 2816:
                    if (respCode.equals("Y9")) {
                        index = 8;
                    }
                    break;
                case 2826:
                    if (respCode.equals("YC")) {
                        index = 13;
                    }
                    break;
                case 2830:
                    if (respCode.equals("YG")) {
                        index = 14;
                    }
                    break;
                case 2835:
                    if (respCode.equals("YL")) {
                        index = 4;
                    }
                    break;
                case 2836:
                    if (respCode.equals("YM")) {
                        index = 15;
                    }
                    break;
                case 2839:
                    if (respCode.equals("YP")) {
                        index = 16;
                    }
                    break;
                case 2840:
                    if (respCode.equals("YQ")) {
                        index = 5;
                    }
                    break;
                case 2845:
                    if (respCode.equals("YV")) {
                        index = 17;
                    }
                    break;
                case 2846:
                    if (respCode.equals("YW")) {
                        index = 6;
                    }
                    break;
                case 2847:
                    if (respCode.equals("YX")) {
                        index = 7;
                    }
                    break;
                case 2872:
                    if (respCode.equals("ZR")) {
                        index = 0;
                    }
                    break;
                case 2876:
                    if (respCode.equals("ZV")) {
                        index = 11;
                    }
                    break;
                case 2879:
                    if (respCode.equals("ZY")) {
                        index = 20;
                    }
                    break;
                case 2880:
                    if (respCode.equals("ZZ")) {
                        index = 18;
                    }
                    break;
                // A code with no matching case leaves index at -1, which the second switch sends
                // to its default branch.
                default:
                    break;
            }
            // Index numbers only link the two switches; each case here must match the number
            // assigned above for the same code, so a new code needs one fresh index in both
            // switches.
            switch (index) {
                case 0:
                    // Trace for "ZR": its hash is 90*31+82 = 2872, it passes equals, gets index 0
                    // and lands here with tag pay_fail_b.
                    msg[0] = context.getString(R.string.resp_code_ZR);
                    msg[1] = "pay_fail_b";
                    break;
                case 1:
                    msg[0] = context.getString(R.string.resp_code_Y0);
                    msg[1] = "pay_fail_e";
                    break;
                case 2:
                    msg[0] = context.getString(R.string.resp_code_51);
                    msg[1] = "pay_fail_c";
                    break;
                case 3:
                    // This branch also starts RefundFailActivity with the same text and tag it
                    // stores in the array, so calling getFailInfo for Y5 opens a screen as well as
                    // returning the pair.
                    RefundFailActivity.start(context, context.getString(R.string.resp_code_Y5), "refund_fail_a");
                    msg[0] = context.getString(R.string.resp_code_Y5);
                    msg[1] = "refund_fail_a";
                    break;
                case 4:
                    msg[0] = context.getString(R.string.resp_code_YL);
                    msg[1] = "pay_fail_h";
                    break;
                case 5:
                    msg[0] = context.getString(R.string.resp_code_YQ);
                    msg[1] = "pay_fail_f";
                    break;
                case 6:
                    msg[0] = context.getString(R.string.resp_code_YW);
                    msg[1] = "pay_fail_a";
                    break;
                // YX and Y8 share the tag pay_fail_d and differ only in message text.
                case 7:
                    msg[0] = context.getString(R.string.resp_code_YX);
                    msg[1] = "pay_fail_d";
                    break;
                case 8:
                    msg[0] = context.getString(R.string.resp_code_Y9);
                    msg[1] = "pay_fail_i";
                    break;
                case 9:
                    msg[0] = context.getString(R.string.resp_code_Y1);
                    msg[1] = "pay_fail_g";
                    break;
                // Many codes share the tag pay_fail_a and differ only in text: YW, Y7, ZV, YC, YM,
                // YP, YV, ZZ, ZY, and the default branch.
                case 10:
                    msg[0] = context.getString(R.string.resp_code_Y7);
                    msg[1] = "pay_fail_a";
                    break;
                case 11:
                    msg[0] = context.getString(R.string.resp_code_ZV);
                    msg[1] = "pay_fail_a";
                    break;
                case 12:
                    msg[0] = context.getString(R.string.resp_code_Y8);
                    msg[1] = "pay_fail_d";
                    break;
                case 13:
                    msg[0] = context.getString(R.string.resp_code_YC);
                    msg[1] = "pay_fail_a";
                    break;
                case 14:
                    // Same side effect as the Y5 branch: RefundFailActivity is started here too,
                    // with tag refund_fail_b.
                    RefundFailActivity.start(context, context.getString(R.string.resp_code_YG), "refund_fail_b");
                    msg[0] = context.getString(R.string.resp_code_YG);
                    msg[1] = "refund_fail_b";
                    break;
                case 15:
                    msg[0] = context.getString(R.string.resp_code_YM);
                    msg[1] = "pay_fail_a";
                    break;
                case 16:
                    msg[0] = context.getString(R.string.resp_code_YP);
                    msg[1] = "pay_fail_a";
                    break;
                case 17:
                    msg[0] = context.getString(R.string.resp_code_YV);
                    msg[1] = "pay_fail_a";
                    break;
                case 18:
                    msg[0] = context.getString(R.string.resp_code_ZZ);
                    msg[1] = "pay_fail_a";
                    break;
                case 19:
                    msg[0] = context.getString(R.string.resp_code_19);
                    msg[1] = "pay_fail_b";
                    break;
                case 20:
                    msg[0] = context.getString(R.string.resp_code_ZY);
                    msg[1] = "pay_fail_a";
                    break;
                default:
                    // Codes not listed above, including 13, take their text from ResponseMessages
                    // and get the generic pay_fail_a tag.
                    msg[0] = ResponseMessages.getResponseMessage(context, response);
                    msg[1] = "pay_fail_a";
                    break;
            }
        }
        return msg;
    }

    /**
     * Opens a failure screen for the response instead of returning text. If context or response is
     * null, the method returns without doing anything.
     */
    public static void showPayFail(Context context, QPResponse response) {
        if (context != null && response != null) {
            // A null or empty code is shown as a cancelled payment with tag pay_fail_b, as in
            // getFailInfo.
            if (TextUtils.isEmpty(response.getRespCode())) {
                PayFailActivity.start(context, context.getString(R.string.msg_payment_cancelled), "pay_fail_b");
                return;
            }
            String respCode = response.getRespCode();
            // Maps the response code to a message index.
            int index = -1;
            // Same hash-then-equals lookup as in getFailInfo, plus one extra entry: "13" hashes to
            // 49*31+51 = 1570 and maps to index 21.
            switch (respCode.hashCode()) {
                case 1570:
                    if (respCode.equals("13")) {
                        index = 21;
                    }
                    break;
                case 1576:
                    if (respCode.equals("19")) {
                        index = 19;
                    }
                    break;
                case 1692:
                    if (respCode.equals("51")) {
                        index = 2;
                    }
                    break;
                case 2807:
                    if (respCode.equals("Y0")) {
                        index = 1;
                    }
                    break;
                case 2808:
                    if (respCode.equals("Y1")) {
                        index = 9;
                    }
                    break;
                case 2812:
                    if (respCode.equals("Y5")) {
                        index = 3;
                    }
                    break;
                case 2814:
                    if (respCode.equals("Y7")) {
                        index = 10;
                    }
                    break;
                case 2815:
                    if (respCode.equals("Y8")) {
                        index = 12;
                    }
                    break;
                case 2816:
                    if (respCode.equals("Y9")) {
                        index = 8;
                    }
                    break;
                case 2826:
                    if (respCode.equals("YC")) {
                        index = 13;
                    }
                    break;
                case 2830:
                    if (respCode.equals("YG")) {
                        index = 14;
                    }
                    break;
                case 2835:
                    if (respCode.equals("YL")) {
                        index = 4;
                    }
                    break;
                case 2836:
                    if (respCode.equals("YM")) {
                        index = 15;
                    }
                    break;
                case 2839:
                    if (respCode.equals("YP")) {
                        index = 16;
                    }
                    break;
                case 2840:
                    if (respCode.equals("YQ")) {
                        index = 5;
                    }
                    break;
                case 2845:
                    if (respCode.equals("YV")) {
                        index = 17;
                    }
                    break;
                case 2846:
                    if (respCode.equals("YW")) {
                        index = 6;
                    }
                    break;
                case 2847:
                    if (respCode.equals("YX")) {
                        index = 7;
                    }
                    break;
                case 2872:
                    if (respCode.equals("ZR")) {
                        index = 0;
                    }
                    break;
                case 2876:
                    if (respCode.equals("ZV")) {
                        index = 11;
                    }
                    break;
                case 2879:
                    if (respCode.equals("ZY")) {
                        index = 20;
                    }
                    break;
                case 2880:
                    if (respCode.equals("ZZ")) {
                        index = 18;
                    }
                    break;
                default:
                    break;
            }
            // Each case starts exactly one activity and returns. Indices 3 and 14 start
            // RefundFailActivity and all others start PayFailActivity, each with the same resource
            // and tag as the matching case in getFailInfo.
            switch (index) {
                case 0:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_ZR), "pay_fail_b");
                    return;
                case 1:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_Y0), "pay_fail_e");
                    return;
                case 2:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_51), "pay_fail_c");
                    return;
                case 3:
                    RefundFailActivity.start(context, context.getString(R.string.resp_code_Y5), "refund_fail_a");
                    return;
                case 4:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YL), "pay_fail_h");
                    return;
                case 5:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YQ), "pay_fail_f");
                    return;
                case 6:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YW), "pay_fail_a");
                    return;
                case 7:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YX), "pay_fail_d");
                    return;
                case 8:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_Y9), "pay_fail_i");
                    return;
                case 9:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_Y1), "pay_fail_g");
                    return;
                case 10:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_Y7), "pay_fail_a");
                    return;
                case 11:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_ZV), "pay_fail_a");
                    return;
                case 12:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_Y8), "pay_fail_d");
                    return;
                case 13:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YC), "pay_fail_a");
                    return;
                case 14:
                    RefundFailActivity.start(context, context.getString(R.string.resp_code_YG), "refund_fail_b");
                    return;
                case 15:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YM), "pay_fail_a");
                    return;
                case 16:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YP), "pay_fail_a");
                    return;
                case 17:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_YV), "pay_fail_a");
                    return;
                case 18:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_ZZ), "pay_fail_a");
                    return;
                case 19:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_19), "pay_fail_b");
                    return;
                case 20:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_ZY), "pay_fail_a");
                    return;
                // Code 13 is handled only here; in getFailInfo it falls through to the
                // ResponseMessages default.
                case 21:
                    PayFailActivity.start(context, context.getString(R.string.resp_code_13), "pay_fail_b");
                    return;
                // Unmatched codes reach this branch with index -1 and no screen is started,
                // whereas getFailInfo builds a message for them from ResponseMessages.
                default:
                    return;
            }
        }
    }
}
