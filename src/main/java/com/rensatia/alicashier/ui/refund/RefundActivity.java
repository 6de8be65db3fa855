/*
 * Lets the cashier enter how much of an earlier transaction to refund, up to what is left of it,
 * then passes the amount and the transaction to RefundAuthActivity. onCreate reads the transaction
 * from the "trans" extra, prefills the input with the cap from getMaxRefundAmount and registers
 * for EventBus events. amountWatcher checks the form of each edit, and submitRefund checks the cap
 * again on tap. The screen closes when an Integer 56 event arrives, which RefundAuthActivity posts
 * when it sends the refund and again on success.
 */
package com.rensatia.alicashier.ui.refund;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.base.BaseActivity;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CurrencyUtils;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RefundActivity extends BaseActivity implements View.OnClickListener {

    private EditText amountInput;
    private TextView maxAmountView;
    private Button confirmButton;
    private Trans transaction;
    private String refundAmount;
    /**
     * Resets the red styling that submitRefund may have set and decides whether confirm is
     * enabled. Empty text and a leading zero without a point are refused, so "05" and "0" disable
     * the button while "0.5" passes if AmountUtils.isPositive accepts it.
     */
    private SimpleTextWatcher amountWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String value = s.toString();
            confirmButton.setEnabled(!TextUtils.isEmpty(value)
                    && !(value.startsWith("0") && !value.startsWith("0.")) && AmountUtils.isPositive(value));
            confirmButton.setText(R.string.refund_confirm);
            amountInput.setBackgroundResource(R.drawable.rep2);
            maxAmountView.setTextColor(getResources().getColor(R.color.blue));

            int index = value.indexOf(".");
            if (index < 0) {
                return;
            }

            // Keep at most two decimal places
            if (s.length() - index > 3) {
                s.delete(index + 3, s.length());
                amountInput.setText(s);
                amountInput.setSelection(amountInput.length());
                Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.edit_text_animation);
                amountInput.startAnimation(animation);
            }
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    @Subscribe
    public void finishRefundActivity(Integer requestCode) {
        if (requestCode == 56) {
            finish();
        }
    }

    /**
     * Cap is the total fee minus the amount already refunded minus the discount, formatted by
     * AmountUtils; "0" when there is no transaction or request.
     */
    private String getMaxRefundAmount() {
        if (transaction == null || transaction.getM_request() == null) {
            return "0";
        }

        String max = AmountUtils.subtract(transaction.getM_request().getTotalFee(), transaction.getRefundAmt());
        max = AmountUtils.subtract(max, transaction.getM_request().getDiscountAmt());

        return AmountUtils.formatAmount(max, this);
    }

    private void submitRefund() {
        refundAmount = amountInput.getText().toString();
        // The watcher checks only form and sign, so the cap is enforced here; both strings go
        // through Double.parseDouble and must be plain decimals.
        double amount = Double.parseDouble(amountInput.getText().toString());
        double max = Double.parseDouble(getMaxRefundAmount());

        if (amount > max) {
            amountInput.setBackgroundResource(R.drawable.rep3);
            maxAmountView.setTextColor(getResources().getColor(R.color.red));
            return;
        }

        if (transaction != null && transaction.getM_request() != null &&
                !TextUtils.isEmpty(transaction.getM_request().getOrderNum())) {
            Intent intent = new Intent(this, RefundAuthActivity.class);
            intent.putExtra("refund_amount", refundAmount);
            intent.putExtra("refund_transaction", transaction);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pos_refund) {
            submitRefund();
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);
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

        amountInput = (EditText) findViewById(R.id.amount_input);
        maxAmountView = (TextView) findViewById(R.id.max_amount);
        confirmButton = (Button) findViewById(R.id.pos_refund);
        transaction = getIntent().getParcelableExtra("trans");

        // Without a transaction, no click listener, watcher or EventBus registration is attached,
        // so confirm does nothing.
        if (transaction == null || transaction.getM_request() == null) {
            return;
        }

        confirmButton.setOnClickListener(this);

        amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                confirmButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);

            }
        });

        amountInput.addTextChangedListener(amountWatcher);

        String maxAmount = getMaxRefundAmount();
        maxAmountView.setText(getString(R.string.refund_amount_input_max,
                CurrencyUtils.getCurrencySign(this, transaction.getM_request().getCurrency()),
                maxAmount,
                "(" + transaction.getM_request().getCurrency() + ")"));
        // setText runs amountWatcher, which sets the first enabled state of confirm from the
        // prefilled cap.
        amountInput.setText(maxAmount);
        amountInput.setSelection(maxAmount.length());

        // Currencies without minor units get a digits-only field, so no decimal point can be
        // typed.
        if (CurrencyUtils.isZeroDecimalCurrent(this)) {
            amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        }

        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        if (amountWatcher != null) {
            amountInput.removeTextChangedListener(amountWatcher);
            amountWatcher = null;
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

}
