/*
 * Shows a redeemed coupon record read from the "consumerecord" extra. The rows show its name,
 * terms, validity, a fixed redeemed status, the redeem time and the cashier terminal code from
 * UserSession. A more-details link is shown and wired to CouponDetailH5Activity only when the
 * record has a non-empty detail URL. The toolbar's up arrow just goes back.
 */
package com.rensatia.alicashier.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.DetailItemView;

public class CouponDetailActivity extends NetworkTipActivity {

    @BindView(R.id.coupon_name_tv)
    TextView mCouponName;
    @BindView(R.id.coupon_terms)
    DetailItemView mCouponTerms;
    @BindView(R.id.valid_period)
    DetailItemView mValidPeriod;
    @BindView(R.id.coupon_status)
    DetailItemView mCouponStatus;
    @BindView(R.id.reddeemed_time)
    DetailItemView mReddeemedTime;
    @BindView(R.id.cashier_id)
    DetailItemView mCashierId;
    @BindView(R.id.more_details_tv)
    TextView mMoreDetails;

    /**
     * Record taken from the intent. It stays null if the extra is missing, and then every row
     * keeps its layout text.
     */
    private ConsumeRecord consumeRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_details);
        ButterKnife.bind(this);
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

        // Read after ButterKnife.bind, so the bound views exist when they are filled below.
        consumeRecord = getIntent().getParcelableExtra("consumerecord");
        if (consumeRecord != null) {
            mCouponName.setText(consumeRecord.getCouponName());
            mCouponTerms.setLineOneItemValue(consumeRecord.getUseCondition());
            String valid = DateUtils.formatDateGmt8FromString(consumeRecord.getEffectTime())
                    + " ~ " +
                    DateUtils.formatDateGmt8FromString(consumeRecord.getExpireTime());
            mValidPeriod.setLineOneItemValue(valid);
            // The status is always the redeem-success string; it is not taken from the record.
            mCouponStatus.setLineOneItemValue(getString(R.string.redeem_success));
            // The redeem time uses formatTimeDateGmt8FromString, a different DateUtils formatter
            // from the one used for the validity dates.
            mReddeemedTime.setLineOneItemValue(
                    DateUtils.formatTimeDateGmt8FromString(consumeRecord.getConsumeTime()));
            // The cashier row comes from the session, not from the record.
            mCashierId.setLineOneItemValue(UserSession.getTermCodeTrimmed(this));
        }

        // This runs outside the null check above, so it checks the record again.
        if (consumeRecord != null && consumeRecord.getDetailUrl() != null && !TextUtils.isEmpty(consumeRecord.getDetailUrl())) {
            mMoreDetails.setVisibility(View.VISIBLE);
            // The click listener is set only in this branch, so without a URL the link has no
            // handler.
            mMoreDetails.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-reads the field at tap time before building the intent.
                    if (consumeRecord != null
                            && !TextUtils.isEmpty(consumeRecord.getDetailUrl())) {
                        Intent intent = new Intent(getBaseContext(), CouponDetailH5Activity.class);
                        intent.putExtra("more_url", consumeRecord.getDetailUrl());
                        startActivity(intent);
                    }
                }
            });
        }
    }
}
