package com.telbelia.payment;

import android.content.Intent;

/**
 * Asks the payment application for its configuration; the answer is read with
 * {@link PaymentAppConfiguration#fromIntent(Intent)}.
 */
public final class PaymentAppConfigurationRequest {

    /**
     * Built from AeviRequest.PACKAGE_NAME, so the action changes with that constant.
     */
    public static final String CONFIGURATION_ENTRY_POINT = AeviRequest.PACKAGE_NAME + ".CONFIGURATION";

    private PaymentAppConfigurationRequest() {
    }

    public static Intent createIntent() {
        return new Intent(CONFIGURATION_ENTRY_POINT);
    }
}
