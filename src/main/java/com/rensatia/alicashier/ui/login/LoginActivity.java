/*
 * Logs a store in with its store ID and password. A tap checks the fields, starts the button's
 * loading state and reuses the public key cached in AppPrefs. Without a cached key it first
 * fetches one with getPublicKey, caches it and then calls login. login encrypts both credentials
 * with that key and adds device and push details. On a good answer it saves the user and the
 * update parameters, then opens the main screen. Each failure path ends the button's loading state
 * and shows a tip.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.LoginModel;
import com.rensatia.alicashier.model.PublicKey;
import com.rensatia.alicashier.model.PushInfo;
import com.rensatia.alicashier.model.UserModel;
import com.rensatia.alicashier.push.PushManager;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.CryptoUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.UpdateParamsCache;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Login of a store that is not activated on this device: the store ID (given as "store_id" when
 * known) and the store's password, both encrypted with the server key, are sent to loginAuth.
 */
public class LoginActivity extends NetworkTipActivity implements View.OnClickListener {
    private EditText storeIdInput;
    private EditText passwordInput;
    private ProgressButton loginButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        storeIdInput = findViewById(R.id.input_store_id);
        passwordInput = findViewById(R.id.input_password);
        loginButton = findViewById(R.id.btn_login);
        loginButton.setOnClickListener(this);
        String storeId = getIntent().getStringExtra("store_id");
        if (!TextUtils.isEmpty(storeId)) {
            storeIdInput.setText(storeId);
            passwordInput.requestFocus();
        }
    }

    @Override
    public void onClick(View v) {
        // Store IDs are sent trimmed and upper-cased, so " ab12 " becomes "AB12"; the password is
        // taken exactly as typed, spaces included.
        final String storeId = storeIdInput.getText().toString().trim().toUpperCase();
        final String password = passwordInput.getText().toString();
        if (TextUtils.isEmpty(storeId) || TextUtils.isEmpty(password)) {
            showTipResource(R.string.msg_login_empty);
            return;
        }
        // Started before either path below; each failure path, and a finished login answer, ends
        // it.
        loginButton.startLoading();
        String publicKey = AppPrefs.getInstance().getPublicKey(this);
        // A cached key skips the key request entirely.
        if (!TextUtils.isEmpty(publicKey)) {
            login(publicKey, storeId, password);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("appName", getString(R.string.app_name));
        params.put("appVer", "1.2.0");
        params.put("deviceType", Build.MODEL);
        params.put("deviceId", Build.ID);
        ApiClient.getService().getPublicKey(params).enqueue(new ApiCallback<PublicKey>(this) {
            @Override
            public void onFailure(Context context, String error) {
                loginButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, PublicKey data) {
                if (data != null && TextUtils.equals(data.getState(), "success")) {
                    // Cached so that later logins skip the key request until a decrypt_error
                    // clears it.
                    AppPrefs.getInstance().setPublicKey(context, data.getPublicKey());
                    login(data.getPublicKey(), storeId, password);
                } else {
                    loginButton.endLoading();
                    showTip(ErrorMessages.getErrorMessage(context, data));
                }
            }
        });
    }

    private void login(String publicKey, String storeId, String password) {
        Map<String, String> params = new LinkedHashMap<>();
        // Both values are encrypted with the same key, and evidence carries the store ID.
        params.put("evidence", CryptoUtils.encrypt(storeId, publicKey));
        params.put("password", CryptoUtils.encrypt(password, publicKey));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("OSType", "android-alipay");
        params.put("OSVer", Build.VERSION.SDK_INT + "");
        params.put("deviceType", Build.MODEL);
        PushInfo pushInfo = new PushInfo();
        pushInfo.setPushInfo(PushManager.getPushInfo());
        // The push details go as one JSON string in a single form field.
        params.put("pushInfo", JsonUtils.toJson2(pushInfo));
        ApiClient.getService().authenticateLogin(params).enqueue(new ApiCallback<LoginModel>(this) {
            @Override
            public void onFailure(Context context, String error) {
                loginButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, LoginModel data) {
                loginButton.endLoading();
                // A success state alone is not enough: the answer also needs user info with a
                // non-empty token, or it is shown as an error.
                if (data != null && TextUtils.equals(data.getState(), "success")
                        && data.getInfo() != null && !TextUtils.isEmpty(data.getInfo().getToken())) {
                    UserModel user = data.getInfo();
                    // The refund-forbidden flag comes on the outer response, so it is copied onto
                    // the user before the user is saved.
                    user.setAPPRefundForbidden(data.isAPPRefundForbidden());
                    user.setActivation(true);
                    // The update parameters and the user are both saved before the main screen is
                    // launched and this screen finishes.
                    UpdateParamsCache.save(context, data.getAppUpdateParams());
                    UserSession.saveUser(context, user);
                    MainActivity.launchAtHome(context);
                    finish();
                } else {
                    showTip(ErrorMessages.getErrorMessage(context, data));
                    // A decrypt_error clears the cached key, so the next tap fetches a fresh key
                    // instead of reusing this one.
                    if (data != null && TextUtils.equals("decrypt_error", data.getError())) {
                        AppPrefs.getInstance().setPublicKey(context, "");
                    }
                }
            }
        });
    }
}
