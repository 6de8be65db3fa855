/*
 * Shows the result screen after a payment: reads the payment response passed in the "pay_data"
 * extra, shows the total and any discount, and shows the order number either as a QR code or as
 * plain text. refreshPaymentView picks the layout and the actions from two app preferences:
 * barcode display and receipt printing. The order number is shared by the QR code, the
 * reference-number screen and the printed receipt. The reference-number screen is started with
 * request code 8, and onActivityResult shows the reference it returns. Printing goes through the
 * ReceiptPrintActivity base, which calls onPrintServiceConnected once a printer is ready.
 */
package com.rensatia.alicashier.ui.pay;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.base.ReceiptPrintActivity;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.rensatia.alicashier.ui.orders.EnterRefNumberActivity;
import com.rensatia.alicashier.view.DetailItemView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.zxing.WriterException;

import java.util.Locale;

public class PaySuccessActivity extends ReceiptPrintActivity implements View.OnClickListener {

    /**
     * Payment result read from the intent in onCreate; it stays null if the extra is absent, and
     * every print and reference action reads it.
     */
    private QPResponse payResponse;

    private TextView tvTransactionNo;
    private RelativeLayout referenceLayout;
    private TextView tvReference;
    private LinearLayout qrLayout;
    private LinearLayout plainLayout;
    private Button btnPrimary;
    private ImageView qrImage;
    private TextView tvQrContent;
    private LinearLayout buttonLayout;
    private Button btnOptions;

