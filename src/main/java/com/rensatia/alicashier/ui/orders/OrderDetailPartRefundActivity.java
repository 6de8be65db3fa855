/*
 * Shows the details of one transaction that may already be partly refunded, and offers refund,
 * reference-entry and print actions for it. onCreate reads the Trans parcel from the launching
 * Intent and fills the amount, time, tip and discount rows. bindTransView then picks a text
 * transaction-ID row or a QR image of the order number, depending on the bar-code preference.
 * Cashier and payment-method rows are filled only when the user taps the payment-time row's second
 * line. The more-actions bottom sheet is built once and reused. A reference returned from
 * EnterRefNumberActivity is written back into the shared trans, so later menu builds hide the
 * enter-reference button.
 */
package com.rensatia.alicashier.ui.orders;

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
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.ui.refund.RefundActivity;
import com.rensatia.alicashier.ui.refund.RefundFragment;
import com.rensatia.alicashier.ui.refund.RefundNotSupportActivity;
import com.rensatia.alicashier.view.DetailItemView;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.zxing.WriterException;

import java.util.Locale;

public class OrderDetailPartRefundActivity extends ReceiptPrintActivity implements View.OnClickListener {

    @BindView(R.id.transaction_rrn)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.retrieval_reference_number)
    DetailItemView retrievalRefNum;

    @BindView(R.id.order_subtotal)
    TextView mTvOrderSubtotal;
    @BindView(R.id.order_tips)
    TextView mTvOrderTipsamt;
    @BindView(R.id.ll_order_tips)
    LinearLayout mLlOrderTips;

    @BindView(R.id.toolbar)
    Toolbar myToolbar;
    @BindView(R.id.receivable)
    DetailItemView receivableItem;
    @BindView(R.id.payment_time)
    DetailItemView paymentTimeItem;
    @BindView(R.id.refund_history)
    DetailItemView refundHistoryItem;
    @BindView(R.id.transaction_id)
    DetailItemView transIdItem;

    @BindView(R.id.refund_action)
    Button refundItem;
    @BindView(R.id.enter_ref)
    Button enterItem;
    @BindView(R.id.more_action)
    Button moreItem;

    @BindView(R.id.amount_of_foreign_currency)
    TextView amountForeign;

    @BindView(R.id.cashier)
    DetailItemView cashierItem;
    @BindView(R.id.payment_method)
    DetailItemView paymentMethodItem;
    @BindView(R.id.collect_qr_code_no)
    DetailItemView collectQRCodeNo;
    @BindView(R.id.reference)
    DetailItemView referenceItem;

    @BindView(R.id.trans_bar_code)
    LinearLayout transBarCode;
    @BindView(R.id.bar_code_view)
    ImageView barCodeView;
    @BindView(R.id.transaction_id_bar_code)
    TextView transId;

    @BindView(R.id.result_refund)
    TextView resultRefund;


    @BindView(R.id.order_disamt)
    TextView mTvOrderDisamt;
    @BindView(R.id.ll_order_discount)
    LinearLayout mLlOrderDiscount;

    /**
     * Transaction parcel read from the "trans" extra in onCreate; every handler below reads it,
     * and onActivityResult updates its ticket number in place.
     */
    private Trans trans;
    /**
     * Opaque "position" extra from the launching Intent, passed unchanged to
     * EnterRefNumberActivity.
     */
    private String transPosition;

    /**
     * Built lazily on the first showMoreMenu call and reused after that, so its button visibility
     * is decided only once, when it is built.
     */
    private BottomSheetDialog moreMenuDialog;
    /**
     * Kept so onActivityResult can hide the enter-reference entry in an already-built menu once a
     * reference exists.
     */
    private Button enterRefNumButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_part_refund);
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

        receivableItem.setVisibility(View.VISIBLE);
        refundHistoryItem.setVisibility(View.VISIBLE);
        paymentTimeItem.setVisibility(View.VISIBLE);
        cashierItem.setLineTwoVisible(false);

        // If the extra is missing, or it has no request, the method returns below before any click
        // listener is attached, so the screen stays static.
        trans = getIntent().getParcelableExtra("trans");

        if (trans == null || trans.getM_request() == null) {
            return;
        }

        transPosition = getIntent().getStringExtra("position");
        MRequest request = trans.getM_request();
        String systemDate = trans.getSystem_date();
        String symbol = CurrencyUtils.getCurrencySign(this, request.getCurrency());

        // 外币币种
        String amountOfForeignCurrency = String.format(Locale.getDefault(), "%s  %s", symbol
                , AmountUtils.formatAmount(request.getTxamt(), this));
        amountForeign.setText(amountOfForeignCurrency);

        // 退款情况
        resultRefund.setText(getString(R.string.txn_order_refund_status));

        // 应收金额
        String receivable =  String.format(Locale.getDefault(), "%s %s", symbol
                ,
                AmountUtils.formatAmount(AmountUtils.subtract(
                        AmountUtils.subtract(trans.getM_request().getTxamt(), trans.getRefundAmt())
                        , trans.getM_request().getDiscountAmt())
                    ,
                        this)
        );
        // Receivable is the transaction amount minus the refunded amount, then minus the discount,
        // using AmountUtils.subtract twice; for example 100.00 with 30.00 refunded and 5.00
        // discount gives 65.00.
        receivableItem.setLineOneItemValue(receivable);

        // 支付时间
        String paymentTime = DateUtils.formatSlashDateTimeFromString(systemDate);
        paymentTimeItem.setLineOneItemValue(paymentTime);
        // Only the second-line tap does anything: it fills the cashier and payment-method rows on
        // demand, then hides that second line so it is not tapped again.
        paymentTimeItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
            @Override
            public void onClickListener() {

            }

            @Override
            public void onClickListenerTwo() {
                bindPaymentInfo();
                paymentTimeItem.setLineTwoVisible(false);
            }
        });

        // trans and reference item
        bindTransView();

        // refund history
        refundHistoryItem.setLineOneItemArrowText(getString(R.string.view_refund_record));
        refundHistoryItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
            @Override
            public void onClickListener() {
                // Opens the refund list as a dialog fragment; the tag reuses RefundFragment's
                // simple name, not RefundListFragment's.
                RefundListFragment.newInstance(trans).show(getSupportFragmentManager(), RefundFragment.class.getSimpleName());
            }

            @Override
            public void onClickListenerTwo() {

            }
        });

        referenceItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
            @Override
            public void onClickListener() {
                openEnterRefNumber();
            }

            @Override
            public void onClickListenerTwo() {

            }
        });

        moreItem.setOnClickListener(this);
        enterItem.setOnClickListener(this);
        refundItem.setOnClickListener(this);

        // Runs after bindTransView so that a forbidden refund is not shown again by that method.
        if (UserSession.isRefundForbidden(this)) {
            refundItem.setVisibility(View.GONE);
        }

        //小费
        if(AmountUtils.signum(request.getSubtotalAmt())!=0){
            mLlOrderTips.setVisibility(View.VISIBLE);
            String shouldPayAmt =  String.format(Locale.getDefault(), "%s  %s", symbol
                    , AmountUtils.formatAmount(request.getSubtotalAmt(), this));
            mTvOrderSubtotal.setText(shouldPayAmt);
            String tipsAmt =  String.format(Locale.getDefault(), "%s  %s", symbol
                    , AmountUtils.formatAmount(request.getTipsAmt(), this));
            mTvOrderTipsamt.setText(tipsAmt);
        }

        //折扣
        if(AmountUtils.signum(request.getDiscountAmt())!=0){
            mLlOrderDiscount.setVisibility(View.VISIBLE);
            String discountAmt =  String.format(Locale.getDefault(), "%s  %s", symbol
                    , AmountUtils.formatAmount(request.getDiscountAmt(), this));
            mTvOrderDisamt.setText(discountAmt);
        }

    }

    /**
     * Fills the cashier and payment-method rows from the request, skipping any row whose source
     * fields are empty. The method is reached only through the payment-time row's second-line tap.
     */
    private void bindPaymentInfo() {
        MRequest request = trans.getM_request();
        if (!TextUtils.isEmpty(request.getTerminalid())) {
            cashierItem.setVisibility(View.VISIBLE);
            cashierItem.setLineOneItemValue(request.getTerminalid());
            // The label depends on whether terminal services are present on the device; the value
            // is the terminal id either way.
            cashierItem.setLineOneItemName(DeviceUtils.hasTerminalServices(getApplicationContext())
                    ? getString(R.string.terminal_name)
                    : getString(R.string.cashier));
        }

        // Both a channel code and a trade source are needed, so a request with a channel but no
        // trade source shows no payment method at all.
        if (!TextUtils.isEmpty(request.getChcd()) && !TextUtils.isEmpty(request.getTradeFrom())) {
            paymentMethodItem.setVisibility(View.VISIBLE);
            String paymentMethod = "";
            // The channel code picks the wallet label. Any code not listed here, including an
            // unknown one, shows the WeChat label.
            if (TextUtils.equals(request.getChcd(), "ALP")) {
                paymentMethod += getString(R.string.alipay);
            } else if (TextUtils.equals(request.getChcd(), "WXP")) {
                paymentMethod += getString(R.string.wechat);
            } else if (TextUtils.equals(request.getChcd(), "TRU")) {
                paymentMethod += getString(R.string.truemoney);
            } else if (TextUtils.equals(request.getChcd(), "UPI")) {
                paymentMethod += getString(R.string.unionpay);
            } else if (TextUtils.equals(request.getChcd(), "VIS")) {
                paymentMethod += getString(R.string.vcp);
            } else if (TextUtils.equals(request.getChcd(), "MCC")) {
                paymentMethod += getString(R.string.master_card_credit);
            } else if (TextUtils.equals(request.getChcd(), "FPS")) {
                paymentMethod += getString(R.string.hong_kong_fps);
            } else if (TextUtils.equals(request.getChcd(), "GRB")) {
                paymentMethod += getString(R.string.grabpay);
            } else if (TextUtils.equals(request.getChcd(), "JKO")) {
                paymentMethod += getString(R.string.juko_pay);
            } else {
                paymentMethod += getString(R.string.wechat);
            }
            String tradeFrom = request.getTradeFrom();
            if (tradeFrom != null) {
                // The trade source is matched case-insensitively and its label is appended after
                // the wallet label. Android and iOS share the app label, and any other value
                // appends nothing.
                switch (tradeFrom.toLowerCase()) {
                    case "android":
                    case "ios":
                        paymentMethod += getString(R.string.app);
                        break;
                    case "web":
                        paymentMethod += getString(R.string.web);
                        break;
                    case "wap":
                        paymentMethod += getString(R.string.eh5);
                        break;
                }
            }
            paymentMethodItem.setLineOneItemValue(paymentMethod);

            // extra channel references are shown only for these channel builds
            if (TextUtils.equals("boccc", "alipay")
                    || TextUtils.equals("evo", "alipay")
                    || TextUtils.equals("smcc", "alipay")
                    || TextUtils.equals("bea", "alipay")) {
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
     * Shows the more-actions bottom sheet. Print needs receipt printing enabled; enter-reference
     * needs no ticket number and bar-code mode off; refund is hidden when refunds are forbidden.
     * Each action dismisses the sheet after it runs.
     */
    private void showMoreMenu() {
        if (moreMenuDialog != null) {
            // A cached dialog is shown as it was first built, apart from the enter-reference
            // button, which onActivityResult may have hidden since then.
            moreMenuDialog.show();
            return;
        }

        moreMenuDialog = new BottomSheetDialog(this);
        View view = View.inflate(OrderDetailPartRefundActivity.this, R.layout.layout_order_detail_more, null);
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.print_receipt:
                        // print
                        printTrans(trans, "bill_detail");
                        break;
                    case R.id.enter_ref_number:
                        openEnterRefNumber();
                        break;
                    case R.id.refund_list:
                        openRefund();
                        break;
                }

                if (moreMenuDialog != null && moreMenuDialog.isShowing()) {
                    moreMenuDialog.dismiss();
                }
            }
        };

        Button printBtn = view.findViewById(R.id.print_receipt);
        if (AppPrefs.getInstance().isReceiptPrint(OrderDetailPartRefundActivity.this)) {
            printBtn.setVisibility(View.VISIBLE);

            printBtn.setOnClickListener(onClickListener);
        } else {
            printBtn.setVisibility(View.GONE);
        }

        enterRefNumButton = view.findViewById(R.id.enter_ref_number);
        if (TextUtils.isEmpty(trans.getTicketNum()) && !AppPrefs.getInstance().isBarCode(OrderDetailPartRefundActivity.this)) {
            enterRefNumButton.setVisibility(View.VISIBLE);

            enterRefNumButton.setOnClickListener(onClickListener);
        } else {
            enterRefNumButton.setVisibility(View.GONE);
        }

        View refundButton = view.findViewById(R.id.refund_list);
        if (UserSession.isRefundForbidden(OrderDetailPartRefundActivity.this)) {
            refundButton.setVisibility(View.GONE);
        } else {
            refundButton.setOnClickListener(onClickListener);
        }

        moreMenuDialog.setContentView(view);

        // The sheet's container only exists after setContentView, so the behaviour and layout
        // params are read after that call.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, 0 uses UNSPECIFIED specs, so the peek height equals the content's full
        // natural height and the sheet opens fully expanded.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());

        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) (parent.getLayoutParams());
        // Pins the sheet container to the top centre of its CoordinatorLayout.
        lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(lp);

        moreMenuDialog.show();
    }

    /**
     * Chooses between two ways of showing the order number. With bar-code mode off it uses a text
     * row, with reference entry held in the more menu. With it on, it draws a QR image of the same
     * number. The refund button is made visible in both branches.
     */
    private void bindTransView() {
        boolean isBarCode = AppPrefs.getInstance().isBarCode(getApplicationContext());
        String transactionId = trans.getM_request().getOrderNum();

        if (!isBarCode) {
            transIdItem.setVisibility(View.VISIBLE);
            transIdItem.setLineOneItemName(getString(R.string.transction_id));
            transIdItem.setLineOneItemValue(transactionId);

            moreItem.setVisibility(View.VISIBLE);
            enterItem.setVisibility(View.GONE);
            refundItem.setVisibility(View.VISIBLE);

            // An existing ticket number is shown in the reference row's second line, and the more
            // button then follows the receipt-print preference.
            if (trans != null && !TextUtils.isEmpty(trans.getTicketNum())) {
                referenceItem.setVisibility(View.VISIBLE);
                referenceItem.setLineTwoItemName(trans.getTicketNum());
                updateMoreButton();
            }
        } else {
            transBarCode.setVisibility(View.VISIBLE);

            transId.setText(trans.getM_request().getOrderNum());
            try {
                Bitmap qrCodeBitmap =
                        QrCodeEncoder.encode(transactionId, getResources().getDimensionPixelSize(R.dimen.qrcode_size),
                                getResources().getDimensionPixelSize(R.dimen.module_width));
                barCodeView.setImageBitmap(qrCodeBitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            updateMoreButton();
            enterItem.setVisibility(View.GONE);
            transIdItem.setVisibility(View.GONE);
            refundItem.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts reference entry only when an order number exists; otherwise the tap does nothing. The
     * request code 1005 must match the check in onActivityResult.
     */
    private void openEnterRefNumber() {
        if (trans != null && trans.getM_request() != null &&
                !TextUtils.isEmpty(trans.getM_request().getOrderNum())) {
            Intent intent = new Intent(OrderDetailPartRefundActivity.this, EnterRefNumberActivity.class);
            intent.putExtra("transaction_id", trans.getM_request().getOrderNum());
            intent.putExtra("position", transPosition);
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * FPS transactions go to a refund-not-supported screen with no extras; every other channel
     * goes to RefundActivity with the full trans parcel.
     */
    private void openRefund() {
        Intent intent;
        if (TextUtils.equals(trans.getM_request().getChcd(), "FPS")) {
            // 异常信息界面
            intent = new Intent(OrderDetailPartRefundActivity.this, RefundNotSupportActivity.class);
        } else {
            intent = new Intent(OrderDetailPartRefundActivity.this, RefundActivity.class);
            intent.putExtra("trans", trans);
        }
        startActivity(intent);

    }

    /**
     * Shows the more button only when receipt printing is enabled, whatever the bar-code mode.
     */
    private void updateMoreButton() {
        boolean canLoadDetail = AppPrefs.getInstance().isReceiptPrint(OrderDetailPartRefundActivity.this);
        if (canLoadDetail) {
            moreItem.setVisibility(View.VISIBLE);
        } else {
            moreItem.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPrintServiceConnected() {

    }

    @Override
    protected void onPrintDone() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from reference entry that carries a non-empty
        // "reference" extra; a cancelled or empty result leaves the screen unchanged.
        if (requestCode == 1005
                && resultCode == RESULT_OK
                && data != null
                && !TextUtils.isEmpty(data.getStringExtra("reference"))) {
            String reference = data.getStringExtra("reference");
            referenceItem.setVisibility(View.VISIBLE);
            referenceItem.setLineTwoItemName(reference);
            enterItem.setVisibility(View.GONE);

            updateMoreButton();

            // Storing the reference on trans makes a later first build of the more menu hide the
            // enter-reference button, because showMoreMenu checks the ticket number.
            trans.setTicketNum(reference);

            // Covers the case where the menu was already built before the reference was entered.
            if (moreMenuDialog != null && enterRefNumButton != null) {
                enterRefNumButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Handles only the three action buttons registered in onCreate; the toolbar and detail
        // rows use their own listeners.
        switch (v.getId()) {
            case R.id.enter_ref:
                openEnterRefNumber();
                break;

            case R.id.refund_action:
                openRefund();
                break;

            case R.id.more_action:
                showMoreMenu();
                break;
        }
    }


}
