/*
 * Fragment where the cashier types or scans a coupon id and looks it up. Typing enables the search
 * button, which is visible only while the input has focus. searchCoupon sends a verify request; on
 * a "success" state it clears the input, finishes the host activity and opens
 * CouponConfirmActivity with the returned model. The scan button clears the input, starts
 * CaptureActivity and finishes the host. The fragment registers with the default EventBus between
 * onViewCreated and onDestroyView, and acts on Integer events 52 and 55.
 */
package com.rensatia.alicashier.ui.coupon;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.TipFragment;
import com.rensatia.alicashier.model.CouponVerifyModel;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.util.SimpleTextWatcher;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.zxing.activity.CaptureActivity;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.LinkedHashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * A simple {@link androidx.fragment.app.Fragment} subclass.
 * Use the {@link CouponFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class CouponFragment extends TipFragment
        implements View.OnClickListener {
    @BindView(R.id.scan_btn)
    Button mScanBtn;
    @BindView(R.id.search_btn)
    ProgressButton mSearchBtn;
    @BindView(R.id.coupon_edt)
    EditText mCouponIDEdt;
    @BindView(R.id.request_focus)
    View mRequestFocusEdt;

    /**
     * Any edit restores the normal background, undoing the error background set after a failed
     * search. It also enables search only for non-empty text.
     */
    private SimpleTextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            mCouponIDEdt.setBackgroundResource(R.drawable.shape_edittext_flat_blue);
            mSearchBtn.setEnabled(s.toString().length() > 0);
        }
    };

    /**
     * Does nothing unless the activity and all three views are present.
     */
    private void hideKeyboardAndResetFocus() {
        if (getActivity() != null
                && mCouponIDEdt != null
                && mSearchBtn != null
                && mRequestFocusEdt != null) {
            InputMethodManager imm = (InputMethodManager) EvoCashierApp.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mCouponIDEdt.getWindowToken(), 0);
            mRequestFocusEdt.requestFocus();
            mCouponIDEdt.clearFocus();
            // The button is hidden only if the input really lost focus.
            if (!mCouponIDEdt.hasFocus()) {
                mSearchBtn.setVisibility(View.GONE);
            }
        }
    }

    @Subscribe
    public void onDrawerStateChanged(Integer position) {
        // Receives every Integer posted on the default EventBus while registered; only 52 acts.
        if (position == 52) {
            hideKeyboardAndResetFocus();
        }
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment CouponFragment.
     */
    public static CouponFragment newInstance() {
        CouponFragment fragment = new CouponFragment();
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mScanBtn.setOnClickListener(this);
        mSearchBtn.setOnClickListener(this);
        // The fragment starts with the input unfocused, so the search button appears only once the
        // input gains focus through the listener below.
        mRequestFocusEdt.requestFocus();
        mCouponIDEdt.clearFocus();
        mCouponIDEdt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                mSearchBtn.setVisibility(hasFocus ? View.VISIBLE : View.GONE);
            }
        });
        mCouponIDEdt.addTextChangedListener(textWatcher);
        // Unregistered in onDestroyView, so events reach this fragment only while its views are
        // bound.
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void clearCouponID(Integer integer) {
        // Receives the same Integer posts as onDrawerStateChanged; only 55 clears the input.
        if (integer == 55) {
            clearCouponInput();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coupon, container, false);
    }

    @Override
    public void onDestroyView() {
        // Unregistering first stops further event handling while the views are torn down.
        EventBus.getDefault().unregister(this);
        if (textWatcher != null) {
            mCouponIDEdt.removeTextChangedListener(textWatcher);
        }
        if (mSearchBtn != null) {
            // Resets the loading state in case a request was still pending.
            mSearchBtn.endLoading();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.scan_btn:
                startScan();
                break;
            case R.id.search_btn:
                searchCoupon();
                break;
        }
    }

    private void searchCoupon() {
        // Captured before the request and final, so the callback can put the typed id onto the
        // result.
        final String couponId = mCouponIDEdt.getText().toString();
        mSearchBtn.startLoading();
        Map<String, String> params = new LinkedHashMap<>();
        // Same parameter set and order as the consume request, with the typed id as couponId.
        params.put("token", UserSession.getToken2(getActivity()));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("couponId", couponId);
        params.put("traceNum", OrderNoUtils.generateOrderNo());

        ApiClient.getService().verifyCoupon(params).enqueue(new ApiCallback<CouponVerifyModel>(getActivity()) {
            @Override
            public void onSuccess(Context context, CouponVerifyModel result) {
                mSearchBtn.endLoading();
                if (result != null && TextUtils.equals(result.getState(), "success")) {
                    clearCouponInput();
                    // The confirm screen shows and redeems by getCouponID(), so the id typed here
                    // is stored on the model.
                    result.setCouponID(couponId);
                    // The host activity is finished before the confirm screen starts from the
                    // fragment's context.
                    CouponFragment.this.getActivity().finish();
                    startConfirmActivity(CouponFragment.this.getContext(), result);
                } else {
                    // The error background stays until the next edit, when textWatcher resets it.
                    mCouponIDEdt.setBackgroundResource(R.drawable.shape_edittext_error);
                    showTip(ErrorMessages.getErrorMessage(context, result));
                }
            }

            @Override
            public void onFailure(Context context, String errorMessage) {
                mSearchBtn.endLoading();
                showNoNetworkTip();
            }
        });
    }

    private void startScan() {
        clearCouponInput();
        Intent intent = new Intent(getActivity(), CaptureActivity.class);
        // request_code 4 travels as a plain extra and startActivity is used, so no result comes
        // back here.
        intent.putExtra("request_code", 4);
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Static, so any caller with a Context can open the confirm page; the model travels as the
     * "coupon" extra that CouponConfirmActivity reads.
     */
    public static void startConfirmActivity(Context context, CouponVerifyModel couponVerifyModel) {
        Intent intent = new Intent(context, CouponConfirmActivity.class);
        intent.putExtra("coupon", couponVerifyModel);
        context.startActivity(intent);
    }

    /**
     * Hides the keyboard, then empties the text; through textWatcher this also disables the search
     * button.
     */
    private void clearCouponInput() {
        if (getActivity() != null && mCouponIDEdt != null) {
            hideKeyboardAndResetFocus();
            mCouponIDEdt.setText("");
        }
    }
}
