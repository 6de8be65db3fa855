/*
 * Builds receipts for transactions, payment responses and daily reports, and sends them as JSON to
 * a print service bound through a Messenger. When receipt printing is enabled, onCreate binds
 * either the in-app PrintService or an external package's messenger service; the ServiceConnection
 * stores the remote Messenger and sets bound. Each print method checks the shared printing flag,
 * builds a Receipt from a header and a list of Content rows, and passes it to sendReceipt with
 * replyMessenger as the reply address. When the service answers with MSG_TO_CLIENT, ReplyHandler
 * clears printing and calls onPrintDone; a print request made before then only shows a tip.
 */
package com.rensatia.alicashier.base;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.model.DailyReportModel;
import com.rensatia.alicashier.model.Receipt;
import com.rensatia.alicashier.model.SummaryItem;
import com.rensatia.alicashier.model.SummaryModel;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.print.service.Constants;
import com.rensatia.alicashier.print.service.PrintService;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.util.UserSession;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用于打印单据的基类Activity
 *
 */
public abstract class ReceiptPrintActivity extends NetworkTipActivity {

    private static final String TAG3 = ReceiptPrintActivity.class.getSimpleName();

    /**
     * Messenger around the service binder, set on connect and nulled on disconnect; sendReceipt
     * reads it only while bound is true.
     */
    private Messenger serviceMessenger;

    /**
     * True from onServiceConnected until onServiceDisconnected; sendReceipt sends only while this
     * is true.
     */
    private boolean bound = false;

