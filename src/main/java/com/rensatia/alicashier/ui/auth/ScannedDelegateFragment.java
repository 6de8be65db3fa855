/*
 * Runs a QR-code payment screen: it asks the server for a payment QR code for the current amount,
 * brand and order, draws it, and then polls and finally cancels that order on a one-second
 * countdown. requestQrCode sends the pre-auth call, and on success starts CountdownHandler. Each
 * tick updates the delay text, calls queryPayment every five seconds, and calls cancelPayment in
 * the last ten seconds. The orderNum returned by the request and the consumerConfirmPending flag
 * are the state shared between the network callbacks and the handler. cancelRequests stops the
 * ticks and every outstanding call once a result is known or the view is destroyed.
 */
package com.rensatia.alicashier.ui.auth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.rensatia.alicashier.R;
import com.rensatia.alicashier.api.ApiCallback2;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.api.QPRequest;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.auth.AuthSession;
import com.rensatia.alicashier.auth.BasePaymentFragment;
import com.rensatia.alicashier.dialog.LoadingDialog;
import com.rensatia.alicashier.dialog.MessageDialog;
import com.rensatia.alicashier.dialog.NegativeClickListener;
import com.rensatia.alicashier.dialog.PositiveClickListener;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.PayFailMessages;
import com.rensatia.alicashier.util.PaymentBrands;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.view.LoadingDotView;
import com.rensatia.alicashier.zxing.encoding.QrCodeEncoder;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;

