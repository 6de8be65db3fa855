package com.newland.mtype.module.common.printer;

/**
 * Stand-in for the Newland N900 device SDK (com.newland.mtype), which is not published: only
 * the members this project calls, written from its callers.
 */
public class PrinterResult {
    private final String text;

    public PrinterResult(String text) {
        this.text = text;
    }

    /** The text that went on paper. */
    public String getPrintedText() {
        return text;
    }

    @Override
    public String toString() {
        return "PrinterResult{" + text.length() + " chars}";
    }
}
