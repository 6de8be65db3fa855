package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.base.BaseActivity;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.UserSession;
import com.telbelia.configuration.TerminalConfiguration;

/**
 * Launcher: a store with a saved session goes to the main screen; a payment terminal with none
 * registers its merchant first, with the terminal's id filled in; any other device goes to store
 * activation.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved token is checked first, so a terminal with a session also goes straight to the
        // main screen.
        if (!TextUtils.isEmpty(UserSession.getToken2(this))) {
            startActivity(new Intent(this, MainActivity.class));
        } else if (DeviceUtils.hasTerminalServices(this)) {
            Intent intent = new Intent(this, DeviceInfoActivity.class);
            // The terminal's id goes along to fill in the registration.
            intent.putExtra("terminal_id", TerminalConfiguration.getTerminalConfiguration(this).getTerminalId());
            startActivity(intent);
        } else {
            startActivity(new Intent(this, WelcomeActivity.class));
        }
        // Finished in every branch, so back never returns here.
        finish();
    }
}
