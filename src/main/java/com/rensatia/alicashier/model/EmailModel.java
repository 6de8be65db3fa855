package com.rensatia.alicashier.model;

/**
 * Response of validateEmail: the code mailed to the merchant, checked on the device.
 */
public class EmailModel extends StateModel {
    /**
     * No setter; stays null unless the response parser fills it.
     */
    private String verificationCode;

    public String getVerificationCode() {
        return verificationCode;
    }
}
