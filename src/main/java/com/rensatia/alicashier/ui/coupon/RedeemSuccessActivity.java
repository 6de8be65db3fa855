/*
 * Fills in the coupon name and redemption time from the record. The more-details link is shown
 * only when the record has a detail URL, and it opens CouponDetailH5Activity with that URL. Every
 * other click ends in onBackPressed.
 */
package com.rensatia.alicashier.ui.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.ConsumeRecord;
import com.rensatia.alicashier.util.DateUtils;

/**
 * Shown once a coupon is redeemed. It expects the ConsumeRecord under the "consumerecord" extra;
 * done, up and back all return to the coupon tab.
 */
public class RedeemSuccessActivity extends NetworkTipActivity implements View.OnClickListener {

    private ConsumeRecord consumeRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_success);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(this);

        // This can be null if the extra is absent; then no text is set here and the more-details
        // link is not made visible or clickable.
        consumeRecord = getIntent().getParcelableExtra("consumerecord");
        TextView more = findViewById(R.id.more_details_tv);
        if (consumeRecord != null) {
            ((TextView) findViewById(R.id.coupon_name_tv)).setText(consumeRecord.getCouponName());
            ((TextView) findViewById(R.id.reddeemed_time)).setText(
                    DateUtils.formatTimeDateGmt8FromString(consumeRecord.getConsumeTime()));
            // The listener is set only here, so the more_details_tv branch of onClick runs only
            // with a non-null record and a non-empty URL.
            if (!TextUtils.isEmpty(consumeRecord.getDetailUrl())) {
                more.setVisibility(View.VISIBLE);
                more.setOnClickListener(this);
            }
        }
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.more_details_tv) {
            Intent intent = new Intent(this, CouponDetailH5Activity.class);
            intent.putExtra("more_url", consumeRecord.getDetailUrl());
            startActivity(intent);
        } else {
            // Both the toolbar's navigation and the done button land here.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen at position 2 and finishes this one, instead of returning to the
        // previous screen.
        MainActivity.launchAtPosition(this, 2);
        finish();
    }
}
