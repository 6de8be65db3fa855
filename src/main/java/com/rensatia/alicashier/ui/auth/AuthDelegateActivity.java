/*
 * Receives an external transaction request intent and passes it to the shared AuthSession. In
 * onCreate it sets the layout and then builds the request. AuthSession parses the intent first,
 * and if that yields null, a request is assembled from individual string extras. While the
 * activity is resumed the screen stays on, and back presses are ignored while any
 * BusyStateProvider fragment reports busy.
 */
package com.rensatia.alicashier.ui.auth;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.auth.AuthSession;
import com.rensatia.alicashier.auth.BusyStateProvider;
import com.rensatia.alicashier.auth.DelegateRequest;
import com.rensatia.alicashier.auth.DelegateRequestQueue;
import com.rensatia.alicashier.auth.StatusBarUtils;
import com.rensatia.alicashier.base.ReceiptPrintActivity;

import java.util.List;

public class AuthDelegateActivity extends ReceiptPrintActivity {
    @SuppressWarnings("unused")
    private static final String TAG = AuthDelegateActivity.class.getSimpleName();

    public boolean handled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        StatusBarUtils.setTranslucent(getWindow());

        setContentView(R.layout.activity_custom_page);
        handleRequest();
    }

    @Override
    protected void onPrintServiceConnected() {

    }

    @Override
    protected void onPrintDone() {
        handled = false;
    }

    private void handleRequest() {
        DelegateRequest request = AuthSession.getInstance().parseRequest(this, getIntent());
        if (request == null) {
            // Fallback path: any extra may be null if absent, and the two arrays below pair keys
            // with values by position, so their orders must match.
            String transCurrency = getIntent().getStringExtra("transCurrency");
            String storeID = getIntent().getStringExtra("storeID");
            String termID = getIntent().getStringExtra("termID");
            String transAmt = getIntent().getStringExtra("transAmt");
            String payment_brand = getIntent().getStringExtra("paymentBrand");
            String orderNum = getIntent().getStringExtra("orderNum");
            String transType = getIntent().getStringExtra("transType");
            // transType defaults to "paut" when it is missing or empty.
            request = DelegateRequestQueue.createRequest(this,
                !TextUtils.isEmpty(transType) ? transType : "paut",
                new String[]{"transCurrency", "storeID", "termID", "paymentBrand", "transAmt", "orderNum"},
                new String[]{transCurrency, storeID, termID, payment_brand, transAmt, orderNum});
            request.toString();
        }
        // Both paths converge here, so AuthSession receives a request whether it was parsed or
        // built.
        AuthSession.getInstance().handleRequest(request);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is added on resume and cleared on pause, so the screen stays on only while the
        // activity is in the foreground.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        org.greenrobot.eventbus.EventBus.getDefault().post(53);
    }

    @Override
    public void onBackPressed() {
        // check if any fragment is busying
        List<androidx.fragment.app.Fragment> fragments = getSupportFragmentManager().getFragments();
        // With a null fragment list, default back handling runs. Otherwise it runs only when no
        // BusyStateProvider fragment reports busy.
        if (fragments != null) {
            boolean busying = false;
            // Every fragment is checked and the results are ORed, so one busy fragment is enough
            // to swallow the back press; fragments reporting false and true give busying true.
            for (androidx.fragment.app.Fragment fragment : fragments) {
                if (fragment != null && fragment instanceof BusyStateProvider) {
                    busying |= ((BusyStateProvider) fragment).isBusy();
                }
            }
            if (busying)
                return;
        }
        super.onBackPressed();
    }
}
