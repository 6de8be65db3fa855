/*
 * Prefills merchant ID, merchant name and terminal ID from intent extras and writes them into the
 * app-wide MerchantEntry at once. Tapping Next writes any edits again, then opens
 * IndustryActivity. EmailAuthActivity later reads these values from the same stored entry to build
 * the registration request.
 */
package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.model.MerchantEntry;

/**
 * Merchant and terminal info screen.
 */

public class DeviceInfoActivity extends NetworkTipActivity implements View.OnClickListener {

    private EditText merchantIdInput;
    private EditText merchantNameInput;
    private EditText terminalIdInput;


    /**
     * Trimmed field text overwrites the entry's merchant number, name and username; the terminal
     * ID is stored as the username. Empty fields are stored as empty strings rather than skipped.
     */
    private void saveMerchantInfo() {
        MerchantEntry entry = EvoCashierApp.getMerchantEntry();
        entry.setMerNum(merchantIdInput.getText().toString().trim());
        entry.setMerName(merchantNameInput.getText().toString().trim());
        entry.setUsername(terminalIdInput.getText().toString().trim());
        // Writing the entry back keeps the app-wide copy current for the screens that follow.
        EvoCashierApp.setMerchantEntry(entry);
    }

    private void fillFromIntent() {
        // A missing extra gives null, which the field shows as empty text.
        merchantIdInput.setText(getIntent().getStringExtra("merchant_id"));
        merchantNameInput.setText(getIntent().getStringExtra("merchant_name"));
        terminalIdInput.setText(getIntent().getStringExtra("terminal_id"));
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        // Only the Next button is registered with this listener.
        if (vId == R.id.action_next) {
            saveMerchantInfo();
            // forward to next screen.
            Intent intent = new Intent(this, IndustryActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        merchantIdInput = (EditText) findViewById(R.id.device_info_mid);
        merchantNameInput = (EditText) findViewById(R.id.device_info_merchant);
        terminalIdInput = (EditText) findViewById(R.id.device_info_terminal);
        findViewById(R.id.action_next).setOnClickListener(this);

        // Fill in info from intent.
        fillFromIntent();
        // Store the info in the merchant entry.
        saveMerchantInfo();
    }
}
