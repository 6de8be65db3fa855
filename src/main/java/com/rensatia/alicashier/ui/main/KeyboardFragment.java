/*
 * Runs an amount keypad: key presses build a digit string, the display shows it formatted with the
 * currency symbol and shrinks the font until it fits, and the charge key checks the amount and
 * network before choosing a payment route from the session's permissions and brands. The routes
 * are a scan screen, a QR-payment screen for one brand code, a fixed QR screen, or a bottom sheet
 * listing the allowed options. ButterKnife binds the display and the buttons in onCreateView.
 * onViewCreated must run before any key press, because it creates amountBuilder and reads the
 * currency symbol. The fragment is on the default EventBus from onViewCreated to onDestroyView, so
 * an Integer event can clear the input.
 */
package com.rensatia.alicashier.ui.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.NetworkUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.ui.pay.FixedQRCodeActivity;
import com.rensatia.alicashier.ui.pay.QrPayActivity;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;
import com.google.android.gms.b.f_2;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class KeyboardFragment extends TipFragment {

    /**
     * Raw keyed digits, at most 12 characters, and null until onViewCreated;
     * AmountUtils.formatAmount turns this into both the displayed amount and the amount sent to
     * payment screens.
     */
    private StringBuilder amountBuilder;
    /**
     * Currency symbol from the session, placed before the amount; its length marks where the
     * superscript, half-size span ends.
     */
    private String currencyCode;
    /**
     * The most recently shown sheet, kept so the sheet's click listener can dismiss it once an
     * option is chosen.
     */
    private BottomSheetDialog sheetDialog;

    @BindView(R.id.tv_price)
    TextView tvAmount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_keyboard, container,false);
        // Binding through the generated KeyboardFragment_ViewBinding sets tvAmount and attaches
        // the @OnClick handler to every listed button.
        ButterKnife.bind(this,rootView);
        return rootView;

    }
    /**
     * Dismisses any visible tip first, then handles charge, clear or backspace, or appends the
     * digit text taken from that key's string resource.
     */
    @OnClick({R.id.btn_charge, R.id.btn_clear, R.id.btn_digit_6, R.id.btn_digit_1,
            R.id.btn_digit_4, R.id.btn_digit_3, R.id.btn_digit_2, R.id.btn_digit_7
            , R.id.btn_digit_5, R.id.btn_digit_9, R.id.btn_digit_8, R.id.btn_digit_double_zero,
            R.id.btn_digit_0, R.id.btn_backspace})
    public void onClick(View view) {
        dismissTip();
        switch (view.getId()) {
            case R.id.btn_charge:
                onPayClicked();
                break;
            case R.id.btn_clear:
                clearAmountInput();
                break;
            case R.id.btn_digit_6:
                appendDigit(getString(R.string.text_digit_6));
                break;
            case R.id.btn_digit_1:
                appendDigit(getString(R.string.text_digit_1));
                break;
            case R.id.btn_digit_4:
                appendDigit(getString(R.string.text_digit_4));
                break;
            case R.id.btn_digit_3:
                appendDigit(getString(R.string.text_digit_3));
                break;
            case R.id.btn_digit_2:
                appendDigit(getString(R.string.text_digit_2));
                break;
            case R.id.btn_digit_7:
                appendDigit(getString(R.string.text_digit_7));
                break;
            case R.id.btn_digit_5:
                appendDigit(getString(R.string.text_digit_5));
                break;
            case R.id.btn_digit_9:
                appendDigit(getString(R.string.text_digit_9));
                break;
            case R.id.btn_digit_8:
                appendDigit(getString(R.string.text_digit_8));
                break;
            case R.id.btn_digit_double_zero:
                appendDigit(getString(R.string.text_digit_double_zero));
                break;
            case R.id.btn_digit_0:
                appendDigit(getString(R.string.text_digit_0));
                break;
            case R.id.btn_backspace:
                deleteLastDigit();
                break;
            default:
                break;
        }
    }
    public static KeyboardFragment newInstance() {
        return new KeyboardFragment();
    }
    /**
     * Inflates the payment layout and turns options on by rule: scan needs permission "PURC", and
     * the brand rows need "PAUT" plus the matching brand code in the session list. Rows that are
     * not enabled keep the visibility set in the layout.
     */
    private void showPaymentSheet() {
        sheetDialog = new BottomSheetDialog(getActivity());
        View sheetView = View.inflate(getActivity(), R.layout.layout_payment, null);
        List<String> permissions = UserSession.getPermissions(getActivity());
        List<String> paymentBrands = UserSession.getPaymentBrands2(getActivity());
        if (CollectionUtils.isNotEmpty(permissions) && permissions.contains("PURC"))
            sheetView.findViewById(R.id.layout_scan).setVisibility(View.VISIBLE);
        if (CollectionUtils.isNotEmpty(permissions) && permissions.contains("PAUT")) {
            if (CollectionUtils.isNotEmpty(paymentBrands) && paymentBrands.contains("ALP"))
                sheetView.findViewById(R.id.layout_alipay).setVisibility(View.VISIBLE);
            if (CollectionUtils.isNotEmpty(paymentBrands) && paymentBrands.contains("WXP"))
                sheetView.findViewById(R.id.layout_wechat).setVisibility(View.VISIBLE);
            if ((TextUtils.equals("ali", "partner_five")
                ||TextUtils.equals("ali", "partner_six")
                ||TextUtils.equals("ali", "partner_four")
                ||TextUtils.equals("ali", "partner_two"))
                    && CollectionUtils.isNotEmpty(paymentBrands)
                    && (paymentBrands.contains("UPI") || paymentBrands.contains("FPS")))
                sheetView.findViewById(R.id.layout_emv).setVisibility(View.VISIBLE);
        }
        // One listener serves all rows: a brand row starts QR payment with its code, the EMV row
        // passes "EMV", scan opens the scanner, and any tap then dismisses the sheet if it is
        // still showing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String chcd;
                switch(v.getId()) {
                    case R.id.layout_alipay:
                        chcd = "ALP";
                        startQrPay(chcd);
                    break;


                    case R.id.layout_wechat:
                        chcd = "WXP";
                        startQrPay(chcd);
                    break;
                    case R.id.layout_emv:
                        startQrPay("EMV");
                        break;
                    case R.id.layout_scan:
                        startScan();
                        break;

                }
                if (sheetDialog != null && sheetDialog.isShowing())
                    sheetDialog.dismiss();
            }
        };
        sheetView.findViewById(R.id.layout_alipay).setOnClickListener(listener);
        sheetView.findViewById(R.id.layout_wechat).setOnClickListener(listener);
        sheetView.findViewById(R.id.layout_emv).setOnClickListener(listener);
        sheetView.findViewById(R.id.layout_scan).setOnClickListener(listener);
        sheetDialog.setContentView(sheetView);
        // After setContentView, the sheet view's parent is the bottom-sheet container that
        // BottomSheetBehavior.from needs.
        View parent = (View) sheetView.getParent();
        BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
        // Measuring with 0, 0 (UNSPECIFIED in both directions) gives the sheet's natural height;
        // using it as the peek height makes the whole sheet visible when it opens.
        sheetView.measure(0, 0);
        int height = sheetView.getMeasuredHeight();
        behavior.setPeekHeight(height);
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        parent.setLayoutParams(layoutParams);
        sheetDialog.show();
    }
    /**
     * The checks run in order: positive amount, network available, non-empty brands, non-empty
     * permissions; each failure shows a tip and stops. The route then depends on permissions:
     * "PURC" alone scans, "PAUT" alone depends on the brands, both show the sheet, and neither
     * does nothing.
     */
    private void onPayClicked() {
        String amount = AmountUtils.formatAmount(amountBuilder.toString(), getActivity());
        // formatAmount must return text that Double.parseDouble accepts; an amount formatting to
        // zero, such as "0.00", shows the no-amount tip.
        if (TextUtils.isEmpty(amount) || Double.parseDouble(amount) <= 0) {
            showTipResource(R.string.text_no_amount);
            return;
        }
        if (!NetworkUtils.isNetworkAvailable(getContext())) {
            showNoNetworkTip();
            return;
        }

        List<String> permissions = UserSession.getPermissions(getActivity());
        List<String> brands = UserSession.getPaymentBrands2(getActivity());

        if (!CollectionUtils.isNotEmpty(brands)) {
            showTip(getActivity().getString(R.string.msg_no_brands));
            return;
        }
        if (!CollectionUtils.isNotEmpty(permissions)) {
            showTip(getActivity().getString(R.string.msg_no_permissions));
            return;
        }

        if (TextUtils.equals("partner_three", "alipay")){
            startFixedQr();
            return;
        }
        if (CollectionUtils.isNotEmpty(permissions)
                && permissions.contains("PURC")
                && !permissions.contains("PAUT")) {
            startScan();
        } else if (CollectionUtils.isNotEmpty(permissions)
                && !permissions.contains("PURC")
                && permissions.contains("PAUT")) {
            // A list holding exactly one of ALP, WXP or WHK goes straight to that brand's QR
            // screen. A list without those three but with UPI or FPS goes to "EMV". Anything else
            // with a known code opens the sheet; for example ["ALP","WXP"] has size 2, so it skips
            // the single-brand cases and opens the sheet.
            if (CollectionUtils.isNotEmpty(brands)
                    && brands.size() == 1
                    && brands.contains("ALP")) {
                startQrPay("ALP");
            } else if (CollectionUtils.isNotEmpty(brands)
                    && brands.size() == 1
                    && brands.contains("WXP")) {
                startQrPay("WXP");
            }else if (CollectionUtils.isNotEmpty(brands)
                    && brands.size() == 1
                    && brands.contains("WHK")) {
                startQrPay("WHK");
            }else if ( CollectionUtils.isNotEmpty(brands)
                    && !brands.contains("ALP")
                    && !brands.contains("WXP")
                    && !brands.contains("WHK")
                    && ( brands.contains("UPI")
                    || brands.contains("FPS"))) {

                startQrPay("EMV");
            }else if ((CollectionUtils.isNotEmpty(brands)
                    && (brands.contains("ALP")
                    || brands.contains("WXP")
                    || brands.contains("WHK")))
                    || brands.contains("UPI")
                    ||brands.contains("FPS")){

                showPaymentSheet();

            }


        } else if (CollectionUtils.isNotEmpty(permissions)
                && permissions.contains("PURC")
                && permissions.contains("PAUT")) {
            showPaymentSheet();
        }
    }

    /**
     * Opens CaptureActivity with request_code 1, formatting the amount again from amountBuilder at
     * launch so it matches the display.
     */
    private void startScan() {
        f_2 eventBuilder = new f_2();
        eventBuilder.d("Action");
        eventBuilder.c("SCAN");
        appComponent.a0(eventBuilder.a());
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("request_code", 1);
        intent.putExtra("amount", AmountUtils.formatAmount(amountBuilder.toString(), getActivity()));
        startActivity(intent);
    }
    /**
     * Passes the formatted amount and a chcd extra, which is a brand code or "EMV".
     */
    private void startQrPay(String chcd) {
        f_2 eventBuilder = new f_2();
        eventBuilder.d("Action");
        eventBuilder.c("GENERATE QR CODE");
        appComponent.a0(eventBuilder.a());
        Intent qrployIntent = new Intent(getActivity(), QrPayActivity.class);
        qrployIntent.putExtra("amount", AmountUtils.formatAmount(amountBuilder.toString(), getActivity()));
        qrployIntent.putExtra("chcd", chcd);
        startActivity(qrployIntent);
    }

    /**
     * Unlike the other routes, this passes only the amount extra and no chcd.
     */
    private void startFixedQr(){
        Intent qrployIntent = new Intent(getActivity(), FixedQRCodeActivity.class);
        qrployIntent.putExtra("amount",AmountUtils.formatAmount(amountBuilder.toString(),getActivity()));

        startActivity(qrployIntent);
    }

    /**
     * Shakes instead of appending when 12 characters are already entered, or when the input is
     * empty and the key is "0" or "00", so the input never starts with zero. For example, empty
     * plus "00" shakes, while "5" plus "00" gives "500". At 11 characters "00" makes 13, and the
     * delete below trims it back to 12.
     */
    private void appendDigit(String p_s_digit) {
        if (!(amountBuilder.length() < 12 && (!TextUtils.isEmpty(amountBuilder)
                || !TextUtils.equals("0", p_s_digit)
                && !TextUtils.equals("00", p_s_digit)))) {
            shakeAmount();
            return;
        }
        amountBuilder.append(p_s_digit);
        if (amountBuilder.length() > 12) {
            amountBuilder.delete(12, amountBuilder.length());
        }
        refreshAmountText();
    }

    /**
     * Backspace on empty input shakes the display rather than failing on a negative index.
     */
    private void deleteLastDigit() {
        if (TextUtils.isEmpty(amountBuilder)) {
            shakeAmount();
            return;
        }
        amountBuilder.delete(amountBuilder.length() - 1, amountBuilder.length());
        refreshAmountText();
    }

    /**
     * Clearing input that is already empty does nothing and does not shake.
     */
    private void clearAmountInput() {
        if (!TextUtils.isEmpty(amountBuilder)) {
            amountBuilder.delete(0, amountBuilder.length());
            refreshAmountText();
        }
    }
    /**
     * Formats the amount, joins it to the symbol with a space, and makes the symbol superscript at
     * half size. Each loop pass applies the current size and then lowers it by 4 px, until
     * DeviceUtils reports the text fits the screen width. For example 96 px, then 92 if it
     * overflowed, then 88. The colour is black when the amount is positive and red otherwise.
     */
    private void refreshAmountText() {
        String amt = AmountUtils.formatAmount(amountBuilder.toString(), getActivity());
        String priceText = String.format(Locale.getDefault(), "%s %s", currencyCode, amt);
        SpannableString ss = new SpannableString(priceText);

        int defaultFontSize = getResources().getDimensionPixelSize(R.dimen.text_size_price);
        int containerWidth = DeviceUtils.getDisplayMetrics2(getActivity()).widthPixels;
        int len = currencyCode.length();

        ss.setSpan(new SuperscriptSpan(), 0, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // shrink the text until it fits the screen width
        do {
            ss.setSpan(new AbsoluteSizeSpan(defaultFontSize / 2, false), 0, len,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ss.setSpan(new AbsoluteSizeSpan(defaultFontSize, false), len, priceText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvAmount.setText(ss);
            tvAmount.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultFontSize);
            tvAmount.setTextColor(AmountUtils.isPositive(amt) ? Color.BLACK : getResources().getColor(R.color.colorRed));
            defaultFontSize -= 4;
        } while (DeviceUtils.isTextOverflowing(tvAmount, containerWidth));
    }

    /**
     * A 5 px leftward move with a 5-cycle interpolator over 100 ms, repeated 3 times in reverse.
     * clearAnimation first means rapid presses restart the shake rather than stacking.
     */
    private void shakeAmount() {
        Animation translateAnimation = new TranslateAnimation(0, -5, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(5));
        translateAnimation.setDuration(100);
        translateAnimation.setRepeatCount(3);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        tvAmount.clearAnimation();
        tvAmount.startAnimation(translateAnimation);
    }
    /**
     * The builder is created here with capacity 12, so any key press before this point would hit a
     * null builder; the first refresh shows the symbol with the empty amount.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        currencyCode = UserSession.getCurrencySymbol(getActivity());
        amountBuilder = new StringBuilder(12);
        refreshAmountText();
    }
    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setHasOptionsMenu(false);
    }
    // event code 53 asks to clear the entered amount
    @Subscribe
    public void clearAmount(Integer eventKey) {
        if (eventKey == 53 && getActivity() != null && tvAmount != null) {
            clearAmountInput();
        }
    }
    @Override
    public void onDestroyView() {
        // Unregistering before super pairs with the registration in onViewCreated, so events stop
        // before the view is torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
