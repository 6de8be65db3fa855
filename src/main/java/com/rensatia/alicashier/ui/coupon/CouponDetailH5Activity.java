package com.rensatia.alicashier.ui.coupon;

import android.os.Bundle;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.WebPageActivity;

/**
 * A coupon's details page: the URL the coupon carries (extra "more_url").
 */
public class CouponDetailH5Activity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.app_name));
        loadPage(getIntent().getStringExtra("more_url"));
    }
}
