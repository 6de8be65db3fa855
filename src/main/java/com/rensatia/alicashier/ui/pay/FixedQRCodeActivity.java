/*
 * Shows the store's fixed QR code for the amount passed in the "amount" extra. The title and the
 * amount with its currency symbol are set first. Then a 700 by 700 QR code of the store code and
 * the padded amount is drawn, and the progress bar is hidden.
 */
package com.rensatia.alicashier.ui.pay;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;

/**
 * The store's fixed collection code with the amount to pay: a QR code of the internal store code
 * and the amount in padded cents, "storeCode:amount".
 */
public class FixedQRCodeActivity extends NetworkTipActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_pay);
        String amount = getIntent().getStringExtra("amount");
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.text_qrcode_scan_to_pay);
        ((TextView) findViewById(R.id.tv_qr_amount)).setText(getString(R.string.keypad_screen_currency_amount,
                UserSession.getCurrencySymbol(this), amount));
        // For example, store code "S1" and amount "12.34" in a two-decimal currency give
        // "S1:000000001234". With a null logo the plain QR code comes back, or null when it can't
        // be encoded.
        Bitmap qr = QrCodeEncoder.createQrCode(UserSession.getIntStoreCode2(this) + ":"
                + AmountUtils.toPaddedCents(amount, this), 700, 700, null);
        ((ImageView) findViewById(R.id.iv_qr_image)).setImageBitmap(qr);
        // The code is drawn synchronously above, so the loading indicator has no more work to show
        // once onCreate reaches here.
        findViewById(R.id.pb_qr_pay).setVisibility(android.view.View.GONE);
    }
}
