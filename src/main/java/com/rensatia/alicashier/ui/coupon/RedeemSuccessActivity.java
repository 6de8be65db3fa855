package com.rensatia.alicashier.ui.coupon;

import android.os.Bundle;
import android.widget.TextView;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.ConsumeRecord;

/**
 * Shown after a coupon is redeemed (extra "consumerecord"); the button returns to the coupon tab.
 */
public class RedeemSuccessActivity extends NetworkTipActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem_success);
        ConsumeRecord record = getIntent().getParcelableExtra("consumerecord");
        if (record != null) {
            ((TextView) findViewById(R.id.coupon_name_tv)).setText(record.getCouponName());
        }
        findViewById(R.id.redeem_btn).setOnClickListener(v -> {
            MainActivity.launchAtPosition(this, 2);
            finish();
        });
    }
}