public class ScannedDelegateFragment extends BasePaymentFragment
        implements NegativeClickListener, PositiveClickListener
{

    private static final String logTag = ScannedDelegateFragment.class
            .getSimpleName();
    @BindView(R.id.qr_dollar_iv) ImageView qrDollarIv;
    @BindView(R.id.scan_qr_hint) TextView scanQrHint;
    @BindView(R.id.qr_amount) TextView qrAmount;
    @BindView(R.id.qr_image) ImageView qrImage;
    @BindView(R.id.qr_progress) ProgressBar qrProgress;
    @BindView(R.id.loading_dot_layout)
    LoadingDotView loadingDotLayout;
    @BindView(R.id.qr_delay_time) TextView qrDelayTime;
    @BindView(R.id.chcd_layout)
    ViewGroup mChcdLayout;

    /**
     * Posts the countdown messages (what 291). isBusy and onNegativeClick read its queue, so it is
     * created in onCreate, before any view exists.
     */
    private CountdownHandler timerHandler;
    private LoadingDialog waitingDialog;
    /**
     * Kept so cancelRequests can cancel whichever of the three calls is still in flight.
     */
    private Call<QPResponse> payCall;
    private Call<QPResponse> inquiryCall;
    private Call<QPResponse> cancelCall;
    /**
     * Order number read back from the pre-auth request. queryPayment and cancelPayment do nothing
     * while it is empty, so no polling or cancelling happens before a request is built.
     */
    private String orderNum;

    /**
     * Set when an inquiry reports a consumer account but no final result. While it is true, the
     * countdown shows the waiting dialog instead of the QR prompt text.
     */
    private boolean consumerConfirmPending;


    /**********
     * External methods
     **********/

    @Override public boolean isBusy() {
        // Back is allowed only while no countdown is running
        return timerHandler.hasMessages(291);
    }

    @Override public void onNegativeClick(int requestCode) {
        // Empties the countdown queue so no further poll or cancel fires, which also makes isBusy
        // return false before leaving.
        while (timerHandler.hasMessages(291)) {
            timerHandler.removeMessages(291);
        }
        // Tells a waiting session that the payment was abandoned by answering it with code -3.
        if (AuthSession.getInstance().isBusy()) {
            AuthSession.getInstance().respondWithCode(-3);
        }
        handleBackPress();
    }

    @Override public void onPositiveClick(int requestCode) {
        // Positive button of the retry dialog: builds a fresh pre-auth request and shows the
        // progress spinner again.
        requestQrCode();
    }


    /**********
     * Fragment lifecycle
     **********/

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        timerHandler = new CountdownHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle icicle) {
        View view = inflater
                .inflate(R.layout.fragment_scan_qr_code, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle icicle) {
        super.onViewCreated(view, icicle);

        showAmount();
        // The QR request starts as soon as the views are bound. There is no separate user action.
        requestQrCode();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the countdown and in-flight calls so that nothing is polled or cancelled for a
        // view that no longer exists.
        cancelRequests();
    }


    /**********
     * Internal methods
     **********/

    private void showAmount() {
        // Formats the currency symbol and transAmount into the amount label through a string
        // resource.
        String amount = getString(R.string.fmt_cny_amount,
                UserSession.getCurrencySymbol(getContext()), transAmount);
        qrAmount.setText(amount);
    }

    private void requestQrCode() {
        /**
         * Set the QR delay time text invisible while waiting the payment
         * response.
         */
        qrProgress.setVisibility(View.VISIBLE);
        qrImage.setVisibility(View.GONE);
        qrDelayTime.setVisibility(View.GONE);

        String log = String.format(Locale.getDefault(),
                "paymentBrand:%s,transAmt:%s,orderNum:%s", paymentBrand
                , transAmount, super.orderNum);

        //根据不同的品牌，显示不同的提示语
        switch (paymentBrand){
            case "ALP":
                scanQrHint.setText(getString(R.string.alipay_show_qr_hint));
                break;
            case "WXP":
                scanQrHint.setText(getString(R.string.wechat_show_qr_hint));
                break;
            case "UPI":
                scanQrHint.setText(getString(R.string.upi_qr_hint));
                break;
                // Any brand other than the three listed gets the generic scan hint.
                default:
                    scanQrHint.setText(getString(R.string.scan_qr_code));
                    break;
        }

        QPRequest qpRequest = new QPRequest();
        // The amount is sent as padded cents, together with brand, currency and the base order
        // number. Building the request fills in the order number that is read back below.
        qpRequest.PAUT(AmountUtils.toPaddedCents((transAmount),
                getActivity()),
                paymentBrand,
                UserSession.getCurrency2(getActivity()),
                super.orderNum);

        // Saves the request's order number in this class's own field. Inquiry and cancel use this
        // value, not super.orderNum.
        orderNum = qpRequest.getOrderNum();
        payCall = ApiClient.getService()
                .preAuth(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()),
                        qpRequest);
        payCall.enqueue(new ApiCallback2(getActivity()) {
            @Override
            public void onFailure(Context context,
                    String message) {
                showRetryDialog();
            }

            @Override
            public void onSuccess(Context context,
                    QPResponse response) {
                // Only codes "00" or "09" together with a non-empty QR payload count as success.
                // Any other non-null response goes to the failure screen, and a null one to the
                // retry dialog.
                boolean ok = response != null
                    && (TextUtils.equals(response.getRespCode(), "00")
                        || TextUtils.equals(response.getRespCode(),
                            "09"))
                    && !TextUtils.isEmpty(response.getQrcode());
                if (ok) {
                    Bitmap QRBitmap;
                    //根据不同的品牌，用相应的ICON作显示
                    if (TextUtils.equals(paymentBrand,"ALP")||TextUtils.equals(paymentBrand,"WXP")) {
                        // For brands ALP and WXP, the matching icon is drawn in the 700x700 QR
                        // code. Every other brand gets a plain QR code plus the row of brand
                        // icons.
                        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),TextUtils.equals(paymentBrand,"ALP")?
                                R.drawable.qrpay_alp:R.drawable.qrpay_wxp);
                        QRBitmap = QrCodeEncoder.createQrBitmap(response.getQrcode(), 700, 700, bitmap);
                    }else {
                        //显示多品牌图标
                        showBrandIcons();
                        //如果不是支付宝和微信统一生成二维码;
                        QRBitmap = QrCodeEncoder.createQrBitmap(response.getQrcode(), 700, 700, null);
                        mChcdLayout.setVisibility(View.VISIBLE);
                    }
                    qrProgress.setVisibility(View.GONE);
                    qrImage.setImageBitmap(QRBitmap);
                    qrImage.setVisibility(View.VISIBLE);
                    qrDelayTime.setVisibility(View.VISIBLE);
                    loadingDotLayout.showLoading();

                    // Starts the 70-second countdown only after the QR code is visible, and clears
                    // any confirm state left from an earlier attempt.
                    scheduleCountdown();
                    consumerConfirmPending = false;
                } else if (response != null) {
                    // getFailInfo returns a pair: element 0 is the message and element 1 the key
                    // passed to showPayFailed.
                    String[] info = PayFailMessages.getFailInfo(context,
                            response);
                    showPayFailed(info[0], info[1]);
                } else {
                    // Null responses and network failures both offer a retry instead of a failure
                    // screen.
                    showRetryDialog();
                }
            }
        });
    }

    private void queryPayment() {
        if (TextUtils.isEmpty(orderNum)) {
            return;
        }
        QPRequest qpRequest = new QPRequest();
        qpRequest.INQY(orderNum);
        inquiryCall = ApiClient.getService()
                .inquiry(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()),
                        qpRequest);
        inquiryCall.enqueue(new ApiCallback2(getActivity()) {
            // Failed inquiries are ignored; the countdown retries five seconds later.
            @Override
            public void onFailure(Context context,
                    String message) {
            }

            @Override
            public void onSuccess(Context context,
                    QPResponse response) {
                // "00" is the only final success. Analytics is logged, the countdown stops, and
                // the success screen is shown.
                if (response != null && TextUtils.equals(response.getRespCode(),
                        "00")) {
                    MobclickAgent.onEvent(getContext(), "scan_pay");
                    cancelRequests();
                    showPaySuccess(response);
                } else if (response != null &&
                        (TextUtils.equals(response.getRespCode(), "09")
                        || TextUtils.equals(response.getRespCode(), "98")
                        || TextUtils.isEmpty(response.getRespCode()))
                        && !TextUtils.isEmpty(response.getConsumerAccount()))
                {
                    /** Show the waiting dialog once the consumer info is returned */
                    consumerConfirmPending = true;
                    MobclickAgent.onEvent(getContext(), "scan_pay");
                } else if (response != null &&
                        (!TextUtils.equals(response.getRespCode(), "09")
                        && !TextUtils.equals(response.getRespCode(), "98")
                        && !TextUtils.isEmpty(response.getRespCode())))
                {
                    // Any other non-empty code except "09" and "98" ends the payment as failed.
                    // Codes "09", "98" or empty without a consumer account match no branch, so
                    // polling continues.
                    loadingDotLayout.endLoading();
                    cancelRequests();
                    String[] info = PayFailMessages.getFailInfo(context,
                            response);
                    showPayFailed(info[0], info[1]);
                }
            }
        });
    }

    private void cancelPayment() {
        // Once stopped is set, for example after a cancel response succeeded, the later cancel
        // ticks send nothing.
        if (TextUtils.isEmpty(orderNum) || stopped) {
            return;
        }
        QPRequest qpRequest = new QPRequest();
        qpRequest.CANC(orderNum);
        cancelCall = ApiClient.getService()
                .cancelPayment(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()),
                        qpRequest);
        cancelCall.enqueue(new ApiCallback2(getActivity()) {
            @Override
            public void onFailure(Context context,
                    String message) {
                // Responses that arrive after the outcome was already handled are dropped.
                if (stopped) {
                    return;
                }
                cancelRequests();
                showPayFailed(getString(R.string.unknown_pay_fail),
                        "pay_fail_a");
            }

            @Override
            public void onSuccess(Context context,
                    QPResponse response) {
                if (stopped) {
                    return;
                }
                // Ends the countdown first, so no more cancel attempts are sent, and marks the
                // flow stopped before showing the result.
                cancelRequests();
                stopped = true;
                if (response != null
                        && TextUtils
                        .equals(response.getRespCode(), "00")) {
                    showPayFailed(getString(R.string.pay_succeeded),
                            "pay_fail_b");
                } else {
                    showPayFailed(getString(R.string.unknown_pay_fail),
                            "pay_fail_a");
                }
            }
        });
    }

    private void cancelRequests() {
        // A null token removes every pending message, which ends the countdown at once.
        timerHandler.removeCallbacksAndMessages(null);
        if (payCall != null && !payCall.isCanceled()) {
            payCall.cancel();
        }
        if (inquiryCall != null && !inquiryCall.isCanceled()) {
            inquiryCall.cancel();
        }
        if (cancelCall != null && !cancelCall.isCanceled()) {
            cancelCall.cancel();
        }
        if (loadingDotLayout != null) {
            loadingDotLayout.endLoading();
        }
        // The waiting dialog is dismissed only if it was actually added. The field keeps the
        // instance.
        if (waitingDialog != null && waitingDialog.isAdded()) {
            waitingDialog.dismissAllowingStateLoss();
        }
    }

    public void showRetryDialog() {
        // Not cancelable, so the cashier must choose a button. Both buttons report back to this
        // fragment's onNegativeClick or onPositiveClick.
        MessageDialog dialog = MessageDialog
                .newInstance(getResources().getColor(R.color.color_primary_red),
                        R.drawable.dialog_img_trans, getString(R.string.pay_fail),
                        11,
                        12);
        dialog.setCancelable(false);

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction
                .add(dialog, ScannedDelegateFragment.class.getSimpleName());
        // Allows state loss because this runs from network callbacks that may arrive after the
        // activity saved its state.
        transaction.commitAllowingStateLoss();

        dialog.setNegativeListener(this);
        dialog.setPositiveListener(this);
    }

    private void showWaitingDialog(String title, String message) {
        // Only the first call creates and adds the dialog with its title. Later calls, such as
        // each countdown tick, just replace the message.
        if (waitingDialog != null) {
            waitingDialog.setMessage(message);
        } else {
            waitingDialog = LoadingDialog.newInstance(title, message);
            waitingDialog.setCancelable(false);
            final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.add(waitingDialog, ScannedDelegateFragment.class
                    .getSimpleName());
            transaction.commitAllowingStateLoss();
        }
    }

    private void scheduleCountdown() {
        // The first tick is handled right away with 70 seconds left. The handler then re-posts one
        // tick per second.
        Message msg = Message.obtain();
        msg.what = 291;
        msg.arg1 = 70;
        msg.obj = qrDelayTime;
        timerHandler.sendMessage(msg);
    }

    private void showBrandIcons(){
        List<String> paymentBrands = UserSession.getPaymentBrands2(getActivity());
        // With no configured brands, no icons are added.
        if(paymentBrands != null && paymentBrands.size() > 0 ){
            // 排序
            int[] payments = new int[paymentBrands.size()];
            for (int i=0;i<paymentBrands.size(); i++){
                payments[i] = PaymentBrands.paymentIdOf(paymentBrands.get(i));
            }

            // Sorting the numeric ids fixes the icon order regardless of the order brands are
            // stored in.
            Arrays.sort(payments);
            for (int i = 0; i < payments.length; ++i) {
                // 123 marks "no icon". Only VIS, UPI, MCC and FPS change it, so other brands are
                // skipped.
                int resourceId = 123;
                int paymentId = payments[i];
                ImageView iv = new ImageView(getActivity());
                ViewGroup.LayoutParams vgLayout = new ViewGroup.LayoutParams(60, 60);
                iv.setLayoutParams(vgLayout);
                switch (PaymentBrands.paymentCodeOf(paymentId)){
                    // VIS loads drawable "qrpay_vis"; the other three use the "select_" prefix,
                    // for example "select_upi".
                    case "VIS" : resourceId = (getResources().getIdentifier("qrpay_"+PaymentBrands.paymentCodeOf(paymentId).toLowerCase(), "drawable", getActivity().getPackageName()));
                    break;
                    case "UPI" :
                    case "MCC" :
                    case "FPS" :
                        resourceId = (getResources().getIdentifier("select_"+PaymentBrands.paymentCodeOf(paymentId).toLowerCase(), "drawable", getActivity().getPackageName()));
                    break;
                }
                if (resourceId != 123){
                    iv.setImageResource(resourceId);
                    iv.setPadding(10,0,0,0);
                    mChcdLayout.addView(iv);
                }
            }
        }
    }

    /**********
     * Internal classes
     **********/

    /**
     * Counts the QR code time down each second, polls the payment every
     * 5 seconds and tries to cancel it during the last 10 seconds.
     */
    private static class CountdownHandler extends Handler {

        /**
         * Weak reference, so queued messages do not keep a destroyed fragment alive.
         */
        WeakReference<ScannedDelegateFragment> fragmentRef;

        CountdownHandler(ScannedDelegateFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ScannedDelegateFragment fragment = fragmentRef.get();
            // Ticks arriving after the fragment or its activity is gone are dropped, and that also
            // ends the chain because nothing is re-posted.
            if (fragment == null || fragment.getActivity() == null ||
                    !DeviceUtils.isActivityAlive(fragment.getActivity())) {
                return;
            }

            if (291 != msg.what) {
                return;
            }

            String paymentBrand = fragment.paymentBrand;
            TextView delayView = (TextView) msg.obj;
            if (delayView != null) {
                Context context = delayView.getContext();
                if (context != null) {
                    int remainSec = msg.arg1;
                    // From 70 down to 10, the shown seconds are remainSec - 10, so the prompt
                    // counts 60 down to 0.
                    if (remainSec >= 10) {
                        if (fragment.consumerConfirmPending) {
                            delayView.setVisibility(View.GONE);
                            fragment.loadingDotLayout.endLoading();
                            fragment.showWaitingDialog(context.getString(R
                                            .string.pay_is_processing),
                                    context.getString(R.string
                                            .please_ask_the_customer_to_confirm_the_payment_in_the_app, (remainSec - 10)));
                        } else {
                            String prompt = TextUtils.equals("WXP", paymentBrand)
                                    ? delayView.getContext().getString(
                                            R.string.ask_consumer_to_scan_wcp_qr_with_time,
                                            (remainSec - 10))
                                    : delayView.getContext().getString(R.string.show_buyer_payment_qr_with_time, (remainSec - 10));
                            delayView.setText(prompt);
                        }
                    }
                    // Polls at 65, 60, …, 10 seconds left, which is 12 inquiries. The tick at 70
                    // is skipped because the QR code was only just shown.
                    if (remainSec != 70 &&
                            remainSec >= 10 &&
                            remainSec % 5 == 0) {
                        fragment.queryPayment();
                    }
                    // From 9 down to 0, the text shows the real remaining seconds. A cancel is
                    // attempted at 9, 6, 3 and 0 seconds left, until one answers and stops the
                    // countdown.
                    if (remainSec < 10) {
                        if (fragment.consumerConfirmPending) {
                            fragment.showWaitingDialog(context.getString(R
                                            .string.pay_is_processing),
                                    context.getString(R.string
                                            .returning_result_to_the_shop, remainSec));
                        } else {
                            delayView.setText(delayView.getContext().getString(R
                                    .string.request_finished_in_sec,remainSec));
                        }
                        if (remainSec % 3 == 0) {
                            fragment.cancelPayment();
                        }
                    }
                    // The tick at 0 is the last one, about 70 seconds after the first.
                    if (remainSec > 0) {
                        Message newMsg = Message.obtain();
                        newMsg.obj = delayView;
                        newMsg.what = 291;
                        newMsg.arg1 = remainSec - 1;
                        sendMessageDelayed(newMsg, 1000);
                    }
                }
            }
        }

    }

}
