package com.brarenor.pos.sdk.util;

import android.text.TextUtils;

import com.brarenor.pos.sdk.model.Trans;

/**
 * Handler to deal with transCode.
 */
public class TransCodeHandler {

    /**
     * Replaces the numeric trans code with its three-letter code.
     *
     * @param trans Trans
     * @return the same trans with its code replaced, or null if trans or its code is empty
     */
    public static Trans handleTransCode(Trans trans) {
        // Mutates and returns the same Trans object; a null trans or an empty code gives null, not
        // the input.
        if (trans == null || TextUtils.isEmpty(trans.getTransCode())) {
            return null;
        }
        String finalStr;
        switch (trans.getTransCode()) {
            case "10":
                finalStr = "PPA";
                break;
            case "21":
                finalStr = "PCR";
                break;
            case "23":
                finalStr = "PVR";
                break;
            case "25":
                finalStr = "CTH";
                break;
            // "20" and "24" both map to ACR, so the original code cannot be recovered from ACR.
            case "20":
            case "24":
                finalStr = "ACR";
                break;
            case "11":
                finalStr = "PNP";
                break;
            case "01":
                finalStr = "PBI";
                break;
            case "22":
                finalStr = "PER";
                break;
            // Unknown codes are left unchanged, so calling this twice is harmless.
            default:
                finalStr = trans.getTransCode();
                break;
        }
        trans.setTransCode(finalStr);
        return trans;
    }


}
