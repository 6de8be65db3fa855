/*
 * Shows the details of an order that has been fully refunded, taken as a Trans from the launching
 * intent, with every refund action shown but disabled. onCreate fills in the amounts, payment
 * time, tips and discount rows. refreshTransView then chooses, from a stored preference, between
 * an encoded image of the order number and a plain transaction-ID row. A reference number is added
 * by starting EnterRefNumberActivity with request code 1003. onActivityResult writes the returned
 * reference into the reference row and into trans. The "more" bottom sheet is built once, reused
 * until onDestroy, and offers receipt printing through the inherited printTrans and reference
 * entry.
 */
package com.rensatia.alicashier.ui.orders;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.ui.refund.RefundFragment;
import com.rensatia.alicashier.view.DetailItemView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.zxing.WriterException;

import java.util.Locale;

public class OrderDetailAllRefundActivity extends ReceiptPrintActivity implements View.OnClickListener {

    /**
     * Read from the "trans" extra in onCreate; when it or its request is null, onCreate skips all
     * setup and registers no listeners, so refreshTransView and showPaymentMethod, which
     * dereference it without checks, are never reached.
     */
    private Trans trans;
    /**
     * Not used here; it is only forwarded unchanged to EnterRefNumberActivity as the "position"
     * extra.
     */
    private String position;

    @BindView(R.id.trans_amount_foreign)
    TextView amountForeign;
    @BindView(R.id.diCashier)
    DetailItemView cashierItem;
    @BindView(R.id.di_payment_method)
    DetailItemView paymentMethodItem;
    @BindView(R.id.di_collect_qrcode_no)
    DetailItemView collectQRCodeNo;
    @BindView(R.id.referenceView)
    DetailItemView referenceItem;
    @BindView(R.id.diReceivable)
    DetailItemView receivableItem;
    @BindView(R.id.diPaymentTime)
    DetailItemView paymentTimeItem;
    @BindView(R.id.diRefundHistory)
    DetailItemView refundHistoryItem;
    @BindView(R.id.diTransId)
    DetailItemView transIdItem;
    @BindView(R.id.btnRefund)
    Button refundItem;
    @BindView(R.id.btnEnter)
    Button enterItem;
    @BindView(R.id.btnMore)
    Button moreItem;
    @BindView(R.id.myToolbar)
    Toolbar myToolbar;
    @BindView(R.id.ll_trans_barcode)
    LinearLayout transBarCode;
    @BindView(R.id.barcode_trans)
    ImageView barCodeView;
    @BindView(R.id.trans_id)
    TextView transId;
    @BindView(R.id.result_refund)
    TextView resultRefund;

