/*
 * Shows the app's about screen: a fixed version label, an optional new-version banner, and entries
 * for checking updates and sending feedback. onCreate binds the views and click listeners, then
 * calls showUpdateHint. That method reads the stored newer version from AppPrefs and shows the
 * banner only when that version sorts after the built-in one. Clicks go through the shared
 * onClick, which either starts an AppUpdater download from the stored app URL or opens
 * FeedbackActivity.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.update.AppUpdater;
import com.rensatia.alicashier.util.AppPrefs;

public class AboutActivity extends NetworkTipActivity implements View.OnClickListener {

    private TextView versionText;
    private LinearLayout updateLayout;
    private TextView feedbackEntry, hiddenTextView;

    private void hideUnusedViews() {
        if (TextUtils.equals("boccc", "ali")) {
            hiddenTextView.setVisibility(View.GONE);
            feedbackEntry.setVisibility(View.GONE);
        }
    }

    /**
     * The banner is hidden first, so a missing or older stored version leaves it hidden, and a
     * null layout skips everything. String.compareTo orders versions character by character: a
     * stored "1.3.0" shows the banner, while "1.2.0" itself does not.
     */
    public void showUpdateHint() {
        String version = AppPrefs.getInstance().getNewVersion(EvoCashierApp.getSharedContext());
        if (updateLayout != null) {
            updateLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(version)) {
                if (version.compareTo("1.2.0") > 0) {
                    updateLayout.setVisibility(View.VISIBLE);
                    TextView textView = updateLayout.findViewById(R.id.text_info);
                    // The stored version fills the placeholder in the settings_has_new_version
                    // string.
                    textView.setText(String.format(getString(R.string.settings_has_new_version), version));
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_check_update:
                // The download URL comes from AppPrefs and is handed to AppUpdater as stored.
                String url = AppPrefs.getInstance().getAppUrl(EvoCashierApp.getSharedContext());
                new AppUpdater(this).downloadApk(url);
                break;
            case R.id.btn_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                break;

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        versionText = findViewById(R.id.text_version);

        TextView copyrightText = findViewById(R.id.text_copyright);
        updateLayout = findViewById(R.id.layout_update);
        hiddenTextView = findViewById(R.id.text_terms_of_use);
        feedbackEntry = findViewById(R.id.btn_feedback);

        // The label is fixed text, and the same literal is the baseline in showUpdateHint, so the
        // two must change together.
        versionText.setText("1.2.0");

        findViewById(R.id.btn_feedback).setOnClickListener(this);
        findViewById(R.id.btn_check_update).setOnClickListener(this);
        findViewById(R.id.text_info).setOnClickListener(this);
        // Runs after updateLayout is assigned above, because showUpdateHint reads that field.
        showUpdateHint();
        hideUnusedViews();
    }
}
