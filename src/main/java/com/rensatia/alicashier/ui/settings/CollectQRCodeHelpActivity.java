/*
 * Shows the QR-code collection help page in the web view, passing the app name as the app query
 * parameter and titled with collect_qr_code_help_title.
 */
package com.rensatia.alicashier.ui.settings;

import android.os.Bundle;

import com.rensatia.alicashier.base.WebPageActivity;
import com.rensatia.alicashier.util.ApiUrls;
import com.rensatia.alicashier.R;

public class CollectQRCodeHelpActivity extends WebPageActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.collect_qr_code_help_title));
        loadPage(ApiUrls.buildUrl("pages/help/collect_qr_code_help.html?app=" + getString(R.string.app_name)));
    }
}
