/*
 * Shows the details of one paid transaction received as a parcelable extra, and offers refund,
 * reference-number entry and receipt printing from buttons and a bottom sheet. onCreate fills the
 * amount, time, terminal, tip and discount rows from the transaction's request. It then calls
 * bindOrderInfo, which chooses between a barcode of the order number and a plain
 * transaction-number row, and that choice also decides which action buttons show. The trans field
 * is the shared state: every handler reads it, and the reference-entry screen's result, matched by
 * request code 1004, writes the new ticket number back into it and updates the visible rows. Click
 * handlers are attached only when the transaction and its request are present, so the action paths
 * can assume a non-null trans.
 */
package com.rensatia.alicashier.ui.orders;

import android.app.Activity;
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
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.ui.refund.RefundActivity;
import com.rensatia.alicashier.ui.refund.RefundNotSupportActivity;
import com.rensatia.alicashier.view.DetailItemView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.zxing.WriterException;

import java.util.Locale;

/**
 * Extends the receipt-printing base so that the bottom sheet's print action can call printTrans;
 * the two print hooks at the end are its overrides.
 */
public class OrderDetailNoRefundActivity extends ReceiptPrintActivity implements View.OnClickListener {
    @BindView(R.id.mytoolbar)
    Toolbar myToolbar;
    @BindView(R.id.receivable_item)
    DetailItemView receivableItem;
    @BindView(R.id.payment_time_item)
    DetailItemView paymentTimeItem;//支付时间
    @BindView(R.id.refund_history_item)
    DetailItemView refundHistoryItem;//退款历史
    @BindView(R.id.trans_id_item)
    DetailItemView transIdItem;//交易号
    @BindView(R.id.refund_item)
    Button refundItem;
    @BindView(R.id.enter_item)
    Button enterItem;
    @BindView(R.id.more_item)
    Button moreItem;
    @BindView(R.id.amount_foreign)
    TextView amountForeign;
    @BindView(R.id.cashier_item)
    DetailItemView cashierItem;
    @BindView(R.id.payment_method_item)
    DetailItemView paymentMethodItem;
    @BindView(R.id.qrcode_no_item)
    DetailItemView collectQRCodeNo;
    @BindView(R.id.reference_item)
    DetailItemView referenceItem;
    @BindView(R.id.trans_id_bar_code)
    LinearLayout transBarCode;
    @BindView(R.id.bar_code_view)
    ImageView barCodeView;
    @BindView(R.id.trans_id)
    TextView transId;
    @BindView(R.id.result_refund)
    TextView resultRefund;
    @BindView(R.id.trans_rrn_item)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.retrieval_ref_num_item)
    DetailItemView retrievalRefNum;
    @BindView(R.id.ll_order_tips)
    LinearLayout mLlOrderTips;
    @BindView(R.id.tv_order_tipsamt)
    TextView mTvOrderTipsamt;
    @BindView(R.id.tv_order_subtotal)
    TextView mTvOrderSubtotal;
    @BindView(R.id.tv_order_disamt)
    TextView mTvOrderDisamt;
    @BindView(R.id.ll_order_discount)
    LinearLayout mLlOrderDiscount;

    /**
     * Transaction read from the "trans" intent extra; it may be null, in which case onCreate
     * leaves the detail rows at their layout defaults and attaches no click handlers.
     */
    private Trans trans;
    /**
     * Value from the "position" extra, only forwarded to the reference-entry screen.
     */
    private String position;
    /**
     * Kept so that onActivityResult can hide the reference-entry action on the cached bottom
     * sheet, which is built once and never rebuilt.
     */
    private Button enterRefNumButton;
    //订单操作面板
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail_no_refount);
        // Must follow setContentView, because binding looks the annotated views up in the inflated
        // layout; every @BindView field is null before this call.
        ButterKnife.bind(this);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        trans = getIntent().getParcelableExtra("trans");
        position = getIntent().getStringExtra("position");
        // 初始化界面
        paymentTimeItem.setVisibility(View.VISIBLE);
        paymentTimeItem.setLineTwoVisible(false);
        cashierItem.setVisibility(View.VISIBLE);
        // Shown by default; bindOrderInfo also forces it visible, so the refund-forbidden check
        // further down has to stay after bindOrderInfo to hide it.
        refundItem.setVisibility(View.VISIBLE);
        String txn_amt;
        if (trans != null && trans.getM_request() != null) {
            MRequest request = trans.getM_request();
            String foreignCurrencyString = CurrencyUtils.getCurrencySign(this, request.getCurrency());
            txn_amt = AmountUtils.formatAmount(request.getTxamt(), this);
            // Sign and amount are joined by two spaces, so a sign "HK$" and a formatted amount
            // "12.50" give "HK$  12.50"; the subtotal, tip and discount rows use the same pattern.
            txn_amt = foreignCurrencyString + "  " + txn_amt;

            amountForeign.setText(String.format(Locale.getDefault(), "%s", txn_amt));

            resultRefund.setText(getString(R.string.payment_success));

            String txnTimeText = DateUtils.formatSlashDateTimeFromString(trans.getSystem_date());
            paymentTimeItem.setLineOneItemValue(txnTimeText);
            // With no terminal id the cashier row stays visible but unfilled; otherwise its label
            // depends on whether terminal services are present on the device.
            if (!TextUtils.isEmpty(request.getTerminalid())) {
                cashierItem.setVisibility(View.VISIBLE);
                cashierItem.setLineOneItemValue(request.getTerminalid());
                if (DeviceUtils.hasTerminalServices(getApplicationContext())) {
                    cashierItem.setLineOneItemName(getString(R.string.order_detail_cashier_service));
                } else {
                    cashierItem.setLineOneItemName(getString(R.string.order_detail_cashier));
                }
            }
            bindOrderInfo();
            moreItem.setOnClickListener(this);
            refundItem.setOnClickListener(this);
            referenceItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
                @Override
                public void onClickListener() {
                    // 补充reference
                    openEnterRefNumber();
                }

                @Override
                public void onClickListenerTwo() {

                }
            });
            //收银员
            cashierItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
                @Override
                public void onClickListener() {
                }

                // Tapping the cashier row's second line reveals the payment-method row and then
                // hides that line, so the reveal can happen only once.
                @Override
                public void onClickListenerTwo() {
                    //点击显示支付方式并隐藏第二行
                    bindPaymentMethod();
                    cashierItem.setLineTwoVisible(false);
                }
            });

            // Runs after bindOrderInfo, which sets the refund button visible, so this hide is the
            // one that sticks.
            if (UserSession.isRefundForbidden(this)) {
                refundItem.setVisibility(View.GONE);
            }

            enterItem.setOnClickListener(this);
            refundItem.setOnClickListener(this);
            moreItem.setOnClickListener(this);

            //tips
            if (AmountUtils.signum(request.getSubtotalAmt()) != 0) {
                // The tip block depends only on a non-zero subtotal; the tip amount is shown even
                // when it is zero.
                mLlOrderTips.setVisibility(View.VISIBLE);
                mTvOrderSubtotal.setText(String.format(Locale.getDefault(),
                        "%s  %s", foreignCurrencyString, AmountUtils.formatAmount(request.getSubtotalAmt(), this)));
                mTvOrderTipsamt.setText(String.format(Locale.getDefault(),
                        "%s  %s", foreignCurrencyString, AmountUtils.formatAmount(request.getTipsAmt(), this)));
            }
            //discount
            if (AmountUtils.signum(request.getDiscountAmt()) != 0) {
                // The check uses signum, so a negative discount also shows the block; only zero
                // hides it.
                mLlOrderDiscount.setVisibility(View.VISIBLE);
                mTvOrderDisamt.setText(String.format(Locale.getDefault(),
                        "%s  %s", foreignCurrencyString, AmountUtils.formatAmount(request.getDiscountAmt(), this)));
            }
        }
    }

    /**
     * Builds the action sheet on first use and caches it, so later calls just show the same
     * dialog. Button visibility chosen here reflects the transaction as it was at that first
     * build; the one exception is the enter-reference button, which onActivityResult hides
     * directly.
     */
    private void showMoreActionSheet() {
        // 初始化底部菜单
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }
        bottomSheetDialog = new BottomSheetDialog(this);

        View view = View.inflate(this, R.layout.bottom_action_sheet_orders_no_refund, null);
        View.OnClickListener moreClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.enter_ref_num:
                        openEnterRefNumber();
                        break;
                    case R.id.refund_begin:
                        openRefundScreen();
                        break;
                    case R.id.print_bill:
                        printTrans(trans,"bill_detail");
                        break;
                }
                // Every tap closes the sheet after its action runs, including a tap that matches
                // no case.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };
        Button printBill = view.findViewById(R.id.print_bill);
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            printBill.setVisibility(View.VISIBLE);
            printBill.setOnClickListener(moreClickListener);
        } else {
            printBill.setVisibility(View.GONE);
        }
        enterRefNumButton = view.findViewById(R.id.enter_ref_num);
        // The reference-entry action is offered only when the transaction has no ticket number yet
        // and the app is not in barcode mode.
        if (TextUtils.isEmpty(trans.getTicketNum()) && !AppPrefs.getInstance().isBarCode(this)) {
            enterRefNumButton.setVisibility(View.VISIBLE);
            enterRefNumButton.setOnClickListener(moreClickListener);
        } else {
            enterRefNumButton.setVisibility(View.GONE);
        }
        view.findViewById(R.id.refund_begin).setOnClickListener(moreClickListener);
        view.findViewById(R.id.print_bill).setOnClickListener(moreClickListener);
        bottomSheetDialog.setContentView(view);
        // BottomSheetBehavior
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) passes UNSPECIFIED specs, which gives the content's natural height; using
        // that as the peek height opens the sheet at the full height of its content.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());
        // The cast holds because the sheet container sits inside the dialog's CoordinatorLayout;
        // the new gravity pins it to the top centre.
        CoordinatorLayout.LayoutParams p = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        p.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(p);
        bottomSheetDialog.show();
    }

    /**
     * 根据条形码设置显示交易号及操作按钮
     */
    private void bindOrderInfo() {
        // Barcode mode is read from preferences on each call; it chooses between a rendered code
        // image and a text row for the order number.
        boolean barcode = AppPrefs.getInstance().isBarCode(getApplicationContext());
        String txn_id = trans.getM_request().getOrderNum();
        if (barcode) {
            // 显示条形码
            transIdItem.setVisibility(View.GONE);
            transBarCode.setVisibility(View.VISIBLE);
            transId.setText(trans.getM_request().getOrderNum());
            Bitmap bitmap;
            try {
                // Encodes the order number at the configured width and height; on WriterException
                // only the stack trace is printed, so the image stays empty while the number text
                // above it still shows.
                bitmap = QrCodeEncoder.encode(txn_id,
                        getResources().getDimensionPixelSize(R.dimen.bar_code_width),
                        getResources().getDimensionPixelSize(R.dimen.bar_code_height));
                barCodeView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            if (AppPrefs.getInstance().isReceiptPrint(this)) {
                moreItem.setVisibility(View.VISIBLE);
            } else {
                moreItem.setVisibility(View.GONE);
            }
            // Both branches keep the standalone enter button hidden, so reference entry is reached
            // from the sheet or the reference row instead.
            enterItem.setVisibility(View.GONE);
            refundItem.setVisibility(View.VISIBLE);
        } else {
            // 显示交易号
            transIdItem.setVisibility(View.VISIBLE);
            transIdItem.setLineOneItemName(getString(R.string.order_detail_trans_id));
            transIdItem.setLineOneItemValue(txn_id);
            moreItem.setVisibility(View.VISIBLE);
            enterItem.setVisibility(View.GONE);
            refundItem.setVisibility(View.VISIBLE);

            // With an existing ticket number the reference row shows it, and More then depends on
            // receipt printing. Without one, More stays visible so that the sheet's reference
            // action can be reached.
            if (trans != null && !TextUtils.isEmpty(trans.getTicketNum())) {
                referenceItem.setVisibility(View.VISIBLE);
                referenceItem.setLineTwoItemName(trans.getTicketNum());
                if (AppPrefs.getInstance().isReceiptPrint(this)) {
                    moreItem.setVisibility(View.VISIBLE);
                } else {
                    moreItem.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Builds the payment-method label as a channel name followed by an origin suffix, and does so
     * only when both the channel code and the trade origin are non-empty. For example, code "ALP"
     * with origin "Android" is lower-cased to "android" and yields the alipay string resource
     * followed by the wap resource.
     */
    private void bindPaymentMethod() {
        MRequest m_request = trans.getM_request();
        if (!TextUtils.isEmpty(m_request.getChcd()) && !TextUtils.isEmpty(m_request.getTradeFrom())) {
            paymentMethodItem.setVisibility(View.VISIBLE);
            String chcd = "";
            if (TextUtils.equals(m_request.getChcd(), "ALP")) {
                chcd = chcd + getString(R.string.alipay);
            } else if (TextUtils.equals(m_request.getChcd(), "WXP"))
                chcd = chcd + getString(R.string.wechat);
            else if (TextUtils.equals(m_request.getChcd(), "TRU"))
                chcd = chcd + getString(R.string.card_trueMoneyWallet);
            else if (TextUtils.equals(m_request.getChcd(), "UPI"))
                chcd = chcd + getString(R.string.unionpay_international);
            else if (TextUtils.equals(m_request.getChcd(), "VIS"))
                chcd = chcd + getString(R.string.card_visa);
            else if (TextUtils.equals(m_request.getChcd(), "MCC"))
                chcd = chcd + getString(R.string.card_mastercard);
            else if (TextUtils.equals(m_request.getChcd(), "FPS"))
                chcd = chcd + getString(R.string.card_fps);
            else if (TextUtils.equals(m_request.getChcd(), "GRB"))
                chcd = chcd + getString(R.string.grabpay);
            else if (TextUtils.equals(m_request.getChcd(), "JKO"))
                chcd = chcd + getString(R.string.card_jkw);
            else chcd = chcd + getString(R.string.wechat);
            String tradeFrom = m_request.getTradeFrom();
            if (tradeFrom != null) {
                // Origins other than android, ios, web and wap add no suffix.
                switch (tradeFrom.toLowerCase()) {
                    case "android":
                    case "ios":
                        chcd = chcd + getString(R.string.wap);
                        break;
                    case "web":
                        chcd = chcd + getString(R.string.nativeApp);
                        break;
                    case "wap":
                        chcd = chcd + getString(R.string.wap_channel);
                        break;
                }
            }
            paymentMethodItem.setLineOneItemValue(chcd);
            // 仅特定渠道版本显示
            if (TextUtils.equals("acmebank","alipay") || TextUtils.equals("examplepay","alipay") || TextUtils.equals("samplebank","alipay") || TextUtils.equals("demobank","alipay")) {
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
     * Does nothing when the transaction, its request or its order number is missing; request code
     * 1004 is what onActivityResult matches in order to apply the returned reference.
     */
    private void openEnterRefNumber() {
        if (trans == null || trans.getM_request() == null || TextUtils.isEmpty(trans.getM_request().getOrderNum())) {
            return;
        }
        Intent intent = new Intent(this, EnterRefNumberActivity.class);
        intent.putExtra("transaction_id", trans.getM_request().getOrderNum());
        intent.putExtra("position", position);
        startActivityForResult(intent, 1004);
    }

    /**
     * FPS transactions go to the not-supported screen without the transaction extra; every other
     * channel opens the refund screen with the transaction attached.
     */
    private void openRefundScreen() {
        Intent intent;
        if (TextUtils.equals(trans.getM_request().getChcd(), "FPS")){
            intent = new Intent(this, RefundNotSupportActivity.class);

        }else {
            intent = new Intent(this, RefundActivity.class);
            intent.putExtra("trans", trans);
        }
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the reference-entry screen that carries a non-empty
        // "reference" extra changes anything.
        if (requestCode == 1004 && resultCode == Activity.RESULT_OK && data != null) {
            if (TextUtils.isEmpty(data.getStringExtra("reference"))) {
                return;
            }
            String reference = data.getStringExtra("reference");
            referenceItem.setVisibility(View.VISIBLE);
            referenceItem.setLineTwoItemName(reference);
            enterItem.setVisibility(View.GONE);
            if (AppPrefs.getInstance().isReceiptPrint(this)) {
                moreItem.setVisibility(View.VISIBLE);
            } else {
                moreItem.setVisibility(View.GONE);
            }
            // Storing the reference on the transaction means that a later first build of the sheet
            // hides its enter action, and that printTrans receives the updated object.
            trans.setTicketNum(reference);
            // An existing sheet is never rebuilt, so its enter action has to be hidden here
            // directly.
            if (bottomSheetDialog != null && enterRefNumButton != null) {
                enterRefNumButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches the three buttons registered in onCreate; the same refund and reference
        // actions can also be reached from the sheet.
        switch (view.getId()) {
            case R.id.refund_item:
                openRefundScreen();
                break;
            case R.id.enter_item:
                openEnterRefNumber();
                break;
            case R.id.more_item:
                showMoreActionSheet();
                break;
        }
    }

    @Override
    protected void onPrintServiceConnected() {

    }

    @Override
    protected void onPrintDone() {

    }

}
