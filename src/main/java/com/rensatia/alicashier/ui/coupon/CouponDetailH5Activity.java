package com.rensatia.alicashier.ui.coupon;

import android.os.Bundle;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.WebPageActivity;

/**
 * The coupon's detail page from its issuer; expects the page's URL under the "more_url" extra.
 */
public class CouponDetailH5Activity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.coupon_details_title));
        // Without the extra, loadPage is given null.
        loadPage(getIntent().getStringExtra("more_url"));
    }
}
