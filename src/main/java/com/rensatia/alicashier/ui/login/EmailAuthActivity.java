/*
 * Checks a code typed across six single-character fields against the code received from the
 * previous screen. If they match, it sends the merchant registration, built from the shared
 * MerchantEntry plus the email. focusIndex tracks the active field: the text watcher moves it
 * forward as fields fill, and onKeyDown moves it back on delete. A 60-second EmailCodeTimer locks
 * the resend link, and a resend clears the fields, fetches a new code into verificationCode and
 * restarts the timer. The registration result leads to SignSuccessActivity, to AuditActivity for
 * the two review errors, or to an error tip.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.EmailModel;
import com.rensatia.alicashier.model.MerchantEntry;
import com.rensatia.alicashier.model.RegisterModel;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Authentication screen after email address input.
 */

@SuppressWarnings("deprecation")
public class EmailAuthActivity extends NetworkTipActivity implements View.OnClickListener {

    private TextView emailHintText;
    private TextView resendButton;
    private EditText codeInput1;
    private EditText codeInput2;
    private EditText codeInput3;
    private EditText codeInput4;
    private EditText codeInput5;
    private EditText codeInput6;
    private ProgressButton submitButton;

    /**
     * The order of this list sets the order of characters in the entered code and the meaning of
     * focusIndex.
     */
    private ArrayList<EditText> codeInputs = new ArrayList<>();
    /**
     * Index of the field that should receive the next character, from 0 up to codeInputs.size();
     * size means all six fields are filled.
     */
    private int focusIndex = 0;

    private EmailCodeTimer codeTimer;
    private String email;
    /**
     * The value the typed code must equal; it starts from the intent and is replaced after each
     * successful resend.
     */
    private String verificationCode;


    private SimpleTextWatcher codeWatcher = new SimpleTextWatcher() {


        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);

