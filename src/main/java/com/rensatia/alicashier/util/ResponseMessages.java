/*
 * Turns the response code of a QPResponse into text for the user. A first switch maps each of 59
 * known codes to an index. A second switch maps that index to a string resource named after the
 * code. Known codes at indices 39 to 58 show an empty string, and any unknown code shows the
 * response's own error detail. The two switches must stay in step: adding, removing or renumbering
 * a code means editing both.
 */
package com.rensatia.alicashier.util;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;

public class ResponseMessages {
    /**
     * The Context is used only for resource lookup, so the current app locale decides the message
     * language.
     */
    public static String getResponseMessage(Context context, QPResponse qpResponse) {
        // A null context or response, or a null or empty code, gives an empty string rather than
        // the error detail.
        if (context == null || qpResponse == null || TextUtils.isEmpty(qpResponse.getRespCode())) {
            return "";
        }
        String respCode = qpResponse.getRespCode();
        // -1 marks a code absent from the first switch; no case in the second switch matches it,
        // so it lands in the default branch.
        int index = -1;
        // Matching is exact and case-sensitive, so codes with padding or lowercase letters count
        // as unknown.
        switch (respCode) {
            // Worked case: "00" sets index 0, which returns resp_code_00; "ZR" sets 39, which
            // returns an empty string; a code such as "AB" leaves -1 and returns the error detail.
            case "00":
                index = 0;
                break;
            case "09":
                index = 1;
                break;
            case "Y4":
                index = 2;
                break;
            case "X5":
                index = 3;
                break;
            case "Y6":
                index = 4;
                break;
            // Numeric-looking codes such as "03" are compared as strings, so "3" does not match
            // them.
            case "03":
                index = 5;
                break;
            case "Y3":
                index = 6;
                break;
            case "30":
                index = 7;
                break;
            case "96":
                index = 8;
                break;
            case "YA":
                index = 9;
                break;
            case "YB":
                index = 10;
                break;
            case "ZU":
                index = 11;
                break;
            case "YE":
                index = 12;
                break;
            case "YF":
                index = 13;
                break;
            case "J2":
                index = 14;
                break;
            case "ZW":
                index = 15;
                break;
            case "98":
                index = 16;
                break;
            case "ZK":
                index = 17;
                break;
            case "Z4":
                index = 18;
                break;
            case "X4":
                index = 19;
                break;
            case "X6":
                index = 20;
                break;
            case "X7":
                index = 21;
                break;
            case "X8":
                index = 22;
                break;
            case "X9":
                index = 23;
                break;
            case "K0":
                index = 24;
                break;
            case "K2":
                index = 25;
                break;
            case "K3":
                index = 26;
                break;
            case "L1":
                index = 27;
                break;
            case "L2":
                index = 28;
                break;
            case "L3":
                index = 29;
                break;
            case "L4":
                index = 30;
                break;
            case "L5":
                index = 31;
                break;
            case "L6":
                index = 32;
                break;
            case "LC":
                index = 33;
                break;
            case "F4":
                index = 34;
                break;
            case "F5":
                index = 35;
                break;
            case "F6":
                index = 36;
                break;
            case "F7":
                index = 37;
                break;
            case "F8":
                index = 38;
                break;
            // Codes from here on map to indices 39 to 58, which the second switch turns into an
            // empty string.
            case "ZR":
                index = 39;
                break;
            case "51":
                index = 40;
                break;
            case "Y5":
                index = 41;
                break;
            case "YL":
                index = 42;
                break;
            case "YQ":
                index = 43;
                break;
            case "YW":
                index = 44;
                break;
            case "YX":
                index = 45;
                break;
            case "Y9":
                index = 46;
                break;
            case "Y1":
                index = 47;
                break;
            case "ZV":
                index = 48;
                break;
            case "Y7":
                index = 49;
                break;
            case "Y8":
                index = 50;
                break;
            case "YC":
                index = 51;
                break;
            case "YG":
                index = 52;
                break;
            case "YM":
                index = 53;
                break;
            case "YP":
                index = 54;
                break;
            case "YV":
                index = 55;
                break;
            case "19":
                index = 56;
                break;
            case "Y0":
                index = 57;
                break;
            case "ZZ":
                index = 58;
                break;
        }
        // Indices 0 to 38 each return the resp_code_ resource whose suffix is the code that
        // produced them.
        switch (index) {
            case 0:
                // Each referenced resource must exist, since R.string fields are generated from
                // the app's string resources.
                return context.getString(R.string.resp_code_00);
            case 1:
                return context.getString(R.string.resp_code_09);
            case 2:
                return context.getString(R.string.resp_code_Y4);
            case 3:
                return context.getString(R.string.resp_code_X5);
            case 4:
                return context.getString(R.string.resp_code_Y6);
            case 5:
                return context.getString(R.string.resp_code_03);
            case 6:
                return context.getString(R.string.resp_code_Y3);
            case 7:
                return context.getString(R.string.resp_code_30);
            case 8:
                return context.getString(R.string.resp_code_96);
            case 9:
                return context.getString(R.string.resp_code_YA);
            case 10:
                return context.getString(R.string.resp_code_YB);
            case 11:
                return context.getString(R.string.resp_code_ZU);
            case 12:
                return context.getString(R.string.resp_code_YE);
            case 13:
                return context.getString(R.string.resp_code_YF);
            case 14:
                return context.getString(R.string.resp_code_J2);
            case 15:
                return context.getString(R.string.resp_code_ZW);
            case 16:
                return context.getString(R.string.resp_code_98);
            case 17:
                return context.getString(R.string.resp_code_ZK);
            case 18:
                return context.getString(R.string.resp_code_Z4);
            case 19:
                return context.getString(R.string.resp_code_X4);
            case 20:
                return context.getString(R.string.resp_code_X6);
            case 21:
                return context.getString(R.string.resp_code_X7);
            case 22:
                return context.getString(R.string.resp_code_X8);
            case 23:
                return context.getString(R.string.resp_code_X9);
            case 24:
                return context.getString(R.string.resp_code_K0);
            case 25:
                return context.getString(R.string.resp_code_K2);
            case 26:
                return context.getString(R.string.resp_code_K3);
            case 27:
                return context.getString(R.string.resp_code_L1);
            case 28:
                return context.getString(R.string.resp_code_L2);
            case 29:
                return context.getString(R.string.resp_code_L3);
            case 30:
                return context.getString(R.string.resp_code_L4);
            case 31:
                return context.getString(R.string.resp_code_L5);
            case 32:
                return context.getString(R.string.resp_code_L6);
            case 33:
                return context.getString(R.string.resp_code_LC);
            case 34:
                return context.getString(R.string.resp_code_F4);
            case 35:
                return context.getString(R.string.resp_code_F5);
            case 36:
                return context.getString(R.string.resp_code_F6);
            case 37:
                return context.getString(R.string.resp_code_F7);
            case 38:
                return context.getString(R.string.resp_code_F8);
            // Known codes that show no message
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
                // Returns empty rather than the error detail, so these codes show nothing even
                // when the response carries detail text.
                return "";
            default:
                // Reached for every code the first switch lacks; the detail is passed on exactly
                // as the response holds it.
                return qpResponse.getErrorDetail();
        }
    }
}
