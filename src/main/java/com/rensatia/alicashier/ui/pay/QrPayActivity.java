/*
 * Runs one QR-code payment. onCreate reads the amount and the channel code from the intent and
 * calls requestPay, which sends a pre-authorization and turns the returned code into a bitmap. It
 * then starts a 70-second PayCountDownTimer. While ten or more seconds remain, each tick updates
 * the hint and sends an inquiry whenever the remaining seconds are a multiple of five; in the last
 * ten seconds it cancels the pay call and sends a cancel request whenever the remaining seconds
 * are a multiple of three. The inquiry, cancel and timer outcomes each start a success or failure
 * screen and finish the activity, and an ExcpTransRepo record written before the pre-auth is sent
 * is deleted or marked as those outcomes arrive.
 */
package com.rensatia.alicashier.ui.pay;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback2;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.api.QPRequest;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.dialog.LoadingDialog;
import com.rensatia.alicashier.dialog.MessageDialog;
import com.rensatia.alicashier.dialog.NegativeClickListener;
import com.rensatia.alicashier.dialog.PositiveClickListener;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.ExcpTransRepo;
import com.rensatia.alicashier.util.PaymentBrands;
import com.rensatia.alicashier.util.PayFailMessages;
import com.rensatia.alicashier.util.ResponseMessages;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.LoadingDotView;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;

/**
 * Receives button clicks from the dialogs this activity adds: id 11 retries the payment, while ids
 * 12 and 14 close the activity.
 */
public class QrPayActivity extends NetworkTipActivity implements NegativeClickListener, PositiveClickListener {

    public static final String TAG5 = QrPayActivity.class.getSimpleName();
    private ImageView qrImageView;
    private TextView amountView, hintView, titleView;
    private String amount, orderNum, channelCode;
    private LoadingDotView loadingView;
    private PayCountDownTimer countDownTimer;
    /**
     * Reused by showMessageDialog, so repeated countdown ticks change the text of one dialog
     * instead of stacking new ones.
     */
    private LoadingDialog messageDialog;
    /**
     * needsConfirmation is set by an inquiry that reports a consumer account with a pending code,
     * and it moves the countdown from the hint text to a dialog. qrDisplayed makes showTip do
     * nothing while a code is on screen.
     */
    private boolean needsConfirmation, qrDisplayed = false;
    private ProgressBar progressBar;
    private ViewGroup iconContainer;

