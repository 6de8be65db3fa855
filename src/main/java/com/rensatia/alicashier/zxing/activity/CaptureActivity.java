/*
 * Scans a code with the camera and acts on the decoded text according to the "request_code" extra:
 * 3 activates the device and logs in, 1 charges the amount from the "amount" extra, 2 looks up an
 * order, and 4 verifies a coupon. onResume creates a CameraManager and waits for the preview
 * surface. initCamera then opens the camera and creates the ScanHandler, which reports each decode
 * through handleDecode. A payment is a chain of timed steps: startPay sends the purchase and
 * starts PayCountdown, and a pending answer switches to QueryCountdown, which polls with queryPay
 * and finally calls cancelPay. All of these steps share orderNum, the recorded calls, the two
 * timers and the loading dialog.
 */
package com.rensatia.alicashier.zxing.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatia.alicashier.MainActivity;
import com.rensatia.alicashier.api.ApiCallback;
import com.rensatia.alicashier.api.ApiCallback2;
import com.rensatia.alicashier.api.ApiClient;
import com.rensatia.alicashier.api.QPRequest;
import com.rensatia.alicashier.api.QPResponse;
import com.rensatia.alicashier.app.EvoCashierApp;
import com.rensatia.alicashier.base.NetworkTipActivity;
import com.rensatia.alicashier.dialog.LoadingDialog;
import com.rensatia.alicashier.scanner.camera.CameraManager;
import com.rensatia.alicashier.scanner.decoding.BeepManager;
import com.rensatia.alicashier.scanner.decoding.InactivityTimer;
import com.rensatia.alicashier.scanner.decoding.ScanHandler;
import com.rensatia.alicashier.push.PushManager;
import com.rensatia.alicashier.util.AmountUtils;
import com.rensatia.alicashier.util.CollectionUtils;
import com.rensatia.alicashier.util.CryptoUtils;
import com.rensatia.alicashier.util.DateUtils;
import com.rensatia.alicashier.util.DeviceUtils;
import com.rensatia.alicashier.util.ErrorMessages;
import com.rensatia.alicashier.util.ExcpTransRepo;
import com.rensatia.alicashier.util.JsonUtils;
import com.rensatia.alicashier.util.NetworkUtils;
import com.rensatia.alicashier.util.OrderNoUtils;
import com.rensatia.alicashier.util.PayFailMessages;
import com.rensatia.alicashier.util.ResponseMessages;
import com.rensatia.alicashier.util.SessionHelper;
import com.rensatia.alicashier.util.ToastUtils;
import com.rensatia.alicashier.util.UpdateParamsCache;
import com.rensatia.alicashier.util.UserSession;
import com.rensatia.alicashier.util.AppPrefs;
import com.rensatia.alicashier.model.CouponVerifyModel;
import com.rensatia.alicashier.model.LoginModel;
import com.rensatia.alicashier.model.OrdersModel;
import com.rensatia.alicashier.model.PublicKey;
import com.rensatia.alicashier.model.PushInfo;
import com.rensatia.alicashier.model.StateModel;
import com.rensatia.alicashier.model.Trans;
import com.rensatia.alicashier.model.UserModel;
import com.rensatia.alicashier.ui.coupon.CouponFragment;
import com.rensatia.alicashier.ui.orders.OrdersFragment;
import com.rensatia.alicashier.ui.pay.PayFailActivity;
import com.rensatia.alicashier.ui.pay.PaySuccessActivity;
import com.rensatia.alicashier.view.ScanBoxView;
import com.rensatia.alicashier.R;

