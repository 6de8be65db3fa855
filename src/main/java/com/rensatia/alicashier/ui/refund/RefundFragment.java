/*
 * Looks up a refund order by its number and opens that order's detail screen. The number is typed
 * in, or the input is cleared before the scanner activity opens. The submit button is visible only
 * while the input has focus and enabled only while it holds text. A submit sends an orders query
 * and, on success, opens the first returned transaction. The fragment is registered on the
 * EventBus default bus from onViewCreated to onDestroyView. That bus delivers Integer events that
 * hide the keyboard or clear the input.
 */
package com.rensatia.alicashier.ui.refund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.ui.orders.OrdersFragment;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.ProgressButton;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class RefundFragment extends TipFragment implements View.OnClickListener {
    private Button scanButton;
    private ProgressButton submitButton;

    private EditText orderNumberInput;
    private View focusHolder;

    /**
     * Any edit resets the red error background set after a failed lookup, and enables submit only
     * for non-empty text, so deleting the last character disables it again.
     */
    private SimpleTextWatcher orderNumberWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            orderNumberInput.setBackgroundResource(R.drawable.edit_text_normal);
            submitButton.setEnabled(s.toString().length() > 0);
        }
    };

    /**
     * Clears the order number input and hides the keyboard.
     */
    private void clearInput() {
        // getActivity() null means the fragment is not attached; input null means the view is not created or
        // already gone, so there is nothing to clear.
        if (getActivity() == null || orderNumberInput == null) {
            return;
        }

        hideKeyboard();
        // Setting empty text fires orderNumberWatcher, which disables submit and restores the
        // normal background.
        orderNumberInput.setText("");
    }

    private void hideKeyboard() {
        // Returns early until onViewCreated has bound all four views.
        if (getActivity() == null || orderNumberInput == null || submitButton == null || focusHolder == null) {
            return;
        }

        InputMethodManager imm = (InputMethodManager) EvoCashierApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(orderNumberInput.getWindowToken(), 0);

        // move focus away from the input and hide the submit button
        focusHolder.requestFocus();
        orderNumberInput.clearFocus();
        // The button is hidden only once the input has really lost focus, which is the same rule
        // the focus listener applies.
        if (!orderNumberInput.hasFocus()) {
            submitButton.setVisibility(View.GONE);
        }
    }

    public static RefundFragment newInstance() {
        return new RefundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_refund, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanButton = view.findViewById(R.id.btn_scan);
        submitButton = view.findViewById(R.id.refund_submit);
        orderNumberInput = view.findViewById(R.id.et_order_number);
        // The focus holder takes focus in place of the input, so the screen opens with the input
        // unfocused and submit hidden.
        focusHolder = view.findViewById(R.id.refund_req_focus);

        scanButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        focusHolder.requestFocus();
        orderNumberInput.clearFocus();
        orderNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Submit shows only while the input is focused.
                submitButton.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        orderNumberInput.addTextChangedListener(orderNumberWatcher);
        // Paired with the unregister in onDestroyView, so the subscriber methods run only while
        // the bound views exist.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before tearing down so no event reaches hideKeyboard or clearInput during
        // teardown.
        EventBus.getDefault().unregister(this);
        if (orderNumberWatcher != null) {
            orderNumberInput.removeTextChangedListener(orderNumberWatcher);
        }
        if (submitButton != null) {
            // Stops any loading state left by a request still in flight when the view is
            // destroyed.
            submitButton.endLoading();
        }
        super.onDestroyView();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                openScanner();
                break;
            case R.id.refund_submit:
                submitRefund();
                break;
        }
    }

    private void submitRefund() {
        String orderNumber = orderNumberInput.getText().toString();
        // Repeats the emptiness check the watcher already enforces through the enabled state, and
        // shows a tip instead of sending a request.
        if (TextUtils.isEmpty(orderNumber)) {
            showTipResource(R.string.msg_order_number_empty);
            return;
        }

        // Stays loading until onFailure or onSuccess ends it.
        submitButton.startLoading();

        // LinkedHashMap keeps the parameters in insertion order; index and txnStatus are fixed
        // values sent with every lookup.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("index", "0");
        params.put("orderNum", orderNumber);
        params.put("txnStatus", "7");

        ApiClient.getService()
                .getOrders(params)
                .enqueue(new ApiCallback<OrdersModel>(getActivity()) {
                    @Override
                    public void onFailure(Context context, String errMsg) {
                        submitButton.endLoading();
                        // Every failure reported by the callback shows the no-network tip,
                        // whatever the cause.
                        showNoNetworkTip();
                    }

                    @Override
                    public void onSuccess(Context context, OrdersModel result) {
                        submitButton.endLoading();

                        // Success needs a non-null result, state "success" and a non-empty txn
                        // list; for example, state "success" with an empty list still marks the
                        // input red.
                        if (result == null || !TextUtils.equals(result.getState(), "success") || !CollectionUtils.isNotEmpty(result.getTxn())) {
                            SessionHelper.handleStateError(context, result);
                            orderNumberInput.setBackgroundResource(R.drawable.edit_text_error);
                            showTip(ErrorMessages.getErrorMessage(context, result));
                            return;
                        }

                        // The input is cleared before navigation, and only the first transaction
                        // is opened even if several match.
                        clearInput();
                        OrdersFragment.openOrderDetail(context, result.getTxn().get(0));
                    }
                });
    }

    private void openScanner() {
        // Clears the input and hides the keyboard before the scanner starts, passing request_code
        // 2 as an extra.
        clearInput();
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        intent.putExtra("request_code", 2);
        startActivity(intent);
    }

    @Subscribe
    public void onDrawerStateChanged(Integer state) {
        if (state == 52) {
            hideKeyboard();
        }
    }

    @Subscribe
    public void clearTransactionID(Integer result) {
        if (result == 54) {
            clearInput();
        }
    }
}
