/*
 * Shows a registration-review status screen built from two intent extras. launch writes the error
 * code and register time under fixed keys, and onCreate reads them back under the same keys, so
 * both sides must change together.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.util.DateUtils;

/**
 * Shows that the merchant registration is under review.
 */

public class AuditActivity extends NetworkTipActivity {

    private TextView timeText;
    private TextView messageText;

    /**
     * EmailAuthActivity calls this for either review error code.
     */
    public static void launch(Context context, String errorMsg, String registerTime) {
        Intent intent = new Intent(context, AuditActivity.class);
        intent.putExtra("register_time", registerTime);
        intent.putExtra("error", errorMsg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        timeText = (TextView) findViewById(R.id.audit_time);
        messageText = (TextView) findViewById(R.id.audit_message);

        String registerTime = getIntent().getStringExtra("register_time");
        String errorMsg = getIntent().getStringExtra("error");

        // The raw register time string is shown after DateUtils formats it.
        timeText.setText(DateUtils.formatParsedTimeGmt8(registerTime));
        // Only the exact code "merchant_submitted_elsewhere" picks the elsewhere message; any
        // other value, null included, shows the under-review message.
        messageText.setText(TextUtils.equals(errorMsg, "merchant_submitted_elsewhere")
                ? R.string.audit_message_submitted_elsewhere : R.string.audit_message_under_review);
    }
}
