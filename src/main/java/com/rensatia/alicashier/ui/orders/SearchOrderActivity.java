/*
 * Looks up one order by its number. The trimmed input is checked for emptiness, then getOrders is
 * asked for the first page filtered by orderNum. The first transaction in the answer goes to
 * OrdersFragment.openOrderDetail. A null answer, a non-success state and an empty transaction list
 * all end in a tip.
 */
package com.rensatia.alicashier.ui.orders;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.UserSession;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Finds an order by its number (getOrders with orderNum, as the refund tab asks) and opens the
 * detail screen that fits it.
 */
public class SearchOrderActivity extends NetworkTipActivity {

    private EditText orderNumberInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        orderNumberInput = findViewById(R.id.et_order_number);
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so an input of only spaces counts as empty.
                search(orderNumberInput.getText().toString().trim());
            }
        });
    }

    private void search(String orderNum) {
        if (TextUtils.isEmpty(orderNum)) {
            showTipResource(R.string.msg_order_number_empty);
            return;
        }
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        // Always asks for the first page, and only its first match is used.
        params.put("index", "0");
        params.put("orderNum", orderNum);
        ApiClient.getService().getOrders(params).enqueue(new ApiCallback<OrdersModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, OrdersModel result) {
                // Three cases fall here: no answer, a failed state, or a success with no
                // transactions.
                if (result == null || !TextUtils.equals(result.getState(), "success")
                        || !CollectionUtils.isNotEmpty(result.getTxn())) {
                    SessionHelper.handleStateError(context, result);
                    // msg_order_number_empty is passed as the default resource for the message.
                    showTip(ErrorMessages.getErrorMessageRes(context, result, R.string.msg_order_number_empty));
                    return;
                }
                // With several matches, only the first is opened.
                OrdersFragment.openOrderDetail(context, result.getTxn().get(0));
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this screen instead of going to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
