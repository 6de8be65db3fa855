/*
 * Takes a six-character PIN typed into six boxes, sends the refund with the PIN encrypted, and
 * routes the outcome to a success page or an error tip. digitWatcher moves focus box by box and
 * starts startRefund once all six are filled; the submit button does the same. startRefund fetches
 * a public key first if none is stored, then sendRefundRequest records a pending exception
 * transaction, enqueues the refund and arms two timers on one Handler: a processing hint at 5 s
 * and queryRefundStatus at 45 s. requestInFlight is shared by all of these: it blocks a second
 * submit and the back key, and the status query only runs while it is still set. The refund reply
 * clears it and cancels both timers.
 */
package com.rensatia.alicashier.ui.refund;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiCallback2;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.api.QPRequest;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.util.ClickDebouncer;
import com.rensatia.alicashier.util.CryptoUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.ExcpTransRepo;
import com.rensatia.alicashier.util.NetworkUtils;
import com.rensatia.alicashier.util.PayFailMessages;
import com.rensatia.alicashier.util.ResponseMessages;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.model.MRequest;
import com.rensatia.alicashier.model.PublicKey;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.view.ProgressButton;
import com.lsjwzh.widget.materialloadingprogressbar.CircleProgressBar;
import com.rensatia.alicashier.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class RefundAuthActivity extends NetworkTipActivity implements View.OnClickListener {

    private EditText digitBox1;
    private EditText digitBox2;
    private EditText digitBox3;
    private EditText digitBox4;
    private EditText digitBox5;
    private EditText digitBox6;
    private ArrayList<EditText> digitBoxes = new ArrayList<>();
    /**
     * Index of the box that should get the next character; equals digitBoxes.size() when all six
     * are filled.
     */
    private int focusIndex = 0;
    private ProgressButton submitButton;
    private CircleProgressBar progressBar;
    private Handler timeoutHandler;
    private String orderNum;
    /**
     * Set in startRefund before any network call and cleared by each reply path, so repeat taps
     * and the back key are ignored meanwhile.
     */
    private boolean requestInFlight;
    private SimpleTextWatcher digitWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            // Only a non-empty edit advances focus; clearing a box from onKeyDown leaves
            // focusIndex alone and just refocuses that box.
            if (s.length() >= 1 && focusIndex < digitBoxes.size()) {
                focusIndex++;
            }

            if (focusIndex >= digitBoxes.size()) {
                // After the sixth box focusIndex is 6, and the PIN must then be exactly six
                // characters; the debounce shares the pay_finish id and 2000 ms window with
                // onClick, so a tap right after auto-submit is dropped.
                if (getPinCode().length() == digitBoxes.size()) {
                    submitButton.setEnabled(true);
                    if (!ClickDebouncer.isDuplicateClick(R.id.pay_finish, 2000)) {
                        startRefund();
                    }
                }
            } else {
                submitButton.setEnabled(false);
                digitBoxes.get(focusIndex).requestFocus();
            }
        }
    };

    /**
     * Removes every pending hint and status query and drops the Handler, so a later schedule call
     * builds a new one.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
    }

    /**
     * digitWatcher is nulled after detaching, so a second call does nothing.
     */
    private void removeDigitWatchers() {
        if (digitWatcher != null) {
            digitBox1.removeTextChangedListener(digitWatcher);
            digitBox2.removeTextChangedListener(digitWatcher);
            digitBox3.removeTextChangedListener(digitWatcher);
            digitBox4.removeTextChangedListener(digitWatcher);
            digitBox5.removeTextChangedListener(digitWatcher);
            digitBox6.removeTextChangedListener(digitWatcher);
            digitWatcher = null;
        }
    }

    private void queryRefundStatus() {
        // Runs only while the refund reply has not arrived; that reply clears requestInFlight and
        // cancels this timer.
        if (TextUtils.isEmpty(orderNum) || !requestInFlight) {
            return;
        }

        QPRequest request = new QPRequest();
        request.INQY(orderNum);

        ApiClient.getService().inquiry(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), request).enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String msg) {
                requestInFlight = false;
                submitButton.endLoading();
                ExcpTransRepo.updateExcpTransResult(orderNum, "success");
                finishWithLocalResult();
            }

            @Override
            public void onSuccess(Context context, QPResponse data) {
                requestInFlight = false;
                submitButton.endLoading();
                // "00" deletes the pending record, "98" or an empty code marks it "success", and
                // both open the locally built success page; any other code deletes the record,
                // shows the failure and a tip, and keeps this screen open.
                if (data != null && TextUtils.equals(data.getRespCode(), "00")) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                } else if (data != null && (TextUtils.equals(data.getRespCode(), "98") || TextUtils.isEmpty(data.getRespCode()))) {
                    ExcpTransRepo.updateExcpTransResult(orderNum, "success");
                } else {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    PayFailMessages.showPayFail(context, data);
                    RefundAuthActivity.this.showTip(ResponseMessages.getResponseMessage(context, data));
                    return;
                }
                finishWithLocalResult();
            }
        });
    }

    private void startRefund() {
        // Checked before requestInFlight is set, so going offline leaves the screen free to retry.
        if (!NetworkUtils.isConnected(this)) {
            showNoNetworkTip();
            return;
        }

        if (requestInFlight) {
            return;
        }

        final Trans transaction = getIntent().getParcelableExtra("refund_transaction");
        if (requestInFlight || transaction == null || transaction.getM_request() == null ||
                TextUtils.isEmpty(transaction.getM_request().getOrderNum())) {
            return;
        }

        // Set before the key fetch so a second call returns at the guard above even while the key
        // request is pending.
        requestInFlight = true;
        submitButton.startLoading();
        progressBar.setVisibility(View.VISIBLE);

        // Fetch the public key first when none is stored yet
        if (TextUtils.isEmpty(AppPrefs.getInstance().getPublicKey(this))) {
            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("appName", getString(R.string.app_name));
            params.put("appVer", "1.2.0");
            params.put("deviceType", Build.MODEL);
            params.put("deviceId", Build.ID);

            // A key is stored only when the reply state is "success"; the refund is then sent with
            // the transaction captured above.
            ApiClient.getService().getPublicKey(params).enqueue(new ApiCallback<PublicKey>(this) {
                @Override
                public void onFailure(Context context, String msg) {
                    // Every failure path clears requestInFlight and the loading state so the PIN
                    // can be submitted again.
                    requestInFlight = false;
                    submitButton.endLoading();
                    progressBar.setVisibility(View.INVISIBLE);
                    showNoNetworkTip();
                }

                @Override
                public void onSuccess(Context context, PublicKey data) {
                    if (data != null && TextUtils.equals(data.getState(), "success")) {
                        AppPrefs.getInstance().setPublicKey(getApplicationContext(), data.getPublicKey());
                        sendRefundRequest(transaction);
                    } else {
                        requestInFlight = false;
                        submitButton.endLoading();
                        progressBar.setVisibility(View.INVISIBLE);
                        showTip(ErrorMessages.getErrorMessageRes(context, data, R.string.network_tip));
                    }
                }
            });
        } else {
            sendRefundRequest(transaction);
        }
    }

    private void sendRefundRequest(final Trans transaction) {
        // Closes RefundActivity through its EventBus subscriber as soon as the refund is sent.
        EventBus.getDefault().post(56);
        String refundAmount = getIntent().getStringExtra("refund_amount");
        QPRequest request = new QPRequest();
        // The order number, the amount converted by AmountUtils.toPaddedCents and the PIN
        // encrypted with the stored public key go into the request.
        request.REDP(transaction.getM_request().getOrderNum(),
                AmountUtils.toPaddedCents(refundAmount, this),
                CryptoUtils.encrypt(getPinCode(),
                        AppPrefs.getInstance().getPublicKey(this)));
        // Kept for the status query, the exception record updates and the local success page.
        orderNum = request.getOrderNum();
        // The pending record is written before the call and is only deleted or updated by the
        // reply and status query paths, so a refund whose outcome is never received stays
        // recorded.
        ExcpTransRepo.insertExcpTrans(ExcpTransRepo.buildExcpTrans("RFDP", request));

        ApiClient.getService().refund(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), request).enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String msg) {
            }

            @Override
            public void onSuccess(Context context, QPResponse data) {
                requestInFlight = false;
                submitButton.endLoading();
                progressBar.setVisibility(View.INVISIBLE);
                // Cancelling here stops the 45 s status query from running after a reply.
                cancelTimeout();

                // Same code handling as queryRefundStatus, except that success opens the page with
                // the server reply.
                if (data != null && TextUtils.equals(data.getRespCode(), "00")) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                } else if (data != null && (TextUtils.equals(data.getRespCode(), "98") || TextUtils.isEmpty(data.getRespCode()))) {
                    ExcpTransRepo.updateExcpTransResult(orderNum, "success");
                } else {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    PayFailMessages.showPayFail(context, data);
                    RefundAuthActivity.this.showTip(ResponseMessages.getResponseMessage(context, data));
                    if (data != null && TextUtils.equals("X4", data.getRespCode())) {
                        // After an X4 reply the stored key is cleared, so the next startRefund
                        // fetches a new one.
                        AppPrefs.getInstance().setPublicKey(getApplicationContext(), "");
                    }
                    return;
                }
                EventBus.getDefault().post(56);
                openSuccessPage(data);
            }
        });

        // Order matters here. The first call creates timeoutHandler and the second reuses it, so
        // cancelTimeout removes both the 45 s query and the hint.
        scheduleStatusQuery();
        scheduleProcessingHint();
    }

    /**
     * Reuses the Handler made by scheduleStatusQuery if present; after 5 s the button text changes
     * only if no reply has come.
     */
    private void scheduleProcessingHint() {
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestInFlight) {
                    submitButton.setProcessingText(getResources().getString(R.string.loading_hint));
                }
            }
        }, 5000);
    }

    /**
     * Always creates a new Handler; after 45 s queryRefundStatus asks the server for the result.
     */
    private void scheduleStatusQuery() {
        timeoutHandler = new Handler();
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                queryRefundStatus();
            }
        }, 45000);
    }

    /**
     * Passes the response as "pay_data" and closes this screen, so back does not return to the PIN
     * entry.
     */
    private void openSuccessPage(QPResponse data) {
        Intent intent = new Intent(this, RefundSuccessActivity.class);
        intent.putExtra("pay_data", data);
        startActivity(intent);
        finish();
    }

    /**
     * Builds a response from the intent's transaction and amount, the stored orderNum and the
     * current time as yyyy/MM/dd HH:mm:ss; it needs "refund_transaction" with a non-null request,
     * which startRefund already required.
     */
    private void finishWithLocalResult() {
        Trans transaction = getIntent().getParcelableExtra("refund_transaction");
        MRequest request = transaction.getM_request();
        QPResponse response = new QPResponse();

        response.setTransCurrency(request.getCurrency());
        String refundAmount = getIntent().getStringExtra("refund_amount");
        response.setTransAmt(AmountUtils.toPaddedCents(refundAmount, this));
        response.setPaymentBrand(request.getChcd());
        response.setConsumerAccount(transaction.getConsumerAccount());
        response.setOrderNum(orderNum);
        response.setStoreId(request.getMchntid());
        response.setTermId(request.getTerminalid());
        response.setBillingExchangeRate(request.getExchangeRate());
        response.setSysTransTime(DateUtils.formatNowGmt8("yyyy/MM/dd HH:mm:ss"));
        response.setChannelOrderNum(transaction.getChanOrderNo());

        openSuccessPage(response);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    @Override
    public void onBackPressed() {
        // The back key and the toolbar arrow, which calls this, are ignored until the request
        // finishes.
        if (requestInFlight) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pay_finish) {
            if (!ClickDebouncer.isDuplicateClick(R.id.pay_finish, 2000)) {
                startRefund();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_auth);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        digitBox1 = (EditText) findViewById(R.id.digit_box_1);
        digitBox2 = (EditText) findViewById(R.id.digit_box_2);
        digitBox3 = (EditText) findViewById(R.id.digit_box_3);
        digitBox4 = (EditText) findViewById(R.id.digit_box_4);
        digitBox5 = (EditText) findViewById(R.id.digit_box_5);
        digitBox6 = (EditText) findViewById(R.id.digit_box_6);
        submitButton = (ProgressButton) findViewById(R.id.pay_finish);
        progressBar = (CircleProgressBar) findViewById(R.id.circle_loading);
        progressBar.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        // List order sets the PIN order that getPinCode and focusIndex follow.
        digitBoxes.add(digitBox1);
        digitBoxes.add(digitBox2);
        digitBoxes.add(digitBox3);
        digitBoxes.add(digitBox4);
        digitBoxes.add(digitBox5);
        digitBoxes.add(digitBox6);

        digitBox1.addTextChangedListener(digitWatcher);
        digitBox2.addTextChangedListener(digitWatcher);
        digitBox3.addTextChangedListener(digitWatcher);
        digitBox4.addTextChangedListener(digitWatcher);
        digitBox5.addTextChangedListener(digitWatcher);
        digitBox6.addTextChangedListener(digitWatcher);

        submitButton.setOnClickListener(this);

        overridePendingTransition(R.anim.slide_in_right, R.anim.hold);
    }

    @Override
    protected void onDestroy() {
        // Timers are cancelled so the 45 s query cannot fire after the screen is gone.
        if (submitButton != null) {
            submitButton.endLoading();
        }
        removeDigitWatchers();
        cancelTimeout();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Delete steps back one box and clears it; at the first box the key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_DEL && focusIndex > 0) {
            dismissPopup();
            focusIndex--;
            digitBoxes.get(focusIndex).requestFocus();
            digitBoxes.get(focusIndex).setText("");
            return true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Concatenates the boxes in list order; each box contributes whatever text it holds, so the
     * length check in digitWatcher is what keeps it to six.
     */
    public String getPinCode() {
        StringBuilder pinCode = new StringBuilder();
        for (EditText digitBox : digitBoxes) {
            pinCode.append(digitBox.getText().toString());
        }

        return pinCode.toString();
    }

}
