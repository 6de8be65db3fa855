/*
 * Shows the outcome of a successful payment held in a QPResponse: the amount, the transaction id
 * as text or as a QR image, an optional reference number and print controls. withResponse stores
 * the response as an argument, onCreateView binds the views and reads it, and onViewCreated fills
 * the screen and sends a customer copy to the host. Every print goes through sendToDelegate, which
 * casts the host to AuthDelegateActivity and prints only while its handled flag is false. Leaving
 * the screen or entering a reference first checks AuthSession; when it is busy, the response is
 * handed back to it instead.
 */
package com.rensatia.alicashier.auth;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.ui.auth.AuthDelegateActivity;
import com.rensatia.alicashier.ui.orders.EnterRefNumberActivity;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.umeng.analytics.MobclickAgent;

import com.google.zxing.WriterException;

public class PaySuccessFragment extends BaseFragment {

    @BindView(R.id.activity_pay_sucess)
    LinearLayout activityPaySucess;

    @BindView(R.id.result_print)
    Button resultPrint;
    @BindView(R.id.more_btn)
    Button moreBtn;
    @BindView(R.id.tv_amount)
    TextView tvAmount;
    @BindView(R.id.transaction_tv)
    TextView mTransactionTv;
    @BindView(R.id.reference_number_tv)
    TextView mReferenceNumberTv;
    @BindView(R.id.pay_success_done)
    TextView paySuccessDone;
    @BindView(R.id.pay_success_reference_hint)
    TextView paySuccessReferenceHint;
    @BindView(R.id.pay_success_reference_change)
    TextView paySuccessReferenceChange;
    @BindView(R.id.barcode_container)
    LinearLayout mBarcodeContainer;
    @BindView(R.id.barcode_iv)
    ImageView mBarCodeIv;
    @BindView(R.id.barcode_content_tv)
    TextView mBarCodeContentTv;
    @BindView(R.id.transaction_id_container)
    LinearLayout mTransactionIdContainer;

    @BindView(R.id.result_print_reference_container)
    LinearLayout mPrintReferenceContainer;
    @BindView(R.id.reference_number_container)
    RelativeLayout mReferenceContainer;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    /**
     * Null when no arguments were set; onViewCreated then skips the amount and result views.
     */
    private QPResponse response;
    /**
     * Created on first use by showMoreSheet and reused afterwards.
     */
    BottomSheetDialog bottomSheet;

    private void readArguments() {
        Bundle args = getArguments();
        if (args != null) {
            response = args.getParcelable("result");
        }
    }

