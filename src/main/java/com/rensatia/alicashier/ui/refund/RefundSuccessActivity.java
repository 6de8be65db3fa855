/*
 * Shows a completed refund from the QPResponse passed as "pay_data": amount, return time, optional
 * discount and the order number. A preference decides whether the order number appears as a QR
 * code or as text. Another preference decides whether the main action prints a receipt or adds a
 * reference. Adding a reference goes through EnterRefNumberActivity with request code 9, and
 * onActivityResult rebuilds the action area from the returned reference. A lazily built bottom
 * sheet offers the same two actions. Back always launches MainActivity.
 */
package com.rensatia.alicashier.ui.refund;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.ui.orders.EnterRefNumberActivity;
import com.rensatia.alicashier.view.DetailItemView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.WriterException;

import java.util.Locale;

public class RefundSuccessActivity extends ReceiptPrintActivity implements View.OnClickListener {
    /**
     * Read once from the intent in onCreate; if it is null, the screen stays at its layout
     * defaults.
     */
    private QPResponse payData;

    /**
     * Built on the first showBottomSheet call and reused after that.
     */
    private BottomSheetDialog bottomSheetDialog;

    private TextView referenceText;
    private Button primaryButton;
    private Button secondaryButton;
    private LinearLayout actionLayout;
    private RelativeLayout referenceLayout;
    private TextView primaryRefText;

    private LinearLayout qrLayout;
    private ImageView qrImage;
    private TextView qrCaption;

    private LinearLayout textLayout;

    private void showBottomSheet() {
        // Reuses the existing dialog instead of inflating the sheet again.
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }

        bottomSheetDialog = new BottomSheetDialog(this);
        View root = View.inflate(this, R.layout.bottom_sheet_refund_success, null);

        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_sheet_enter_refnum:
                        openEnterRefNumber();
                        break;
                    case R.id.bottom_sheet_print:
                        printPaymentResult(payData, "refund_result");
                        break;
                    default:
                        break;
                }

                // Dismisses the sheet after any tap on one of its rows.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };

        (root.findViewById(R.id.bottom_sheet_receipt_desc)).setVisibility(View.GONE);
        (root.findViewById(R.id.bottom_sheet_enter_refnum)).setOnClickListener(onClickListener);
        (root.findViewById(R.id.bottom_sheet_print)).setOnClickListener(onClickListener);

        // The content must be set first, because the sheet's parent view exists only after that.
        bottomSheetDialog.setContentView(root);
        View parent = (View) root.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // measure(0, 0) passes UNSPECIFIED specs, so the peek height equals the sheet's full
        // natural height and it opens fully expanded.
        root.measure(0, 0);
        behavior.setPeekHeight(root.getMeasuredHeight());

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Pins the sheet's container to the top, centred horizontally.
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(params);

        bottomSheetDialog.show();
    }

    private void openEnterRefNumber() {
        // Does nothing without payData or a non-empty order number.
        if (payData == null || TextUtils.isEmpty(OrderNoUtils.getOrderNumFromResponse(payData))) {
            return;
        }

        Intent intent = new Intent(this, EnterRefNumberActivity.class);
        intent.putExtra("transaction_id", OrderNoUtils.getOrderNumFromResponse(payData));
        // Request code 9 is the one onActivityResult checks for.
        startActivityForResult(intent, 9);
    }

    private void showReceiptState() {
        String orderNumber = OrderNoUtils.getOrderNumFromResponse(payData);
        // Without an order number, both the QR layout and the text layout are hidden and no
        // buttons are changed.
        if (TextUtils.isEmpty(orderNumber)) {
            qrLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.GONE);
            return;
        }

        final Context context = getApplicationContext();
        // QR mode: "more" is hidden, and the primary button prints if receipt printing is enabled;
        // otherwise the whole action row is hidden.
        if (AppPrefs.getInstance().isBarCode(context)) {
            qrLayout.setVisibility(View.VISIBLE);
            textLayout.setVisibility(View.GONE);
            qrCaption.setText(orderNumber);
            secondaryButton.setVisibility(View.GONE);

            if (AppPrefs.getInstance().isReceiptPrint(context)) {
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        printPaymentResult(payData, "refund_result");
                    }
                });
            } else {
                primaryButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
            }

            try {
                // The QR code encodes the order number at the size set by the refund_qr
                // dimensions; if encoding fails, the image is left empty.
                Bitmap bitmap = QrCodeEncoder.createQrCode(orderNumber,
                        getResources().getDimensionPixelSize(R.dimen.refund_qr_width),
                        getResources().getDimensionPixelSize(R.dimen.refund_qr_height));
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        } else {
            // Text mode: with printing on, the primary button prints and "more" stays available;
            // with printing off, the primary button opens reference entry.
            qrLayout.setVisibility(View.GONE);
            textLayout.setVisibility(View.VISIBLE);
            primaryRefText.setText(orderNumber);
            actionLayout.setVisibility(View.VISIBLE);

            if (AppPrefs.getInstance().isReceiptPrint(context)) {
                primaryButton.setText(R.string.label_print_receipt);
                secondaryButton.setVisibility(View.VISIBLE);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        printPaymentResult(payData, "refund_result");
                    }
                });
            } else {
                primaryButton.setText(R.string.label_add_reference);
                secondaryButton.setVisibility(View.GONE);
                primaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openEnterRefNumber();
                    }
                });
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The slide-out-down exit pairs with the slide-in-up entry in onCreate.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    @Override
    protected void onPrintDone() {

    }

    @Override
    protected void onPrintServiceConnected() {
        // Prints the "Customer Copy" of payData when the print service connection callback runs.
        printQpResponse("Customer Copy", payData, "refund_result");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Acts only on request 9 with RESULT_OK and a non-empty "reference" extra; any other
        // result leaves the screen unchanged.
        if (requestCode == 9
                && resultCode == RESULT_OK
                && data != null
                && !TextUtils.isEmpty(data.getStringExtra("reference"))) {
            String reference = data.getStringExtra("reference");

            // Once a reference is added, "more" is hidden and the reference row is shown; the
            // primary button becomes print only when receipt printing is enabled.
            secondaryButton.setVisibility(View.GONE);
            referenceLayout.setVisibility(View.VISIBLE);
            referenceText.setText(reference);

            if (AppPrefs.getInstance().isReceiptPrint(getApplicationContext())) {
                actionLayout.setVisibility(View.VISIBLE);
                primaryButton.setVisibility(View.VISIBLE);
                primaryButton.setText(getString(R.string.label_print_receipt));
            } else {
                primaryButton.setVisibility(View.GONE);
                actionLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back launches MainActivity instead of returning to the previous screen.
        MainActivity.launch(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back_menu:
                onBackPressed();
                break;
            case R.id.btn_more:
                showBottomSheet();
                break;
            case R.id.refund_add_ref:
                openEnterRefNumber();
                break;
            default:
                break;
        }
    }

    /**
     * These five views are bound by ButterKnife; the rest are looked up by hand in onCreate.
     */
    @BindView(R.id.refund_ref_number)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.refund_transaction_id)
    DetailItemView retrievalRefNum;
    @BindView(R.id.refund_return_time)
    DetailItemView mDiTransactionReturnTime;
    @BindView(R.id.order_disamt)
    TextView mTvOrderDisamt;
    @BindView(R.id.ll_order_discount)
    LinearLayout mLlOrderDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_success);
        ButterKnife.bind(this);

        // Forces the window to fill the screen in both directions.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        final TextView refundAmountText = (TextView) findViewById(R.id.refund_amount_value);
        primaryRefText = (TextView) findViewById(R.id.refund_primary_reference);
        referenceLayout = (RelativeLayout) findViewById(R.id.refund_reference_layout);
        referenceText = (TextView) findViewById(R.id.refund_reference);

        qrLayout = (LinearLayout) findViewById(R.id.refund_qr_layout);
        textLayout = (LinearLayout) findViewById(R.id.refund_primary_layout);
        actionLayout = (LinearLayout) findViewById(R.id.refund_action_layout);
        qrImage = (ImageView) findViewById(R.id.refund_qr_code);
        qrCaption = (TextView) findViewById(R.id.refund_qr_caption);
        primaryButton = (Button) findViewById(R.id.refund_primary_btn);
        secondaryButton = (Button) findViewById(R.id.btn_more);
        secondaryButton.setOnClickListener(this);

        findViewById(R.id.btn_back_menu).setOnClickListener(this);
        findViewById(R.id.refund_add_ref).setOnClickListener(this);
        payData = getIntent().getParcelableExtra("pay_data");

        // If the intent carries no pay data, the screen stays unfilled and the entry animation is
        // skipped.
        if (payData == null) {
            return;
        }

        final String currencySign = CurrencyUtils.getCurrencySign(this, payData.getTransCurrency());
        // Example: a currency sign "$" and a formatted amount "10.00" are passed into the
        // refund_success_amount string.
        refundAmountText.setText(getString(R.string.refund_success_amount, currencySign, AmountUtils.formatAmount(payData.getTransAmt(), this)));

        showReceiptState();
        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);

        //交易单号和渠道流水号
        mDiTransactionReturnTime.setVisibility(View.VISIBLE);
        // The return time is always shown, formatted from the response's system transaction time.
        mDiTransactionReturnTime.setLineOneItemValue(DateUtils.formatSlashDateTimeFromString(payData.getSysTransTime()));
        String channel = "alipay";
        if (TextUtils.equals("boccc", channel) || TextUtils.equals("evo", channel) ||
                TextUtils.equals("smcc", channel) || TextUtils.equals("bea", channel)) {
            //只有这些渠道显示
            if (!TextUtils.isEmpty(payData.getChannelOrderNum())) {
                mDiTransactionRrn.setVisibility(View.VISIBLE);
                mDiTransactionRrn.setLineOneItemValue(payData.getChannelOrderNum());
            }
            if (!TextUtils.isEmpty(payData.getRetrievalRefNum())) {
                retrievalRefNum.setVisibility(View.VISIBLE);
                retrievalRefNum.setLineOneItemValue(payData.getRetrievalRefNum());
            }
        }
        //折扣
        final String transCurrency = CurrencyUtils.getCurrencySign(this, payData.getTransCurrency());
        // The discount row is shown only when the discount's signum is non-zero; a zero discount
        // leaves it hidden.
        if (AmountUtils.signum(payData.getDiscountAmt()) != 0) {
            mLlOrderDiscount.setVisibility(View.VISIBLE);
            mTvOrderDisamt.setText(String.format(Locale.getDefault(), "%s  %s", transCurrency, AmountUtils.formatAmount(payData.getDiscountAmt(), this)));
        }
    }
}