    @BindView(R.id.di_transaction_rrn)
    DetailItemView mDiTransactionRrn;
    @BindView(R.id.retrieval_ref_num)
    DetailItemView retrievalRefNum;
    @BindView(R.id.ll_order_discount)
    LinearLayout mLlOrderDiscount;
    @BindView(R.id.tv_order_disamt)
    TextView mTvOrderDisamt;
    /**
     * Created on the first tap of the options button and kept for reuse, so later taps show the
     * same dialog again.
     */
    private BottomSheetDialog bottomSheetDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_success);
        ButterKnife.bind(this);

        TextView tvTotalAmount = (TextView) findViewById(R.id.pay_success_total);
        tvTransactionNo = (TextView) findViewById(R.id.pay_success_transaction);
        referenceLayout = (RelativeLayout) findViewById(R.id.pay_success_reference_layout);
        tvReference = (TextView) findViewById(R.id.pay_success_reference);
        qrLayout = (LinearLayout) findViewById(R.id.pay_success_qr_layout);
        plainLayout = (LinearLayout) findViewById(R.id.pay_success_plain_layout);
        btnPrimary = (Button) findViewById(R.id.btn_got_it);
        qrImage = (ImageView) findViewById(R.id.pay_success_qr_image);
        tvQrContent = (TextView) findViewById(R.id.pay_success_qr_content);
        buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
        btnOptions = (Button) findViewById(R.id.btn_options);

        findViewById(R.id.pay_success_btn_back).setOnClickListener(this);
        findViewById(R.id.enter_reference).setOnClickListener(this);
        btnOptions.setOnClickListener(this);

        // With no payment data the method returns here, so the amount, order number and discount
        // views keep their layout defaults.
        payResponse = getIntent().getParcelableExtra("pay_data");
        if (payResponse == null) {
            return;
        }

        tvTotalAmount.setText(getString(R.string.amount_pay_success_total,
                CurrencyUtils.getCurrencySign(this, payResponse.getTransCurrency()),
                AmountUtils.formatAmount(payResponse.getTransAmt(), this)));

        refreshPaymentView();

        String acquirer = "alipay";
        if (TextUtils.equals("boccc", acquirer) ||
            TextUtils.equals("evo", acquirer) ||
            TextUtils.equals("smcc", acquirer) ||
            TextUtils.equals("bea", acquirer)) {
            if (!TextUtils.isEmpty(payResponse.getChannelOrderNum())) {
                mDiTransactionRrn.setVisibility(View.VISIBLE);
                mDiTransactionRrn.setLineOneItemValue(payResponse.getChannelOrderNum());
            }
            if (!TextUtils.isEmpty(payResponse.getRetrievalRefNum())) {
                retrievalRefNum.setVisibility(View.VISIBLE);
                retrievalRefNum.setLineOneItemValue(payResponse.getRetrievalRefNum());
            }
        }

        String currencySign = CurrencyUtils.getCurrencySign(this, payResponse.getTransCurrency());
        // The discount row appears for any non-zero discount, negative included, and stays as the
        // layout sets it when the discount is zero.
        if (AmountUtils.signum(payResponse.getDiscountAmt()) != 0) {
            mLlOrderDiscount.setVisibility(View.VISIBLE);
            mTvOrderDisamt.setText(String.format(Locale.getDefault(), "%s  %s", currencySign,
                    AmountUtils.formatAmount(payResponse.getDiscountAmt(), this)));
        }
    }

    /**
     * Opens the options menu, which offers only reference entry and receipt printing. The cashier
     * item is hidden.
     */
    private void showBottomSheetMenu() {
        if (bottomSheetDialog != null) {
            bottomSheetDialog.show();
            return;
        }

        // Built once; the early return above reuses this instance on later calls.
        bottomSheetDialog = new BottomSheetDialog(this);

        View rootView = View.inflate(this, R.layout.home_pop_menu, null);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.menu_print_receipt:
                        printPaymentResult(payResponse, "pay_result");
                        break;
                    case R.id.menu_enter_reference:
                        openRefNumberInput();
                        break;
                }

                // Each menu tap closes the sheet after its action, whichever item was tapped.
                if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                    bottomSheetDialog.dismiss();
                }
            }
        };

        rootView.findViewById(R.id.menu_set_cashier).setVisibility(View.GONE);
        rootView.findViewById(R.id.menu_enter_reference).setOnClickListener(listener);
        rootView.findViewById(R.id.menu_print_receipt).setOnClickListener(listener);
        bottomSheetDialog.setContentView(rootView);

        View parent = (View)rootView.getParent();
        BottomSheetBehavior mBehavior = BottomSheetBehavior.from(parent);
        // A measure spec of 0 is UNSPECIFIED, so the measured height is the menu's full natural
        // height; using it as the peek height opens the whole menu at once instead of a partly
        // collapsed sheet.
        rootView.measure(0,0);
        mBehavior.setPeekHeight(rootView.getMeasuredHeight());
        CoordinatorLayout.LayoutParams mCoordinatorParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        // Anchors the sheet's container to the top centre of the coordinator layout.
        mCoordinatorParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(mCoordinatorParams);
        bottomSheetDialog.show();
    }

    /**
     * Does nothing without an order number, because the reference screen needs a transaction id to
     * attach the reference to.
     */
    private void openRefNumberInput() {
        if (payResponse == null || TextUtils.isEmpty(OrderNoUtils.getOrderNumFromResponse(payResponse))) {
            return;
        }
        Intent intent = new Intent(PaySuccessActivity.this, EnterRefNumberActivity.class);
        intent.putExtra("transaction_id", OrderNoUtils.getOrderNumFromResponse(payResponse));
        // Request code 8 must match the check in onActivityResult, or the returned reference is
        // never shown.
        startActivityForResult(intent, 8);
    }

    /**
     * Picks one of three states from the order number and preferences: no order number hides the
     * plain block, the QR block and the primary button; barcode mode shows a QR code; otherwise
     * the number is shown as text.
     */
    private void refreshPaymentView() {
        String contentQr = OrderNoUtils.getOrderNumFromResponse(payResponse);

        if (TextUtils.isEmpty(contentQr)) {
            plainLayout.setVisibility(View.GONE);
            qrLayout.setVisibility(View.GONE);
            btnPrimary.setVisibility(View.GONE);
            return;
        }

        // In barcode mode the options button is always hidden, so the primary button is the only
        // action. When receipt printing is off, the whole button row is hidden too.
        if (AppPrefs.getInstance().isBarCode(getApplicationContext())) {
            qrLayout.setVisibility(View.VISIBLE);
            plainLayout.setVisibility(View.GONE);
            tvQrContent.setText(contentQr);

            btnPrimary.setText(getString(R.string.menu_print_receipt));
            btnOptions.setVisibility(View.GONE);

            if (AppPrefs.getInstance().isReceiptPrint(getApplicationContext())) {
                btnPrimary.setVisibility(View.VISIBLE);
                btnPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printPaymentResult(payResponse, "pay_result");
                    }
                });
            } else {
                btnPrimary.setVisibility(View.GONE);
                buttonLayout.setVisibility(View.GONE);
            }

            // If encoding fails, the error is only logged and the image view stays empty while the
            // order number text still shows.
            try {
                Bitmap bitmap = QrCodeEncoder.encode(contentQr,
                        getResources().getDimensionPixelSize(R.dimen.qr_size),
                        getResources().getDimensionPixelSize(R.dimen.qr_advance));
                qrImage.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }

        } else {
            // Plain mode always shows the button row, because the primary button here either
            // prints or opens reference entry.
            qrLayout.setVisibility(View.GONE);
            plainLayout.setVisibility(View.VISIBLE);
            tvTransactionNo.setText(contentQr);

            buttonLayout.setVisibility(View.VISIBLE);
            btnPrimary.setVisibility(View.VISIBLE);

            if (AppPrefs.getInstance().isReceiptPrint(getApplicationContext())) {
                // show print receipt and manual set receipt payment method
                btnPrimary.setText(R.string.menu_print_receipt);
                btnOptions.setVisibility(View.VISIBLE);
                btnPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        printPaymentResult(payResponse, "pay_result");
                    }
                });
            } else {
                // disable receipt printing, manual set receipt payment only
                btnOptions.setVisibility(View.GONE);
                // With printing off, the primary button becomes the route to reference entry
                // instead of printing.
                btnPrimary.setText(R.string.label_got_it);
                btnPrimary.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRefNumberInput();
                    }
                });
            }
        }
    }

    @Override
    protected void onPrintServiceConnected() {
        // Prints the customer copy as soon as the print service connects, labelled with the same
        // "pay_result" tag as the print requests.
        printQpResponse("Customer Copy", payResponse, "pay_result");
    }

    @Override
    protected void onPrintDone() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result with a non-empty "reference" extra changes the screen; a
        // cancelled result or an empty reference leaves it as it was.
        if (requestCode == 8 && resultCode == Activity.RESULT_OK) {
            if (data != null && !TextUtils.isEmpty(data.getStringExtra("reference"))) {
                String reference = data.getStringExtra("reference");
                referenceLayout.setVisibility(View.VISIBLE);
                // The options button is hidden once a reference is recorded.
                btnOptions.setVisibility(View.GONE);
                tvReference.setText(reference);

                // With printing on, the print button is shown again. With printing off, the button
                // row is hidden, since in plain mode the primary button only led to reference
                // entry.
                if (AppPrefs.getInstance().isReceiptPrint(this)) {
                    buttonLayout.setVisibility(View.VISIBLE);
                    btnPrimary.setVisibility(View.VISIBLE);
                } else {
                    btnPrimary.setVisibility(View.GONE);
                    buttonLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pay_success_btn_back:
                // The update-check reset runs before the return to the home screen.
                MainActivity.resetUpdateCheck();
                MainActivity.launchAtHome(this);
                break;

            case R.id.btn_options:
                showBottomSheetMenu();
                break;

            case R.id.btn_got_it:
                printPaymentResult(payResponse, "pay_result");
                break;

            case R.id.enter_reference:
                openRefNumberInput();
                break;
        }
    }
}
