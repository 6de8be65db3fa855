/*
 * Collects an email address, checks its format locally, then asks the server to send a
 * verification code. On success it opens EmailAuthActivity with the address and the returned code.
 * The submitting flag blocks a second request while one is pending, and the text watcher resets
 * the error styling on every edit. The submit button is visible only while the input has focus and
 * is enabled only while the trimmed text is non-empty.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.EmailModel;
import com.rensatia.alicashier.util.EmailValidator;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.view.ProgressButton;

/**
 * Email address input screen.
 */

@SuppressWarnings("deprecation")
public class EmailAddressActivity extends NetworkTipActivity implements View.OnClickListener {

    private EditText emailInput;
    private TextView errorText;
    private ProgressButton submitButton;

    /**
     * Set when the validateEmail request is sent and cleared in either callback; submitEmail
     * returns early while it is true.
     */
    private boolean submitting;


    /**
     * Any edit restores the normal hint and background, so an earlier format error disappears as
     * soon as the user types.
     */
    private SimpleTextWatcher emailWatcher = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            emailInput.setBackgroundResource(R.drawable.edit_text_normal);
            // Whitespace-only input keeps the button disabled; for example "  " trims to length 0.
            submitButton.setEnabled(s.toString().trim().length() > 0);
            errorText.setText(R.string.email_addr_note);
            errorText.setTextColor(getResources().getColor(R.color.text_hint));
        }
    };


    private void submitEmail() {
        // The text is validated and sent as typed, without the trim the watcher uses.
        final String email = emailInput.getText().toString();
        if (TextUtils.isEmpty(email) || submitting) {
            return;
        }
        // Format errors are caught before any network call; the note switches to an error message
        // and the field to its error background until the next edit.
        if (!EmailValidator.isValid(email)) {
            errorText.setText(R.string.msg_email_invalid);
            errorText.setTextColor(getResources().getColor(R.color.text_error));
            emailInput.setBackgroundResource(R.drawable.edit_text_error);
            return;
        }
        submitting = true;
        ApiClient.getService().validateEmail(email).enqueue(new ApiCallback<EmailModel>(this) {
            @Override
            public void onFailure(Context context, String msg) {
                submitting = false;
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, EmailModel model) {
                submitting = false;
                // Success needs both state "success" and a non-empty code; a success state without
                // a code falls through to the error tip.
                if (model != null && TextUtils.equals(model.getState(), "success")
                        && !TextUtils.isEmpty(model.getVerificationCode())) {
                    // Continue to email authentication screen.
                    openEmailAuth(email, model.getVerificationCode());

                } else {
                    showTip(ErrorMessages.getErrorMessage(context, model));
                }
            }
        });
    }

    /**
     * These extra keys must match the keys EmailAuthActivity reads.
     */
    private void openEmailAuth(String email, String vCode) {
        Intent intent = new Intent(this, EmailAuthActivity.class);
        intent.putExtra("email_address", email);
        intent.putExtra("email_auth", vCode);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.email_addr_submit) {
            submitEmail();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_address);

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
        emailInput = (EditText) findViewById(R.id.email_addr_input);
        errorText = (TextView) findViewById(R.id.email_addr_error);
        submitButton = (ProgressButton) findViewById(R.id.email_addr_submit);
        submitButton.setOnClickListener(this);
        // Show the submit button only while the input has focus.
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                submitButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        emailInput.addTextChangedListener(emailWatcher);
    }

    @Override
    protected void onDestroy() {
        // Ends any loading state on the button before the screen goes away.
        if (submitButton != null) {
            submitButton.endLoading();
        }
        // The null check keeps the watcher from being removed twice; nulling it marks it as
        // detached.
        if (emailWatcher != null) {
            emailInput.removeTextChangedListener(emailWatcher);
            emailWatcher = null;
        }
        super.onDestroy();
    }
}