    @BindView(R.id.di_transaction_rrn)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.retrieval_ref_num)
    DetailItemView retrievalRefNum;

    @BindView(R.id.tv_order_subtotal)
    TextView mTvOrderSubtotal;

    @BindView(R.id.tv_order_tipsamt)
    TextView mTvOrderTipsamt;

    @BindView(R.id.ll_order_tips)
    LinearLayout mLlOrderTips;

    @BindView(R.id.tv_order_disamt)
    TextView mTvOrderDisamt;

    @BindView(R.id.ll_order_discount)
    LinearLayout mLlOrderDiscount;

    @BindView(R.id.tv_trans_name)
    TextView mTvTransName;

    /**
     * Built lazily by the first showMoreDialog call and shown again on later calls; cleared in
     * onDestroy.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Kept so that onActivityResult can hide the reference option in the cached sheet, which is
     * not rebuilt once a reference exists.
     */
    private Button referenceButton;

    @Override
    protected void onPrintServiceConnected() {

    }

    @Override
    protected void onPrintDone() {

    }


    /**
     * Acts only on request code 1003 (the code openEnterRefNumber uses) with RESULT_OK and a
     * non-empty "reference" extra; a cancelled or empty result leaves the screen unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1003 && resultCode == RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("reference"))) {
                String reference = data.getStringExtra("reference");
                referenceItem.setVisibility(View.VISIBLE);
                referenceItem.setLineTwoItemName(reference);
                enterItem.setVisibility(View.GONE);
                // The more button stays visible only if receipt printing is enabled, because
                // printing is then the only option left in the sheet.
                updateMoreButton();

                // Storing the reference on trans matters when the sheet has not been built yet:
                // showMoreDialog checks getTicketNum and will then leave its reference button
                // hidden.
                trans.setTicketNum(reference);

                //update dialog button
                if (bottomSheetDialog != null && referenceButton != null) {
                    referenceButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shared handler for the more and enter buttons; both are registered in onCreate, although
     * refreshTransView hides the enter button in both of its branches.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnMore:
                showMoreDialog();
                break;
            case R.id.btnEnter:
                openEnterRefNumber();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_all_refund);
        ButterKnife.bind(this);

        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // These rows are forced visible whatever the layout default is; their values are filled in
        // only when trans is present.
        receivableItem.setVisibility(View.VISIBLE);
        refundHistoryItem.setVisibility(View.VISIBLE);
        paymentTimeItem.setVisibility(View.VISIBLE);
        cashierItem.setLineTwoVisible(Boolean.FALSE);

        refundItem.setText(getResources().getString(R.string.all_refund_orders));
        // The order is already fully refunded, so the refund button keeps the refund label but
        // can't be tapped.
        refundItem.setEnabled(false);
        refundItem.setVisibility(View.VISIBLE);
        resultRefund.setText(getString(R.string.all_refund_done));

        trans = getIntent().getParcelableExtra("trans");
        position = getIntent().getStringExtra("position");

        if (trans != null && trans.getM_request() != null) {

            MRequest mRequest = trans.getM_request();

            String systemDate = trans.getSystem_date();
            String currencySign = CurrencyUtils.getCurrencySign(this, mRequest.getCurrency());

            // Header amount is the full transaction amount, with the currency sign and two spaces
            // before it.
            String amountForeignFormatted = String.format(Locale.getDefault(), "%s  %s", currencySign,
                    AmountUtils.formatAmount(mRequest.getTxamt(), this));
            amountForeign.setText(amountForeignFormatted);

            String paymentTimeFormatted = DateUtils.formatSlashDateTimeFromString(systemDate);
            paymentTimeItem.setLineOneItemValue(paymentTimeFormatted);

            // Receivable is the transaction amount minus the refunded amount, minus the discount;
            // for example 100.00 − 90.00 − 10.00 gives 0.00.
            String amountReceivableFormatted = String.format(Locale.getDefault(), "%s %s", currencySign,
                    AmountUtils.formatAmount(
                            AmountUtils.subtract(AmountUtils.subtract(trans.getM_request().getTxamt(), trans.getRefundAmt()),
                                    trans.getM_request().getDiscountAmt()),
                            this));
            receivableItem.setLineOneItemValue(amountReceivableFormatted);

            // Must run after trans is assigned, since it reads the order number from trans's
            // request.
            refreshTransView();

            refundHistoryItem.setLineOneItemArrowText(getResources().getString(R.string.refund_history));

            referenceItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
                @Override
                public void onClickListener() {
                    openEnterRefNumber();
                }

                @Override
                public void onClickListenerTwo() {
                }
            });

            // Opens the refund list as a dialog fragment tagged with RefundFragment's simple class
            // name.
            refundHistoryItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
                @Override
                public void onClickListener() {
                    RefundListFragment instance = RefundListFragment.newInstance(trans);
                    instance.show(getSupportFragmentManager(), RefundFragment.class.getSimpleName());
                }

                @Override
                public void onClickListenerTwo() {

                }
            });

            // Only the second-line tap does anything: it fills the cashier and payment-method
            // rows, then hides that line so the details are expanded only once.
            paymentTimeItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
                @Override
                public void onClickListener() {

                }

                @Override
                public void onClickListenerTwo() {
                    showPaymentMethod();
                    paymentTimeItem.setLineTwoVisible(Boolean.FALSE);
                }
            });

            moreItem.setOnClickListener(this);
            enterItem.setOnClickListener(this);

            // Runs after refreshTransView, whose non-barcode branch makes the refund button
            // visible, so this check wins.
            if (UserSession.isRefundForbidden(this)) {
                refundItem.setVisibility(View.GONE);
            }

            // 是否有小费
            if (AmountUtils.signum(mRequest.getSubtotalAmt()) != 0) {
                // signum is non-zero for negative as well as positive subtotals, so either shows
                // the subtotal and tip lines.
                mLlOrderTips.setVisibility(View.VISIBLE);
                mTvOrderSubtotal.setText(String.format(Locale.getDefault(), "%s  %s", currencySign,
                        AmountUtils.formatAmount(mRequest.getSubtotalAmt(), this)));
                mTvOrderTipsamt.setText(String.format(Locale.getDefault(), "%s  %s", currencySign,
                        AmountUtils.formatAmount(mRequest.getTipsAmt(), this)));
            }

            // 是否有优惠项
            if (AmountUtils.signum(mRequest.getDiscountAmt()) != 0) {
                // Same non-zero test for the discount row; a zero discount leaves the row at its
                // layout default.
                mLlOrderDiscount.setVisibility(View.VISIBLE);
                mTvOrderDisamt.setText(String.format(Locale.getDefault(), "%s  %s", currencySign,
                        AmountUtils.formatAmount(mRequest.getDiscountAmt(), this)));
            }
        }
    }

    /**
     * Switches between two ways of showing the order number. Barcode mode shows an encoded image
     * and hides the ID row and the enter button. Otherwise it shows the ID as text, plus the
     * reference row when trans already carries one.
     */
    private void refreshTransView() {

        boolean isBarCode = AppPrefs.getInstance().isBarCode(getApplicationContext());

        String transactionId = trans.getM_request().getOrderNum();

        if (isBarCode) {
            transBarCode.setVisibility(View.VISIBLE);
            transId.setText(trans.getM_request().getOrderNum());

            Bitmap encode;
            try {
                // Image size comes from dimension resources; on WriterException the stack trace is
                // printed and the image stays empty while its container remains visible.
                encode = QrCodeEncoder.encode(transactionId,
                        getResources().getDimensionPixelSize(R.dimen.barcode_with),
                        getResources().getDimensionPixelSize(R.dimen.barcode_height));
                barCodeView.setImageBitmap(encode);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            updateMoreButton();
            enterItem.setVisibility(View.GONE);
            transIdItem.setVisibility(View.GONE);
        } else {
            // Text mode makes the more button visible unconditionally, but if a reference exists,
            // updateMoreButton re-applies the printing preference.
            transIdItem.setVisibility(View.VISIBLE);
            transIdItem.setLineOneItemName(getString(R.string.transaction_id));
            transIdItem.setLineOneItemValue(transactionId);
            moreItem.setVisibility(View.VISIBLE);
            enterItem.setVisibility(View.GONE);
            refundItem.setVisibility(View.VISIBLE);
            // A reference already stored on trans, for example one saved earlier, is shown right
            // away instead of waiting for entry.
            if (trans != null && !TextUtils.isEmpty(trans.getTicketNum())) {
                referenceItem.setVisibility(View.VISIBLE);
                referenceItem.setLineTwoItemName(trans.getTicketNum());
                updateMoreButton();
            }
        }
    }

    /**
     * Fills the cashier and payment-method rows from trans's request; each row is made visible
     * only when its source fields are non-empty.
     */
    private void showPaymentMethod() {
        MRequest request = trans.getM_request();
        if (!TextUtils.isEmpty(request.getTerminalid())) {
            cashierItem.setVisibility(View.VISIBLE);
            cashierItem.setLineOneItemValue(request.getTerminalid());
            // The same terminal ID is labelled one way on devices that report terminal services
            // and another way on all others.
            if (DeviceUtils.hasTerminalServices(getApplicationContext())) {
                cashierItem.setLineOneItemName(getString(R.string.tss_id));
            } else {
                cashierItem.setLineOneItemName(getString(R.string.cashier_id));
            }
        }
        // The payment-method row needs both a channel code and a trade source; missing either
        // leaves the row hidden.
        if (!TextUtils.isEmpty(request.getChcd()) && !TextUtils.isEmpty(request.getTradeFrom())) {
            paymentMethodItem.setVisibility(View.VISIBLE);
            // The label is the channel name followed by a source suffix; for example chcd "ALP"
            // with tradeFrom "Android" gives the ALP channel string followed by the from-apps
            // string.
            String chcd = "";
            if (TextUtils.equals(request.getChcd(), "ALP")) {
                chcd += getString(R.string.chcd_alipay);
            } else if (TextUtils.equals(request.getChcd(), "WXP")) {
                chcd += getString(R.string.chcd_wechat);
            } else if (TextUtils.equals(request.getChcd(), "TRU")) {
                chcd += getString(R.string.chcd_truewallet);
            } else if (TextUtils.equals(request.getChcd(), "UPI")) {
                chcd += getString(R.string.chcd_unionpay);
            } else if (TextUtils.equals(request.getChcd(), "VIS")) {
                chcd += getString(R.string.chcd_visa);
            } else if (TextUtils.equals(request.getChcd(), "MCC")) {
                chcd += getString(R.string.chcd_mastercard);
            } else if (TextUtils.equals(request.getChcd(), "FPS")) {
                chcd += getString(R.string.chcd_fps);
            } else if (TextUtils.equals(request.getChcd(), "GRB")) {
                chcd += getString(R.string.chcd_grb);
            } else if (TextUtils.equals(request.getChcd(), "JKO")) {
                chcd += getString(R.string.chcd_jko);
            } else {
                // Any channel code not matched above falls back to the same label as "WXP".
                chcd += getString(R.string.chcd_wechat);
            }

            String tradeFrom = request.getTradeFrom();
            if (tradeFrom != null) {
                // Lower-casing lets "iOS", "IOS" or "ios" all match; any source outside the four
                // listed adds no suffix.
                switch (tradeFrom.toLowerCase()) {
                    case "ios":
                    case "android":
                        chcd += getString(R.string.from_apps);
                        break;
                    case "wap":
                        chcd += getString(R.string.from_wap);
                        break;
                    case "web":
                        chcd += getString(R.string.from_web);
                        break;
                }
            }
            paymentMethodItem.setLineOneItemValue(chcd);


            // boccc、evo、smcc、bea时新增RetrievalRefNum、ChanOrderNo
            if (TextUtils.equals("boccc", "alipay") || TextUtils.equals("evo", "alipay") || TextUtils.equals("smcc", "alipay") || TextUtils.equals("bea", "alipay")) {
                if (!TextUtils.isEmpty(trans.getChanOrderNo())) {
                    mDiTransactionRrn.setVisibility(View.VISIBLE);
                    mDiTransactionRrn.setLineOneItemValue(trans.getChanOrderNo());
                }
                if (!TextUtils.isEmpty(trans.getRetrievalRefNum())) {
                    retrievalRefNum.setVisibility(View.VISIBLE);
                    retrievalRefNum.setLineOneItemValue(trans.getRetrievalRefNum());
                }
            }
        }
    }

    /**
     * Silently does nothing without a trans, request or non-empty order number, so
     * onActivityResult can rely on trans being non-null for request 1003.
     */
    private void openEnterRefNumber() {
        if (trans == null || trans.getM_request() == null) {
            return;
        }
        String transactionId = trans.getM_request().getOrderNum();

        if (TextUtils.isEmpty(transactionId)) {
            return;
        }

        Intent intent = new Intent(this, EnterRefNumberActivity.class);
        intent.putExtra("transaction_id", trans.getM_request().getOrderNum());
        intent.putExtra("position", position);
        startActivityForResult(intent, 1003);
    }

    /**
     * Sets the more button's visibility from the receipt-print preference alone; callers use it to
     * undo the unconditional VISIBLE set in refreshTransView.
     */
    private void updateMoreButton() {
        boolean isPrint = AppPrefs.getInstance().isReceiptPrint(this);
        moreItem.setVisibility(isPrint ? View.VISIBLE : View.GONE);
    }

    /**
     * Builds the options sheet on first use. Button visibility is decided at build time from the
     * print preference, barcode mode and the current ticket number. Later calls only re-show it,
     * so only referenceButton is updated afterwards (by onActivityResult).
     */
    private void showMoreDialog() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }
        bottomSheetDialog = new BottomSheetDialog(this);

        @SuppressLint("InflateParams") View contentView = View.inflate(this, R.layout.view_sheetlayout_more, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.btnCapture:
                        printTrans(trans, "bill_detail");
                        break;
                    case R.id.btnReference:
                        openEnterRefNumber();
                        break;
                }
                // Any tap on a sheet button closes the sheet after its action starts.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };

        Button btnCapture = contentView.findViewById(R.id.btnCapture);
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            btnCapture.setVisibility(View.VISIBLE);
            btnCapture.setOnClickListener(listener);
        } else {
            btnCapture.setVisibility(View.GONE);
        }

        referenceButton = contentView.findViewById(R.id.btnReference);
        // 没有reference且不是条码模式
        if (TextUtils.isEmpty(trans.getTicketNum()) && !AppPrefs.getInstance().isBarCode(this)) {
            referenceButton.setVisibility(View.VISIBLE);
            referenceButton.setOnClickListener(listener);
        } else {
            referenceButton.setVisibility(View.GONE);
        }

        // As on the main screen, the refund action in the sheet is relabelled and disabled.
        Button applyRefund = contentView.findViewById(R.id.btnApplyRefund);
        applyRefund.setEnabled(false);
        applyRefund.setText(getResources().getString(R.string.all_refund_orders));

        // The content must be set before reading its parent, which is the sheet container that
        // BottomSheetBehavior is attached to.
        bottomSheetDialog.setContentView(contentView);
        View parent = (View) contentView.getParent();
        BottomSheetBehavior<View> behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, 0 (unspecified) gives the content's natural height; using it as the
        // peek height opens the sheet at full size instead of part-way.
        contentView.measure(0, 0);
        int height = contentView.getMeasuredHeight();
        behavior.setPeekHeight(height);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // The gravity of the CoordinatorLayout params. This pins the sheet to the
        // top and centres it horizontally.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        bottomSheetDialog.show();
    }


    /**
     * Dropping the cached dialog means the next showMoreDialog call builds a fresh sheet instead
     * of reusing this one.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        bottomSheetDialog = null;
    }
}
