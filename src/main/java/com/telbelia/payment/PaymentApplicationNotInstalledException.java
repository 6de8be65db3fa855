package com.telbelia.payment;

/**
 * Exception which can be used in applications when throwing when the payment services have not been installed
 * by this application's device.
 */
public class PaymentApplicationNotInstalledException extends RuntimeException {

    /**
     * Unchecked, so it can be thrown without being declared in method signatures.
     */
    public PaymentApplicationNotInstalledException() {
    }

    public PaymentApplicationNotInstalledException(String message, Throwable cause) {
        super(message, cause);
    }
}