import com.google.zxing.Result;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public final class CaptureActivity extends NetworkTipActivity implements SurfaceHolder.Callback {

	/**
	 * Told of each decode, paused and resumed with the activity, and shut down in onDestroy.
	 */
	private InactivityTimer inactivityTimer;

	/**
	 * A new instance is made on every onResume and closed in onPause, so initCamera works against
	 * the instance of the current resume.
	 */
	private CameraManager cameraManager;

	/**
	 * Created in initCamera only after the camera driver opens, and dropped in onPause. It is null
	 * whenever the camera is closed, which is why restartPreviewDelayed checks it.
	 */
	private ScanHandler scanHandler;

    private SurfaceView surfaceView = null;

	private ScanBoxView scanBoxView;

    /**
     * Chooses the labels in onCreate and the action in handleDecode. Zero or any unknown value
     * hides both labels, and a decode then only beeps.
     */
    private int requestCode = 0;

    /**
     * Set by calculateScanRect once the camera is open; null before that.
     */
    private Rect scanRect = null;

    /**
     * True between surfaceCreated and surfaceDestroyed, which lets onResume open the camera at
     * once when the surface outlived the pause.
     */
    private boolean hasSurface = false;

    private BeepManager beepManager;

    /**
     * At most one of each is held; the cancel helpers null them, so a new timer can be created
     * later.
     */
    private PayCountdown payTimer;
    private QueryCountdown queryTimer;

    /**
     * The purchase request; PayCountdown and cancelAllCalls cancel it.
     */
    Call<QPResponse> payCall;

    /**
     * Every inquiry and cancel call for the payment is appended and the lists are never cleared,
     * so each cancel loop skips entries that are already cancelled.
     */
    List<Call<QPResponse>> queryCalls;
    List<Call<QPResponse>> cancelCalls;

    /**
     * Non-null while the countdown dialog is shown; showCountdown reuses it to update the text,
     * and resetScanView dismisses and clears it.
     */
    private LoadingDialog loadingDialog;

    private ImageView closeButton;

    /**
     * Order number produced by the purchase request in startPay; queryPay and cancelPay do nothing
     * while it is empty, and the pending-transaction record is keyed by it.
     */
    private String orderNum;

    private TextView titleView;

    private TextView statusView;

    /**
     * Set when showTip shows the tip layout, and cleared by dismissPopup.
     */
    private View errorView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen on while the camera preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture);

        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        scanBoxView = (ScanBoxView) findViewById(R.id.scan_box_view);
        titleView = (TextView) findViewById(R.id.description_title);
        statusView = (TextView) findViewById(R.id.description_status);
        closeButton = (ImageView) findViewById(R.id.close_btn);

		inactivityTimer = new InactivityTimer(this);
        beepManager = new BeepManager(this);
        requestCode = getIntent().getIntExtra("request_code", 0);
        switch (requestCode) {
            // Activation shows only the status line.
            case 3:
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.scan_status_activate);
                titleView.setVisibility(View.GONE);
                break;
            case 1:
                titleView.setVisibility(View.VISIBLE);
                // The title combines the session's currency symbol with the raw "amount" extra, so
                // a symbol and "12.50" appear together above the charge prompt.
                titleView.setText(getString(R.string.scan_title_amount, UserSession.getCurrencySymbol(this), getIntent().getStringExtra("amount")));
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.scan_status_pay);
                break;
            case 2:
                titleView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.scan_status_refund);
                break;
            case 4:
                titleView.setVisibility(View.GONE);
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.scan_status_coupon);
                break;
            default:
                titleView.setVisibility(View.GONE);
                statusView.setVisibility(View.GONE);
                break;
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // In coupon mode, closing goes back to the main screen at position 2 instead of
                // just returning.
                if (requestCode == 4) {
                    MainActivity.launchAtPosition(CaptureActivity.this, 2);
                }
                finish();
            }
        });
    }

    /**
     * Opens the camera at most once per CameraManager, because isOpen returns early on repeated
     * surface or resume events. The scan rect is computed only after openDriver, because it needs
     * the screen resolution from the opened manager. An IOException or RuntimeException from
     * opening shows the camera tip and leaves scanHandler unset.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (cameraManager.isOpen()) {
            return;
        }
        try {
            cameraManager.openDriver(surfaceHolder);
            if (scanHandler == null) {
                scanHandler = new ScanHandler(this, cameraManager, 768);
            }
            calculateScanRect();
        } catch (IOException ioe) {
            showCameraError();
        } catch (RuntimeException e) {
            showCameraError();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops both countdowns and removes the dialog, so no timer tick or finish runs against
        // the closing screen.
        resetPayState();
        inactivityTimer.shutdown();
        super.onDestroy();
    }

	@Override
	protected void onPause() {
		// The handler stops decoding before the driver closes. If no surface exists yet, the
		// callback is removed so that a late surfaceCreated cannot open the camera while paused.
		if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
		}
		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();
        if (!hasSurface) {
            SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surface_view);
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.removeCallback(this);
        }
		super.onPause();
	}

	@Override
	protected void onResume() {
        super.onResume();
        // A fresh manager is needed because onPause closed the previous driver; clearing
        // scanHandler makes initCamera build a new one.
        cameraManager = new CameraManager(getApplication());
        scanHandler = null;
        // A surviving surface is used directly; otherwise surfaceCreated opens the camera when the
        // surface appears.
        if (hasSurface)
            initCamera(surfaceView.getHolder());
        else
            surfaceView.getHolder().addCallback(this);
        inactivityTimer.onResume();
	}

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (holder == null) {
            Log.e(TAG6, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }

        // Only the first creation opens the camera; the flag prevents a second init for the same
        // surface.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surface rather than reuse the
        // old holder.
        hasSurface = false;
    }

    /**
     * Called with each decoded result. It records activity, beeps, and passes the text to the
     * action for the current request code, with no action for codes outside 1 to 4.
     */
    public void handleDecode(Result rawResult, Bundle bundle) {
		inactivityTimer.onActivity();
		beepManager.playBeep();
        switch (requestCode) {
            case 3:
                fetchKeyAndPay(rawResult.getText());
                break;
            case 1:
                startPay(rawResult.getText());
                break;
            case 4:
                verifyCoupon(rawResult.getText());
                break;
            case 2:
                queryOrder(rawResult.getText());
                break;
        }
	}

    private void calculateScanRect() {
        // The height and width are passed to the scan box in that order.
        int parentHeight = cameraManager.getScreenResolution().y;
        int parentWidth = cameraManager.getScreenResolution().x;
        scanRect = scanBoxView.getScanBoxAreaRect(parentHeight, parentWidth);
    }

    /**
     * Activation entry point: the decoded text is the device code. When no public key is cached,
     * one is fetched and stored in AppPrefs, and then submitLogin is called with it; otherwise the
     * cached key goes straight to submitLogin.
     */
    private synchronized void fetchKeyAndPay(String deviceCode) {
        String key = AppPrefs.getInstance().getPublicKey(this);
        if (TextUtils.isEmpty(key)) {
            // fetch public key.
            Map<String, String> params = new LinkedHashMap<>();
            params.put("transtime", DateUtils.getCurrentCompactTimestamp());
            params.put("appName", getString(R.string.app_name));
            params.put("appVer", "1.2.0");
            params.put("deviceType", Build.MODEL);
            params.put("deviceId", Build.ID);
            Call<PublicKey> call = ApiClient.getService().getPublicKey(params);
            call.enqueue(new ApiCallback<PublicKey>(this) {
                @Override
                public void onFailure(Context context, String message) {
                    showNoNetworkTip();
                }

                @Override
                public void onSuccess(Context context, PublicKey publicKey) {
                    // A null body or a state other than "success" counts as failure, and the tip
                    // falls back to the key-failure message.
                    if (publicKey == null || !TextUtils.equals(publicKey.getState(), "success")) {
                        showTip(ErrorMessages.getErrorMessageRes(context, publicKey, R.string.msg_public_key_failed));
                        return;
                    }

                    AppPrefs.getInstance().setPublicKey(getApplicationContext(), publicKey.getPublicKey());
                    submitLogin(publicKey.getPublicKey(), deviceCode);
                }
            });
        } else submitLogin(key, deviceCode);
    }

    /**
     * Encrypts the device code with the public key as "evidence" and sends it with the OS, model
     * and push details. On success the user is saved as activated, MainActivity is started and
     * this screen closes.
     */
    private void submitLogin(String key, String deviceCode) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("evidence", CryptoUtils.encrypt(deviceCode, key));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("OSType", "android-alipay");
        params.put("OSVer", String.valueOf(Build.VERSION.SDK_INT));
        params.put("deviceType", Build.MODEL);
        PushInfo pushInfo = new PushInfo();
        pushInfo.setPushInfo(PushManager.getPushInfo());
        params.put("pushInfo", JsonUtils.toJson2(pushInfo));
        Call<LoginModel> call = ApiClient.getService().login(params);
        call.enqueue(new ApiCallback<LoginModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, LoginModel result) {
                if (result == null || !TextUtils.equals(result.getState(), "success")) {
                    String error = result == null ? null : result.getError();
                    String message;
                    // "params_empty" is looked up through its error-code string resource; any
                    // other error uses the general lookup with an empty default.
                    if (TextUtils.equals("params_empty", error)) {
                        message = ErrorMessages.getErrorMessageByCode(context, getString(R.string.error_code_params_empty));
                    } else {
                        message = ErrorMessages.getErrorMessageOrDefault(context, result, "");
                    }
                    showTip(message);

                    // A "decrypt_error" clears the cached key, so the next scan fetches a new one
                    // in fetchKeyAndPay.
                    if (TextUtils.equals("decrypt_error", error))
                        AppPrefs.getInstance().setPublicKey(getApplicationContext(), "");
                    return;
                }

                UserModel model = result.getInfo();
                // The refund flag arrives on the top-level result and is copied onto the user
                // model before saving.
                model.setAPPRefundForbidden(result.isAPPRefundForbidden());
                // reportState reads the stored token now, before saveUser below, so it logs out
                // the session that existed before this login.
                reportState();
                model.setActivation(true);
                UpdateParamsCache.save(context, result.getAppUpdateParams());
                UserSession.saveUser(context, model);
                startActivity(new Intent(context, MainActivity.class));
                finish();
            }
        });
    }

    /**
     * Sends a logout for the stored token and ignores both outcomes; nothing is sent when no token
     * is stored. The application context keeps the callback independent of this activity.
     */
    private void reportState() {
        String token2 = UserSession.getToken2(EvoCashierApp.getAppContext());
        if (TextUtils.isEmpty(token2)) return;
        Call<StateModel> call = ApiClient.getService().logout(token2, DateUtils.getCurrentCompactTimestamp());
        call.enqueue(new ApiCallback<StateModel>(EvoCashierApp.getAppContext()) {
            @Override
            public void onFailure(Context context, String message) {
                // Ignores the call.
            }

            @Override
            public void onSuccess(Context context, StateModel result) {
                //ignores
            }
        });
    }

    /**
     * Set once a purchase is sent; showTip uses it to suppress the no-network tip during payment.
     */
    private boolean paying = false;

    /**
     * An empty code opens the fail screen tagged "pay_fail_e" and closes, while a missing network
     * only shows a tip and keeps scanning. Otherwise the amount is converted to padded cents, and
     * a pending-transaction record is saved before sending. An unresolved payment therefore stays
     * recorded until a definite answer deletes it. The 40 s PayCountdown starts right after
     * enqueue.
     */
    private void startPay(String auth_code) {
        if (TextUtils.isEmpty(auth_code)) {
            PayFailActivity.start(this, getString(R.string.msg_invalid_payment_code), "pay_fail_e");
            finish();
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            showNoNetworkTip();
            return;
        }

        paying = true;

        String amount = getIntent().getStringExtra("amount");
        QPRequest qpRequest = new QPRequest();
        qpRequest.PURC(AmountUtils.toPaddedCents(amount, this), auth_code, UserSession.getCurrency2(this));
        orderNum = qpRequest.getOrderNum();
        payCall = ApiClient.getService().purchase(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), qpRequest);
        ExcpTransRepo.insertExcpTrans(ExcpTransRepo.buildExcpTrans("PURC", qpRequest));
        payCall.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String message) {

            }

            @Override
            public void onSuccess(Context context, QPResponse qpResponse) {
                // Any answer stops the purchase countdown first, so its cancel phase cannot start.
                cancelPayTimer();

                // Response code "00" is a completed payment: the record is deleted and the
                // response is handed to the success screen.
                if (qpResponse != null && TextUtils.equals(qpResponse.getRespCode(), "00")) {
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    Intent intent = new Intent(context, PaySuccessActivity.class);
                    intent.putExtra("pay_data", qpResponse);
                    startActivity(intent);
                    overridePendingTransition(R.anim.hold, R.anim.hold);
                    ((CaptureActivity) context).finish();
                    return;
                }

                // Response code "09" leaves the result open: the record is kept and a 70 s query
                // countdown takes over from the stopped pay timer.
                if (qpResponse != null && TextUtils.equals(qpResponse.getRespCode(), "09")) {
                    queryTimer = new QueryCountdown(CaptureActivity.this, 70000, 1000);
                    queryTimer.start();
                    return;
                }

                // Any other code, including a null response, is final: the record is removed, the
                // dialog closed and the failure shown.
                ExcpTransRepo.deleteExcpTrans(orderNum);
                resetScanView();
                PayFailMessages.showPayFail(context, qpResponse);
                if (!TextUtils.isEmpty(ResponseMessages.getResponseMessage(context, qpResponse)))
                    showTip(ResponseMessages.getResponseMessage(context, qpResponse));
            }
        });
        payTimer = new PayCountdown(this, 40000, 1000);
        payTimer.start();
    }

    /**
     * Runs for 40 s with 1 s ticks. While more than 10 s remain, it shows the waiting time minus
     * 10; for example, 25400 ms left gives sec 25 and shows 15. In the last 10 s it shows the
     * cancelling count, and at 9, 6 and 3 seconds it cancels payCall and sends a cancel request.
     */
    private class PayCountdown extends CountDownTimer {
        private WeakReference<CaptureActivity> activityRef;

        public PayCountdown(CaptureActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            // On expiry every outstanding call is cancelled and the result is reported as unknown
            // with the "pay_fail_a" tag.
            cancelAllCalls();
            PayFailActivity.start(CaptureActivity.this, getString(R.string.msg_payment_result_unknown), "pay_fail_a");
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CaptureActivity activity = activityRef.get();
            if (activity == null || !DeviceUtils.isActivityAlive(activity)) return;
            int sec = (int) (millisUntilFinished / 1000);
            if (sec > 10) {
                showCountdown(getString(R.string.countdown_title), getString(R.string.countdown_waiting, sec - 10));
                return;
            }
            showCountdown(getString(R.string.countdown_title), getString(R.string.countdown_cancelling, sec));
            if (sec % 3 == 0) {
                // Cancel the pay call.
                if (payCall != null && !payCall.isCanceled()) {
                    payCall.cancel();
                }
                cancelPay();
            }
        }
    }

    /**
     * Cancels the purchase call and every recorded cancel and query call not already cancelled;
     * used when a countdown ends or a cancel request fails.
     */
    private void cancelAllCalls() {
        if (payCall != null && !payCall.isCanceled()) {
            payCall.cancel();
        }
        if (cancelCalls != null && !cancelCalls.isEmpty()) {
            for (Call<QPResponse> call : cancelCalls) {
                if (call == null || call.isCanceled()) continue;
                call.cancel();
            }
        }
        if (queryCalls != null && !queryCalls.isEmpty()) {
            for (Call<QPResponse> call : queryCalls) {
                if (call == null || call.isCanceled()) continue;
                call.cancel();
            }
        }
    }

    /**
     * Refund mode: the decoded text is an order number, looked up with index "0" and txnStatus
     * "7". The first returned transaction opens in the detail screen.
     */
    private void queryOrder(String orderNum) {
        if (TextUtils.isEmpty(orderNum)) {
            showTipResource(R.string.msg_order_number_empty);
            return;
        }

        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("index", "0");
        params.put("orderNum", orderNum);
        params.put("txnStatus", "7");
        Call<OrdersModel> call = ApiClient.getService().getOrders(params);
        call.enqueue(new ApiCallback<OrdersModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                ToastUtils.showToast(context, message);
            }

            @Override
            public void onSuccess(Context context, OrdersModel result) {
                // A null body, a state other than "success" or an empty transaction list goes
                // through session error handling, and a tip appears only when an error message
                // exists.
                if (result == null || !TextUtils.equals(result.getState(), "success") || !CollectionUtils.isNotEmpty(result.getTxn())) {
                    SessionHelper.handleStateError(context, result);
                    if (!TextUtils.isEmpty(ErrorMessages.getErrorMessage(context, result))) showTip(ErrorMessages.getErrorMessage(context, result));
                    return;
                }

                Trans trans = result.getTxn().get(0);
                OrdersFragment.openOrderDetail(context, trans);
                overridePendingTransition(R.anim.hold, R.anim.hold);
                ((CaptureActivity) context).finish();
            }
        });
    }

    /**
     * The decoded text is the coupon id, sent with a newly generated trace number. On success the
     * id is attached to the model and the confirm screen opens.
     */
    private void verifyCoupon(String couponId) {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("token", UserSession.getToken2(this));
        params.put("transtime", DateUtils.getCurrentCompactTimestamp());
        params.put("couponId", couponId);
        params.put("traceNum", OrderNoUtils.generateOrderNo());
        Call<CouponVerifyModel> call = ApiClient.getService().verifyCoupon(params);
        call.enqueue(new ApiCallback<CouponVerifyModel>(this) {
            @Override
            public void onFailure(Context context, String message) {
                showNoNetworkTip();
            }

            @Override
            public void onSuccess(Context context, CouponVerifyModel verifyModel) {
                if (verifyModel == null || !TextUtils.equals(verifyModel.getState(), "success")) {
                    showTip(ErrorMessages.getErrorMessage(context, verifyModel));
                    return;
                }
                verifyModel.setCouponID(couponId);
                CouponFragment.startConfirmActivity(context, verifyModel);
                ((CaptureActivity) context).finish();
            }
        });
    }

    /**
     * Sends one inquiry for orderNum and appends the call to queryCalls, so cancelPay,
     * cancelAllCalls and later answers can stop it. Codes "09", "98", an empty code or a null
     * response change nothing, so polling continues at the next multiple of 5 seconds.
     */
    private void queryPay() {
        if (TextUtils.isEmpty(orderNum)) return;
        QPRequest qpRequest = new QPRequest();
        qpRequest.INQY(orderNum);
        Call<QPResponse> call = ApiClient.getService().inquiry(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), qpRequest);
        call.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String message) {

            }

            @Override
            public void onSuccess(Context context, QPResponse qpResponse) {
                // Only a definite answer from the query service removes the pending record. Earlier
                // query calls are dropped so that only the newest poll can act.
                if (queryCalls != null && !queryCalls.isEmpty()) {
                    for (Call<QPResponse> call : queryCalls) {
                        if (call == null || call.isCanceled()) continue;
                        call.cancel();
                    }
                }

                // Success stops both timers before leaving, so no later tick can start a cancel.
                if (qpResponse != null && TextUtils.equals(qpResponse.getRespCode(), "00")) {
                    // Pays success.
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    cancelPayTimer();
                    cancelQueryTimer();
                    Intent intent = new Intent(context, PaySuccessActivity.class);
                    intent.putExtra("pay_data", qpResponse);
                    startActivity(intent);
                    overridePendingTransition(R.anim.hold, R.anim.hold);
                    ((CaptureActivity) context).finish();
                    return;
                }

                // Any other non-empty code is a definite failure: the record is deleted and the
                // countdown state is reset.
                if (qpResponse != null &&
                        !TextUtils.equals(qpResponse.getRespCode(), "09") &&
                        !TextUtils.equals(qpResponse.getRespCode(), "98") &&
                        !TextUtils.isEmpty(qpResponse.getRespCode())) {
                    // Pays failed.
                    ExcpTransRepo.deleteExcpTrans(orderNum);
                    resetPayState();
                    PayFailMessages.showPayFail(context, qpResponse);
                    if (!TextUtils.isEmpty(ResponseMessages.getResponseMessage(context, qpResponse)))
                        showTip(ResponseMessages.getResponseMessage(context, qpResponse));
                }
            }
        });
        if (queryCalls == null) queryCalls = new ArrayList<>();
        queryCalls.add(call);
    }

    /**
     * Stops pending inquiries, sends a cancellation for orderNum and records the call in
     * cancelCalls. The timers call this every 3 s near the end, so several requests can be in
     * flight. The first answer cancels the rest, deletes the record and stops both timers.
     */
    private void cancelPay() {
        if (TextUtils.isEmpty(orderNum)) return;
        if (queryCalls != null && !queryCalls.isEmpty()) {
            for (Call<QPResponse> call : queryCalls) {
                if (call == null || call.isCanceled()) continue;
                call.cancel();
            }
        }
        QPRequest qpRequest = new QPRequest();
        qpRequest.CANC(orderNum);
        Call<QPResponse> call = ApiClient.getService().cancelPayment(UserSession.getIntStoreCode2(EvoCashierApp.getAppContext()), qpRequest);
        call.enqueue(new ApiCallback2(this) {
            @Override
            public void onFailure(Context context, String message) {
                // For safety, shows pay failed here.
                cancelPayTimer();
                cancelQueryTimer();
                cancelAllCalls();
                // A failed cancel request leaves the outcome open, so everything is stopped and
                // the result is reported as unknown.
                PayFailActivity.start(context, getString(R.string.msg_payment_result_unknown), "pay_fail_a");
                finish();
            }

            @Override
            public void onSuccess(Context context, QPResponse qpResponse) {
                ExcpTransRepo.deleteExcpTrans(orderNum);
                if (cancelCalls != null && !cancelCalls.isEmpty()) {
                    for (Call<QPResponse> call : cancelCalls) {
                        if (call == null || call.isCanceled()) continue;
                        call.cancel();
                    }
                }
                cancelPayTimer();
                cancelQueryTimer();
                // Only "00" confirms the cancellation ("pay_fail_b"); any other answer reports the
                // result as unknown ("pay_fail_a").
                if (qpResponse != null && TextUtils.equals(qpResponse.getRespCode(), "00")) {
                    // Cancel success.
                    PayFailActivity.start(context, getString(R.string.msg_payment_cancelled), "pay_fail_b");
                    finish();
                    return;
                }
                // Cancel failed.
                PayFailActivity.start(context, getString(R.string.msg_payment_result_unknown), "pay_fail_a");
                finish();
            }
        });
        if (cancelCalls == null) cancelCalls = new ArrayList<>();
        cancelCalls.add(call);
    }

    /**
     * Runs for 70 s with 1 s ticks. While at least 10 s remain, it shows the time minus 10 and
     * polls on multiples of 5; for example, 45300 ms left gives sec 45, shows 35 and calls
     * queryPay. The last poll is at 10, after which cancelPay is sent at 9, 6 and 3.
     */
    private class QueryCountdown extends CountDownTimer {
        private WeakReference<CaptureActivity> activityRef;

        public QueryCountdown(CaptureActivity activity, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onFinish() {
            cancelAllCalls();
            PayFailActivity.start(CaptureActivity.this, getString(R.string.msg_payment_result_unknown), "pay_fail_a");
            finish();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            CaptureActivity activity = activityRef.get();
            if (activity == null || !DeviceUtils.isActivityAlive(activity)) return;
            int sec = (int) (millisUntilFinished / 1000);
            if (sec >= 10) {
                showCountdown(getString(R.string.countdown_title), getString(R.string.countdown_querying, sec - 10));
                if (sec % 5 == 0) activity.queryPay();
                return;
            }
            showCountdown(getString(R.string.countdown_title), getString(R.string.countdown_cancelling, sec));
            if (sec % 3 == 0) activity.cancelPay();
        }
    }

    /**
     * The first call creates a non-cancellable dialog, and later calls only replace its message,
     * so the title is fixed at creation. commitAllowingStateLoss lets a timer tick add it even
     * after the activity state was saved.
     */
    private void showCountdown(String title, String message) {
        if (loadingDialog != null) {
            loadingDialog.setMessage(message);
            return;
        }
        loadingDialog = LoadingDialog.newInstance(title, message);
        loadingDialog.setCancelable(false);
        androidx.fragment.app.FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(loadingDialog, CaptureActivity.class.getSimpleName());
        transaction.commitAllowingStateLoss();
    }

    /**
     * Cancels and clears the field, so repeated calls do nothing extra.
     */
    private void cancelPayTimer() {
        if (payTimer != null) {
            payTimer.cancel();
            payTimer = null;
        }
    }

    private void cancelQueryTimer() {
        if (queryTimer != null) {
            queryTimer.cancel();
            queryTimer = null;
        }
    }

    /**
     * Returns the screen to scanning: dialog gone, close button shown, both countdowns stopped.
     */
    private void resetPayState() {
        resetScanView();
        cancelPayTimer();
        cancelQueryTimer();
    }

    /**
     * Makes the close button visible and dismisses the countdown dialog without requiring saved
     * state.
     */
    private void resetScanView() {
        closeButton.setVisibility(View.VISIBLE);
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
            loadingDialog = null;
        }
    }

    private void showCameraError() {
        showTipResource(R.string.msg_camera_unavailable);
    }

    /**
     * Returns the manager of the current resume.
     */
    public CameraManager getCameraManager() {
        return cameraManager;
    }

    /**
     * Posts a restart-preview message to the scan handler after the delay; without a handler, the
     * camera is closed and nothing is posted.
     */
    public void restartPreviewDelayed(long delayMS) {
        if (scanHandler != null) scanHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
    }

    /**
     * Null until the camera has been opened once.
     */
    public Rect getScanRect() {
        return scanRect;
    }

    /**
     * Null while the camera is closed.
     */
    public Handler getScanHandler() {
        return scanHandler;
    }

    /**
     * Hides the tip layout if it is showing and returns true once to report that a popup was
     * consumed; returns false when none is recorded.
     */
    @Override
    public boolean dismissPopup() {
        if (errorView != null) {
            if (errorView.getVisibility() == View.VISIBLE) {
                errorView.setVisibility(View.GONE);
            }
            errorView = null;
            return true;
        }
        return false;
    }

    @Override
    protected void onTipClicked() {
        super.onTipClicked();
        restartPreviewDelayed(1000);
    }

    private static final String TAG6 = CaptureActivity.class.getSimpleName();

    @Override public void showTip(String msg) {
        // Ignores this message while a payment is in progress.
        if(paying && TextUtils.equals(getString(R.string.tip_no_network_paying), msg))
            return;
        // The tip is the included layout in this screen; its OK button is bound to onTipClicked
        // each time a message is shown.
        errorView = findViewById(R.id.include_tip_layout);
        TextView btn = (TextView) errorView.findViewById(R.id.ok);
        TextView messageText = (TextView) errorView.findViewById(R.id.error_tip);
        messageText.setText(msg);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                onTipClicked();
            }
        });
        if (errorView != null) errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.hold);
    }
}
