/*
 * Shows a full-screen notice that slides up over the previous screen when it opens and slides back
 * down when it finishes; its close icon hands control to SessionHelper.close.
 */
package com.rensatia.alicashier.ui.login;

import android.os.Bundle;
import android.view.View;

import com.rensatia.alicashier.base.BaseActivity;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.R;

public class TokenNotFoundActivity extends BaseActivity {
    @Override
    public void finish() {
        super.finish();

        // The exit animation is set after super.finish, so it replaces the default transition on
        // every call to finish.
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_token_not_found);
        findViewById(R.id.icon_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionHelper.close(TokenNotFoundActivity.this);
            }
        });

        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
    }
}
