package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.base.BaseActivity;
import com.rensatia.alicashier.util.UserSession;

/**
 * Launcher: a store with a saved session goes to the main screen, any other to store activation.
 */
public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean loggedIn = !TextUtils.isEmpty(UserSession.getToken(this));
        startActivity(new Intent(this, loggedIn ? MainActivity.class : WelcomeActivity.class));
        finish();
    }
}
