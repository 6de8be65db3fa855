/*
 * Lets a signed-in user change their password. Each edit in any of the three fields runs
 * inputWatcher, which clears the error highlighting and enables the submit button only while all
 * three trimmed fields are non-empty. A click runs submitPasswordChange, which checks the inputs
 * locally, encrypts both passwords with the stored public key and sends them with the session
 * token. A success response replaces the stored token and closes the screen a second later. The
 * watcher is registered in onCreate and removed in onDestroy; the keyboard is shown shortly after
 * start and hidden in onStop.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.LoginModel;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CryptoUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.EmailValidator;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChangePasswordActivity extends NetworkTipActivity implements View.OnClickListener {

    private EditText oldPasswordInput, newPasswordInput, confirmPasswordInput;
    private ProgressButton submitButton;

    /**
     * One watcher is shared by all three fields, so an edit in any of them resets every field's
     * background. This removes the invalid highlight set by highlightInvalidInputs or by the
     * server-failure branch.
     */
    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            oldPasswordInput.setBackgroundResource(R.drawable.background_edit_text);
            newPasswordInput.setBackgroundResource(R.drawable.background_edit_text);
            confirmPasswordInput.setBackgroundResource(R.drawable.background_edit_text);

            boolean enabled = oldPasswordInput.getText().toString().trim().length() > 0
                    && newPasswordInput.getText().toString().trim().length() > 0
                    && confirmPasswordInput.getText().toString().trim().length() > 0;
            submitButton.setEnabled(enabled);
        }
    };

    /**
     * Checks run in a fixed order, and the first failure shows its message and stops, so each
     * click shows at most one tip. All values are trimmed first: " abc12345 " is checked and sent
     * as "abc12345", which meets the 8-character minimum. Empty fields return without a message,
     * since the watcher keeps the button disabled in that state.
     */
    private void submitPasswordChange() {
        String oldPassword = oldPasswordInput.getText().toString().trim();
        String newPassword = newPasswordInput.getText().toString().trim();
        String confirm = confirmPasswordInput.getText().toString().trim();
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPassword)
                || TextUtils.isEmpty(confirm)) {
            return;
        }

        if (!TextUtils.equals(newPassword, confirm)) {
            showTipResource(R.string.msg_password_inconsistent);
            highlightInvalidInputs();
            return;
        }

        if (TextUtils.equals(oldPassword, newPassword)) {
            showTipResource(R.string.msg_passwords_identical);
            highlightInvalidInputs();
            return;
        }

        // Length bounds are inclusive: 8 and 20 characters pass, while 7 and 21 fail.
        if (newPassword.length() < 8) {
            showTipResource(R.string.msg_password_min_length);
            highlightInvalidInputs();
            return;
        }

        if (newPassword.length() > 20) {
            showTipResource(R.string.msg_password_max_length);
            highlightInvalidInputs();
            return;
        }

        // EmailValidator decides the composition rules; this method only maps each failure to its
        // message.
        if (!EmailValidator.isHybridPassword(newPassword)) {
            showTipResource(R.string.msg_password_hybrid);
            highlightInvalidInputs();
            return;
        }

        if (!EmailValidator.checkSpecialCharacters(newPassword)) {
            showTipResource(R.string.msg_password_special_characters);
            highlightInvalidInputs();
            return;
        }

        // The button stays in its loading state until a callback calls endLoading.
        submitButton.startLoading();
        String publicKey = AppPrefs.getInstance().getPublicKey(this);
        Map<String, String> params = new LinkedHashMap<>();
        // Both passwords are encrypted with the public key stored in AppPrefs, and the
        // LinkedHashMap keeps the parameters in this insertion order.
        params.put("oldpassword", CryptoUtils.encrypt(oldPassword, publicKey));
        params.put("newpassword", CryptoUtils.encrypt(newPassword, publicKey));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        // The token sent here is read with getToken2, while a success response stores its new
        // token with setToken.
        params.put("token", UserSession.getToken2(this));

        ApiClient.getService().updatePassword(params).enqueue(new ApiCallback<LoginModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                submitButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, LoginModel model) {
                submitButton.endLoading();
                // handleStateError sees every response, failures included, before the result is
                // checked.
                SessionHelper.handleStateError(context, model);
                // Success needs the state "success" and a non-null info block, because the new
                // token is read from that block.
                if (model != null && TextUtils.equals(model.getState(), "success")
                        && model.getInfo() != null) {
                    UserSession.setToken(context, model.getInfo().getToken());
                    showChangeSuccess();
                } else {
                    String message = ErrorMessages.getErrorMessage(context, model);
                    showTip(message);
                    // A server-side rejection marks the old password field, while the local checks
                    // mark the new and confirm fields.
                    oldPasswordInput.setBackgroundResource(R.drawable.background_edit_text_invalid);
                }
            }
        });
    }

    private void showChangeSuccess() {
        // endLoading with a message resource shows the confirmation on the button, and the
        // one-second delay keeps it visible before finish().
        submitButton.endLoading(R.string.msg_password_changed);
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1000);
    }

    /**
     * Nulling the watcher turns a second call into a no-op.
     */
    private void removeInputWatchers() {
        if (inputWatcher != null) {
            oldPasswordInput.removeTextChangedListener(inputWatcher);
            newPasswordInput.removeTextChangedListener(inputWatcher);
            confirmPasswordInput.removeTextChangedListener(inputWatcher);
            inputWatcher = null;
        }
    }

    /**
     * Uses the decor view's window token, so the keyboard is hidden whichever field has focus.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                EvoCashierApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getWindow().getDecorView();
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * toggleSoftInput switches the keyboard's current state rather than forcing it open; here it
     * runs once, shortly after the screen opens.
     */
    private void showKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager)
                EvoCashierApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.toggleSoftInput(0,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Called for every local check, including the identical-password case; the next edit clears
     * the highlight through inputWatcher.
     */
    private void highlightInvalidInputs() {
        newPasswordInput.setBackgroundResource(R.drawable.background_edit_text_invalid);
        confirmPasswordInput.setBackgroundResource(R.drawable.background_edit_text_invalid);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_ok:
                submitPasswordChange();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        oldPasswordInput = findViewById(R.id.edit_old_password);
        newPasswordInput = findViewById(R.id.edit_new_password);
        confirmPasswordInput = findViewById(R.id.edit_confirm_password);
        submitButton = findViewById(R.id.btn_ok);

        submitButton.setOnClickListener(this);

        // Registered only after all fields and the button are assigned, because every call of the
        // watcher touches all of them.
        oldPasswordInput.addTextChangedListener(inputWatcher);
        newPasswordInput.addTextChangedListener(inputWatcher);
        confirmPasswordInput.addTextChangedListener(inputWatcher);

        // display the keyboard first
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
    }

    @Override
    protected void onStop() {
        super.onStop();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        // Ends the loading state in case a request is still pending when the screen closes.
        if (submitButton != null) {
            submitButton.endLoading();
        }
        removeInputWatchers();
        super.onDestroy();
    }
}