    /**
     * payCall holds the latest pre-auth call. The two lists gather every cancel and inquiry call
     * ever sent, and nothing removes entries, so a cancel-all pass also visits calls that have
     * already finished.
     */
    Call<QPResponse> payCall;
    List<Call<QPResponse>> cancelPayCalls;
    List<Call<QPResponse>> queryPayCalls;
    /**
     * Only the first call creates the non-cancelable dialog and uses the title; later calls only
     * replace the message. commitAllowingStateLoss lets a timer tick add the dialog even after the
     * activity state has been saved.
     */
    private void showMessageDialog(String title, String message) {
        if (messageDialog != null) {
            messageDialog.setMessage(message);
            return;
        }

        messageDialog = LoadingDialog.newInstance(title, message);
        messageDialog.setCancelable(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialog, QrPayActivity.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Called only from the timer's onFinish. It cancels the pre-auth and every tracked cancel and
     * inquiry call, and the isCanceled checks skip calls that are already cancelled.
     */
    private void cancelAllCalls() {
        if (payCall != null && !payCall.isCanceled()) {
            payCall.cancel();
        }

        if (cancelPayCalls != null && !cancelPayCalls.isEmpty()) {
            for (Call<QPResponse> call : cancelPayCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }

        if (queryPayCalls != null && !queryPayCalls.isEmpty()) {
            for (Call<QPResponse> call : queryPayCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * Reverses the current order. Pending inquiries are cancelled first, so that no inquiry result
     * is handled alongside the reversal.
     */
    private void requestCancelPay() {
        if (TextUtils.isEmpty(orderNum)) {
            return;
        }

        if (queryPayCalls != null && !queryPayCalls.isEmpty()) {
            for (Call<QPResponse> call : queryPayCalls) {
                if (call != null && !call.isCanceled()) {
                    call.cancel();
                }
            }
        }

        QPRequest request = new QPRequest();
        request.CANC(orderNum);
        final Call<QPResponse> cancelPayCall = ApiClient.getService().cancelPayment(
                UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), request);
        cancelPayCall.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String detailMessage) {
                // On failure the record is kept and marked "fail", not deleted, and the failure
                // screen's message key depends on the channel.
                ExcpTransRepo.updateExcpTransResult(orderNum, "fail");
                stopCountDown();
                if (TextUtils.equals("UPI", channelCode)) {
                    PayFailActivity.start(context, getString(R.string.text_tran_failure_dialog_title), "pay_fail_a");
                } else {
                    PayFailActivity.start(context, getString(R.string.text_tran_failure_dialog_title), "pay_fail_j");
                }
                finish();
            }

            @Override
            public void onSuccess(Context context, QPResponse data) {
                // More than one cancel can be in flight, because one is sent at 9, 6 and 3 seconds
                // left. The first success deletes the record and cancels the others.
                ExcpTransRepo.deleteExcpTrans(orderNum);
                if (cancelPayCalls != null && !cancelPayCalls.isEmpty()) {
                    for (Call<QPResponse> call : cancelPayCalls) {
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    }
                }

                stopCountDown();
                // Code "00" means the reversal was accepted, which leads to the reversed screen;
                // any other answer leads to the failure screen chosen by channel.
                if (data != null && TextUtils.equals(data.getRespCode(), "00")) {
                    PayFailActivity.start(context, getString(R.string.text_tran_reversed_dialog_title), "pay_fail_b");
                } else if(TextUtils.equals("UPI", channelCode)) {
                    PayFailActivity.start(context, getString(R.string.text_tran_failure_dialog_title), "pay_fail_a");
                }else {
                    PayFailActivity.start(context, getString(R.string.text_tran_failure_dialog_title), "pay_fail_j");
                }
                finish();
            }
        });

        // The list is created lazily, after the first cancel call has been enqueued.
        if (cancelPayCalls == null) {
            cancelPayCalls = new ArrayList<>();
        }

        cancelPayCalls.add(cancelPayCall);
    }

    /**
     * Clears the field as well as cancelling the timer, and onBackPressed uses the null value as
     * the sign that back navigation is allowed again.
     */
    private void stopCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Called from onCreate and again from onPositiveClick(11) after a network error. It shows the
     * progress bar and hides the code and the hint until a response arrives.
     */
    private void requestPay() {
        loadingView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        qrImageView.setVisibility(View.GONE);
        hintView.setVisibility(View.GONE);

        // Channels other than ALP, WXP and UPI keep the generic scan-to-pay title.
        int resid = R.string.text_qrcode_scan_to_pay;
        switch (channelCode) {
            case "ALP":
                resid = R.string.text_alipay;
                break;
            case "WXP":
                resid = R.string.text_wechat;
                break;
            case "UPI":
                resid = R.string.text_qr_title;
                break;
            default:
                break;
        }
        titleView.setText(getString(resid));

        // 组织付款报文
        QPRequest request = new QPRequest();
        // The amount string goes through AmountUtils.toPaddedCents. The order number is taken from
        // this request so later inquiries and cancels refer to the same order, and the record is
        // stored before sending so an interrupted payment is still on record.
        request.PAUT(AmountUtils.toPaddedCents(amount, this), channelCode, UserSession.getCurrency2(this));
        orderNum = request.getOrderNum();
        ExcpTransRepo.insertExcpTrans(ExcpTransRepo.buildExcpTrans("PAUT", request));

        // 发送付款请求
        payCall = ApiClient.getService().preAuth(
                UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), request);
        payCall.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String detailMessage) {
                // No answer from the pre-auth means no order exists, so the record is dropped and
                // the retry/close dialog is shown.
                ExcpTransRepo.deleteExcpTrans(orderNum);
                showNetworkErrorDialog(context);
            }

            @Override
            public void onSuccess(Context context, QPResponse data) {
                // Either "00" or "09" counts as issued, but only when a non-empty code string came
                // back.
                if (data != null
                        && (TextUtils.equals(data.getRespCode(), "00")
                        || TextUtils.equals(data.getRespCode(), "09")) && !TextUtils.isEmpty(data.getQrcode())) {
                    qrDisplayed = true;
                    Bitmap qrBitmap;

                    // 根据不同通道构建二维码
                    switch (channelCode) {
                        case "ALP":
                            qrBitmap = QrCodeEncoder.createQrCode(data.getQrcode(), 700, 700,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.payment_logo_alipay));
                            break;
                        case "WXP":
                            qrBitmap = QrCodeEncoder.createQrCode(data.getQrcode(), 700, 700,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.payment_logo_wechat));
                            break;
                        case "GRB":
                            qrBitmap = QrCodeEncoder.createQrCode(data.getQrcode(), 700, 700,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.qr));
                            break;
                        default:
                            showChannelIcons();
                            qrBitmap = QrCodeEncoder.createQrCode(data.getQrcode(), 700, 700, null);
                            iconContainer.setVisibility(View.VISIBLE);
                            break;
                    }

