package com.rensatia.alicashier.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;

/**
 * The merchant's registration was received; once it is approved the store is activated with its
 * store ID, so the cashier goes on to store activation.
 */
public class SignSuccessActivity extends NetworkTipActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_success);
        findViewById(R.id.sign_success_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SignSuccessActivity.this, WelcomeActivity.class);
                // NEW_TASK with CLEAR_TASK empties the task, so back from activation can't reach
                // the registration screens.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
