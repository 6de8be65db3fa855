/*
 * Confirms that feedback was sent. The toolbar's up arrow runs navigateToAbout, which starts
 * AboutActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this screen.
 */
package com.rensatia.alicashier.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;

public class FeedbackSuccessActivity extends NetworkTipActivity {

    /**
     * With CLEAR_TOP, an AboutActivity already on the back stack is brought forward and the
     * activities above it, such as FeedbackActivity, are closed. finish() also removes this
     * screen.
     */
    private void navigateToAbout() {
        Intent intent = new Intent(this, AboutActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_success);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToAbout();
            }
        });
    }
}
