/*
 * Shows one verified coupon and lets the cashier redeem it. onCreate reads the coupon from the
 * "coupon" extra, binds the views and fills in the name, id, terms and validity period. The redeem
 * button calls requestRedeem, which sends a consume request. On a "success" state it passes the
 * returned record to openSuccessPage, and any other outcome shows a tip. The couponModel field set
 * in onCreate is later read by both the click handler and the request.
 */
package com.rensatia.alicashier.ui.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.model.CouponVerifyModel;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.DetailItemView;
import com.rensatia.alicashier.view.ProgressButton;

import java.util.LinkedHashMap;
import java.util.Map;

public class CouponConfirmActivity extends NetworkTipActivity
        implements View.OnClickListener {
    @BindView(R.id.redeem_btn)
    ProgressButton mRedeemBtn;
    @BindView(R.id.coupon_name_tv)
    TextView mCouponName;
    @BindView(R.id.coupon_id)
    DetailItemView mCouponId;
    @BindView(R.id.coupon_terms)
    DetailItemView mCouponTerms;
    @BindView(R.id.valid_period)
    DetailItemView mValidPeriod;
    @BindView(R.id.more_details_tv)
    TextView mMoreDetails;

    /**
     * Coupon from the "coupon" intent extra. Its id is the couponId sent on redeem, and its detail
     * URL decides whether the more-details link is shown and opens.
     */
    private CouponVerifyModel couponModel;

    private void requestRedeem() {
        // The button stays in its loading state until a callback below calls endLoading. Both the
        // success and the failure branch end it.
        mRedeemBtn.startLoading();
        // LinkedHashMap keeps the parameters in insertion order: token, transtime, couponId,
        // traceNum.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("couponId", couponModel.getCouponID());
        // A new trace number is generated on each call, so every tap of redeem sends a different
        // one.
        params.put("traceNum", OrderNoUtils.generateOrderNo());

        ApiClient.getService().consumeCoupon(params).enqueue(new ApiCallback<ConsumeRecord>(this) {
            @Override
            public void onSuccess(Context context, ConsumeRecord result) {
                mRedeemBtn.endLoading();
                // TextUtils.equals accepts a null state, so a record with no state goes to the
                // error branch instead of throwing.
                if (result != null && TextUtils.equals(result.getState(), "success")) {
                    openSuccessPage(result);
                } else {
                    // Any non-success result, including a null one, is turned into a message by
                    // ErrorMessages.
                    showTip(ErrorMessages.getErrorMessage(context, result));
                }
            }

            @Override
            public void onFailure(Context context, String errorMessage) {
                mRedeemBtn.endLoading();
                // On a transport failure errorMessage is not shown; the generic no-network tip is
                // shown instead.
                showNoNetworkTip();
            }
        });
    }

    private void openSuccessPage(ConsumeRecord consumeRecord) {
        Intent intent = new Intent(this, RedeemSuccessActivity.class);
        intent.putExtra("consumerecord", consumeRecord);
        startActivity(intent);
        // Closes this screen after handing the record to the success page, so going back from
        // there does not land on the coupon just redeemed.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_confirm);

        // The view fields below are filled only when this extra is present.
        couponModel = getIntent().getParcelableExtra("coupon");
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks MainActivity to open at position 2 before the back press leaves this
                // screen.
                MainActivity.launchAtPosition(CouponConfirmActivity.this, 2);
                onBackPressed();
            }
        });

        if (couponModel != null) {
            mCouponName.setText(couponModel.getCouponName());
            mCouponId.setLineTwoItemName(couponModel.getCouponID());
            mCouponTerms.setLineTwoItemName(couponModel.getUseCondition());
            // The period reads "start ~ end", with each end formatted by formatDateGmt8FromString
            // from the model's raw time strings.
            String valid = DateUtils.formatDateGmt8FromString(couponModel.getEffectTime())
                    + " ~ " +
                    DateUtils.formatDateGmt8FromString(couponModel.getExpireTime());
            mValidPeriod.setLineTwoItemName(valid);
        }
        mRedeemBtn.setOnClickListener(this);
        mMoreDetails.setOnClickListener(this);

        // The link keeps its layout visibility unless the coupon has a non-empty detail URL.
        if (couponModel.getDetailUrl() != null && !TextUtils.isEmpty(couponModel.getDetailUrl())) {
            mMoreDetails.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.redeem_btn:
                requestRedeem();
                break;
            case R.id.more_details_tv:
                // The URL is checked again at click time, so the details page opens only with a
                // non-empty URL.
                if (couponModel.getDetailUrl() != null
                        && !TextUtils.isEmpty(couponModel.getDetailUrl())) {
                    Intent intent = new Intent(this, CouponDetailH5Activity.class);
                    intent.putExtra("more_url", couponModel.getDetailUrl());
                    startActivity(intent);
                }
                break;
        }
    }
}
