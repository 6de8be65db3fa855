/*
 * Collects a reference number for an order and links the two through a server call. The order id
 * arrives in the launching intent's "transaction_id" extra and the list position in "position";
 * the submit button is enabled only while the field has non-blank text. On a successful "success"
 * state the entered number is added to the launching intent as "reference", returned with
 * RESULT_OK, a local broadcast carrying the position is sent, and the screen closes after a short
 * delay. Any other state shows an error tip, and a network failure shows the no-network tip.
 */
package com.rensatia.alicashier.ui.orders;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.HashMap;
import java.util.Map;

public class EnterRefNumberActivity extends NetworkTipActivity {
    private EditText refNumberField;
    private ProgressButton submitButton;
    private Intent resultIntent;
    private String position;

    /**
     * Clearing back to the normal frame on each edit resets any highlighted background, and blank
     * or whitespace-only input keeps the button disabled.
     */
    private SimpleTextWatcher refNumberWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            super.afterTextChanged(s);
            refNumberField.setBackgroundResource(R.drawable.input_frame);
            submitButton.setEnabled(s.toString().trim().length() > 0);
        }
    };

    /**
     * Returns without a request when the order id or the entered text is empty; otherwise shows
     * the button's loading state until either callback ends it.
     */
    private void submitRefNumber() {
        String orderNum = resultIntent.getStringExtra("transaction_id");
        String ticketNum = refNumberField.getText().toString();
        if (TextUtils.isEmpty(orderNum) || TextUtils.isEmpty(ticketNum)) return;

        submitButton.startLoading();
        Map<String,String> params = new HashMap<String,String>();
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("token", UserSession.getToken2(this));
        params.put("ticketNum", ticketNum);
        params.put("orderNum", orderNum);

        ApiClient.getService().associateOrder(params).enqueue(new ApiCallback<StateModel>(this) {
            @Override
            public void onFailure(Context context, String errMessage) {
                submitButton.endLoading();
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, StateModel data) {
                submitButton.endLoading();
                // Only the exact state "success" counts; the reference comes from the field again
                // and is stored on the launching intent, which is also the result intent.
                if (TextUtils.equals("success", data.getState())) {
                    submitButton.setText(getResources().getString(R.string.txt_submit_success));
                    resultIntent.putExtra("reference", refNumberField.getText().toString());
                    Intent intent = new Intent("com.rensatia.alicashier.ui.orders");
                    intent.putExtra("position", position);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    setResult(Activity.RESULT_OK, resultIntent);
                    finishWithDelay();
                } else {
                    // Session state errors are handled first, then a message derived from the
                    // response is shown, with the unknown-error text as the fallback.
                    SessionHelper.handleStateError(context, data);
                    showTip(ErrorMessages.getErrorMessageRes(context, data, R.string.txt_unknown_error));
                }
            }
        });
    }

    /**
     * Closes the screen 500 ms after success so the success label stays visible briefly; the main
     * looper runs finish on the UI thread.
     */
    private void finishWithDelay() {
        new Handler(getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    /**
     * Every finish, including back navigation, plays the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.translate_none_fade, R.anim.translate_right_to_left);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enter_ref_number);
        // Stretches the window to full width and height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        refNumberField = (EditText) findViewById(R.id.ref_number);
        submitButton = (ProgressButton) findViewById(R.id.submit_button);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.home_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Kept as the intent that will be returned as the result, so the caller gets back its own
        // extras plus "reference".
        resultIntent = getIntent();
        position = resultIntent.getStringExtra("position");
        refNumberField.addTextChangedListener(refNumberWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitRefNumber();
            }
        });

        // The enter animation is set after layout so it pairs with the exit animation used in
        // finish.
        overridePendingTransition(R.anim.translate_enter_right, R.anim.translate_none_fade);
    }

    /**
     * Stops the loading state and detaches the watcher; nulling it means the removal runs only
     * once.
     */
    @Override
    protected void onDestroy() {
        if (submitButton != null) {
            submitButton.endLoading();
        }
        if (refNumberWatcher != null) {
            refNumberField.removeTextChangedListener(refNumberWatcher);
            refNumberWatcher = null;
        }
        super.onDestroy();
    }
}