    /**
     * The sheet and its listener are built once, and later calls only show the sheet again. Its
     * buttons keep acting on whatever the response field holds at tap time.
     */
    private void showMoreSheet() {
        if (bottomSheet != null) {
            bottomSheet.show();
        } else {
            bottomSheet = new BottomSheetDialog(getActivity());
            View v = View.inflate(getActivity(), R.layout.bottom_sheet_input_print, null);
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.print:
                            printResult(response, "pay_result");
                            break;
                        case R.id.input_reference_number:
                            MobclickAgent.onEvent(getContext().getApplicationContext(), "refe_pay_order_buy_input");
                            openRefNumberInput();
                            break;
                    }
                    // Both buttons close the sheet after acting.
                    if (bottomSheet != null && bottomSheet.isShowing()) {
                        bottomSheet.dismiss();
                    }
                }
            };
            // The shared sheet layout also has a description entry, hidden here so that only print
            // and reference input are offered.
            v.findViewById(R.id.input_description).setVisibility(View.GONE);
            v.findViewById(R.id.input_reference_number).setOnClickListener(onClickListener);
            v.findViewById(R.id.print).setOnClickListener(onClickListener);
            bottomSheet.setContentView(v);
            View parent = (View) v.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            // show the whole sheet at once
            v.measure(0, 0);
            // measure(0, 0) passes UNSPECIFIED specs, so the measured height is the content's
            // natural height. Using it as the peek height opens the sheet fully, with no further
            // drag needed.
            behavior.setPeekHeight(v.getMeasuredHeight());
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            // Pins the sheet container to the top centre of its CoordinatorLayout.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);
            bottomSheet.show();
        }
    }

    /**
     * While AuthSession is busy, the response is returned to it and no activity is started;
     * otherwise MainActivity's update check is reset before returning to the home screen.
     */
    private void printOrGoHome() {
        if (AuthSession.getInstance().isBusy()) {
            AuthSession.getInstance().respondWithPayResponse(response);
        } else {
            MainActivity.resetUpdateCheck();
            MainActivity.launchAtHome(getActivity());
        }
    }

    private void openRefNumberInput() {
        // Does nothing without a response or when the response has no order number, so the
        // reference screen always receives a transaction id.
        if (response != null && !TextUtils.isEmpty(OrderNoUtils.getOrderNumFromResponse(response))) {

            if (AuthSession.getInstance().isBusy()) {
                AuthSession.getInstance().respondWithPayResponse(response);
            } else {
                Intent intent = new Intent(getActivity(), EnterRefNumberActivity.class);
                intent.putExtra("transaction_id", OrderNoUtils.getOrderNumFromResponse(response));
                // Request code 547 is matched in onActivityResult to apply the entered reference.
                startActivityForResult(intent, 547);
            }
        }
    }

    private void showMessage(String message) {
        // When the host is not a NetworkTipActivity, the message is dropped.
        if (getActivity() instanceof NetworkTipActivity) {
            ((NetworkTipActivity) getActivity()).showTip(message);
        }
    }

    /**
     * There are three layouts. With no transaction id, the id, barcode and print button are
     * hidden. With the barcode preference, the id is shown as text plus a QR image and the more
     * button is hidden. Otherwise the id is shown as text together with print and reference
     * controls. In the last two cases the receipt-print preference decides whether the main button
     * prints; without printing, the button is hidden (barcode) or opens reference input (text).
     */
    private void updateResultView() {
        String transactionId = OrderNoUtils.getOrderNumFromResponse(response);
        if (TextUtils.isEmpty(transactionId)) {
            mTransactionIdContainer.setVisibility(View.GONE);
            mBarcodeContainer.setVisibility(View.GONE);
            resultPrint.setVisibility(View.GONE);
        } else {
            if (AppPrefs.getInstance().isBarCode(getContext())) {
                mBarcodeContainer.setVisibility(View.VISIBLE);
                mTransactionIdContainer.setVisibility(View.GONE);
                mBarCodeContentTv.setText(transactionId);
                resultPrint.setText(getString(R.string.verification_continue));
                moreBtn.setVisibility(View.GONE);
                if (AppPrefs.getInstance().isReceiptPrint(getContext())) {
                    resultPrint.setVisibility(View.VISIBLE);
                    resultPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            printResult(response, "pay_result");
                        }
                    });
                } else {
                    resultPrint.setVisibility(View.GONE);
                    mPrintReferenceContainer.setVisibility(View.GONE);
                }
                try {
                    // The QR bitmap is sized from the barcode_width and barcode_height dimensions.
                    // If encoding fails, the stack trace is printed and the image stays empty,
                    // while the id text is still shown.
                    Bitmap qrCodeBitmap = QrCodeEncoder.encode(transactionId,
                            getResources().getDimensionPixelSize(R.dimen.barcode_width),
                            getResources().getDimensionPixelSize(R.dimen.barcode_height));
                    mBarCodeIv.setImageBitmap(qrCodeBitmap);

                } catch (WriterException e) {
                    e.printStackTrace();
                }

            } else {
                mBarcodeContainer.setVisibility(View.GONE);
                mTransactionIdContainer.setVisibility(View.VISIBLE);
                mTransactionTv.setText(transactionId);
                mPrintReferenceContainer.setVisibility(View.VISIBLE);
                // Visible in both branches below; only its label and click action depend on the
                // receipt-print setting.
                resultPrint.setVisibility(View.VISIBLE);
                if (AppPrefs.getInstance().isReceiptPrint(getContext())) {
                    resultPrint.setText(R.string.verification_continue);
                    moreBtn.setVisibility(View.VISIBLE);
                    resultPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            printResult(response, "pay_result");
                        }
                    });
                } else {
                    moreBtn.setVisibility(View.GONE);
                    resultPrint.setText(R.string.update_reference);
                    resultPrint.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openRefNumberInput();
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar.setFitsSystemWindows(true);
        // Without a response, the amount keeps its layout text and no customer copy is sent, but
        // the pay_success event is still recorded.
        if (response != null) {
            tvAmount.setText(getString(R.string.transaction_amount_label,
                    CurrencyUtils.getCurrencySign(getActivity(), response.getTransCurrency()),
                    AmountUtils.formatAmount(response.getTransAmt(), getActivity())));
            updateResultView();
            // Sent as soon as the screen appears. With receipt printing on, this sets the host's
            // handled flag, so later print taps on this screen only show the has_not_back_response
            // tip while the flag stays true.
            sendToDelegate("Customer Copy", response, "pay_result");
        }

        MobclickAgent.onEvent(getContext().getApplicationContext(), "pay_success");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // result of the reference number input started in openRefNumberInput()
        if (requestCode == 547) {
            // A cancelled result, or a missing or empty reference extra, leaves the screen
            // unchanged.
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && !TextUtils.isEmpty(data.getStringExtra("reference"))) {
                    String refNum = data.getStringExtra("reference");
                    // The reference is shown in place of the more button, and the print controls
                    // appear only when receipt printing is enabled.
                    mReferenceContainer.setVisibility(View.VISIBLE);
                    moreBtn.setVisibility(View.GONE);
                    mReferenceNumberTv.setText(refNum);
                    if (AppPrefs.getInstance().isReceiptPrint(getActivity())) {
                        mPrintReferenceContainer.setVisibility(View.VISIBLE);
                        resultPrint.setVisibility(View.VISIBLE);
                    } else {
                        resultPrint.setVisibility(View.GONE);
                        mPrintReferenceContainer.setVisibility(View.GONE);
                    }
                }
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_pay_sucess, container, false);
        // The views are bound before readArguments, and both finish before onViewCreated reads
        // response and the bound fields.
        ButterKnife.bind(this, root);
        readArguments();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @OnClick({R.id.paySuccessDone, R.id.paySuccessReferenceChange, R.id.moreBtn, R.id.resultPrint})
    public void onViewClicked(View view) {
        // Done exits through printOrGoHome, the change link reopens reference input, more opens
        // the sheet, and the print button prints the response with an empty title.
        switch (view.getId()) {
            case R.id.paySuccessDone:
                printOrGoHome();
                break;
            case R.id.paySuccessReferenceChange:
                openRefNumberInput();
                break;
            case R.id.moreBtn:
                showMoreSheet();
                break;
            case R.id.resultPrint:
                printResult(response, "pay_result");
                break;
        }
    }

    /**
     * Stores the response as an argument; it is read in onCreateView, so call this before the view is
     * created.
     */
    public void withResponse(QPResponse response) {
        Bundle args = new Bundle();
        args.putParcelable("result", response);
        setArguments(args);
    }

    /**
     * Used for every on-demand print and passes an empty title, whereas the copy sent on view
     * creation is titled Customer Copy.
     */
    public void printResult(QPResponse response, String resultType) {
        sendToDelegate("", response, resultType);
    }

    public void sendToDelegate(String title, QPResponse response, String resultType) {
        // Nothing is sent when receipt printing is off. Otherwise the host must be an
        // AuthDelegateActivity or the cast throws ClassCastException. Once handled is true,
        // further calls only show the tip, so at most one print goes out until the flag is
        // cleared.
        if (AppPrefs.getInstance().isReceiptPrint(getContext())) {
            if (((AuthDelegateActivity) getActivity()).handled) {
                showMessage(getString(R.string.has_not_back_response));
            } else {
                ((AuthDelegateActivity) getActivity()).printQpResponse(title, response, resultType);
                ((AuthDelegateActivity) getActivity()).handled = true;
            }
        }
    }
}
