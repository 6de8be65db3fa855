/*
 * Shows the support page, built by ApiUrls from a relative path, in the web view titled with the
 * settings_support string.
 */
package com.rensatia.alicashier.ui.settings;

import android.os.Bundle;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.WebPageActivity;
import com.rensatia.alicashier.util.ApiUrls;

public class SupportActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.settings_support));
        loadPage(ApiUrls.buildUrl("alipay/"));
    }
}