            // For example, typing into the third field (focusIndex 2) raises it to 3 and moves
            // focus to the fourth field; after the sixth character focusIndex is 6 and focus
            // stays. Clearing a field also fires this watcher, but with length 0 it does not
            // advance.
            if (s.length() >= 1 && focusIndex < codeInputs.size()) {
                focusIndex++;
            }
            if (focusIndex >= codeInputs.size()) {
                // All code is filled, enable submit button.
                if (getEnteredCode().length() == codeInputs.size()) {
                    submitButton.setEnabled(true);
                }
            } else {
                // focus next input field.
                submitButton.setEnabled(false);
                // Submit stays disabled while any field lies ahead of focusIndex.
                codeInputs.get(focusIndex).requestFocus();
            }
        }
    };

    /**
     * Detaches the one shared watcher from all six fields; nulling it makes any later call do
     * nothing.
     */
    private void unregisterWatchers() {
        if (codeWatcher != null) {
            codeInput1.removeTextChangedListener(codeWatcher);
            codeInput2.removeTextChangedListener(codeWatcher);
            codeInput3.removeTextChangedListener(codeWatcher);
            codeInput4.removeTextChangedListener(codeWatcher);
            codeInput5.removeTextChangedListener(codeWatcher);
            codeInput6.removeTextChangedListener(codeWatcher);
            codeWatcher = null;
        }
    }

    private void submitRegistration() {
        // The entered code is compared on the device before any request; a mismatch shows a tip
        // and sends nothing.
        if (!isCodeMatched()) {
            showTipResource(R.string.msg_verification_code_wrong);
            return;
        }

        // Do merchant registration.
        MerchantEntry entry = EvoCashierApp.getMerchantEntry();
        // storeName and storeNum are added only when non-empty; every other field is always put,
        // in this order.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("insCode", entry.getInsCode());
        params.put("merNum", entry.getMerNum());
        params.put("merName", entry.getMerName());
        params.put("username", entry.getUsername());
        params.put("mcc", entry.getMcc());
        if (!TextUtils.isEmpty(entry.getStoreName())) {
            params.put("storeName", entry.getStoreName());
        }
        if (!TextUtils.isEmpty(entry.getStoreNum())) {
            params.put("storeNum", entry.getStoreNum());
        }
        params.put("state", entry.getState());
        params.put("province", entry.getProvince());
        params.put("city", entry.getCity());
        params.put("street", entry.getStreet());
        params.put("apartment", entry.getApartment());
        params.put("ZIP", entry.getZIP());
        params.put("email", email);
        // The registration request starts only after the code matched.
        ApiClient.getService().registerMerchant(params).enqueue(new ApiCallback<RegisterModel>(this) {
            @Override
            public void onFailure(Context context, String msg) {
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, RegisterModel model) {
                if (model != null && TextUtils.equals(model.getState(), "success")) {
                    startActivity(new Intent(context, SignSuccessActivity.class));
                } else if (model != null && (TextUtils.equals(model.getError(), "merchant_under_review")
                        || TextUtils.equals(model.getError(), "merchant_submitted_elsewhere"))) {
                    // Either review error passes the error code and register time to
                    // AuditActivity, which picks its message from the code.
                    AuditActivity.launch(context, model.getError(), model.getRegisterTime());
                } else {
                    showTip(ErrorMessages.getErrorMessage(context, model));
                }
            }
        });
    }

    /**
     * Joins the fields in codeInputs order; empty fields add nothing, so the length equals the
     * number of filled fields.
     */
    private String getEnteredCode() {
        StringBuilder sbCode = new StringBuilder();
        for (EditText input : codeInputs) {
            sbCode.append(input.getText().toString());
        }
        return sbCode.toString();
    }


    private void resendCode() {
        // Clear input first.
        codeInput1.setText("");
        codeInput2.setText("");
        codeInput3.setText("");
        codeInput4.setText("");
        codeInput5.setText("");
        codeInput6.setText("");

        ApiClient.getService().validateEmail(email).enqueue(new ApiCallback<EmailModel>(this) {
            @Override
            public void onFailure(Context context, String msg) {
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, EmailModel model) {
                if (model != null && TextUtils.equals(model.getState(), "success")
                        && !TextUtils.isEmpty(model.getVerificationCode())) {
                    // The new code replaces the old one, so a code sent earlier no longer matches;
                    // restarting the timer locks resend for another 60 seconds.
                    verificationCode = model.getVerificationCode();
                    codeTimer.start();
                } else {
                    showTip(ErrorMessages.getErrorMessage(context, model));
                }
            }
        });
    }

    private boolean isCodeMatched() {
        String authCode = getEnteredCode();
        // The entered code is at least an empty string, so a null verificationCode never matches.
        return TextUtils.equals(verificationCode, authCode);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.email_auth_submit:
                submitRegistration();
                break;
            case R.id.email_auth_resend:
                resendCode();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_auth);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        codeInput1 = (EditText) findViewById(R.id.email_auth_code1);
        codeInput2 = (EditText) findViewById(R.id.email_auth_code2);
        codeInput3 = (EditText) findViewById(R.id.email_auth_code3);
        codeInput4 = (EditText) findViewById(R.id.email_auth_code4);
        codeInput5 = (EditText) findViewById(R.id.email_auth_code5);
        codeInput6 = (EditText) findViewById(R.id.email_auth_code6);
        submitButton = (ProgressButton) findViewById(R.id.email_auth_submit);
        resendButton = (TextView) findViewById(R.id.email_auth_resend);
        emailHintText = (TextView) findViewById(R.id.email_auth_hint);

        codeInputs.add(codeInput1);
        codeInputs.add(codeInput2);
        codeInputs.add(codeInput3);
        codeInputs.add(codeInput4);
        codeInputs.add(codeInput5);
        codeInputs.add(codeInput6);

        codeInput1.addTextChangedListener(codeWatcher);
        codeInput2.addTextChangedListener(codeWatcher);
        codeInput3.addTextChangedListener(codeWatcher);
        codeInput4.addTextChangedListener(codeWatcher);
        codeInput5.addTextChangedListener(codeWatcher);
        codeInput6.addTextChangedListener(codeWatcher);
        submitButton.setOnClickListener(this);
        resendButton.setOnClickListener(this);

        email = getIntent().getStringExtra("email_address");
        verificationCode = getIntent().getStringExtra("email_auth");
        // Without an email there is nothing to register or resend, so the screen backs out;
        // codeTimer then stays null, which onDestroy checks.
        if (TextUtils.isEmpty(email)) {
            // Abort
            onBackPressed();
        } else {
            emailHintText.setText(getString(R.string.email_auth_hint, email));
            // The first label shows 60 seconds, matching the timer length of 60 × 1000 ms with one
            // tick every 1000 ms.
            resendButton.setText(getString(R.string.email_auth_resend_countdown, 60));
            codeTimer = new EmailCodeTimer(60 * 1000, 1000);
            codeTimer.start();
        }
    }

    @Override
    protected void onDestroy() {
        if (submitButton != null) {
            submitButton.endLoading();
        }

        unregisterWatchers();

        // Cancelling stops ticks that would otherwise touch views after the screen is destroyed.
        if (codeTimer != null) {
            codeTimer.cancel();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handle backspace.
        if (keyCode == KeyEvent.KEYCODE_DEL) {
            // Delete steps back one field and clears it, returning true to skip the default
            // handling; at focusIndex 0 it falls through. For example, with all six filled
            // (focusIndex 6), one press focuses and empties the sixth field (index 5).
            if (focusIndex > 0) {
                dismissPopup();
                focusIndex--;
                codeInputs.get(focusIndex).requestFocus();
                codeInputs.get(focusIndex).setText("");
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Auth code re-send countdown.
     */
    class EmailCodeTimer extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public EmailCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reset UI.
            resendButton.setText(R.string.email_auth_resend);
            // When the countdown ends, the link returns to its link colour and can be tapped
            // again.
            resendButton.setTextColor(getResources().getColor(R.color.text_link));
            resendButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Remaining time is shown in whole seconds, rounded down; 59400 ms shows 59. Each tick
            // also keeps resend disabled and greyed.
            int second = (int) millisUntilFinished / 1000;
            resendButton.setText(getString(R.string.email_auth_resend_countdown, second));
            resendButton.setTextColor(getResources().getColor(R.color.text_hint));
            resendButton.setEnabled(false);
        }
    }
}