    /**
     * Busy flag shared by all print methods: sendReceipt sets it when a message goes out, and in
     * this class only ReplyHandler clears it, on the service's completion message.
     */
    public boolean printing;

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // bound and serviceMessenger are set before the subclass callback, so
            // onPrintServiceConnected can print at once and reach a ready sendReceipt.
            bound = true;
            serviceMessenger = new Messenger(service);
            onPrintServiceConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            bound = false;
            // Dropping the messenger together with bound makes later receipts fall through
            // sendReceipt's bound check until the service connects again.
            serviceMessenger = null;
            Log.e(TAG3, "print service disconnected!");
        }
    };

    /**
     * Runs through ReplyHandler after the service reports a finished print, with printing already
     * false, so the callback may start the next print.
     */
    protected abstract void onPrintDone();

    /**
     * Called on each connection, including a reconnect after the service has gone away and come
     * back.
     */
    protected abstract void onPrintServiceConnected();

    /**
     * Copy label for transaction receipts only: it starts true and buildTransReceipt flips it
     * after each receipt, so successive printTrans calls alternate customer, merchant, customer.
     */
    private boolean customerCopy = true;

    @SuppressLint("HandlerLeak")
    private Messenger replyMessenger = new Messenger(new ReplyHandler(this));

    /**
     * Static, holding the activity through a WeakReference, so a queued reply does not keep a
     * destroyed activity alive; once the activity is gone, the reply is ignored.
     */
    private static class ReplyHandler extends Handler {

        private WeakReference<ReceiptPrintActivity> activityRef;

        public ReplyHandler(ReceiptPrintActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void handleMessage(Message msg) {
            ReceiptPrintActivity mActivity = activityRef.get();
            if (mActivity == null) {
                return;
            }

            switch (msg.what) {
                // 打印服务通知打印完成
                case Constants.MSG_TO_CLIENT:
                    // printing is cleared before onPrintDone so that a print started inside the
                    // callback, such as a second copy, passes the busy check.
                    mActivity.printing = false;
                    mActivity.onPrintDone();
                    break;

                default:
                    break;
            }
            // Messages with any other what value only reach the base Handler.
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding happens only with receipt printing enabled. Otherwise printTrans and
        // printQpResponse return early, while the daily report methods still reach sendReceipt,
        // which drops the receipt because bound stays false.
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            // Printer devices use the in-app PrintService and other devices use the external
            // package if it is installed; with neither, only an error is logged and bound stays
            // false.
            if (DeviceUtils.isInternalPrinterDevice() || DeviceUtils.isBuiltinPrinterDevice()) {
                bindPrintService();
            } else if (DeviceUtils.isAppInstalled(this, "com.rensatia.print.service")) {
                bindExternalPrintService();
            } else {
                Log.e(TAG3, getString(R.string.error_prt_service));
            }
        }
    }

    private void bindPrintService() {
        // BIND_AUTO_CREATE starts the service if needed; the connection arrives asynchronously, so
        // receipts sent before onPrintServiceConnected are dropped.
        bindService(new Intent(this, PrintService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    private void bindExternalPrintService() {
        // The intent names a package and the messenger action instead of a class, which makes it
        // specific enough for bindService to accept.
        Intent serviceIntent = new Intent();
        serviceIntent.setPackage("com.rensatia.print.service");
        serviceIntent.setAction("android.intent.action.MESSENGER");
        bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These conditions are read again at destroy time rather than stored, so the unbind
        // matches the bind in onCreate only while they return the same answers as they did then.
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            // This check covers every device that onCreate binds, so each binding is released here.
            if (DeviceUtils.isInternalPrinterDevice() || DeviceUtils.isBuiltinPrinterDevice() || DeviceUtils.isAppInstalled(this, "com.rensatia.print.service")) {
                unbindService(serviceConnection);
            }
        }
    }

    /**
     * 以小票的方式打印出交易信息。结果回调请查看{@link #onPrintDone()}
     */
    public void printTrans(Trans item, String payStatus) {
        // With printing disabled the call does nothing. While busy, a tip is shown and the request
        // is dropped. payStatus becomes the receipt's file name, and "bill_detail" selects the
        // payment wording.
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            if (printing) {
                showTip(getString(R.string.error_print));
                return;
            }
            buildTransReceipt(item, payStatus);
        }
    }

    public void printPaymentResult(QPResponse response, String fileName) {
        // An empty qpType never equals "Customer Copy", so payment results print with the merchant
        // copy label.
        printQpResponse("", response, fileName);
    }

    /**
     * 以小票的方式打印出支付信息。结果回调请查看{@link #onPrintDone()}
     */
    public void printQpResponse(String qpType, QPResponse response, String fileName) {
        // qpType "Customer Copy" selects the customer label, and fileName "pay_result" selects
        // payment rather than refund wording.
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            if (printing) {
                showTip(getString(R.string.error_print));
                return;
            }
            buildQpReceipt(qpType, response, fileName);
        }
    }

    /**
     * 以小票的方式打印出当日结算报表。结果回调请查看{@link #onPrintDone()}
     */
    public void printDailySummary(SummaryModel summaryModel) {
        // The daily summary and report methods skip the isReceiptPrint check and rely on
        // sendReceipt dropping the receipt when no service is bound.
        if (printing) {
            showTip(getString(R.string.error_print));
            return;
        }
        // buildSummaryReceipt returns early when the summary has no items, and then nothing is
        // sent.
        buildSummaryReceipt(summaryModel, "DAILY_SUMMARY");
    }

    /**
     * 以小票的方式打印出BOC结算报表。结果回调请查看{@link #onPrintDone()}
     */
    public void printDailyBocReport(DailyReportModel report) {
        if (printing) {
            showTip(getString(R.string.error_print));
            return;
        }
        // Any name other than "daily_report" selects the BOC layout in buildDailyReportReceipt.
        buildDailyReportReceipt(report, "daily_boc_report");
    }

    /**
     * 以小票的方式打印出当日交易报表。结果回调请查看{@link #onPrintDone()}
     */
    public void printDailyReport(DailyReportModel report) {
        if (printing) {
            showTip(getString(R.string.error_print));
            return;
        }
        buildDailyReportReceipt(report, "daily_report");
    }

    private void buildDailyReportReceipt(DailyReportModel report, String fileName) {
        Receipt receipt;
        List<Receipt.Content> contents;
        Receipt.Content content;
        // Only the exact name "daily_report" gets the daily layout; every other file name builds
        // the per-brand BOC layout.
        if (TextUtils.equals(fileName, "daily_report")) {
            //本日
            //设置头
            receipt = new Receipt(fileName);
            receipt.setHeader(getString(R.string.qr_code_daily_report));

            //设置右边内容
            contents = new ArrayList<>();
            // substring(0, 10) keeps the first ten characters of the report date as the date part,
            // so getDate() needs at least ten characters or this throws
            // StringIndexOutOfBoundsException.
            contents.add(new Receipt.Content("week", report.getDate().substring(0, 10), DateUtils.getWeekdayName(this, report.getDate().substring(0, 10))));
            contents.add(new Receipt.Content("total", getString(R.string.daily_amt_group), report.getTotalReceived()));
            contents.add(new Receipt.Content("info", getString(R.string.consume), report.getPaymentAmount()));
            contents.add(new Receipt.Content("info", getString(R.string.refund), report.getRefundAmount()));
            contents.add(new Receipt.Content("line"));
            contents.add(new Receipt.Content("info", getString(R.string.count_group), report.getPaymentCounts()));
            contents.add(new Receipt.Content("info", getString(R.string.refund_count), report.getRefundCounts()));
            contents.add(new Receipt.Content("line"));
            // The last row pairs the trimmed terminal code with the time the receipt is built.
            contents.add(new Receipt.Content("termid", getString(R.string.termid_format, UserSession.getTermCodeTrimmed(this)), DateUtils.formatDateTime(new Date())));
        } else {
            //BOC
            //设置头
            receipt = new Receipt(fileName);
            receipt.setHeader(getString(R.string.qr_code_boc_report));

            //设置右边内容
            contents = new ArrayList<>();
            contents.add(new Receipt.Content("mername", getString(R.string.mername) + "：", UserSession.getMerchantName(this)));
            contents.add(new Receipt.Content("header", getString(R.string.settle_time_title) + "：", DateUtils.formatSettleTime(new Date())));
            contents.add(new Receipt.Content("header", getString(R.string.s_txn_time_title) + "：", DateUtils.formatReportDate(report.getDate())));
            String total;
            // For a parsed total below zero, the minus is passed as its own format argument and
            // stripped from the formatted amount, so the string resource decides where the sign
            // sits; zero and positive totals use the payment format, which has no sign argument.
            if (AmountUtils.parseAmount(report.getPaxInfo().getPaxTotalAmt()) < 0) {
                //结算合计退款合计
                total = getString(R.string.total_amount_alipay, "-", UserSession.getCurrency2(this), AmountUtils.formatAmount(report.getPaxInfo().getPaxTotalAmt(), this).replace("-", ""));
            } else {
                //结算合计
                total = getString(R.string.total_amount_alipay_payment, UserSession.getCurrency2(this), AmountUtils.formatAmount(report.getPaxInfo().getPaxTotalAmt(), this));
            }
            contents.add(new Receipt.Content("header", getString(R.string.total) + "：", total));
            contents.add(new Receipt.Content("line"));
            // Brand sections print in the fixed order VIS, MCC, UPI, WXP, ALP, FPS, whatever the
            // order of this list. Each listed brand adds a title, column headings, payment and
            // refund rows and a separator, and only listed brands have their PaxInfo entry read.
            // The list is used without a null check.
            List<String> payBrands = UserSession.getPaymentBrands2(this);
            if (payBrands.contains("VIS")) {
                contents.add(new Receipt.Content("paybrand", "VIS", getString(R.string.boc_brand_vis)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getVIS().getPayCount(), report.getPaxInfo().getVIS().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getVIS().getRefundCount(), report.getPaxInfo().getVIS().getRefundAmt()));
                contents.add(new Receipt.Content("line"));
            }
            if (payBrands.contains("MCC")) {
                contents.add(new Receipt.Content("paybrand", "MCC", getString(R.string.boc_brand_mcc)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getMCC().getPayCount(), report.getPaxInfo().getMCC().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getMCC().getRefundCount(), report.getPaxInfo().getMCC().getRefundAmt()));
                contents.add(new Receipt.Content("line"));
            }
            if (payBrands.contains("UPI")) {
                contents.add(new Receipt.Content("paybrand", "UPI", getString(R.string.boc_brand_ups)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getUPI().getPayCount(), report.getPaxInfo().getUPI().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getUPI().getRefundCount(), report.getPaxInfo().getUPI().getRefundAmt()));
                contents.add(new Receipt.Content("line"));
            }
            if (payBrands.contains("WXP")) {
                contents.add(new Receipt.Content("paybrand", "WXP", getString(R.string.boc_brand_wxpay)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getWXP().getPayCount(), report.getPaxInfo().getWXP().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getWXP().getRefundCount(), report.getPaxInfo().getWXP().getRefundAmt()));
                contents.add(new Receipt.Content("line"));
            }
            if (payBrands.contains("ALP")) {
                contents.add(new Receipt.Content("paybrand", "ALP", getString(R.string.boc_brand_alipay)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getALP().getPayCount(), report.getPaxInfo().getALP().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getALP().getRefundCount(), report.getPaxInfo().getALP().getRefundAmt()));
                contents.add(new Receipt.Content("line"));
            }
            if (payBrands.contains("FPS")) {
                contents.add(new Receipt.Content("paybrand", "FPS", getString(R.string.boc_brand_famipay)));
                contents.add(new Receipt.Content("count", getString(R.string.count), getString(R.string.amount)));
                contents.add(new Receipt.Content("payment", report.getPaxInfo().getFPS().getPayCount(), report.getPaxInfo().getFPS().getPayAmt()));
                contents.add(new Receipt.Content("refund", report.getPaxInfo().getFPS().getRefundCount(), report.getPaxInfo().getFPS().getRefundAmt()));
                content = new Receipt.Content("line");
                contents.add(content);
            }
        }
        // Both layouts end here with the same hand-off to sendReceipt.
        receipt.setContent(contents);
        sendReceipt(receipt);
    }

    private void buildSummaryReceipt(SummaryModel summaryModel, String fileName) {
        //只取第一条数据
        if (summaryModel == null || summaryModel.getDailySettList() == null || summaryModel.getDailySettList().isEmpty()) {
            return;
        }
        // Only the first settlement item is printed; any further items are ignored.
        SummaryItem item = summaryModel.getDailySettList().get(0);
        List<String> payBrands = UserSession.getPaymentBrands2(this);

        //设置头
        Receipt receipt = new Receipt(fileName);
        // The header and row labels of this report are fixed text, not string resources, so they
        // do not change with the app language.
        receipt.setHeader("QRコード決済集計");

        //设置右边内容
        List<Receipt.Content> contents = new ArrayList<>();
        //日時
        contents.add(new Receipt.Content("info", "日時", DateUtils.formatDateTime(new Date())));
        //集計日
        contents.add(new Receipt.Content("info", "集計日", DateUtils.formatStatDate(item.getStatDate())));
        //店舗名
        contents.add(new Receipt.Content("mername", "店舗名", UserSession.getMerchantName(this)));
        //端末番号
        contents.add(new Receipt.Content("info", "端末番号", UserSession.getTermCodeTrimmed(this)));
        contents.add(new Receipt.Content("line"));

        // isNotEmpty also covers a null brand list, in which case both brand sections are left out
        // and only the header rows and the total print.
        if (CollectionUtils.isNotEmpty(payBrands) && payBrands.contains("ALP")) {
            //Ali无小数
            contents.add(new Receipt.Content("info", "Alipay", ""));
            // Summary values join the count and the amount with '#', for example count 3 and
            // amount 1500 give "3件#" plus formatWholeAmount("1500") plus "円".
            contents.add(new Receipt.Content("summary", "売上", String.valueOf(item.getAlpInCount()) + "件#"
                    + AmountUtils.formatWholeAmount(String.valueOf(item.getAlpInAmount())) + "円"));
            // A refund amount of 0 prints as "0円" with no sign; any other value gets a leading
            // minus, so 200 becomes "-" plus the formatted 200 plus "円".
            contents.add(new Receipt.Content("summary", "返品", String.valueOf(item.getAlpOutCount()) + "件#"
                    + (item.getAlpOutAmount() == 0 ? "0円" : "-" + AmountUtils.formatWholeAmount(String.valueOf(item.getAlpOutAmount())) + "円")));
            // The subtotal row appears only when more than one brand is configured; with a single
            // brand, only the sales and refund rows come before the total.
            if (payBrands.size() != 1) {
                contents.add(new Receipt.Content("summary", "小計", String.valueOf(item.getAlpTotalCount()) + "件#"
                        + AmountUtils.formatWholeAmount(String.valueOf(item.getAlpTotalAmount())) + "円"));
            }
            contents.add(new Receipt.Content("line"));
        }

        if (CollectionUtils.isNotEmpty(payBrands) && payBrands.contains("WXP")) {
            //无小数
            contents.add(new Receipt.Content("info", "Wechat", ""));
            contents.add(new Receipt.Content("summary", "売上", String.valueOf(item.getWxpInCount()) + "件#"
                    + AmountUtils.formatWholeAmount(String.valueOf(item.getWxpInAmount())) + "円"));
            // Same refund rule as the Alipay section: zero prints without a minus, any other
            // amount gets one in front.
            contents.add(new Receipt.Content("summary", "返品", String.valueOf(item.getWxpOutCount()) + "件#"
                    + (item.getWxpOutAmount() == 0 ? "0円" : "-" + AmountUtils.formatWholeAmount(String.valueOf(item.getWxpOutAmount())) + "円")));
            if (payBrands.size() != 1) {
                contents.add(new Receipt.Content("summary", "小計", String.valueOf(item.getWxpTotalCount()) + "件#"
                        + AmountUtils.formatWholeAmount(String.valueOf(item.getWxpTotalAmount())) + "円"));
            }
            contents.add(new Receipt.Content("line"));
        }

        //合計
        contents.add(new Receipt.Content("summary", "合計", String.valueOf(item.getTotalCount() + "件#"
                + AmountUtils.formatWholeAmount(String.valueOf(item.getTotalAmount())) + "円")));
        receipt.setContent(contents);
        sendReceipt(receipt);
    }

    /**
     * Maps a payment brand code to its display label, and any unlisted code gets the generic
     * "other" label. A null brand throws NullPointerException, because switch on a String
     * dereferences it.
     */
    private String getBrandLabel(String brand) {
        int resId;

        switch (brand) {
            case "MCC":
                resId = R.string.pay_brand_mcc;
                break;
            case "VIS":
                resId = R.string.pay_brand_vis;
                break;
            case "JKO":
                resId = R.string.pay_brand_jkopay;
                break;
            case "GRB":
                resId = R.string.pay_brand_grabpay;
                break;
            case "FPS":
                resId = R.string.pay_brand_famipay;
                break;
            case "ALP":
                resId = R.string.pay_brand_alipay;
                break;
            case "UPI":
                resId = R.string.pay_brand_ups;
                break;
            case "TRU":
                resId = R.string.pay_brand_truemoney;
                break;
            default:
                resId = R.string.pay_brand_other;
        }
        return getString(resId);
    }

    /**
     * 需要打印两联小票，这里用标志位记录当前是客户联还是商户联
     */
    private void buildTransReceipt(Trans item, String fileName) {

        // fileName here is the payStatus passed to printTrans, used both as the receipt name and
        // to choose between payment and refund wording below.
        Receipt receipt = new Receipt(fileName);
        receipt.setHeader(UserSession.getMerchantName(this));

        List<Receipt.Content> contents;

        contents = new ArrayList<>();
        // The label is read before the flip at the end of the method, so the first transaction
        // receipt is the customer copy.
        contents.add(new Receipt.Content("typeof", "", getString(customerCopy ? R.string.customer_copy : R.string.merchant_copy)));
        String amount = AmountUtils.formatAmount(item.getM_request().getTxamt(), this);
        contents.add(new Receipt.Content("amount", getString(R.string.amount1), amount + item.getM_request().getCurrency()));

        // Only UPI adds the discount row, and only when a discount is present. Its actual-amount
        // row is always added and shows txamt minus the discount, computed by
        // AmountUtils.subtract.
        if(TextUtils.equals(item.getM_request().getPaymentBrand(), "UPI")){
            if(!TextUtils.isEmpty(item.getM_request().getDiscountAmt())){
                contents.add(new Receipt.Content("info", getString(R.string.discount_amt), AmountUtils.formatAmount(item.getM_request().getDiscountAmt(), this) + item.getM_request().getCurrency()));
            }
            contents.add(new Receipt.Content("info", getString(R.string.actual_amt), AmountUtils.formatAmount(AmountUtils.subtract(item.getM_request().getTxamt(), item.getM_request().getDiscountAmt()), this)  + item.getM_request().getCurrency()));
        }

        // The status, time label and order label each choose payment wording only when fileName is
        // "bill_detail"; any other name prints refund wording.
        contents.add(new Receipt.Content("info", getString(R.string.rcp_pay_status), getString(TextUtils.equals(fileName, "bill_detail") ? R.string.pay_success : R.string.refund_success)));
        contents.add(new Receipt.Content("info", getString(R.string.rcp_payment_brand), getBrandLabel(item.getM_request().getPaymentBrand())));
        contents.add(new Receipt.Content("info", getString(R.string.rcp_terminal_id), item.getM_request().getTerminalid()));
        // The system date is parsed with its zone and then reformatted for display.
        contents.add(new Receipt.Content("info", getString(TextUtils.equals(fileName, "bill_detail") ? R.string.pay_time : R.string.refund_time), DateUtils.formatDisplayTime(DateUtils.parseDateWithZone(item.getSystem_date()))));
        contents.add(new Receipt.Content("line"));
        contents.add(new Receipt.Content("orderno", getString(TextUtils.equals(fileName, "bill_detail") ? R.string.pay_order_No : R.string.price_order_No), item.getM_request().getOrderNum()));
        receipt.setContent(contents);
        sendReceipt(receipt);
        // The flip happens after sendReceipt even when no service is bound and the receipt was
        // dropped, so the next receipt still takes the other label.
        customerCopy = !customerCopy;
    }

    /**
     * Same row layout as the transaction receipt, built from a QPResponse. Here the copy label
     * comes from qpType without any toggle, payment wording needs fileName "pay_result", and the
     * order number comes from OrderNoUtils.
     */
    private void buildQpReceipt(String qpType, QPResponse response, String fileName) {

        Receipt receipt = new Receipt(fileName);
        receipt.setHeader(UserSession.getMerchantName(this));

        List<Receipt.Content> contents;

        contents = new ArrayList<>();
        contents.add(new Receipt.Content("typeof", "", getString(TextUtils.equals(qpType, "Customer Copy") ? R.string.customer_copy : R.string.merchant_copy)));
        String amount = AmountUtils.formatAmount(response.getTransAmt(), this);
        contents.add(new Receipt.Content("amount", getString(R.string.amount1), amount + response.getTransCurrency()));

        // As in the transaction receipt, only UPI adds the discount and actual-amount rows, and
        // the actual amount is the transaction amount minus the discount.
        if (TextUtils.equals(response.getPaymentBrand(), "UPI")) {
            if (!TextUtils.isEmpty(response.getDiscountAmt())) {
                contents.add(new Receipt.Content("info", getString(R.string.discount_amt), AmountUtils.formatAmount(response.getDiscountAmt(), this) + response.getTransCurrency()));
            }
            contents.add(new Receipt.Content("info", getString(R.string.actual_amt), AmountUtils.formatAmount(AmountUtils.subtract(response.getTransAmt(), response.getDiscountAmt()), this) + response.getTransCurrency()));
        }

        contents.add(new Receipt.Content("info", getString(R.string.rcp_pay_status), getString(TextUtils.equals(fileName, "pay_result") ? R.string.pay_success : R.string.refund_success)));
        contents.add(new Receipt.Content("info", getString(R.string.rcp_payment_brand), getBrandLabel(response.getPaymentBrand())));
        contents.add(new Receipt.Content("info", getString(R.string.rcp_terminal_id), response.getTermId()));
        contents.add(new Receipt.Content("info", getString(TextUtils.equals(fileName, "pay_result") ? R.string.pay_time : R.string.refund_time), DateUtils.formatDisplayTime(DateUtils.parseDateWithZone(response.getSysTransTime()))));
        contents.add(new Receipt.Content("line"));
        contents.add(new Receipt.Content("orderno", getString(TextUtils.equals(fileName, "pay_result") ? R.string.pay_order_No : R.string.price_order_No), OrderNoUtils.getOrderNumFromResponse(response)));
        receipt.setContent(contents);
        sendReceipt(receipt);
    }

    private void sendReceipt(Receipt receipt) {
        Bundle data = new Bundle();
        // The whole receipt, header and rows, travels as a single JSON string under the
        // "json_data" key.
        data.putString("json_data", JsonUtils.toJson2(receipt));

        Message msg = new Message();
        msg.setData(data);
        // 请求打印服务打印小票
        msg.what = Constants.MSG_FROM_CLIENT;
        // The service answers through this messenger; ReplyHandler's MSG_TO_CLIENT case is the
        // only place that clears printing.
        msg.replyTo = replyMessenger;

        // When no service is connected the receipt is silently discarded and the print methods
        // stay free; a sent receipt marks printing busy until the reply. A RemoteException is only
        // logged and no completion reply will come.
        if (bound) {
            printing = true;
            try {
                serviceMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
}
