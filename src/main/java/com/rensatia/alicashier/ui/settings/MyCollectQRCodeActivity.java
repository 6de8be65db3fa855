/*
 * Shows the user's collection QR code in a web page whose URL is built from the API base URL, the
 * session token, a timestamp and the device locale. It swaps in its own layout through
 * setContentView and adds a toolbar action that opens CollectQRCodeHelpActivity.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.base.WebPageActivity;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.UserSession;

import java.util.Locale;

public class MyCollectQRCodeActivity extends WebPageActivity {

    @Override
    public void setContentView(View view) {
        // The view passed in is not used; this activity's own layout is inflated in its place.
        setContentView(R.layout.activity_my_collect_qr_code);
        TextView hiddenTextView = findViewById(R.id.txt_b);
        if (TextUtils.equals("ali", "bea")) {
            hiddenTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(getString(R.string.my_collect_qr_code_title));
        configureToolbar(getString(R.string.my_collect_qr_code_title),
                getString(R.string.collect_qr_code_help_title),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The help page is started from the application context rather than from
                        // this activity.
                        startActivity(new Intent(getApplicationContext(), CollectQRCodeHelpActivity.class));
                    }
                }, true);

        String url = ApiClient.baseUrl("https://api.paydesk.example/") + "app/collectqr?";
        String token = UserSession.getToken2(this);
        String paymentType = "alipay";
        // Locale.toString joins language and country with an underscore, for example "en_US" for
        // US English, and is sent as the local parameter.
        String locale = Locale.getDefault().toString();
        // The p parameter is fixed to "alipay", and transtime is the compact timestamp from
        // DateUtils.
        String queryString = String.format("transtime=%s&token=%s&p=%s&local=%s",
                DateUtils.getCurrentCompactTimestamp(), token, paymentType, locale);
        loadPage(url + queryString);
    }
}
