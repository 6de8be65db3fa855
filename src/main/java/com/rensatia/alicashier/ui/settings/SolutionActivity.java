/*
 * Shows the payment method solution page in the web view and sends back presses to
 * MainActivity.launchAtHome.
 */
package com.rensatia.alicashier.ui.settings;

import android.os.Bundle;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.WebPageActivity;
import com.rensatia.alicashier.util.ApiUrls;

public class SolutionActivity extends WebPageActivity {

    @Override
    public void onBackPressed() {
        MainActivity.launchAtHome(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadPage(ApiUrls.buildUrl("pages/upgrade_alipay/"));
        setPageTitle(getString(R.string.payment_method_solution));
    }
}
