/*
 * Shows the details of one refund transaction passed in the launching intent under "trans", with a
 * "position" string that is only passed on to the reference-entry screen. onCreate fills the
 * header rows from the transaction's request: terminal, refund method with its source, amount and
 * refund time. bindTransInfo then picks between a barcode layout and a plain transaction-id row,
 * and decides which of the enter-reference, more and print buttons are shown. Entering a reference
 * number goes through EnterRefNumberActivity under request code 1006, and onActivityResult shows
 * the returned reference and swaps the buttons. The more button opens a cached bottom sheet with
 * print and reference-update actions, and tapping the original-transaction row loads that order
 * and replaces this screen with its detail.
 */
package com.rensatia.alicashier.ui.orders;

import android.app.Activity;
import android.content.Context;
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
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.DetailItemView;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.WriterException;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Printing is delegated to printTrans inherited from ReceiptPrintActivity; both print callbacks
 * are overridden here with empty bodies.
 */
public class OrderDetailRefundActivity extends ReceiptPrintActivity implements View.OnClickListener {
    /**
     * Read once in onCreate; when it or its request is null, onCreate returns before any listeners
     * are attached, so the later handlers can dereference it without checks.
     */
    private Trans trans;

    @BindView(R.id.order_detail_transaction_original) DetailItemView originTransItem;
    @BindView(R.id.order_detail_transaction_cashier) DetailItemView cashierItem;
    @BindView(R.id.order_detail_transaction_refund_method) DetailItemView refundMethodItem;
    @BindView(R.id.order_detail_transaction_id) DetailItemView transIdItem;
    @BindView(R.id.order_detail_transaction_refund_time) DetailItemView refundTime;
    @BindView(R.id.order_detail_transaction_refund_status) TextView resultRefund;
    @BindView(R.id.order_detail_transaction_alipay_amount_foreign) TextView amountForeign;
    @BindView(R.id.order_detail_transaction_reference) DetailItemView referenceItem;
    @BindView(R.id.trans_barCode)LinearLayout transBarCode;
    @BindView(R.id.bar_code)ImageView barCodeView;
    @BindView(R.id.trans_id)TextView transId;
    @BindView(R.id.enter_ref_number_view) Button enterItem;
    @BindView(R.id.more_view) Button moreItem;
    @BindView(R.id.my_toolbar)Toolbar myToolbar;
    @BindView(R.id.trans_id_name) TextView transName;
    @BindView(R.id.print_view)
    Button printItem;
    @BindView(R.id.order_detail_transaction_RRN)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.retrieval_ref_num)
    DetailItemView retrievalRefNum;

    /**
     * Never read here except to forward it to EnterRefNumberActivity.
     */
    private String transPosition;
    /**
     * Built lazily on the first tap of the more button and reused on later taps.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_order_detail_refund);
        ButterKnife.bind(this);
        trans = getIntent().getParcelableExtra("trans");
        transPosition = getIntent().getStringExtra("position");

        //设置标题
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // With no transaction data, the screen keeps the layout defaults, and the buttons and rows
        // get no click handlers.
        if(trans == null || trans.getM_request() == null) {
            return;
        }
        originTransItem.setVisibility(View.VISIBLE);
        refundTime.setVisibility(View.VISIBLE);
        // The cashier row only uses its first line.
        cashierItem.setLineTwoVisible(false);

        refundTime.setLineOneItemName(getString(R.string.order_detail_transaction_refund_time));
        resultRefund.setText(getString(R.string.order_detail_transaction_refund));
        refundTime.setLineOneItemValue(DateUtils.formatSlashDateTimeFromString(trans.getSystem_date()));
        MRequest m_request  =  trans.getM_request();

        // The terminal row appears only for a non-empty terminal id; its label is "pos" when the
        // device has terminal services, otherwise "cashier".
        if(!TextUtils.isEmpty(m_request.getTerminalid())) {
            cashierItem.setVisibility(View.VISIBLE);
            cashierItem.setLineOneItemValue(m_request.getTerminalid());
            cashierItem.setLineOneItemName(
                    DeviceUtils.hasTerminalServices(getApplicationContext()) ?
                            getString(R.string.pos) :
                            getString(R.string.cashier));
        }

        // The refund method row needs both the channel code and the trade source, because the
        // label is built from the two.
        if(!TextUtils.isEmpty(m_request.getChcd()) && !TextUtils.isEmpty(m_request.getTradeFrom())) {
            refundMethodItem.setVisibility(View.VISIBLE);

            String refundMethod;
            // Each known channel code maps to its own payment-method label; the final else branch
            // supplies a label for any other code.
            if(TextUtils.equals(m_request.getChcd(), "ALP")) {
                refundMethod = "" + getString(R.string.payment_method_ALP);
            } else if(TextUtils.equals(m_request.getChcd(), "WXP")) {
                refundMethod = "" + getString(R.string.payment_method_WXP);
            } else if(TextUtils.equals(m_request.getChcd(), "TRU")) {
                refundMethod = "" + getString(R.string.payment_method_TRU);
            } else if(TextUtils.equals(m_request.getChcd(), "UPI")) {
                refundMethod = "" + getString(R.string.payment_method_UPI);
            } else if(TextUtils.equals(m_request.getChcd(), "VIS")) {
                refundMethod = "" + getString(R.string.payment_method_VIS);
            } else if(TextUtils.equals(m_request.getChcd(), "MCC")) {
                refundMethod = "" + getString(R.string.payment_method_MCC);
            } else if(TextUtils.equals(m_request.getChcd(), "FPS")) {
                refundMethod = "" + getString(R.string.payment_method_FPS);
            } else if(TextUtils.equals(m_request.getChcd(), "GRB")) {
                refundMethod = "" + getString(R.string.payment_method_GRB);
            } else if(TextUtils.equals(m_request.getChcd(), "JKO")) {
                refundMethod = "" + getString(R.string.payment_method_JKO);
            } else {
                refundMethod = "" + getString(R.string.payment_method_WXP);
            }

            //添加来源说明
            switch (m_request.getTradeFrom().toLowerCase()) {
                // The source is lowercased before matching, so "iOS" and "Android" both add the
                // in-app suffix; a source not listed here adds nothing to the label.
                case "android":
                case "ios":
                    refundMethod += getString(R.string.payment_method_sources_inapp);
                    break;
                case "wap":
                    refundMethod += getString(R.string.payment_method_sources_wap);
                    break;
                case "web":
                    refundMethod += getString(R.string.payment_method_sources_online);
                    break;
            }

            refundMethodItem.setLineOneItemValue(refundMethod);
        }
        String currencyName = CurrencyUtils.getCurrencySign(this, m_request.getCurrency());
        // Currency sign and formatted amount joined by two spaces, e.g. sign "$" and amount
        // "12.50" give "$  12.50".
        String value = String.format(Locale.getDefault(), "%s  %s", currencyName, AmountUtils.formatAmount(m_request.getTxamt(), this));
        amountForeign.setText(value);

        // Runs after the header rows because it relies on the same non-null request that was
        // checked above.
        bindTransInfo();

        // Tapping the reference row opens the same reference-entry screen as the enter button; the
        // second-line callback does nothing.
        referenceItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
            @Override
            public void onClickListener() {
                startRefNumberEntry();
            }

            @Override
            public void onClickListenerTwo() {

            }
        });

        originTransItem.setOnClickListener(new DetailItemView.OnDetailItemClickListener() {
            @Override
            public void onClickListener() {
                //查询原交易详情
                Map<String, String> payload = new LinkedHashMap<>();
                // Query for the original order: the order number comes from the refund's request,
                // and the index is fixed at "0".
                payload.put("token", UserSession.getToken2(OrderDetailRefundActivity.this));
                payload.put("transtime", DateUtils.getCurrentCompactTimestamp());
                payload.put("index", "0");
                payload.put("orderNum", trans.getM_request().getOrigOrderNum());
                // Asynchronous; the callback runs later, so this activity may already be gone when
                // the response arrives.
                ApiClient.getService().getOrders(payload)
                        .enqueue(new ApiCallback<OrdersModel>(OrderDetailRefundActivity.this) {
                            @Override
                            public void onSuccess(Context context, OrdersModel response) {
                                // Only the first returned transaction is opened; a null or empty
                                // result leaves this screen as it is.
                                if (response != null && CollectionUtils.isNotEmpty(response.getTxn())) {
                                    OrdersFragment.openOrderDetail(context, response.getTxn().get(0));
                                    // Closes the refund screen so that back navigation from the
                                    // opened detail does not return here.
                                    finish();
                                }
                            }

                            // Failures get no handling in this override.
                            @Override
                            public void onFailure(Context context, String errorMessage) {
                            }
                        });
            }

            @Override
            public void onClickListenerTwo() {

            }
        });
        // All three buttons share onClick, which dispatches on the view id.
        enterItem.setOnClickListener(this);
        moreItem.setOnClickListener(this);
        printItem.setOnClickListener(this);

       if(TextUtils.equals("boccc", "alipay") || TextUtils.equals("evo", "alipay")
        || TextUtils.equals("smcc", "alipay") || TextUtils.equals("bea", "alipay")) {
            //交易流水号
           if(!TextUtils.isEmpty(trans.getChanOrderNo())) {
               mDiTransactionRrn.setVisibility(View.VISIBLE);
               mDiTransactionRrn.setLineOneItemValue(trans.getChanOrderNo());
           }
           //RRN编号
           if(!TextUtils.isEmpty(trans.getRetrievalRefNum())) {
               retrievalRefNum.setVisibility(View.VISIBLE);
               retrievalRefNum.setLineOneItemValue(trans.getRetrievalRefNum());
           }
       }
    }

    /**
     * Two layouts driven by the barcode preference: barcode mode shows the order number as text
     * and an encoded image, and hides the transaction-id row and the more button. Plain mode shows
     * the id row and chooses buttons based on whether a ticket number already exists.
     */
    private void bindTransInfo() {
        boolean isBarCode = AppPrefs.getInstance().isBarCode(getApplicationContext());
        String transTransId = trans.getM_request().getOrderNum();
        if(isBarCode) {
            transName.setText(getString(R.string.transaction_id));
            transIdItem.setVisibility(View.GONE);
            transBarCode.setVisibility(View.VISIBLE);
            transId.setText(transTransId);
            try {
                // The image is sized from the barcode width and height dimensions; on
                // WriterException the stack trace is printed and the image view stays empty, while
                // the text id is still shown.
                Bitmap bitmap = QrCodeEncoder.encode(transTransId, getResources().getDimensionPixelSize(R.dimen.barcode_width), getResources().getDimensionPixelSize(R.dimen.barcode_height));
                barCodeView.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            // In barcode mode the only action button is print, and only when receipt printing is
            // enabled.
            moreItem.setVisibility(View.GONE);
            if(AppPrefs.getInstance().isReceiptPrint(this)) {
                printItem.setVisibility(View.VISIBLE);
                printItem.setOnClickListener(this);
            } else {
                printItem.setVisibility(View.GONE);
            }
        } else {
            // Print starts hidden here and is only re-enabled further down when a ticket number
            // exists.
            printItem.setVisibility(View.GONE);
            transIdItem.setVisibility(View.VISIBLE);
            transIdItem.setLineOneItemName(getString(R.string.transaction_id));
            transIdItem.setLineOneItemValue(transTransId);
            enterItem.setVisibility(View.VISIBLE);
            // An existing ticket number is shown on the reference row's second line.
            if (!TextUtils.isEmpty(trans.getTicketNum())) {
                referenceItem.setVisibility(View.VISIBLE);
                referenceItem.setLineTwoItemName(trans.getTicketNum());
            }

            // Without a ticket number the user can enter one, and the more menu depends on the
            // receipt preference. With one, enter and more are hidden and print follows the
            // receipt preference.
            if (TextUtils.isEmpty(trans.getTicketNum())) {
                enterItem.setVisibility(View.VISIBLE);
                printItem.setVisibility(View.GONE);
                updateMoreButtonVisibility();
            } else {
                moreItem.setVisibility(View.GONE);
                enterItem.setVisibility(View.GONE);
                if (AppPrefs.getInstance().isReceiptPrint(this) ) {
                    printItem.setVisibility(View.VISIBLE);
                } else {
                    printItem.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Ids not listed are ignored.
        switch (view.getId()) {
            case R.id.enter_ref_number_view:
                startRefNumberEntry();
                break;
            case R.id.more_view:
                showActionSheet();
                break;
            case R.id.print_view:
                // The "bill_refund" string is passed to the inherited printTrans along with the
                // transaction.
                printTrans(trans, "bill_refund");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1006 is the request code used by startRefNumberEntry; a cancelled result or missing
        // intent data changes nothing.
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK && data != null) {
            // An empty reference also leaves the screen unchanged.
            if (!TextUtils.isEmpty(data.getStringExtra("reference"))) {
                String ticketNum = data.getStringExtra("reference");
                referenceItem.setVisibility(View.VISIBLE);
                // Mirrors the ticket-present state of bindTransInfo. Only the views change here;
                // trans itself is not updated.
                referenceItem.setLineTwoItemName(ticketNum);
                if (AppPrefs.getInstance().isReceiptPrint(this)) {
                    printItem.setVisibility(View.VISIBLE);
                } else {
                    printItem.setVisibility(View.GONE);
                }
                enterItem.setVisibility(View.GONE);
                moreItem.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Nothing to do when the print service connects.
     */
    @Override
    protected void onPrintServiceConnected() {
    }

    /**
     * Nothing to do after printing finishes.
     */
    @Override
    protected void onPrintDone() {

    }

    /**
     * Result comes back in onActivityResult under request code 1006; "refund" tells the entry
     * screen which kind of transaction the order number belongs to.
     */
    private void startRefNumberEntry() {
        Intent intent = new Intent(this, EnterRefNumberActivity.class);
        intent.putExtra("transaction_id", trans.getM_request().getOrderNum());
        intent.putExtra("position", transPosition);
        intent.putExtra("type", "refund");
        startActivityForResult(intent, 1006);
    }

    /**
     * The more button is shown only when receipt printing is enabled.
     */
    private void updateMoreButtonVisibility() {
        if (AppPrefs.getInstance().isReceiptPrint(this)) {
            moreItem.setVisibility(View.VISIBLE);
        } else {
            moreItem.setVisibility(View.GONE);
        }
    }

    /**
     * The sheet's contents and button visibility are decided only on the first call; later calls
     * just show the cached dialog again.
     */
    private void showActionSheet() {
        if(bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }

        bottomSheetDialog = new BottomSheetDialog(this);
        View view = View.inflate(this, R.layout.widget_bottom_dialog, null);

        // Runs the chosen action and then dismisses the sheet if it is still showing.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.refund_print:
                        printTrans(trans, "bill_refund");
                        break;

                    case R.id.update_ref_number:
                        startRefNumberEntry();
                        break;
                }

                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };

        Button printReceipt = view.findViewById(R.id.refund_print);
        if(AppPrefs.getInstance().isReceiptPrint(this)) {
            printReceipt.setVisibility(View.VISIBLE);
            printReceipt.setOnClickListener(clickListener);
        } else {
            printReceipt.setVisibility(View.GONE);
        }

        Button updateNumber = view.findViewById(R.id.update_ref_number);
        // Updating the reference is offered only when there is no ticket number and barcode mode
        // is off, matching when the enter button is shown.
        if (TextUtils.isEmpty(trans.getTicketNum()) && !AppPrefs.getInstance().isBarCode(this)) {
            updateNumber.setVisibility(View.VISIBLE);
            updateNumber.setOnClickListener(clickListener);
        } else {
            updateNumber.setVisibility(View.GONE);
        }

        bottomSheetDialog.setContentView(view);
        // The parent exists only after setContentView has placed the view in the dialog's sheet
        // container, so this order is required.
        View parent = (View) view.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, which is the UNSPECIFIED spec, gives the content's natural height, so
        // the peek height shows the whole sheet.
        view.measure(0, 0);
        behavior.setPeekHeight(view.getMeasuredHeight());

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Replaces the sheet container's gravity with top and horizontally centred.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);
        bottomSheetDialog.show();
    }
}