                    progressBar.setVisibility(View.GONE);
                    qrImageView.setImageBitmap(qrBitmap);
                    qrImageView.setVisibility(View.VISIBLE);
                    hintView.setVisibility(View.VISIBLE);
                    loadingView.showLoading();

                    // 开启扫码付款倒计时
                    countDownTimer = new PayCountDownTimer(70000, 1000);
                    countDownTimer.start();
                    // A new code starts without the confirmation dialog, whatever an earlier
                    // attempt had set.
                    needsConfirmation = false;
                } else if (data != null) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    PayFailMessages.showPayFail(context, data);
                    showTip(ResponseMessages.getResponseMessage(context, data));
                } else {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    showNetworkErrorDialog(context);
                }
            }
        });
    }

    /**
     * An inner (non-static) class, so its callbacks read and change the activity's fields directly
     * and finish the activity.
     */
    class PayCountDownTimer extends CountDownTimer {

        public PayCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        // 扫码付款倒计时设置 70s
        @Override
        public void onFinish() {
            // When the timer runs out, all requests still in flight are cancelled, and the failure
            // screen always uses "pay_fail_a", whatever the channel.
            cancelAllCalls();
            PayFailActivity.start(QrPayActivity.this, getString(R.string.text_tran_failure_dialog_title), "pay_fail_a");
            finish();
        }

        // 默认每秒调用一次
        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates: 9999 ms gives 9, so that tick already falls into the
            // last-ten-seconds branch.
            long second = millisUntilFinished / 1000;
            if (second >= 10) {
                // The shown value is second - 10, so the visible count reaches 0 just as polling
                // stops and cancelling begins.
                if (needsConfirmation) {
                    hintView.setVisibility(View.GONE);
                    loadingView.endLoading();
                    showMessageDialog(getString(R.string.text_payment_confirmation),
                            getString(R.string.imulti_dialog_qrcode_sec, second - 10));
                } else {
                    hintView.setText(TextUtils.equals("WXP", channelCode)
                            ? getString(R.string.text_qr_scan_complete_wechat, second - 10)
                            : getString(R.string.text_qr_scan_complete, second - 10));
                }

                // 每5秒查一次单
                if (second % 5 == 0) {
                    queryPayStatus();
                }

            } else if (second < 10) {
                // 最后10秒内停止查单，每3秒发送撤销
                if (needsConfirmation) {
                    showMessageDialog(getString(R.string.text_payment_confirmation),
                            getString(R.string.imulti_dialog_qrcode_sec_short, second));
                } else {
                    hintView.setText(getString(R.string.imulti_qrcode_countdown, second));
                }

                // This matches 9, 6 and 3 seconds left. Cancelling payCall first means a late
                // pre-auth result cannot show a code for an order that is being reversed.
                if (second % 3 == 0) {
                    if (payCall != null && !payCall.isCanceled()) {
                        payCall.cancel();
                    }

                    requestCancelPay();
                }
            }
        }
    }

    /**
     * Failures are ignored, and the next multiple-of-five tick simply asks again.
     */
    private void queryPayStatus() {
        if (TextUtils.isEmpty(orderNum)) {
            return;
        }

        QPRequest request = new QPRequest();
        request.INQY(orderNum);
        final Call<QPResponse> queryPayCall = ApiClient.getService().inquiry(
                UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), request);
        queryPayCall.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String detailMessage) {

            }

            @Override
            public void onSuccess(Context context, QPResponse data) {
                // Any answer cancels every tracked inquiry, including ones that are still pending.
                if (queryPayCalls != null && !queryPayCalls.isEmpty()) {
                    for (Call<QPResponse> call : queryPayCalls) {
                        if (call != null && !call.isCanceled()) {
                            call.cancel();
                        }
                    }
                }

                // "00" means paid: the timer stops and the whole response is passed to the success
                // screen under "pay_data".
                if (data != null && TextUtils.equals(data.getRespCode(), "00")) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    stopCountDown();
                    Intent intent = new Intent(context, PaySuccessActivity.class);
                    intent.putExtra("pay_data", data);
                    startActivity(intent);
                    finish();
                } else if (data != null
                        && (TextUtils.equals(data.getRespCode(), "09")
                        || TextUtils.equals(data.getRespCode(), "98")
                        || TextUtils.isEmpty(data.getRespCode()))
                        && !TextUtils.isEmpty(data.getConsumerAccount())) {
                    needsConfirmation = true;
                }else if(data != null && !TextUtils.equals(data.getRespCode(),"09") && !TextUtils.equals(data.getRespCode(),"98") && !TextUtils.isEmpty(data.getRespCode())) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    stopCountDown();
                    qrDisplayed = false;
                    loadingView.endLoading();
                    PayFailMessages.showPayFail(context, data);
                    showTip(ResponseMessages.getResponseMessage(context, data));
                }
            }
        });

        if (queryPayCalls == null) {
            queryPayCalls = new ArrayList<>();
        }

        queryPayCalls.add(queryPayCall);
    }

    /**
     * Adds a non-cancelable error dialog whose buttons report ids 11 (retry through requestPay)
     * and 12 (finish). The local variable hides the field of the same name, which is left
     * unchanged.
     */
    private void showNetworkErrorDialog(Context context) {
        int color = context.getResources().getColor(R.color.context_red);
        androidx.fragment.app.DialogFragment messageDialog = MessageDialog.newInstance(color,
                R.drawable.sigh, getString(R.string.text_network_error_content),
                11, 12);
        messageDialog.setCancelable(false);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(messageDialog, QrPayActivity.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Posts the integer 53 on the default EventBus before closing; onDestroy posts the same value.
     */
    @Override
    protected void onTipClicked() {
        super.onTipClicked();
        org.greenrobot.eventbus.EventBus.getDefault().post(53);
        finish();
    }

    @Override
    public void showTip(String tip) {
        // Hides the tip while a code is on screen, so a message cannot cover a code that can still
        // be paid.
        if (qrDisplayed) {
            return;
        }

        super.showTip(tip);
    }

    @Override
    public void onPositiveClick(int id) {
        if (id == 11) {
            requestPay();
        }
    }

    @Override
    public void onNegativeClick(int id) {
        if (id == 12
                || id == 14) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // While a countdown is running, back does nothing, so the payment can only end through a
        // timer, inquiry or cancel outcome.
        if (countDownTimer == null) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_pay);

        qrImageView = (ImageView) findViewById(R.id.iv_qr_image);
        amountView = (TextView) findViewById(R.id.tv_qr_amount);
        hintView = (TextView) findViewById(R.id.tv_qr_hint);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.pb_qr_pay);
        loadingView = (LoadingDotView) findViewById(R.id.ldv);
        iconContainer = (ViewGroup) findViewById(R.id.icons);

        // The same string is shown in the amount view and later converted into the padded cents
        // sent in the request.
        amount = getIntent().getStringExtra("amount");

        channelCode = getIntent().getStringExtra("chcd");

        amountView.setText(getString(R.string.keypad_screen_currency_amount,
                UserSession.getCurrencySymbol(this), amount));
        requestPay();

    }

    @Override
    protected void onDestroy() {
        // Releases the dot animation and clears the field before the timer is stopped.
        if (loadingView != null) {
            loadingView.onDestroy();
            loadingView = null;
        }

        stopCountDown();

        super.onDestroy();

        // Sent after super.onDestroy, so it is posted on every destroy, including the ones reached
        // through onTipClicked.
        org.greenrobot.eventbus.EventBus.getDefault().post(53);
    }

    // Shows the icons of the payment brands configured for the store.
    public void showChannelIcons() {
        // Brand codes are turned into ids and sorted, so the icons follow id order rather than the
        // stored order, and each id is then turned back into a code.
        List<String> brands = UserSession.getPaymentBrands2(this);

        if (null != brands && brands.size() > 0) {
            int len = brands.size();
            int[] brandIds = new int[len];
            for (int i = 0; i < brands.size(); i++) {
                brandIds[i] = PaymentBrands.paymentIdOf(brands.get(i));
            }
            Arrays.sort(brandIds);


            for (int i = 0; i < len; i++) {
                int id = brandIds[i];
                ImageView icon = new ImageView(this);
                // Each icon is 100x100 px, with 10 px of left padding to space it from the
                // previous one.
                icon.setLayoutParams(new ViewGroup.LayoutParams(100, 100));

                int resid;
                String code = PaymentBrands.paymentCodeOf(id);

                // Only UPI and FPS are looked up, as drawables named "select_" plus the lower-case
                // code; every other brand gets the value 123, which is used only to skip it.
                switch (code) {
                    case "UPI":
                    case "FPS":
                        // 使用以品牌代码命名的本地图片
                        resid = getResources().getIdentifier("select_" + PaymentBrands.paymentCodeOf(id).toLowerCase(), "drawable", getPackageName());
                        break;
                    default:
                        resid = 123;
                }
                if(resid != 123){
                    icon.setImageResource(resid);
                    icon.setPadding(10, 0, 0, 0);
                    iconContainer.addView(icon);
                }
            }
        }
    }
}
