/*
 * Loads the refund help page in a web view titled from resources, with the session token, current
 * compact timestamp and app name filled into the query. ApiUrls.buildUrl turns that path into the
 * URL that gets loaded.
 */
package com.rensatia.alicashier.ui.refund;

import android.os.Bundle;

import com.rensatia.alicashier.base.WebPageActivity;
import com.rensatia.alicashier.util.ApiUrls;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.R;

public class RefundHelpActivity extends WebPageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.refund_help_title);
        setPageTitle(title);

        String url = "app/refundhelp?token=%s&transtime=%s&p=%s";
        // The arguments follow the placeholder order: token, transtime, then p.
        url = String.format(
                url, UserSession.getToken2(this),
                DateUtils.getCurrentCompactTimestamp(), getString(R.string.app_name));

        String s = ApiUrls.buildUrl(url);
        loadPage(s);
    }
}
