/*
 * Shows why a refund failed, with the message from the "fail_tip" extra, and offers one follow-up
 * action picked by the "fail_type" extra. The start helper builds the intent with both extras.
 * onCreate throws IllegalStateException when the type is missing or is neither "refund_fail_a" nor
 * "refund_fail_b", so every caller must pass one of those two.
 */
package com.rensatia.alicashier.ui.refund;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.R;

public class RefundFailActivity extends NetworkTipActivity {

    private ImageView icon;
    private TextView messageView;
    private Button actionButton;

    /**
     * Type a: failure image a, and the button returns to MainActivity through MainActivity.launch.
     */
    private void setupMainAction() {
        icon.setImageResource(R.drawable.refund_failure_a);
        actionButton.setText(R.string.failure_reason_a_button);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launch(RefundFailActivity.this);
            }
        });
    }

    /**
     * Type b: image b, and the button opens MainActivity through launchAtPosition with position 3.
     */
    private void setupSecondaryAction() {
        icon.setImageResource(R.drawable.img_failure_b);
        actionButton.setText(R.string.failure_reason_b_button);

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.launchAtPosition(RefundFailActivity.this, 3);
            }
        });
    }

    @Override
    public void showNoNetworkTip() {
        // Override to disable network tip
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_fail);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        icon = (ImageView) findViewById(R.id.failure_icon);
        messageView = (TextView) findViewById(R.id.failure_message);
        actionButton = (Button) findViewById(R.id.action);

        // A missing tip only leaves the message empty; unlike the type, it is not checked.
        messageView.setText(getIntent().getStringExtra("fail_tip"));

        String failType = getIntent().getStringExtra("fail_type");
        if (TextUtils.isEmpty(failType)) {
            // Fails at creation, so a wrong caller shows up at once instead of leaving a screen
            // with no action.
            throw new IllegalStateException();
        }

        switch (failType) {
            case "refund_fail_a":
                setupMainAction();
                break;
            case "refund_fail_b":
                setupSecondaryAction();
                break;
            default:
                throw new IllegalStateException();
        }

        overridePendingTransition(R.anim.slide_in_up, R.anim.hold);
    }

    /**
     * Needs one of the two type strings handled in onCreate, otherwise the activity throws when it
     * opens.
     */
    public static void start(Context context, String failTip, String type) {
        Intent intent = new Intent(context, RefundFailActivity.class);
        intent.putExtra("fail_type", type);
        intent.putExtra("fail_tip", failTip);
        context.startActivity(intent);
    }

}
