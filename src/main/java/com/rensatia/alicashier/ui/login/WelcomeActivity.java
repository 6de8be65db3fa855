/*
 * Provides the entry screen where a store ID is submitted to log the device in. Submitting goes
 * through fetchKeyAndLogin, which reuses a public key cached in AppPrefs or first requests one
 * from the server. loginWithKey then encrypts the store ID with that key and posts the login
 * request. A response that carries a token saves the user and opens MainActivity. A response
 * without a token saves the user as not activated and passes the store ID on to LoginActivity. The
 * skip link opens MainActivity directly, and the "OR" hint opens the code scanner.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.LoginModel;
import com.rensatia.alicashier.model.PublicKey;
import com.rensatia.alicashier.model.PushInfo;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.model.UserModel;
import com.rensatia.alicashier.push.PushManager;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CryptoUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UpdateParamsCache;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.ProgressButton;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;
import com.rensatia.alicashier.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class WelcomeActivity extends NetworkTipActivity implements View.OnClickListener {
    private EditText storeIdInput;
    private ProgressButton loginButton;
    private TextView orHint;
    private TextView skipLink;

    /**
     * Clears the error background left by a failed login as soon as the user edits, and enables
     * login only for non-blank input.
     */
    private SimpleTextWatcher inputWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            storeIdInput.setBackgroundResource(R.drawable.edit_text_normal);
            loginButton.setEnabled(s.toString().trim().length() > 0);
        }
    };

    /**
     * Sets the field to null after detaching it, so repeated calls, such as from onDestroy, do
     * nothing.
     */
    private void removeInputWatcher() {
        if (inputWatcher != null) {
            storeIdInput.removeTextChangedListener(inputWatcher);
            inputWatcher = null;
        }
    }

    /**
     * Uses the cached public key, or requests one when none is cached, then logs in.
     *
     * @param storeId target store ID
     */
    private synchronized void fetchKeyAndLogin(final String storeId) {
        String publicKey = AppPrefs.getInstance().getPublicKey(WelcomeActivity.this);

        // Loading starts here, and every branch below and in loginWithKey ends it, whether it
        // fails or succeeds. The synchronized keyword covers only this method's own body, not the
        // asynchronous callbacks it enqueues.
        loginButton.startLoading();
        if (TextUtils.isEmpty(publicKey)) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("appName", getString(R.string.app_name));
            params.put("appVer", "1.2.0");
            params.put("deviceType", Build.MODEL);

            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            params.put("deviceId", Build.ID);
            ApiClient.getService().getPublicKey(params).enqueue(new ApiCallback<PublicKey>(WelcomeActivity.this) {
                @Override
                public void onFailure(Context context, String errorText) {
                    loginButton.endLoading();
                    showNoNetworkTip();
                }

                @Override
                public void onSuccess(Context context, PublicKey data) {
                    // The key is cached only when the state is "success". A failed fetch leaves
                    // the cache empty, so the next submit requests a key again.
                    if (data != null && TextUtils.equals(data.getState(), "success")) {
                        AppPrefs.getInstance().setPublicKey(getApplicationContext(), data.getPublicKey());
                        loginWithKey(data.getPublicKey(), storeId);
                    } else {
                        loginButton.endLoading();
                        showTip(ErrorMessages.getErrorMessageOrDefault(context, data, ""));
                    }
                }
            });
        } else {
            loginWithKey(publicKey, storeId);
        }
    }

    /**
     * Logs in with the given public key
     *
     * @param publicKey public key used to encrypt the store ID
     * @param storeId   target store ID
     */
    private void loginWithKey(String publicKey, final String storeId) {
        // The store ID is checked only here, after any key fetch. An empty ID with no cached key
        // therefore still costs one public-key request before the tip appears.
        if (TextUtils.isEmpty(storeId)) {
            showTip(getString(R.string.msg_store_id_empty));
            loginButton.endLoading();
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        // The store ID leaves the device only in encrypted form, under "evidence", using the
        // cached or freshly fetched key.
        params.put("evidence", CryptoUtils.encrypt(storeId, publicKey));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("OSType", "android-alipay");
        params.put("OSVer", Build.VERSION.SDK_INT + "");
        params.put("deviceType", Build.MODEL);

        // Push info
        PushInfo pushInfo = new PushInfo();
        pushInfo.setPushInfo(PushManager.getPushInfo());
        params.put("pushInfo", JsonUtils.toJson2(pushInfo));

        ApiClient.getService().login(params).enqueue(new ApiCallback<LoginModel>(WelcomeActivity.this) {
            @Override
            public void onFailure(Context context, String errorText) {
                loginButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, LoginModel data) {
                loginButton.endLoading();
                if (data != null && TextUtils.equals(data.getState(), "success")) {
                    UserModel userModel = data.getInfo();
                    userModel.setAPPRefundForbidden(data.isAPPRefundForbidden());
                    // A token in the response logs straight in: activation is set to true, update
                    // parameters and the user are saved, and MainActivity opens. Without a token
                    // the user is saved with activation false, and LoginActivity continues with
                    // the store ID under "store_id".
                    if (!TextUtils.isEmpty(userModel.getToken())) {
                        // This runs before UserSession.saveUser below, so it sees whatever token
                        // was held before this login.
                        reportDeviceSession();
                        userModel.setActivation(true);

                        // Save application update parameters
                        UpdateParamsCache.save(context, data.getAppUpdateParams());

                        // Cache the user info
                        UserSession.saveUser(context, userModel);
                        openMain();
                    } else {
                        userModel.setActivation(false);
                        UserSession.saveUser(context, userModel);
                        Intent intent = new Intent(context, LoginActivity.class);
                        intent.putExtra("store_id", storeId);
                        context.startActivity(intent);
                        ((WelcomeActivity) context).finish();
                    }
                } else {
                    // On any non-success response the input is marked with the error background,
                    // which inputWatcher clears on the next edit.
                    storeIdInput.setBackgroundResource(R.drawable.edit_text_error);
                    showTip(ErrorMessages.getErrorMessage(context, data));

                    // On "decrypt_error" the cached key is cleared, so the next submit requests a
                    // fresh key instead of reusing it.
                    if (data != null && TextUtils.equals("decrypt_error", data.getError())) {
                        AppPrefs.getInstance().setPublicKey(getApplicationContext(), "");
                    }
                }
            }
        });
    }

    /**
     * Sends a logout request with the token UserSession currently holds and ignores both outcomes.
     * It does nothing when there is no token.
     */
    private void reportDeviceSession() {
        String token = UserSession.getToken2(EvoCashierApp.getAppContext());
        if (TextUtils.isEmpty(token)) {
            return;
        }

        ApiClient.getService().logout(token, DateUtils.getCurrentCompactTimestamp())
                .enqueue(new ApiCallback<StateModel>(EvoCashierApp.getAppContext()) {
                    @Override
                    public void onFailure(Context context, String errorText) {
                    }

                    @Override
                    public void onSuccess(Context context, StateModel data) {
                    }
                });
    }

    private void openMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    private void submitStoreId() {
        // The ID is uppercased before it is sent, so "ab12" becomes "AB12".
        fetchKeyAndLogin(storeIdInput.getText().toString().toUpperCase());
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back runs clearCachedState in place of the default back
        // handling.
        clearCachedState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btx_login:
                submitStoreId();
                break;
            case R.id.tv_skip:
                openMain();
                break;
            case R.id.or_hint:
                startActivity(new Intent(this, CaptureActivity.class).putExtra("request_code", 3));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        storeIdInput = findViewById(R.id.input_store_id);
        loginButton = findViewById(R.id.btx_login);
        orHint = findViewById(R.id.or_hint);
        skipLink = findViewById(R.id.tv_skip);
        skipLink.setOnClickListener(this);
        // The highlighted "OR" leads to the other way in: scanning the store's activation code.
        orHint.setOnClickListener(this);

        String hint = orHint.getText().toString();
        // Colours the last "OR" in the hint, two characters long. For example, "A OR B" has
        // lastIndexOf 2, giving a span from 2 to 4. An "OR" at index 0, or no "OR" at all, leaves
        // the text plain.
        if (hint.lastIndexOf("OR") > 0) {
            SpannableStringBuilder builder = new SpannableStringBuilder(hint);
            ForegroundColorSpan blueSpan = new ForegroundColorSpan(Color.parseColor("#0089FF"));
            builder.setSpan(blueSpan, hint.lastIndexOf("OR"), hint.lastIndexOf("OR") + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            orHint.setText(builder);
        }

        loginButton.setOnClickListener(this);

        // The login button is visible only while the store ID input has focus.
        storeIdInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                loginButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        storeIdInput.addTextChangedListener(inputWatcher);

        // The skip link is offered only when the saved user is marked as activated.
        skipLink.setVisibility(UserSession.getUser(this).isActivation() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops any loading state and detaches the watcher before the views are destroyed.
        if (loginButton != null) {
            loginButton.endLoading();
        }
        removeInputWatcher();
        super.onDestroy();
    }
}
