/*
 * Pairs a message with a flag saying whether printing succeeded; the constructor sets both, and
 * either can be changed afterwards through its setter.
 */
package com.rensatia.alicashier.model;

public class PrintResult {
    private String message;
    private boolean printed;

    public PrintResult(String pMessage, boolean pPrinted) {
        message = pMessage;
        printed = pPrinted;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPrinted() {
        return printed;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setPrinted(boolean printed) {
        this.printed = printed;
    }
}
