/*
 * Opens the failure screen for a payment. start() packs the failure text and type into the intent,
 * and onCreate hands both to a PayFailedFragment placed in the container.
 */
package com.rensatia.alicashier.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.auth.PayFailedFragment;
import com.rensatia.alicashier.base.BaseActivity;

/**
 * The payment failure screen: the failure text and the layout of its type ("pay_fail_a" to
 * "pay_fail_j"), drawn by PayFailedFragment.
 */
public class PayFailActivity extends BaseActivity {

    /**
     * The type chooses which failure layout PayFailedFragment draws, and failTip is the text it
     * shows.
     */
    public static void start(Context context, String failTip, String type) {
        Intent intent = new Intent(context, PayFailActivity.class);
        intent.putExtra("fail_tip", failTip);
        intent.putExtra("fail_type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        // On a recreation the fragment manager restores the fragment itself, so a new one is built
        // and configured only on the first creation.
        if (savedInstanceState == null) {
            PayFailedFragment fragment = new PayFailedFragment();
            fragment.setFailure(getIntent().getStringExtra("fail_tip"), getIntent().getStringExtra("fail_type"));
            getSupportFragmentManager().beginTransaction().replace(R.id.pay_fail_container, fragment).commit();
        }
    }
}
