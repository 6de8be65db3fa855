package com.rensatia.alicashier.print;

import android.content.Context;
import android.text.TextUtils;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.callback.ResultCallback;
import com.rensatia.alicashier.model.DailyReportModel;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.PayModel;
import com.rensatia.alicashier.model.Receipt;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.print.service.IEvoPrinter;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UserSession;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import printer.EvoPrinter;

/**
 * Prints for PrintHandleService: turns the data set for the current style (a payment or refund
 * result, a transaction of the bills list, or a daily report) into a Receipt and prints it on the
 * terminal's printer. The receipt style names the copy: "Customer Copy" or "Merchant Copy".
 */
public class ReceiptPrinter {
    private final Context context;
    private IEvoPrinter device;

    private String receiptStyle;
    private String style;
    private PayModel payModel;
    private Trans trans;
    private DailyReportModel dailyReport;

    public ReceiptPrinter(Context context) {
        this.context = context;
        device = new EvoPrinter(context);
        device.init();
    }

    public String getReceiptStyle() {
        return receiptStyle;
    }

    public void setReceiptStyle(String receiptStyle) {
        this.receiptStyle = receiptStyle;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public void setPayModel(PayModel payModel) {
        this.payModel = payModel;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public void setDailyReport(DailyReportModel dailyReport) {
        this.dailyReport = dailyReport;
    }

    /**
     * Prints a receipt that buildReceipt made when the request came. Answers true once it is on
     * paper; a failure when there was nothing to print for the style, the printer is released or
     * it refuses the receipt.
     */
    public void print(Receipt receipt, ResultCallback<Boolean> callback) {
        if (receipt == null || device == null) {
            callback.onFailure("NO DATA", null);
            return;
        }
        try {
            device.print(receipt);
        } catch (RuntimeException e) {
            callback.onFailure("PRINT FAIL", e);
            return;
        }
        callback.onSuccess(true);
    }

    /**
     * Opens the printer again (after a failed print, or once released).
     */
    public void register(ResultCallback<Boolean> callback) {
        if (device == null) {
            device = new EvoPrinter(context);
        }
        device.init();
        callback.onSuccess(true);
    }

    public void release() {
        if (device != null) {
            device.destroy();
            device = null;
        }
    }

    /** The receipt for the data set now, or null when there is nothing to print for the style. */
    public Receipt buildReceipt() {
        if (style == null) {
            return null;
        }
        switch (style) {
            case "pay_result":
            case "refund_result":
                if (payModel == null) {
                    return null;
                }
                return sale(TextUtils.equals(style, "pay_result"), payModel.getTxamt(), payModel.getCurrency(),
                        payModel.getTerminalid(), DateUtils.getDateTimeOrNow(payModel.getSystem_date()), payModel.getOrderNum());
            case "bill_detail":
            case "bill_refund": {
                if (trans == null || trans.getM_request() == null) {
                    return null;
                }
                MRequest request = trans.getM_request();
                return sale(TextUtils.equals(style, "bill_detail"), request.getTxamt(), request.getCurrency(),
                        request.getTerminalid(), DateUtils.getDateTimeOrNow(trans.getSystem_date()), request.getOrderNum());
            }
            case "daily_report":
                return dailyReport == null ? null : report();
            default:
                return null;
        }
    }

    /** A payment (or refund) slip: the copy, the amount, its status, terminal, time and order. */
    private Receipt sale(boolean payment, String amount, String currency, String terminal, String time, String orderNo) {
        List<Receipt.Content> rows = new ArrayList<>();
        String copy = text(TextUtils.equals(receiptStyle, "Customer Copy") ? R.string.customer_copy : R.string.merchant_copy);
        rows.add(new Receipt.Content("typeof", "", copy));
        rows.add(new Receipt.Content("amount", text(R.string.amount1), AmountUtils.formatAmount(amount, context) + currency));
        rows.add(new Receipt.Content("info", text(R.string.rcp_pay_status), text(payment ? R.string.pay_success : R.string.refund_success)));
        rows.add(new Receipt.Content("info", text(R.string.rcp_terminal_id), terminal));
        rows.add(new Receipt.Content("info", text(payment ? R.string.pay_time : R.string.refund_time), time));
        rows.add(new Receipt.Content("line"));
        rows.add(new Receipt.Content("orderno", text(payment ? R.string.pay_order_No : R.string.price_order_No), orderNo));
        return receipt(UserSession.getMerchantName(context), rows);
    }

    /** The day's totals: received, payments and refunds with their counts. */
    private Receipt report() {
        List<Receipt.Content> rows = new ArrayList<>();
        rows.add(new Receipt.Content("info", dailyReport.getDate(), dailyReport.getCurrency()));
        rows.add(new Receipt.Content("total", text(R.string.daily_amt_group), dailyReport.getTotalReceived()));
        // the amounts, then the counts: payments first, refunds second, each group closed by a line
        String[][] groups = {
                {text(R.string.consume), dailyReport.getPaymentAmount(), text(R.string.refund), dailyReport.getRefundAmount()},
                {text(R.string.count_group), dailyReport.getPaymentCounts(), text(R.string.refund_count), dailyReport.getRefundCounts()}};
        for (String[] group : groups) {
            rows.add(new Receipt.Content("info", group[0], group[1]));
            rows.add(new Receipt.Content("info", group[2], group[3]));
            rows.add(new Receipt.Content("line"));
        }
        String terminal = context.getString(R.string.termid_format, UserSession.getTermCodeTrimmed(context));
        rows.add(new Receipt.Content("termid", terminal, DateUtils.formatDateTime(new Date())));
        return receipt(text(R.string.qr_code_daily_report), rows);
    }

    private Receipt receipt(String header, List<Receipt.Content> rows) {
        Receipt receipt = new Receipt(style);
        receipt.setHeader(header);
        receipt.setContent(rows);
        return receipt;
    }

    private String text(int resId) {
        return context.getString(resId);
    }
}
