/*
 * Holds shared constants: the Message what codes PrintService accepts (MSG_FROM_CLIENT) and sets
 * on its replies (MSG_TO_CLIENT), plus string names for pay, refund, summary, bill and report
 * kinds.
 */
package com.rensatia.alicashier.print.service;

public class Constants {

    public static final int MSG_FROM_CLIENT = 0x10001;
    public static final int MSG_TO_CLIENT = 0x10002;

    public static final String PAY_RESULT = "pay_result";
    public static final String REFUND_RESULT = "refund_result";
    public static final String DAILY_SUMMARY = "DAILY_SUMMARY";

    public static final String BILL_DETAIL = "bill_detail";
    public static final String BILL_REFUND = "bill_refund";
    public static final String DAILY_REPORT = "daily_report";

}
