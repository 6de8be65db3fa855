/*
 * Shows a screen with a toolbar and a confirm button; the toolbar's navigation icon and the
 * confirm button both call onBackPressed.
 */
package com.rensatia.alicashier.ui.refund;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.view.ProgressButton;

public class RefundNotSupportActivity extends NetworkTipActivity {
    @BindView(R.id.confirm)
    ProgressButton confirm;
    @BindView(R.id.toolbar)
    Toolbar toolbar;


    private void setupToolbar() {
        setSupportActionBar(toolbar);
        // Shows the up arrow but hides the action bar title.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Confirm is enabled explicitly here rather than left to its default state.
        confirm.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_not_support);
        // Binding must come before setupToolbar, which reads the bound toolbar and confirm fields.
        ButterKnife.bind(this);
        setupToolbar();
    }

    @OnClick(R.id.confirm)
    public void onViewClicked() {
        onBackPressed();
    }
}
